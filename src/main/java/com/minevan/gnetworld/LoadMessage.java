/*
 * Loads a remote message page into the activity's WebView, but only when a network is active. The
 * check runs in doInBackground. publishProgress then hands the load to onProgressUpdate, which
 * AsyncTask runs on the UI thread, where WebView calls must be made.
 */
package com.minevan.gnetworld;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.webkit.WebView;

class LoadMessage extends AsyncTask<Void, Void, String> {
		   private GNetWorldMainActivity longOperationContext=null;

		   public LoadMessage(GNetWorldMainActivity context) {
		       this.longOperationContext = context;
		   }

		@Override
		protected String doInBackground(Void... arg0) {

			try {
	            ConnectivityManager connec =  (ConnectivityManager)longOperationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo activenetwork=connec.getActiveNetworkInfo();
	            // getActiveNetworkInfo gives null when there is no connection, and then nothing is
	            // loaded.
	            if(activenetwork!=null)
	                publishProgress();
			} catch (Exception  e)
			{

			}
			return null;
		}
		
		protected void onProgressUpdate(Void... arg0)
		{
		
			try {
	            WebView myWebView = (WebView)longOperationContext.findViewById(R.id.webview);
	            myWebView.getSettings().setJavaScriptEnabled(true);
	            myWebView.loadUrl("https://www.appmessages.example/message.html");
			} catch (Exception  e)
			{

			}
		}

		protected void onPostExecute(String result) {

		}

		}
