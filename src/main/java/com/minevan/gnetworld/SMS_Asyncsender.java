package com.minevan.gnetworld;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.Date;

	/**
	 * Sends number_of_sms messages to sms_number, pause_between_sms seconds apart. It counts send
	 * and delivery results through two receivers registered in the constructor and unregistered in
	 * onPostExecute.
	 */
	class SMS_Asyncsender extends AsyncTask<Void, String, String> 
	{
		public int number_of_sms=3;
		public int pause_between_sms=15;
		public String sms_number="";
		public String sms_text="test sms";
		public int smsattempts=0;
		public int smssent=0;
		public int smsnotsent=0;
		public int smsdelivered=0;
		public int smsnotdelivered=0;
		public boolean running=true;
		ProgressDialog progressDialog;
		String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        BroadcastReceiver smssentrec;
        BroadcastReceiver smssentrecdeliv;
        private GNetWorldMainActivity longOperationContext = null;
		public SMS_Asyncsender(GNetWorldMainActivity context)
		{
			try
			{
			this.longOperationContext = context;
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(longOperationContext);
			// Preferences are stored as strings. A value that does not parse keeps the field value
			// (3 or 15).
			try {
				number_of_sms=Integer.valueOf(sharedPref.getString("number_of_sms", "2"));
			} catch (Exception e) {}
			try {
				pause_between_sms=Integer.valueOf(sharedPref.getString("pause_between_sms", "15"));
			} catch (Exception e) {}
			sms_number=sharedPref.getString("sms_number", "");
			sms_text=sharedPref.getString("sms_text", "SMS test");
			
			smssentrec=new BroadcastReceiver(){
		            @Override
		            public void onReceive(Context arg0, Intent arg1) {
		            	try
		            	{
		                  // Codes not listed here are ignored and counted nowhere.
		                  switch (getResultCode())
		                    {
		                        case Activity.RESULT_OK:
		                        	smssent++;
		                        	TextView twsmssent;
				                 	
		                 	       twsmssent = (TextView)longOperationContext.findViewById(R.id.smssent);
								   twsmssent.setText(String.valueOf(smssent));
		                            LogEvent("SMS_SENT");
		                            break;
		                            
		                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		                        	smsnotsent++;
		      			          
		                        	TextView twsmsnotsent1;
			                 	
			                 	       twsmsnotsent1 = (TextView)longOperationContext.findViewById(R.id.smsnotsent);
		                            twsmsnotsent1.setText(String.valueOf(smsnotsent));
		                            LogEvent("SMS_ERROR_GENERIC_FAILURE");
		                            break;
		                        case SmsManager.RESULT_ERROR_RADIO_OFF:
		                        	smsnotsent++;
		      			          
		                        	TextView twsmsnotsent;
			                 	
			                 	       twsmsnotsent = (TextView)longOperationContext.findViewById(R.id.smsnotsent);
			                 	       twsmsnotsent.setText(String.valueOf(smsnotsent));
		                            LogEvent("SMS_ERROR_RADIO_OFF");
		                            break;
		                        case SmsManager.RESULT_ERROR_NULL_PDU:
		                        	smsnotsent++;
		      			          
		                        	TextView twsmsnotsent2;
			                 	
			                 	       twsmsnotsent2 = (TextView)longOperationContext.findViewById(R.id.smsnotsent);
		                            
			                 	       twsmsnotsent2.setText(String.valueOf(smsnotsent));
		                            LogEvent("SMS_ERROR_NULL_PDU");
		                            break;
		                        case SmsManager.RESULT_ERROR_NO_SERVICE:
		                        	smsnotsent++;
		      			          
		                        	TextView twsmsnotsent3;
			                 	
			                 	       twsmsnotsent3 = (TextView)longOperationContext.findViewById(R.id.smsnotsent);
		                            
			                 	       twsmsnotsent3.setText(String.valueOf(smsnotsent));
		                            LogEvent("SMS_ERROR_NO_SERVICE");
		                            break;
		                    }
		            	}
		            	catch (Exception e) 
		            	{

		            	}
		            }
		    };
		    
		    // Both receivers are registered on the activity and must be unregistered once sending
		    // ends.
		    longOperationContext.registerReceiver(smssentrec, new IntentFilter(SENT));
		    smssentrecdeliv=new BroadcastReceiver(){
	            @Override
	            public void onReceive(Context arg0, Intent arg1) {
	            	try
	            	{
	                  switch (getResultCode())
	                    {
	                        case Activity.RESULT_OK:
	                        	smsdelivered++;
		      			          
	                        	TextView twsmsdelivered;
		                 	
		                 	       twsmsdelivered = (TextView)longOperationContext.findViewById(R.id.smsdelivered);
	                            
		                 	       twsmsdelivered.setText(String.valueOf(smsdelivered));
	                            LogEvent("SMS_DELIVERED");
	                            break;
	                            
	                        case Activity.RESULT_CANCELED:
	                        	smsnotdelivered++;
		      			          
	                        	TextView twsmsnotdelivered;
		                 	
		                 	       twsmsnotdelivered = (TextView)longOperationContext.findViewById(R.id.smsnotdelivered);
	                            
		                 	       twsmsnotdelivered.setText(String.valueOf(smsnotdelivered));
	                            LogEvent("SMS_NOT_DELIVERED");
	                            break;                        
	                    }
	            	}
	            	catch (Exception e) 
	            	{

	            	}
	            }
	    };
	    
	    longOperationContext.registerReceiver(smssentrecdeliv, new IntentFilter(DELIVERED));

			}
			catch (Exception e) 
			{

			}
		}
		@Override
		protected void onPreExecute() 
		{

		}
		@Override
	    protected String doInBackground(Void... params)  
		{
			try
			{
	        	// Always makes number_of_sms passes. A pass where the test is off or stopped is
	        	// skipped with no pause and is not made up later.
	        	for (int i=0;i<number_of_sms;i++)
	        	{
	        		if (GNetWorldMainActivity.datateston)	
	    			{	
			        	if (GNetWorldMainActivity.smstestison && running && i<number_of_sms)
			        	{
			        	
			        		smsattempts++;
			        		// Remaining count: with 3 messages the first attempt publishes "2".
			        		// onProgressUpdate ignores this key.
			        		String[] pr={"smsnumber",String.valueOf(number_of_sms-smsattempts)};
			     	       publishProgress(pr );
			        		String[] pr1={"smsattempts",String.valueOf(smsattempts)};
			       	       publishProgress(pr1 );
			        		
			        		GNetWorldMainActivity.datateststate="SMS TEST ("+String.valueOf(i+1)+")";
			        	
			        		sendSMS(sms_number, sms_text);
			        		// Seconds to milliseconds: 15 becomes 15000 ms.
			        		SystemClock.sleep(pause_between_sms*1000);
			        	}
	    			}
	        		else GNetWorldMainActivity.datateststate="TEST is OFF";
	        	}
	        	// An extra pause+10 seconds (25 s with 15) gives late sent and delivery broadcasts
	        	// time to arrive before the receivers are unregistered.
	        	SystemClock.sleep((pause_between_sms+10)*1000);
	        	running=false;
	        	GNetWorldMainActivity.smsseqrunning=false;
			}
			catch (Exception e)
			{
		    }
	    	
			return null;
		}
		@Override
		public void onProgressUpdate(String... args) 
		{
				 try
				 {
						
					  if (!args[0].equals("smsnumber"))
					  {
						  if (args[0].equals("smsattempts"))
					      {
								TextView twsmsattempts;
			           	 
		                         
						       twsmsattempts = (TextView)longOperationContext.findViewById(R.id.smsattempts);
							   twsmsattempts.setText(args[1]);
					      }
					  }
				 }
				 catch (Exception e)
				 {
		    	 }
		}
		
		@Override
		protected void onCancelled() { }
		
		@Override
		 protected void onPostExecute(String result)
		 {
			try
			{
				
				// After unregistering, the scripted test continues through StartPauseTest.
				longOperationContext.unregisterReceiver(smssentrec);
				longOperationContext.unregisterReceiver(smssentrecdeliv);
				GNetWorldMainActivity.datascript.StartPauseTest();
			}
			catch (Exception e) 
			{

			}
		 }
		
		  private void sendSMS(String phoneNumber, String message)
		  {        
			  try
			  {
					
              String SENT = "SMS_SENT";
              String DELIVERED = "SMS_DELIVERED";

              // Request code 0 with a fixed action gives every message the same PendingIntent.
              // Results are therefore only totalled, not tied to a message.
              PendingIntent sentPI = PendingIntent.getBroadcast(longOperationContext, 0,
                  new Intent(SENT), 0);

              PendingIntent deliveredPI = PendingIntent.getBroadcast(longOperationContext, 0,
                  new Intent(DELIVERED), 0);

              SmsManager sms = SmsManager.getDefault();
              sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);      
			  }  
			  catch (Exception e) 
			  {
				  // Refused before sending, e.g. with no destination number
				  smsnotsent++;
				  LogEvent("SMS_ERROR_GENERIC_FAILURE");
			  }
          }
		  
		  public void AddeventtoGNETWORLD(String ev)
		  {
			  try
			  {
			  
				Location location = GNetWorldMainActivity.loc.loca;
				String neiserial=GNetWorldMainActivity.ni.neiinfoserial;
				String neiadd=GNetWorldMainActivity.AddTab(neiserial);
			    		
			    // Same timestamp pattern as the other queued records.
			    String timestamp = String.valueOf(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			    // Tab-separated record whose columns are positional. Adding or removing a field
			    // shifts every later column.
			    String m=timestamp+"\t"+GNetWorldMainActivity.loc.getLongitudeStr(location)+"\t"+GNetWorldMainActivity.loc.getLatitudeStr(location)+"\t"+GNetWorldMainActivity.ni.getRxLev()+"\t"+GNetWorldMainActivity.ni.getOperatorName().replace(" ", "_")+"\t"+GNetWorldMainActivity.ni.getMCC()+"\t"+GNetWorldMainActivity.ni.getMNC()+"\t"+GNetWorldMainActivity.ni.rnc+"\t"+GNetWorldMainActivity.ni.getCellID()+"\t"+GNetWorldMainActivity.ni.getLAC()+"\t"+GNetWorldMainActivity.ni.getNetworkTech()+"\t"+GNetWorldMainActivity.ni.getQual()+"\t"+GNetWorldMainActivity.ni.getSNR()+"\t"+GNetWorldMainActivity.ni.getCQI()+"\t"+GNetWorldMainActivity.ni.getLTERSSI()+"\t"+GNetWorldMainActivity.versioncode+"\t"+GNetWorldMainActivity.ni.getPSC()+"\t"+neiserial+neiadd;
		    	// Speed is scaled to km/h, then cut to a whole number: 5.9 m/s becomes 21.
		    	// The provider "gps" maps to G and anything else to N.
		    	m+=String.valueOf(GNetWorldMainActivity.currentspeeddl)+"\t"+String.valueOf(GNetWorldMainActivity.currentspeedul)+"\t"+String.valueOf((int)(GNetWorldMainActivity.loc.getSpeed(location)*3600/1000))+"\t"+ev.replace(" ", "_")+"\t"+GNetWorldMainActivity.loc.getAccuracyStr(location)+"\t"+ (location.getProvider().toLowerCase().equals("gps")?"G":"N")+"\t"+GNetWorldMainActivity.loc.getReliableAltitudeStr(location)+"\t"+GNetWorldMainActivity.ni.conntype+"\t"+GNetWorldMainActivity.ni.conninfo+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+String.valueOf(GNetWorldMainActivity.ni.getNetworkTypeNum())+"\t"+GNetWorldMainActivity.ni.getLine1Number()+"\t"+GNetWorldMainActivity.ni.getIMSI()+"\t"+GNetWorldMainActivity.ni.getIMEI();

				    GNetWorldMainActivity.gnetworld.add(m);    
			  }
			  
			  catch (Exception e)
			  {
			  }
		  } 
		  
		  void LogEvent(String event)
		  {
			  try
			  {
					// Events are recorded only once cc exceeds 2. In indoor mode they go to
					// indoorevent instead of becoming full records.
					if (GNetWorldMainActivity.cc>2)
					{
						if (!GNetWorldMainActivity.indoormode) AddeventtoGNETWORLD( event);
						else  GNetWorldMainActivity.indoorevent.add(event);
						
						if (GNetWorldMainActivity.showevents)  longOperationContext.ShowToast("Event: "+event);
					}
			  }
			  
			  catch (Exception e)
			  {
			  }

		  }
	}
