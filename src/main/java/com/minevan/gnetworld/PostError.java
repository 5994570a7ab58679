package com.minevan.gnetworld;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

	/**
	 * Sends the text of the activity's error view as one form field named "1", off the UI thread.
	 * The result passed on is always null.
	 */
	class PostError extends AsyncTask<Void, String, String> 
	{
		private ErrorActivity longOperationContext = null;
		StringBuilder total;
		public PostError(ErrorActivity context)
		{
			this.longOperationContext = context;
			
		}
		@Override
	    protected String doInBackground(Void... params)  {
	    	try
	        {
		        HttpClient httpclient = new DefaultHttpClient();
	        	
		        HttpPost httppost = new HttpPost("https://reports.example/Error_Reports/inserterror.php");
		
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		       
		        
		            nameValuePairs.add(new BasicNameValuePair("1", longOperationContext.error.getText().toString()));	   
		           
		
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        // total holds the reply body with line breaks dropped. Any exception, including a
		        // network failure, is swallowed, leaving total null or partial.
		        total = new StringBuilder();
		        
        		BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        		String line;
        		while ((line = rd.readLine()) != null) {
        		    total.append(line);
        		}
        		rd.close();
        		httpclient.getConnectionManager().shutdown();

	        }
		    catch (Exception e)
		    {
		    	
		    }
			return null;
		}
		@Override
		protected void onProgressUpdate(String... args) 
			{

			}
	
	
	}
