/*
 * Runs one data test cycle as a chain of steps: ping, upload, download, then a pause. Each step is
 * started by its own method and runs on background AsyncTasks. A step whose do-flag is off hands
 * straight to the next method, and so does every step while GNetWorldMainActivity.op is false, so
 * the chain still reaches StartPause. When datateston is false, a step sets the state text to
 * "TEST is OFF" and the chain stops. Progress shows through GNetWorldMainActivity's static
 * datateststate and dataseqrunning fields, and SendResults turns the latest results and readings
 * into one tab-separated row in the shared gnetworld list.
 */
package com.minevan.gnetworld;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.util.Arrays;

public class DataSequencer {
	
	/**
	 * Cast to GNetWorldMainActivity whenever a task is created, so the constructor must receive
	 * that activity.
	 */
	public Context mContext;
	public String pingurl="",uploadurl="",downloadurl="";
	public int pausedataseq=0;
	/**
	 * -9 is the starting value for every result. The fields ending in 1 are the ones SendResults
	 * writes, and the Start methods reset those on the static datascript to -1.
	 */
	public int avgping=-9,maxping=-9,minping=-9,stdevping=-9,pingloss=-9;
	public int avgping1=-9,maxping1=-9,minping1=-9,stdevping1=-9,pingloss1=-9;
	public boolean doping=true,doupload=true,dodownload=true;
	public boolean single=false;
	public int dltestbitrate=-9,ultestbitrate=-9,dltestbitratemax=-9,ultestbitratemax=-9;
	public int dltestbitrate1=-9,ultestbitrate1=-9;
	public int datatestdltime=15,datatestultime=15;
	/**
	 * Size in bytes of buffer: 1048576, lowered to 131072 on Froyo and older by the constructor.
	 */
	int size=1048576;
	public String dstate="";
	public HttpURLConnection connectionul,connectiondl;
	
	public String datatesttime="";
	
	AsyncUpload autorunul;
	AsyncDownload autorundl;
	AsyncPing autorunping;
	AsyncUploadWatch autorunwatchupload;
	AsyncDownloadWatch autorunwatchdownload;
	AsyncPause autorunpause;
	AsyncPauseTest autorunpausetest;
	byte [] buffer;

	public DataSequencer(Context con)
	{
		mContext=con;
		// Settings are stored as strings and parsed with Integer.valueOf. A non-numeric value
		// throws, the empty catch swallows it, and every later setting and the buffer allocation
		// are skipped, so buffer stays null.
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(con);
			pingurl=sharedPref.getString("pingurl", "www.pinghost.example");
			uploadurl=sharedPref.getString("ultesturl", "");
			downloadurl=sharedPref.getString("dltesturl", "");
			pausedataseq=Integer.valueOf(sharedPref.getString("pause_data", "15"));
			datatestdltime=Integer.valueOf(sharedPref.getString("datatestdltime", "15"));
			datatestultime=Integer.valueOf(sharedPref.getString("datatestultime", "15"));
			doping=sharedPref.getBoolean("doping", true);
			doupload=sharedPref.getBoolean("doupload", true);
			dodownload=sharedPref.getBoolean("dodownload", true);
			if(android.os.Build.VERSION.SDK_INT<=Build.VERSION_CODES.FROYO)
				size=131072;

			buffer = new byte[size];
			Arrays.fill( buffer, 0, size, (byte)1 );
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Resets the ping results on datascript, stamps datatesttime, then either starts AsyncPing or
	 * moves on to StartUL. executeOnExecutor with THREAD_POOL_EXECUTOR exists only from Honeycomb
	 * on, so older versions fall back to execute().
	 */
	@SuppressLint("NewApi")
	public void StartPing()
	{
		
		try {
			GNetWorldMainActivity.datascript.avgping1=-1;
			GNetWorldMainActivity.datascript.minping1=-1;
			GNetWorldMainActivity.datascript.maxping1=-1;
			GNetWorldMainActivity.datascript.stdevping1=-1;
			if(GNetWorldMainActivity.op)
			{
				if(!GNetWorldMainActivity.datateston) 
				{
					GNetWorldMainActivity.datateststate="TEST is OFF";
					return;
				}
				
				// Start time of the cycle as a 24-hour clock string. It is taken only when op is
				// set and the test is on.
				datatesttime=String.valueOf(android.text.format.DateFormat.format("kk:mm:ss", new java.util.Date()));
				if(doping)
				{
					GNetWorldMainActivity.dataseqrunning=true;
					GNetWorldMainActivity.datateststate="Ping...";
					autorunping=new AsyncPing((GNetWorldMainActivity)mContext);
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						autorunping.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				    }
			        else {
			        	autorunping.execute();
			        }
					
				}
				else
				{
					StartUL();
				}
			}
			else
			{
				// When op is false each step just calls the next one, so the chain falls through
				// to StartPause, which then does nothing.
				StartUL();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same flow as StartPing for the upload step. Only ultestbitrate1 is reset to -1, and the upload
	 * rounds' stop flag is cleared.
	 */
	@SuppressLint("NewApi")
	public void StartUL()
	{
		
		try {
			GNetWorldMainActivity.datascript.ultestbitrate1=-1;
			if(GNetWorldMainActivity.op)
			{
				if(!GNetWorldMainActivity.datateston) 
				{
					GNetWorldMainActivity.datateststate="TEST is OFF";
					return;
				}
				
				if(doupload)
				{
					GNetWorldMainActivity.dataseqrunning=true;
					GNetWorldMainActivity.datateststate="Upload...";
					// AsyncUpload.enough is static and shared with the tasks, so it is cleared
					// before they are created; a value left from an earlier cycle would otherwise
					// carry into this one.
					AsyncUpload.enough=false;
					autorunul=new AsyncUpload((GNetWorldMainActivity)mContext);
					autorunwatchupload=new AsyncUploadWatch((GNetWorldMainActivity)mContext);
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							autorunul.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							autorunwatchupload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
			        else {
			        	autorunul.execute();
			        	autorunwatchupload.execute();

			        }
				}
				else
				{
					StartDL();
				}
			}
			else
			{
				StartDL();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same flow for the download step. Only dltestbitrate1 is reset to -1, and the download rounds'
	 * stop flags are cleared.
	 */
	@SuppressLint("NewApi")
	public void StartDL()
	{
		
		try {
			GNetWorldMainActivity.datascript.dltestbitrate1=-1;
			if(GNetWorldMainActivity.op)
			{
				if(!GNetWorldMainActivity.datateston) 
				{
					GNetWorldMainActivity.datateststate="TEST is OFF";
					return;
				}
				
				if(dodownload)
				{
					GNetWorldMainActivity.datateststate="Download...";
					GNetWorldMainActivity.dataseqrunning=true;
					// Both download flags are static and are set before the download task and its
					// watcher start, so the two see this cycle's values.
					AsyncDownload.running=true;
					AsyncDownload.enough=false;
					autorundl=new AsyncDownload((GNetWorldMainActivity)mContext);
					autorunwatchdownload=new AsyncDownloadWatch((GNetWorldMainActivity)mContext);
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							autorundl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							autorunwatchdownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
			        else {
			        		autorundl.execute();
			        		autorunwatchdownload.execute();
			        }
				}
				else
				{
					StartPause();
				}
			}
			else
			{
				StartPause();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Ends a cycle. When all three steps are disabled, it hands over to the voice sequence instead
	 * of pausing. Otherwise it re-reads pause_data so a changed setting applies to this pause,
	 * then starts AsyncPause. The default here is 5, while the constructor's default is 15.
	 */
	@SuppressLint("NewApi")
	public void StartPause()
	{
		
		try {
			if(GNetWorldMainActivity.op)
			{
				if(!GNetWorldMainActivity.datateston) 
				{
					GNetWorldMainActivity.datateststate="TEST is OFF";
					return;
				}
				
				if(!doping && !doupload &&!dodownload)
				{
					((GNetWorldMainActivity)mContext).AutoStartVoiceSequence();
					return;
				}
				else
				{
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
					pausedataseq=Integer.valueOf(sharedPref.getString("pause_data", "5"));
				}
				GNetWorldMainActivity.datateststate="Data test pause...";
				autorunpause=new AsyncPause((GNetWorldMainActivity)mContext);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						autorunpause.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					autorunpause.execute();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts AsyncPauseTest without checking op or datateston, unlike the other steps.
	 */
	@SuppressLint("NewApi")
	public void StartPauseTest()
	{
		
		try {
			GNetWorldMainActivity.datateststate="Test pause...";
			autorunpausetest=new AsyncPauseTest((GNetWorldMainActivity)mContext);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					autorunpausetest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				autorunpausetest.execute();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Column order matches NewOverlay.AddMeasurement, whose rows hold placeholders where this row
	 * has the ping, bitrate and location-quality values.
	 */
	@SuppressLint("NewApi")
	public void SendResults()
	{
		
		try {
			String m;
			
			Location location=GNetWorldMainActivity.loc.loca;
			// No row is written without a location fix, or when the cell ID reads "--".
			if(location==null || GNetWorldMainActivity.ni.getCellID().equals("--")) return;

			String timestamp=String.valueOf(android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", new java.util.Date()));
			// Spaces become underscores so the operator name stays one tab-separated field, e.g.
			// "My Net" becomes "My_Net".
			String operatorname=GNetWorldMainActivity.ni.getOperatorName().replace(" ", "_");
			String neiserial=GNetWorldMainActivity.ni.neiinfoserial;
			// neiaddition is joined straight after neiserial with no tab between them, so any
			// separators come from those two strings.
			String neiaddition=GNetWorldMainActivity.AddTab(neiserial);
			
			m= timestamp+"\t"+
					GNetWorldMainActivity.loc.getLongitudeStr(location)+"\t"+
					GNetWorldMainActivity.loc.getLatitudeStr(location)+"\t"+
					String.valueOf(GNetWorldMainActivity.ni.getRxLev())+"\t"+
					operatorname+"\t"+
					GNetWorldMainActivity.ni.getMCC()+"\t"+//mcc
					GNetWorldMainActivity.ni.getMNC()+"\t"+//mnc
					GNetWorldMainActivity.ni.rnc+"\t"+//rnc
					GNetWorldMainActivity.ni.getCellID()+"\t"+//CellID
					GNetWorldMainActivity.ni.getLAC()+"\t"+
					String.valueOf(GNetWorldMainActivity.ni.getNetworkTech())+"\t"+     
					GNetWorldMainActivity.ni.getQual()+"\t"+
					GNetWorldMainActivity.ni.getSNR()+"\t"+
					GNetWorldMainActivity.ni.getCQI()+"\t"+
					GNetWorldMainActivity.ni.getLTERSSI()+"\t"+
					String.valueOf(GNetWorldMainActivity.versioncode)+"\t"+
					GNetWorldMainActivity.ni.getPSC()+"\t"+
					neiserial+neiaddition;//nei
									
					// m/s to km/h, cut to whole km/h: 8.9 m/s gives 32.
					m+=String.valueOf(GNetWorldMainActivity.currentspeeddl)+"\t"+
							String.valueOf(GNetWorldMainActivity.currentspeedul)+"\t"+
							String.valueOf((int)(GNetWorldMainActivity.loc.getSpeed(location)*3600/1000))+"\t"+
							"\t"+//event
							GNetWorldMainActivity.loc.getAccuracyStr(location)+"\t"+
							(GNetWorldMainActivity.locationbasedongps?"G":"N")+"\t"+//G:GPS/N:Network
							GNetWorldMainActivity.loc.getReliableAltitudeStr(location)+"\t"+
							GNetWorldMainActivity.ni.conntype+"\t"+
							GNetWorldMainActivity.ni.conninfo+"\t"+
							String.valueOf(avgping1)+"\t"+
							String.valueOf(minping1)+"\t"+
							String.valueOf(maxping1)+"\t"+
							String.valueOf(stdevping1)+"\t"+
							String.valueOf(pingloss1)+"\t"+
							String.valueOf(dltestbitrate1)+"\t"+
							String.valueOf(ultestbitrate1)+"\t"+
							String.valueOf(GNetWorldMainActivity.ni.getNetworkTypeNum())+"\t"+
							GNetWorldMainActivity.ni.getLine1Number()+"\t"+
							GNetWorldMainActivity.ni.getIMSI()+"\t"+
							GNetWorldMainActivity.ni.getIMEI()+		
							"\t"+String.valueOf(dltestbitratemax)+		
							"\t"+String.valueOf(ultestbitratemax);
										
	
			//only mobile connections are recorded
			if(!GNetWorldMainActivity.ni.conntype.equals("M")) return;
			// The whole row is built before the connection-type check, so a non-mobile connection
			// still runs every getter but adds nothing.
			GNetWorldMainActivity.gnetworld.add(m);
			
			

		} catch (Exception e) {
		}
	}
}
