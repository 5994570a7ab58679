/*
 * Runs a measurement loop on a background thread, sleeping one second per cycle, and shows its
 * results on screen. Each cycle of doInBackground refreshes the radio readings of one or two
 * subscriptions (ni, ni2), picks a location, may buffer an indoor sample and trigger a report. It
 * then compares the new voice/data state and serving cell with the previous cycle's values and
 * logs call and handover events through EventState and EventCell. publishProgress hands off to
 * onProgressUpdate on the UI thread, which fills the views, rebuilds the neighbour lists and runs
 * the auto indoor switch; UpdateDual does the same for the second subscription. Nearly all state
 * lives in statics of GNetWorldMainActivity brought in by the static import, so both threads read
 * and write the same flags, buffers and counters.
 */
package com.minevan.gnetworld;

import static com.minevan.gnetworld.GNetWorldMainActivity.*;

import android.graphics.Color;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * An AsyncTask whose background loop runs until cancelled and always returns null, so the String
 * result type carries nothing.
 */
class Start extends AsyncTask<Void, Void, String> {
	/**
	 * The owning activity, used for view lookups and for GetNetworkInfo, SendReport and LogEvent.
	 */
	private GNetWorldMainActivity longOperationContext = null;
	String lastgcellid1 = "";
	/**
	 * phonestate, servingcell and servingtech hold the previous cycle's values for subscription 1,
	 * and the ...new fields hold the values just read; the 2-suffixed fields do the same for
	 * subscription 2. An empty string means no baseline yet, which doInBackground fills before its
	 * first comparison.
	 */
	String phonestate = "";
	String phonestatenew = "";
	String servingcell = "";
	String servingcellnew = "";
	String servingtech = "";
	String servingtechnew = "";
	String phonestate2 = "";
	String phonestatenew2 = "";
	String servingcell2 = "";
	String servingcellnew2 = "";
	String servingtech2 = "";
	String servingtechnew2 = "";
	

	
	
	/**
	 * Only stores the activity; nothing runs until the task is executed.
	 */
	public Start(GNetWorldMainActivity context) {
		super();
		this.longOperationContext = context;
	}
	@Override
	protected String doInBackground(Void... params) {

 
		try {
		
			// cancel(true) from onDestroy ends the loop after the current cycle.
			while (!isCancelled()) {
				Calendar c = Calendar.getInstance();
				    
		    	int seconds = c.get(Calendar.YEAR);
		    	seconds = c.get(Calendar.MONTH);
		    	
		    	// A failure anywhere in a cycle skips the rest of that cycle, including the sleep
		    	// and cc++, and the loop goes on with the next cycle instead of ending.
		    	try {
				
				// Radio state is refreshed first so every later step in the cycle reads this
				// cycle's values.
				if (dualphone)
				{
					ni.UpdateState();
					ni2.UpdateState();
				}
				else
				{
					ni.UpdateState();
				}
				
				
				
				
				op=true;
				// Location priority is loca, then loca3, then none; locationbasedongps records
				// which one won, and a null locareal reaches the location views in
				// onProgressUpdate.
				if (loc.loca!=null)
				{
					loc.locareal=loc.loca;
					locationbasedongps=true;
				}
				else if (loc.loca3!=null)
				{
					loc.locareal=loc.loca3;
					locationbasedongps=false;
				}
				else
				{
					loc.locareal=null;
				}
				
				
				//INDOOR MODE****************************************************************	
				 
				try {
				
					if (indoormode)
					{
						// Indoor samples are buffered only while reporting is on and the buffer is
						// below buffersize, so a full buffer drops samples until it shrinks.
						if ((reportingon) && (BufferArray.size()<buffersize))
						{
							
								String neiserial = ni.neiinfoserial;
								
								String neiadd = AddTab(neiserial);
								
								// The speed arguments are the values computed at the end of the
								// previous cycle, because currentspeeddl and currentspeedul are
								// only updated after this point.
								NewOverlay indoorOverlay = new NewOverlay(markersnum,-99999,-99999, 1,ni.getRxLev(),ni.getQual(),ni.cellid,ni.lac,
										ni.rnc,ni.getNetworkTech(),
										currentspeeddl,currentspeedul,
										0,"FFFFFF","FFFFFF",
												"FFFFFF","FFFFFF","FFFFFF","FFFFFF",ni.getSNR(),
												"FFFFFF",neiserial,String.valueOf(DateFormat.format(
														"kk:mm:ss",new Date())),String.valueOf(ni.nettype),ni.getCQI(),ni.getLTERSSI(),
														ni.getMCC(),ni.getMNC(),ni.getPSC(),
														
														ni.getPhoneStateVoiceData(),
														"1",
														ni.neiinfoarray,
														
														String.valueOf(DateFormat.format(
																"yyyy.MM.dd_kk.mm.ss", new Date())),
														indoorevent,ni.techchange,ni.getOperatorName(),ni.conntype,
														ni.conninfo,String.valueOf(versioncode),
														
														neiadd,ni.networktypenum,ni.getLine1Number(),
														ni.getIMSI(),ni.getIMEI());
								
								// indoorevent is cleared right after the sample is buffered, so
								// that the next sample starts with an empty event list.
								BufferArray.add(indoorOverlay);
								try {
								indoorevent.clear();
								}
								catch (Exception e)
								{
									
								}
							
								
								if (dualphone)
								{
									String neiserial2 = ni2.neiinfoserial;
									
									String neiadd2 = AddTab(neiserial2);
									
									// The second subscription's sample gets 0 for both speeds,
									// because the TrafficStats totals are device-wide and are
									// already attributed to subscription 1.
									NewOverlay indoorOverlay2 = new NewOverlay(markersnum,-99999,-99999, 1,ni2.getRxLev(),ni2.getQual(),ni2.cellid,ni2.lac,
											ni2.rnc,ni2.getNetworkTech(),
											0,0,
											0,"FFFFFF","FFFFFF",
													"FFFFFF","FFFFFF","FFFFFF","FFFFFF",ni2.getSNR(),
													"FFFFFF",neiserial2,String.valueOf(DateFormat.format(
															"kk:mm:ss",new Date())),String.valueOf(ni2.nettype),ni2.getCQI(),ni2.getLTERSSI(),
															ni2.getMCC(),ni2.getMNC(),ni2.getPSC(),
															
															ni2.getPhoneStateVoiceData(),
															"1",
															ni2.neiinfoarray,
															
															String.valueOf(DateFormat.format(
																	"yyyy.MM.dd_kk.mm.ss", new Date())),
															indoorevent2,ni2.techchange,ni2.getOperatorName(),ni2.conntype,
															ni2.conninfo,String.valueOf(versioncode),
															
															neiadd2,ni2.networktypenum,ni2.getLine1Number(),
															ni2.getIMSI(),ni2.getIMEI());
									
									BufferArray2.add(indoorOverlay2);
									try {
										indoorevent2.clear();
										}
										catch (Exception e)
										{
											
										}
							
									
								}
							
							
						}
					}
				}
				catch (Exception e) {}
				
				 // Byte counters are captured before GetNetworkInfo, so the measured window spans
				 // the info refresh, UI update, report, baseline setup, the one-second sleep and
				 // the event checks.
				 long mStartRX = TrafficStats.getTotalRxBytes();
				 long mStartTX = TrafficStats.getTotalTxBytes();
			

				longOperationContext.GetNetworkInfo();
				// publishProgress comes after GetNetworkInfo so the UI thread shows the values
				// refreshed in this cycle.
				publishProgress();
				try {
					// Reports go out on cycles where cc is a multiple of reportinginterval; with
					// an interval of 5, cycles 0, 5, 10 and so on report. An interval of 0 throws
					// ArithmeticException, which the empty catch absorbs.
					if ((reportingon)&&(cc%reportinginterval==0))
					longOperationContext.SendReport();
				
				}
				catch (Exception e)
				{
					
				}
				
				//PRERAZPOZNAVANE NA EVENTI
				if (phonestate.equals(""))
					phonestate=ni.getPhoneStateVoiceData();
				
				// The serving cell key is MCC, MNC, RNC and cell id joined as strings, e.g.
				// "284"+"01"+"12"+"3456" gives "28401123456".
				if (servingcell.equals(""))
					servingcell=ni.mcc+ni.mnc+ni.rnc+ni.getCellID();
				
				if (servingtech.equals(""))
					servingtech=ni.getNetworkTech();
				
				if (dualphone)
				{
					if (phonestate2.equals(""))
						phonestate2=ni2.getPhoneStateVoiceData();
					
					if (servingcell2.equals(""))
						servingcell2=ni2.mcc+ni2.mnc+ni2.rnc+ni2.getCellID();
					
					if (servingtech2.equals(""))
						servingtech2=ni2.getNetworkTech();
					
				}
				
				// The sleep separates the baseline read from the new read, so a change must show
				// up within about a second to be compared.
				SystemClock.sleep(1000);
				
				phonestatenew=ni.getPhoneStateVoiceData();
				
				if (!phonestate.equals(phonestatenew))
				{
					
					EventState(phonestate,phonestatenew,1);
				}
				
				servingcellnew=ni.mcc+ni.mnc+ni.rnc+ni.getCellID();
				servingtechnew=ni.getNetworkTech();
				
				// && binds tighter than ||, so this is (cell changed and not filtered) or tech
				// changed: filteredvalue suppresses a plain cell change, but never a technology
				// change.
				if ((!servingcell.equals(servingcellnew))&&(!ni.filteredvalue)||(!servingtech.equals(servingtechnew)))
				{
					
					EventCell(servingcell,servingcellnew,servingtech,servingtechnew,
							phonestate,phonestatenew,1);
					
				}
				
				// Baselines are moved forward only after both event checks, so each check compares
				// against the previous cycle's values.
				phonestate=phonestatenew;
				servingcell=servingcellnew;
				servingtech=servingtechnew;
				
				if (dualphone)
				{
					phonestatenew2=ni2.getPhoneStateVoiceData();
					
					if (!phonestate2.equals(phonestatenew2))
					{
					
						EventState(phonestate2,phonestatenew2,2);
					}
				
					servingcellnew2=ni2.mcc+ni2.mnc+ni2.rnc+ni2.getCellID();
					servingtechnew2=ni2.getNetworkTech();
					
					if ((!servingcell2.equals(servingcellnew2))&&(!ni2.filteredvalue)||(!servingtech2.equals(servingtechnew2)))
					{
						
						EventCell(servingcell2,servingcellnew2,servingtech2,servingtechnew2,
								phonestate2,phonestatenew2,2);
						
					}
					
					phonestate2=phonestatenew2;
					servingcell2=servingcellnew2;
					servingtech2=servingtechnew2;
					
					
				}
				
				// cc counts completed cycles; it drives the report interval and appears in the
				// thread state text.
				cc++;
 
				 // throughput of the last cycle in kbps
				 long mEndRX = TrafficStats.getTotalRxBytes();
				// Byte deltas become kbps by multiplying by 8 and dividing by 1000 over a
				// one-second window; e.g. 250000 bytes gives 2000000 / 1000 = 2000 kbps. Long
				// integer division truncates, so 100 bytes gives 0.
				currentspeedul = (TrafficStats.getTotalTxBytes() - mStartTX) * 8 / (1)/1000;
				currentspeeddl = (mEndRX - mStartRX) * 8 / (1)/1000;
		    	
				
		    } 
		    	catch (Exception ee)
		    	{
		    		 
		    	}
			}
			 
		 
		}
		catch (Exception e) {  
			return null;
		}
		return null;
	}
	 
	/**
	 * Runs on the UI thread once per publishProgress. Any exception in the main block returns at
	 * once, which skips the auto indoor section for that update.
	 */
	@Override
	protected void onProgressUpdate(Void... v) {
 
		
		
		try {
		// The first block fills subscription 1's fields from ni; cell id and PSC are read now but
		// written only after their visibility is adjusted.
		final TextView textOperator = (TextView) longOperationContext
				.findViewById(R.id.operatorname);
		 textOperator.setText("Operator: "+ni.getOperatorName());
		 
		 
		 final TextView textMCC = (TextView) longOperationContext
					.findViewById(R.id.mcc);
		 textMCC.setText(ni.getMCC());
		 
		 final TextView textMNC = (TextView) longOperationContext
					.findViewById(R.id.mnc);
		 textMNC.setText(ni.getMNC());
		 
		 
		 final TextView textLAC = (TextView) longOperationContext
					.findViewById(R.id.lac);
		 textLAC.setText(ni.getLAC());
		 
		 final TextView textCELLID = (TextView) longOperationContext
					.findViewById(R.id.cellid);
		 final TextView textPC = (TextView) longOperationContext
					.findViewById(R.id.pc);
		 String cellid=ni.getCellID();
		 String psc=ni.getPSC();
		 
		 
		 final TextView textRNC = (TextView) longOperationContext
					.findViewById(R.id.rnc);
		 textRNC.setText(ni.rnc);
		 
		 final TextView textType = (TextView) longOperationContext
					.findViewById(R.id.ntype);
		 textType.setText(ni.getNetworkType()+"   ");
		 
		 final TextView textRxLev= (TextView) longOperationContext
					.findViewById(R.id.rxlev);
		 textRxLev.setText(String.valueOf(ni.getRxLev()));
		 
		 final TextView textQual = (TextView) longOperationContext
					.findViewById(R.id.qual);
		 textQual.setText(String.valueOf(ni.getQual()));
		 
		 final TextView textSNR= (TextView) longOperationContext
					.findViewById(R.id.snr);
		 textSNR.setText(String.valueOf(ni.getSNR()));
		 
		 
		 final TextView textCQI= (TextView) longOperationContext
					.findViewById(R.id.cqi);
		 textCQI.setText(String.valueOf(ni.getCQI()));
		 
		 
		 final TextView textLTERSSI= (TextView) longOperationContext
					.findViewById(R.id.lterssi);
		 textLTERSSI.setText(String.valueOf(ni.getLTERSSI()));
		 
		 // The thread state text is built only when showthreadsstate is set, showing cc and each
		 // helper task's AsyncTask status. A null task shows an empty status, and any failure is
		 // caught here so the rest of the update still runs.
		 try {
		 if (showthreadsstate)
		 {
		 String threadstate = String.valueOf(cc)+"\n"+
				 "P:"+
				 (datascript.autorunping==null? "": datascript.autorunping.getStatus().toString())+"\n"+
				 " UL:"+
				 (datascript.autorunul==null? "": datascript.autorunul.getStatus().toString())+"    "+
				 " ULW:"+
				 (datascript.autorunwatchupload==null? "": datascript.autorunwatchupload.getStatus().toString())+"\n"+
				 " DL:"+
				 (datascript.autorundl==null? "": datascript.autorundl.getStatus().toString())+"    "+
				 " DLW:"+
				 (datascript.autorunwatchdownload==null? "": datascript.autorunwatchdownload.getStatus().toString())+"\n"+
				 " DP:"+
				 (datascript.autorunpause==null? "": datascript.autorunpause.getStatus().toString())+"    "+
				 " TP:"+
				 (datascript.autorunpausetest==null? "": datascript.autorunpausetest.getStatus().toString())+"\n"+
				 " Report:"+
				 (longOperationContext.autorunreport==null? "": longOperationContext.autorunreport.getStatus().toString())+"\n"+
				 " SMS:"+
				 (sms==null? "": sms.autorunsms.getStatus().toString())+"    "+
				 " Call:"+
				 (longOperationContext.caller==null? "": longOperationContext.caller.getStatus().toString())+"\n";
		 final TextView textThreadState = (TextView) longOperationContext
					.findViewById(R.id.threadstate);
		
		
		textThreadState.setText(threadstate);
		 }
				 }
	catch (Exception e)
	{
		
	}
			 
			 
			 final TextView textRxLevcaption= (TextView) longOperationContext
						.findViewById(R.id.rxlevcaption);
			 final TextView textQualcaption= (TextView) longOperationContext
						.findViewById(R.id.qualcaption);
			 final TextView textRNCcaption= (TextView) longOperationContext
						.findViewById(R.id.rnccaption);
			 final TextView textPCcaption= (TextView) longOperationContext
						.findViewById(R.id.pccaption);
			 final TextView textLACcaption= (TextView) longOperationContext
						.findViewById(R.id.laccaption);
			 
			 
			 final TextView textCQIcaption= (TextView) longOperationContext
						.findViewById(R.id.cqicaption);
			 
			 final TextView textLTERSSIcaption= (TextView) longOperationContext
						.findViewById(R.id.lterssicaption);
			 
			 
			 // Caption texts come from shared strings; the CQI and LTE RSSI captions are looked up
			 // only to change their visibility.
			 textRxLevcaption.setText(level_caption+":");
			 textQualcaption.setText(qual_caption+":");
			 textRNCcaption.setText(rnc_caption+":");
			 textPCcaption.setText(pc_caption+":");
			 textLACcaption.setText(lac_caption+":");
			 
			 final TextView textIMSI = (TextView) longOperationContext
						.findViewById(R.id.imsi);
			 String imsi=ni.getIMSI1();
			 textIMSI.setText(imsi);
			 final TextView textIMEI = (TextView) longOperationContext
						.findViewById(R.id.imei);
			 String imei = ni.getIMEI1();
			 textIMEI.setText(imei);
			 
			 
		 		//проверка за LTE
		 		if ((ni.getNetworkType().equals("LTE"))&&(textCQI.getVisibility()!=View.VISIBLE))
		 		{
		 			
		 			
		 			// CQI and LTE RSSI views are shown when the network type is LTE; nothing in
		 			// this method hides them again once shown.
		 			textCQI.setVisibility(View.VISIBLE);
		 			textLTERSSI.setVisibility(View.VISIBLE);
		 			textCQIcaption.setVisibility(View.VISIBLE);
		 			textLTERSSIcaption.setVisibility(View.VISIBLE);
		 			
		 		}
		 		
		 		
		 		//проверка за UMTS и LTE
		 		if (((ni.getNetworkTech().equals("4G"))||((ni.getNetworkTech().equals("3G"))&&(!ni.getPhoneType().equals("CDMA"))))&&(textPCcaption.getVisibility()!=View.VISIBLE))
		 		{
		 			
		 			
		 			// PSC is shown for 4G, or for 3G on a non-CDMA phone, and the block below
		 			// hides it for every other case; the visibility tests avoid setting a state
		 			// that is already set.
		 			textPCcaption.setVisibility(View.VISIBLE);
		 			textPC.setVisibility(View.VISIBLE);
		 		}
		 		
		 		
		 		if (!((ni.getNetworkTech().equals("4G"))||((ni.getNetworkTech().equals("3G"))&&(!ni.getPhoneType().equals("CDMA")))))
		 		{
		 			if (textPCcaption.getVisibility()==View.VISIBLE)
		 		{
		 			
		 			textPCcaption.setVisibility(View.GONE);
		 			textPC.setVisibility(View.GONE);
		 			
		 		}
		 			
		 		}
		 		
		 		
		 		textCELLID.setText(cellid);
		 		textPC.setText(psc);
		 		
		 		

		 		// UpdateDual runs on every update whether or not dualphone is set; its own
		 		// try/catch means a failure there ends only the subscription 2 update.
		 		UpdateDual();
			 
		 final TextView textLongitude = (TextView) longOperationContext
					.findViewById(R.id.longitude);
			
		 // Coordinates come from the locareal chosen in doInBackground.
		 textLongitude.setText(loc.getLongitudeStr(loc.locareal));
		 final TextView textLatitude = (TextView) longOperationContext
					.findViewById(R.id.latitude);
		 textLatitude.setText(loc.getLatitudeStr(loc.locareal));
		 
		 
		 try
		 {
			final TextView gpsstate = (TextView) longOperationContext
					.findViewById(R.id.gps);
		 // Green means the chosen location's provider reports "GPS", red means any other provider;
		 // the inner try means a failure here only leaves the colour unchanged.
		 if (loc.getProvider(loc.locareal).equals("GPS"))
		 {
			 gpsstate.setTextColor(Color.GREEN);
		 }
		 else
			 gpsstate.setTextColor(Color.RED);
		 }
		 catch (Exception e)
		 {
			 
		 }
		
		 
		 final TextView textSamples = (TextView) longOperationContext
					.findViewById(R.id.sentsamples);
		
		 textSamples.setText("Reported samples: "+String.valueOf(sentsamples));
		 
		 final TextView textBufferSamples = (TextView) longOperationContext
					.findViewById(R.id.bufferedsamples);
			
		 // The buffered count shows gnetworld's size, not BufferArray's, and turns red while
		 // reportisrunning is set.
		 textBufferSamples.setText("Buffered samples: "+String.valueOf(gnetworld.size()));
		 
		 
		 if (reportisrunning)
		 {
			 textBufferSamples.setTextColor(Color.RED);
		 }
		 else
		 {
			 textBufferSamples.setTextColor(Color.WHITE);
		 }
		 
			
		 final TextView ulspeed = (TextView) longOperationContext
					.findViewById(R.id.ulspeed);
		 final TextView dlspeed = (TextView) longOperationContext
					.findViewById(R.id.dlspeed);
		 
		 
		 // The nine-space string is cut to 8 minus the number of digits to right-align the value
		 // in 8 characters, e.g. 2000 gets 4 spaces; this holds for values of at most 8 digits.
		 ulspeed.setText("UL:"+"         ".substring(0, 8-String.valueOf(currentspeedul).length())+String.valueOf(currentspeedul)+" kbps");
		 dlspeed.setText("DL:"+"         ".substring(0, 8-String.valueOf(currentspeeddl).length())+String.valueOf(currentspeeddl)+" kbps");

		
		 final TextView twdatatest = (TextView) longOperationContext
					.findViewById(R.id.datatest);
		 twdatatest.setText("TEST - "+datascript.datatesttime+" - "+datateststate);
		 // The test line turns red while op is set, and doInBackground sets op to true every
		 // cycle.
		 if (op)
		 {
			 twdatatest.setTextColor(Color.RED);
		 }
		 else
		 {
			 twdatatest.setTextColor(Color.WHITE);
		 }
		 
		 final TextView twdstate = (TextView) longOperationContext
					.findViewById(R.id.dstate);
		 twdstate.setText(datascript.dstate);
		 
		 //NEIGHBOURINFO UPDATE***********************************************************************************
		 
		 logdata2.clear();
		
				 // The neighbour string is tab-separated, one list row per entry; an empty string
				 // still yields one empty row, because split returns a single empty element.
				 String t = ni.neiinfoserial;
				 
				 String neiinfoarr[] = t.split("\t");
				 
				 
		try {
	        int           n;
	        for (n = 0; n < neiinfoarr.length; n++) {
	        	
	        			logdata2.add(neiinfoarr[n]);
					
				}
			 
		
		// The adapter is notified only after the list is fully rebuilt, so the list view redraws
		// once with the new rows.
		adapter2.notifyDataSetChanged();
		
		   
			} catch (Exception e) {
				
		
			}
	
	 }
	 catch (Exception e)
	 {
		return;
	 }
	
	
	try {
		// The local LinearLayout named autoindoor shadows the static flag only inside these two
		// blocks; the test below reads the static flag again.
		if (autoindoor)
		{
			
			final LinearLayout autoindoor = (LinearLayout) longOperationContext
					.findViewById(R.id.autoindoorlayout);
			
			autoindoor.setVisibility(View.VISIBLE);
			
		}
		else
		{
			
			final LinearLayout autoindoor = (LinearLayout) longOperationContext
					.findViewById(R.id.autoindoorlayout);
			
			autoindoor.setVisibility(View.GONE);
			
		}
	
	
		
		if ((autoindoor)&&(reportingon))
		{
		
			// A fix counts as good only if it exists, its provider is "gps" in any letter case,
			// its age from getLocTime is within thresholdtime and its accuracy is within
			// thresholdaccuracy.
			if ((loc.locaautoindoor!=null)
					&&(loc.locaautoindoor.getProvider().toLowerCase().equals("gps"))
					&&(loc.getLocTime(loc.locaautoindoor)<=thresholdtime)&&(loc.locaautoindoor.getAccuracy()<=thresholdaccuracy))
			{
			
			
			final TextView textGPS = (TextView) longOperationContext
					.findViewById(R.id.mgps);
			
			textGPS.setTextColor(Color.parseColor("#00FF00"));

			// Shows accuracy truncated to whole metres and the fix age, e.g. "GPS:7m:3s".
			textGPS.setText("GPS:"+String.valueOf((int)loc.locaautoindoor.getAccuracy())+"m:"+String.valueOf(loc.getLocTime(loc.locaautoindoor))+"s");
			
			
			final TextView textAutoIndoor = (TextView) longOperationContext
					.findViewById(R.id.autoindoorinfo);
			
			textAutoIndoor.setText("Auto indoor: GPS fix is good.");

			// Switches from indoor to outdoor on a good fix after a bad one: indoor mode ends, a
			// point is set and a report is sent. The very first good fix skips this, because
			// firstfix is still true.
			if ((gpslocation==false)&&(firstfix==false))
			{
				
				
				indoormode=false;
			
				SetPointAuto();
				longOperationContext.SendReport();
			}
			
			
			// gpslocation remembers this update's fix quality so the next update can detect a
			// transition; firstfix stays false from now on.
			gpslocation=true;
			
			
			
			firstfix=false;
			}
			else
			{
					// This has its own try because locaautoindoor may be null here, which would
					// fail the text line.
					try {
						final TextView textGPS = (TextView) longOperationContext
								.findViewById(R.id.mgps);
						
						textGPS.setTextColor(Color.parseColor("#6FDEF5"));

					
						textGPS.setText("GPS:"+String.valueOf((int)loc.locaautoindoor.getAccuracy())+"m:"+String.valueOf(loc.getLocTime(loc.locaautoindoor))+"s");
						}
						catch (Exception e)
						{
							
						}
					
					final TextView textAutoIndoor = (TextView) longOperationContext
							.findViewById(R.id.autoindoorinfo);
					
					
					// Before any good fix the text says it is waiting; after that it shows the
					// combined size of both indoor buffers.
					textAutoIndoor.setText("Auto indoor"+
							(firstfix?": Waiting for good GPS fix ":" samples: "+String.valueOf(BufferArray.size()+BufferArray2.size())));
					
					// Switches from outdoor to indoor when a good fix is lost: indoor mode starts,
					// the previous position is reset to -9999, a point is set, a report is sent
					// and the info text is cleared.
					if (gpslocation==true)
					{
						
	
						indoormode=true;
						
						previouslatitude=-9999;
						previouslongitude=-9999;
						SetPointAuto();
						longOperationContext.SendReport();
						
						textAutoIndoor.setText("");
					}
					
					
					gpslocation=false;
	
			}
			
			}
	}
	catch (Exception e)
	{
		
	}
		
		 
	}
	
	
	
	
	
	/**
	 * Logs call start and end for one subscription (connid 1 or 2) by checking for "V" in the old
	 * and new state strings. Nothing is logged while callsequencerunning is set, and a state that
	 * keeps or lacks "V" on both sides logs nothing.
	 */
	void EventState(String os,String ns,int connid)
	{
		try {
		if (!callsequencerunning)
		{
			//НАЧАЛО НА РАЗГОВОР
			if ((!os.contains("V"))&&(ns.contains("V")))
			{
				
				longOperationContext.LogEvent("CALL_START",connid);
				
			}
			
			//КРАЙ НА РАЗГОВОР
			if ((os.contains("V"))&&(!ns.contains("V")))
			{
				
				longOperationContext.LogEvent("CALL_END",connid);
				
			}
			
		}
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Classifies a serving cell or technology change by the call state on both sides: "V" on both
	 * logs a voice handover, "D" on both a data handover and "I" on both a cell reselection. A
	 * state with several letters can log several events. A technology change adds an IRAT_ prefix,
	 * and the name ends with both techs, e.g. "3G" to "4G" in a call gives
	 * IRAT_HANDOVER_VOICE_3G4G; a "--" technology suppresses the event.
	 */
	void EventCell(String oscell,String nscell,String ostech,String nstech,String osstate,String nsstate,int connid)
	{
		try {
		//ВОЙС HANDOVER
		if ((osstate.contains("V"))&&(nsstate.contains("V")))
		{
			
			if (!ostech.equals(nstech))
			{
				if ((!ostech.equals("--"))&&(!nstech.equals("--")))
				longOperationContext.LogEvent("IRAT_HANDOVER_VOICE_"+ostech+nstech,connid);
				
			}
			else
			{
				if ((!ostech.equals("--"))&&(!nstech.equals("--")))
				longOperationContext.LogEvent("HANDOVER_VOICE_"+ostech+nstech,connid);
			}
			
		}
		
		//дата HANDOVER
		if ((osstate.contains("D"))&&(nsstate.contains("D")))
		{
			
			if (!ostech.equals(nstech))
			{
				if ((!ostech.equals("--"))&&(!nstech.equals("--")))
				longOperationContext.LogEvent("IRAT_HANDOVER_DATA_"+ostech+nstech,connid);
				
			}
			else
			{
				if ((!ostech.equals("--"))&&(!nstech.equals("--")))
				longOperationContext.LogEvent("HANDOVER_DATA_"+ostech+nstech,connid);
			}
			
		}
		
		
		//IDLE HANDOVER
				if ((osstate.contains("I"))&&(nsstate.contains("I")))
				{
					
					if (!ostech.equals(nstech))
					{
						if ((!ostech.equals("--"))&&(!nstech.equals("--")))
						longOperationContext.LogEvent("IRAT_CELL_RESELECTION_"+ostech+nstech,connid);
						
					}
					else
					{
						if ((!ostech.equals("--"))&&(!nstech.equals("")))
						longOperationContext.LogEvent("CELL_RESELECTION_"+ostech+nstech,connid);
					}
					
				}
			
				
		}
		
		catch (Exception e)
		{
			
		}
		
	}
	
	
	/**
	 * Repeats the subscription 1 view update for ni2, using the 2-suffixed view ids and
	 * logdata4/adapter4. It sets no caption texts, and any exception ends it silently.
	 */
	void UpdateDual()
	{
		
		try {
			final TextView textOperator = (TextView) longOperationContext
					.findViewById(R.id.operatorname2);
			 textOperator.setText("Operator: "+ni2.getOperatorName());
			 
			 
			 final TextView textMCC = (TextView) longOperationContext
						.findViewById(R.id.mcc2);
			 textMCC.setText(ni2.getMCC());
			 
			 final TextView textMNC = (TextView) longOperationContext
						.findViewById(R.id.mnc2);
			 textMNC.setText(ni2.getMNC());
			 
			 
			 final TextView textLAC = (TextView) longOperationContext
						.findViewById(R.id.lac2);
			 textLAC.setText(ni2.getLAC());
			 
			 final TextView textCELLID = (TextView) longOperationContext
						.findViewById(R.id.cellid2);
			 final TextView textPC = (TextView) longOperationContext
						.findViewById(R.id.pc2);
			 String cellid=ni2.getCellID();
			 String psc=ni2.getPSC();
			 
			 
			 final TextView textRNC = (TextView) longOperationContext
						.findViewById(R.id.rnc2);
			 textRNC.setText(ni2.rnc);
			 
			 final TextView textType = (TextView) longOperationContext
						.findViewById(R.id.ntype2);
			 textType.setText(ni2.getNetworkType()+"   ");
			 
			 final TextView textRxLev= (TextView) longOperationContext
						.findViewById(R.id.rxlev2);
			 textRxLev.setText(String.valueOf(ni2.getRxLev()));
			 
			 final TextView textQual = (TextView) longOperationContext
						.findViewById(R.id.qual2);
			 textQual.setText(String.valueOf(ni2.getQual()));
			 
			 final TextView textSNR= (TextView) longOperationContext
						.findViewById(R.id.snr2);
			 textSNR.setText(String.valueOf(ni2.getSNR()));
			 
			 
			 final TextView textCQI= (TextView) longOperationContext
						.findViewById(R.id.cqi2);
			 textCQI.setText(String.valueOf(ni2.getCQI()));
			 
			 
			 final TextView textLTERSSI= (TextView) longOperationContext
						.findViewById(R.id.lterssi2);
			 textLTERSSI.setText(String.valueOf(ni2.getLTERSSI()));
			 
					 
					 final TextView textRxLevcaption= (TextView) longOperationContext
								.findViewById(R.id.rxlevcaption2);
					 final TextView textQualcaption= (TextView) longOperationContext
								.findViewById(R.id.qualcaption2);
					 final TextView textRNCcaption= (TextView) longOperationContext
								.findViewById(R.id.rnccaption2);
					 final TextView textPCcaption= (TextView) longOperationContext
								.findViewById(R.id.pccaption2);
					 final TextView textLACcaption= (TextView) longOperationContext
								.findViewById(R.id.laccaption2);
					 
					 
					 final TextView textCQIcaption= (TextView) longOperationContext
								.findViewById(R.id.cqicaption2);
					 
					 final TextView textLTERSSIcaption= (TextView) longOperationContext
								.findViewById(R.id.lterssicaption2);
					 
					 
					 final TextView textIMSI = (TextView) longOperationContext
								.findViewById(R.id.imsi2);
					 String imsi=ni2.getIMSI1();
					 textIMSI.setText(imsi);
					 final TextView textIMEI = (TextView) longOperationContext
								.findViewById(R.id.imei2);
					 String imei = ni2.getIMEI1();
					 textIMEI.setText(imei);
					 
					 
				 		//проверка за LTE
				 		if ((ni2.getNetworkType().equals("LTE"))&&(textCQI.getVisibility()!=View.VISIBLE))
				 		{
				 			textCQI.setVisibility(View.VISIBLE);
				 			textLTERSSI.setVisibility(View.VISIBLE);
				 			textCQIcaption.setVisibility(View.VISIBLE);
				 			textLTERSSIcaption.setVisibility(View.VISIBLE);
				 			
				 		}
				 			
				 		//проверка за UMTS и LTE
				 		if (((ni2.getNetworkTech().equals("4G"))||((ni2.getNetworkTech().equals("3G"))&&(!ni2.getPhoneType().equals("CDMA"))))&&(textPCcaption.getVisibility()!=View.VISIBLE))
				 		{
				 			
				 			textPCcaption.setVisibility(View.VISIBLE);
				 			textPC.setVisibility(View.VISIBLE);
				 		}
				 		if (!((ni2.getNetworkTech().equals("4G"))||((ni2.getNetworkTech().equals("3G"))&&(!ni2.getPhoneType().equals("CDMA")))))
				 		{
				 			if (textPCcaption.getVisibility()==View.VISIBLE)
				 		{
				 			textPCcaption.setVisibility(View.GONE);
				 			textPC.setVisibility(View.GONE);
				 		}
				 			
				 		}
				 		
				 		
				 		textCELLID.setText(cellid);
				 		textPC.setText(psc);
				 
					 //NEIGHBOURINFO UPDATE***********************************************************************************
						 logdata4.clear();
						 
						 String t = ni2.neiinfoserial;
						
							try {
							 
							 // Same tab split as for subscription 1, so an empty neighbour string
							 // also gives one empty row.
							 String neiinfoarr[] = t.split("\t");
							 
							
										        int           n;
										        for (n = 0; n < neiinfoarr.length; n++) {
										        
										        	logdata4.add(neiinfoarr[n]);

										        }
											 
											
											adapter4.notifyDataSetChanged();
					
								
											} catch (Exception e) {
								
											}
					
												   
						} catch (Exception e) {
					
				
					}
	}
}
