package com.minevan.gnetworld;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

	/**
	 * Uploads every queued line in GNetWorldMainActivity.gnetworld in one POST. Lines leave the
	 * queue only when the server's reply starts with "1".
	 */
	class PostMeasurement extends AsyncTask<Void, String, String> 
	{
		int arraysize=0;
		private GNetWorldMainActivity longOperationContext = null;
		public PostMeasurement(GNetWorldMainActivity context)
		{
			this.longOperationContext = context;
			
		}
		@Override
	    protected String doInBackground(Void... params)  {
	    	try
	        {
		        // Stays true until onPostExecute, or until a progress update throws.
		        GNetWorldMainActivity.reportisrunning=true;
	        	HttpClient httpclient = new DefaultHttpClient();
	        	
		        HttpPost httppost = new HttpPost("https://reports.example/G-NetWorld/insertmeasurementmultiple.php");
		
		        // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        // Fields are numbered from 1. Three queued lines become measurement1..measurement3
		        // and leave nm at 4, so nm-1 is the count sent.
		        int nm=1;
		        arraysize= GNetWorldMainActivity.gnetworld.size();
		        // Only lines seen by this loop are removed later, so lines queued while the
		        // request runs stay for the next upload.
		        List<String> toRemove = new ArrayList<String>();
		        for (String m:  GNetWorldMainActivity.gnetworld )
		        {
		            nameValuePairs.add(new BasicNameValuePair("measurement"+String.valueOf(nm), m));	   
		            nm++;
		            try{
		            	toRemove.add(m);
		            }
		            catch (Exception e) {}
		        }
		        // With an empty queue no request is made and no progress is published.
		        if (nm>1){
			        StringBuilder total = new StringBuilder();
			        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			        // Execute HTTP Post Request
			        HttpResponse response = httpclient.execute(httppost);
	        		BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        		String line;
	        		while ((line = rd.readLine()) != null) {
	        		    total.append(line);
	        		}
	        		rd.close();
	        		httpclient.getConnectionManager().shutdown();
	        		// Success is judged by the first character of the body alone. Any other reply
	        		// is shown on screen, and logged only when showerrorevents is set.
	        		if (total.toString().substring(0,1).equals("1")){
	        			GNetWorldMainActivity.sentsamples+=( nm-1);
	        			try{
	        				GNetWorldMainActivity.gnetworld.removeAll(toRemove);
	        			}
	        			catch (Exception e) {}
	        			
	        			publishProgress("OK");
	        			longOperationContext.LogEvent("REPORT_SENT",1);
	        			
	        		}
	        		else {
	        			publishProgress(total.toString());
	        			if (GNetWorldMainActivity.showerrorevents)
	        			{
		        			longOperationContext.LogEvent("REPORT_ERROR",1);
		        			longOperationContext.LogEvent(total.toString(),1);
	        			}
	        		
	        		}

		        }

	        }
		    catch (Exception e)
		    {
		    	// On any exception the queue is left untouched, so the same lines go out again on
		    	// the next run.
		    	longOperationContext.LogEvent("REPORT_EXCEPTION",1);
		    	longOperationContext.LogEvent(e.toString(),1);
		    	
		    }
	    
			return null;
		}
		@Override
		protected void onProgressUpdate(String... args) 
			{
			try{
				String time = String.valueOf(DateFormat.format("kk:mm:ss", new Date()));
        		TextView textServerResult;
           	 
            	// Runs on the UI thread. A failure here also clears reportisrunning.
            	textServerResult = (TextView)longOperationContext.findViewById(R.id.serverresult);
            
            	textServerResult.setText("Server:"+time+" - "+args[0]+"");
			}
			catch (Exception e){

					GNetWorldMainActivity.reportisrunning=false;
			}

		
			}
		
		@Override
		protected void onPostExecute(String result) 
		{
			GNetWorldMainActivity.reportisrunning=false;
			
		}
	
	}
