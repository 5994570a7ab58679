/*
 * Drives a field logger of cellular network measurements. It loads stored settings, starts a
 * background service, sets up cell inspectors for one or two SIMs and location tracking, and
 * toggles reporting and the data test on and off. Each measurement is a tab-separated row
 * describing position, serving cell, neighbours and connection, appended to the shared gnetworld
 * list, which SendReport hands to a background upload task. Voice, SMS and pause test steps chain
 * from one to the next. Most state is public static so other classes can read and write it.
 * onCreate must build loc and ni before StartLogging, datascript before StartDataTest, and
 * mHandler before checkUpdate runs.
 */
package com.minevan.gnetworld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Nearly every field is static, so its value outlives this instance and is shared with the
 * service, receivers and tasks that read it directly.
 */
public class GNetWorldMainActivity extends Activity {
	public static DataSequencer  datascript;
	public static Locator loc;
	static public Telephone tel ;
	public static SMS_sender sms;
	public StartCalling caller;
	PostMeasurement autorunreport;
	private SMS_receiver mSMSreceiver;
	private IntentFilter mIntentFilter; 
	public static NetInspector ni;
	public static NetInspectorDual ni2;
	public static Object mHTCManager;
    public Start autorun;
    public  BroadcastReceiver mscreenReceiver;
    public static PowerManager.WakeLock wl;
	public static PowerManager pm;
	public static boolean rsrpadjauto;
	/**
	 * These lists back adapter2 and adapter4, the neighbour grids for SIM 1 and SIM 2; code that
	 * fills them must notify the adapter to refresh the grid.
	 */
	public static List<String> logdata2 = new ArrayList<String>();
	public static List<String> logdata4 = new ArrayList<String>();
	public static boolean autoboot = false;
	public static String filternode = "32767";
	public static String filtercellid= "65535";
	public static String phoneon = "IDLE";
	public static String level_caption="RXLEV", qual_caption="RXQUAL", rnc_caption="RNC", pc_caption="PSC", lac_caption="LAC";
	public static int reliableheight=-9;
	public static int zoomlevel=16;
	/**
	 * Holds finished measurement rows until they are reported. Its iterators work on a snapshot,
	 * so a background task can walk it while AddMeasurement keeps adding rows without a
	 * concurrent-modification error.
	 */
	public static CopyOnWriteArrayList<String>  gnetworld = new CopyOnWriteArrayList<String>();
	public static List<String> gnetworlddata = new ArrayList<String>();
	public static ArrayAdapter<String> adapter2;
	public static ArrayAdapter<String> adapter4;
	public static int versioncode=0;
	public static Boolean locationbasedongps=false;
	public static int sentsamples=0;
	public static boolean dataseqrunning=false, voiceseqrunning=false;
	public static boolean op=true;
	public static String datateststate="";
	public static int cc=1;
	public static String appname = "G-NetWorld";
	public static long currentspeedul=0, currentspeeddl=0;
	/**
	 * SMS command codes; onCreate and onResume overwrite these defaults from settings, so the
	 * stored values are the ones in force.
	 */
	public static String smsallowednumbers="";
	public static String sms_startlog="1";
	public static String sms_endlog="0";
	public static String sms_startdata="2";
	public static String sms_stopdata="3";
	public static String sms_startvoice="4";
	public static String sms_stopvoice="5";
	public static String sms_startsms="6";
	public static String sms_stopsms="7";
	public static String sms_info="8";
	public static String sms_restart="9";
	/**
	 * These flags mirror the "report", "reportnocov", "datatest", "voicetest" and "smstest"
	 * settings and are reloaded in onCreate and onResume.
	 */
	public static boolean autoindoor=false, reportingon=true, reportnocov=true, datateston=false, voiceteston=false, smsteston=false;
	public static int reportinginterval=60;
	public static String starttech="All";
	public static boolean isinfront=true;
	/**
	 * Entries are MCC-MNC pairs separated by slashes, with a slash at each end, so every entry can
	 * be matched with its surrounding slashes.
	 */
	public static String allowedmccmnc="/284-01/284-11/284-05/284-03/454-00/-----/";
	public static Boolean discardnetworktypenull=false, discardnetworktypenull1=true;
	private Handler mHandler;
	public static int rsrpfactor=1;
	public static boolean smstestison=false;
	public static boolean smsseqrunning=false;
	public static int pause_test=600;
	public static String urlextra="lte";
	/**
	 * Measurements taken while the position is not known, one list per SIM; SetPointAuto gives
	 * them interpolated coordinates and then empties the lists.
	 */
	public static List<NewOverlay> BufferArray = new ArrayList<NewOverlay>();
	public static List<NewOverlay> BufferArray2 = new ArrayList<NewOverlay>();
	public static boolean gpslocation=false;
	public static boolean firstfix=true;
	public static boolean indoormode=false;
	/**
	 * The settings read in onCreate and onResume default to 1000, so 600 holds only until that
	 * read.
	 */
	public static int buffersize=600;
	public static int thresholdaccuracy=20;
	public static int thresholdtime=2;
	public static int markersnum=0;
	public static ArrayList<String> indoorevent = new  ArrayList<String>();
	public static ArrayList<String> indoorevent2 = new  ArrayList<String>();
	public static boolean showevents=false;
	public static boolean showerrorevents=false;
	public static boolean reportisrunning=false;
	public static boolean showthreadsstate=false;
	public static boolean callsequencerunning=false;
	public static int distanceinterval=15;
	public static boolean dualphone=false;

	/**
	 * -9999 is a sentinel for "no earlier indoor point yet"; SetPointAuto interpolates only once
	 * both values have been replaced.
	 */
	static double previouslongitude=-9999, previouslatitude=-9999;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, including the ones inside
        // StartLogging and StartDataTest.
        setContentView(R.layout.activity_gnet_world_main);
    	

		try {
			// When a launcher intent arrives while this activity is not the task root, the new
			// copy finishes at once so the running instance keeps its state. onDestroy then sees
			// autorun still null and releases nothing.
			if (!isTaskRoot()) {
				Intent intent = getIntent();
				String intentAction = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& intentAction != null
						&& intentAction.equals(Intent.ACTION_MAIN)) 	{
					finish();
					return;
				}
			}
		}catch(Exception e) {}

		// Installed before anything else can fail, so that uncaught exceptions on any thread reach
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        autoboot = sharedPref.getBoolean("autoboot",false);
        reportingon = sharedPref.getBoolean("report",true);
        reportnocov = sharedPref.getBoolean("reportnocov",true);
        showevents = sharedPref.getBoolean("showevents",false);
        showerrorevents = sharedPref.getBoolean("showerrorevents",false);
        datateston = sharedPref.getBoolean("datatest",false);
        voiceteston = sharedPref.getBoolean("voicetest",false);
        smsteston = sharedPref.getBoolean("smstest",false);
        // Settings hold numbers as strings, so a non-numeric value throws here and the default is
        // used instead.
        try {
        	pause_test = Integer.valueOf(sharedPref.getString("pause_test", "600"));
        }catch(Exception e) {
        	pause_test=600;
        }
        showthreadsstate = sharedPref.getBoolean("showthreadsstate",false);
        try {
        	// The thread-state label is shown only when the showthreadsstate setting is on.
        	TextView tvThreadState = (TextView)findViewById(R.id.threadstate);
        	if (showthreadsstate) {
        		tvThreadState.setVisibility(View.VISIBLE);
        	}else {
        		tvThreadState.setVisibility(View.GONE);
        	}
        }catch(Exception e) {}
        
        try {
        	reportinginterval = Integer.valueOf(sharedPref.getString("reportinginterval", "60"));
        }catch(Exception e) {
        	reportinginterval=60;
        }
        try {
        	distanceinterval= Integer.valueOf(sharedPref.getString("distanceinterval", "15"));
        }catch(Exception e) {
        	distanceinterval=15;
        }
        // These four reads share one try, so a bad number in buffersize leaves thresholdaccuracy
        // and thresholdtime at their earlier values.
        try {
        	autoindoor = sharedPref.getBoolean("autoindoor",false);
        	buffersize = Integer.valueOf(sharedPref.getString("buffersize", "1000"));
        	thresholdaccuracy = Integer.valueOf(sharedPref.getString("thresholdaccuracy", "20"));
        	thresholdtime = Integer.valueOf(sharedPref.getString("thresholdtime", "2"));
        }catch(Exception e) {}

        // The service owns the ongoing notification that ChangeNotification edits, so it is
        // started before StartLogging below.
        Intent i = new Intent(this, MyService.class);
        startService(i);


        // loc and ni must exist before StartLogging, which registers listeners on loc.lm and reads
        // the network inspector.
        loc = new Locator(this);
        ni = new NetInspector(this);
        // The dual-SIM path is taken when DualSimSupport reports "YES" or "CELL_ONLY". It is
        // abandoned again below if SIM 2 is not ready.
        if (NetInspector.DualSimSupport().equals("YES")||NetInspector.DualSimSupport().equals("CELL_ONLY")) 
        	dualphone=true;
        if (dualphone) {
        	TelephonyManagerDual.mContext=this;
        	ni2 = new NetInspectorDual(this,1);
        	if (ni2.getSimState()!=TelephonyManager.SIM_STATE_READY) {
        		dualphone=false;
        		ShowToast("SIM2 not ready!");
        	}
        }

        // Both calls also write the "report" setting back, so the stored value and the on-screen
        // label agree once startup ends.
        if (reportingon) {
        	StartLogging();
        }else {
        	StopLogging();
        }
        
        
        // Column titles shared by the SIM 1 and SIM 2 header grids.
        List<String> header2 = new ArrayList<String>();
         header2.add("LAC");
         header2.add("NCELLID/PC");
         header2.add("RxLev,dBm");


         //SIM 1 header
         GridView gridViewH2 = (GridView) findViewById(R.id.gridViewHeader2);
         ArrayAdapter<String> adapterH2 = new ArrayAdapter<String>(this, R.layout.gridviewh, header2);
         gridViewH2.setAdapter(adapterH2);
         
         //SIM 1 list
         GridView gridView2 = (GridView) findViewById(R.id.gridView2);
         // The adapter wraps the static logdata2 list itself, so rows added to that list by other
         // code appear here after a refresh.
         adapter2 = new ArrayAdapter<String>(this, R.layout.gridviewh2, logdata2);
         gridView2.setAdapter(adapter2);


         // The second operator and neighbour panels appear only when a ready SIM 2 was found
         // above.
         if (dualphone) {
             //SIM 2 header
        	LinearLayout layoutDual =(LinearLayout)findViewById(R.id.operator2);
        	layoutDual.setVisibility(View.VISIBLE);
         	LinearLayout layoutDualNei =(LinearLayout)findViewById(R.id.neighbors2);
         	layoutDualNei.setVisibility(View.VISIBLE);
         	GridView gridViewH4 = (GridView) findViewById(R.id.gridViewHeader4);
         	ArrayAdapter<String>  adapterH4 = new ArrayAdapter<String>(this, R.layout.gridviewh, header2);
         	gridViewH4.setAdapter(adapterH4);

            //SIM 2 list
         	GridView gridView4 = (GridView) findViewById(R.id.gridView4);
         	adapter4 = new ArrayAdapter<String>(this, R.layout.gridviewh2, logdata4);
         	gridView4.setAdapter(adapter4);
        }else {
        	LinearLayout layoutDual =(LinearLayout)findViewById(R.id.operator2);
        	layoutDual.setVisibility(View.GONE);        	
        	LinearLayout layoutDualNei =(LinearLayout)findViewById(R.id.neighbors2);
        	layoutDualNei.setVisibility(View.GONE);
        }
        
        autorun = new Start(this);
        // From Honeycomb onward, plain execute() runs AsyncTasks one after another. The thread
        // pool lets this long-running task run alongside the other tasks started here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	autorun.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
        	autorun.execute();
        

        try {
        	// Created before StartDataTest, which sets fields on datascript and calls it. If
        	// construction throws, StartDataTest's own catch absorbs the failure.
        	datascript = new DataSequencer(this);
        }catch(Exception e) {}
        try {
        	if (datateston) {
        		StartDataTest();
        	}else {
        		StopDataTest();
        	}
        }catch(Exception e) {}

        
        try {
        	 // The version name from the package manifest is shown both in the version label and
        	 // the window title.
        	 PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0); 
             String versionname = pInfo.versionName;
             TextView textversion = (TextView) findViewById(R.id.version);
             textversion.setText("v"+versionname+" ");
           
             this.setTitle(appname+" v"+versionname);
         	
        
        }catch(PackageManager.NameNotFoundException e) {e.printStackTrace();}

        try {
        	mSMSreceiver = new SMS_receiver(this);
        	mIntentFilter = new IntentFilter();
        	// Registered only here and unregistered in the exit dialog or in onDestroy, so the
        	// receiver lives as long as this activity.
        	mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        	this.registerReceiver(mSMSreceiver, mIntentFilter);
 
        }catch(Exception e) {}
        
        try {
        	// Looks up a system service by name; it stays null on devices that do not offer it.
        	mHTCManager = this.getSystemService("htctelephony");
        }catch(Exception e) {}

        try {
        	smsallowednumbers = sharedPref.getString("smsallowednumbers", "");
            sms_startlog = sharedPref.getString("sms_startlog", "1");
            sms_endlog = sharedPref.getString("sms_endlog", "0");
            sms_startdata = sharedPref.getString("sms_startdata", "2");
            sms_stopdata = sharedPref.getString("sms_stopdata", "3");
            sms_startvoice = sharedPref.getString("sms_startvoice", "4");
            sms_stopvoice = sharedPref.getString("sms_stopvoice", "5");
            sms_startsms = sharedPref.getString("sms_startsms", "6");
            sms_stopsms = sharedPref.getString("sms_stopsms", "7");
            sms_info = sharedPref.getString("sms_info", "8");
            sms_restart = sharedPref.getString("sms_restart", "9");
        }catch(Exception e) {}
        
        
        try {
        	urlextra = sharedPref.getString("urlextra", "lte");
        }catch(Exception e) {} 
        
        //START GPS FOR INDOOR DETECTION
        try {
        	// Listener 5 gets GPS fixes every second with no minimum distance; it serves indoor
        	// detection only.
        	if (autoindoor)
        		loc.lm.requestLocationUpdates("gps", 1000, 0, loc.locationListener5);
        }catch(Exception e) {}
        try {
        	RefreshAd();
        }catch(Exception e) {}
        try {
        	EasyTracker.getInstance(this).activityStart(this); 
        }catch(Exception e) {}
        
        try {
			WebView myWebView = (WebView) findViewById(R.id.webview);
			myWebView.setBackgroundColor(Color.BLACK);
			myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// Every link in the page opens in an external viewer, and returning true stops the
			// WebView from navigating itself.
			myWebView.setWebViewClient(new WebViewClient() {
            	@Override
            	public boolean shouldOverrideUrlLoading(WebView view, String url){
                	try {
            			Uri uri = Uri.parse(url);
                		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            			startActivity(intent);
                	}catch(Exception e) {}
            		return true;
            	}
            });
			
			WebSettings webSettings = myWebView.getSettings();
	        webSettings.setDefaultFontSize(14);
	        // LOAD_NO_CACHE makes each load fetch the message again rather than showing a stored
	        // copy.
	        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        	LoadMessage autorunmsg = new LoadMessage(this);
	        	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        		autorunmsg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	else autorunmsg.execute();

			}catch(Exception e) {}
        // The handler is bound to the UI thread here, before checkUpdate starts, because the
        // thread posts showUpdate to it.
        mHandler = new Handler();
        checkUpdate.start();
	    	}//onCreate
	   

@Override
public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.options_menu, menu);
            return true;
}

/**
 * Ends this instance's poll loop and releases its receivers and, with reporting on, the wake lock
 * and location listeners. A new instance's onCreate starts them again from the stored settings. A
 * duplicate that finished in onCreate holds none of them.
 */
@Override
protected void onDestroy() {
	if (autorun!=null) {
		autorun.cancel(true);
		try {
			unregisterReceiver(mSMSreceiver);
		}catch(Exception e) {}
		if (reportingon) {
			try {
				unregisterReceiver(mscreenReceiver);
			}catch(Exception e) {}
			try {
				wl.release();
			}catch(Exception e) {}
			// These calls sit outside a try, so they rely on loc having been built in onCreate.
			loc.lm.removeUpdates(loc.locationListener2);
			loc.lm.removeUpdates(loc.locationListener3);
			loc.lm.removeUpdates(loc.locationListener5);
		}
	}
	super.onDestroy();
}

@Override
public void onPause() {
	super.onPause();
	// isinfront lets other code tell whether the screen is in the foreground.
	isinfront=false;
}

@Override
public void onResume() {
	super.onResume();
	isinfront=true;
	try {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		autoboot = sharedPref.getBoolean("autoboot",false);
	    // If datascript is null or a number setting fails to parse, the catch at the end returns,
	    // and the later blocks of onResume are skipped.
	    datascript.pausedataseq = Integer.valueOf(sharedPref.getString("pause_data", "15"));
	    pause_test = Integer.valueOf(sharedPref.getString("pause_test", "600"));
	    datascript.pingurl = sharedPref.getString("pingurl", "www.netvendor.example");
	    datascript.uploadurl = sharedPref.getString("ultesturl", "");
	    datascript.downloadurl = sharedPref.getString("dltesturl", "");
	    datascript.datatestdltime = Integer.valueOf(sharedPref.getString("datatestdltime", "15"));
        datascript.datatestultime = Integer.valueOf(sharedPref.getString("datatestultime", "15"));
        
        try{
        	reportinginterval = Integer.valueOf(sharedPref.getString("reportinginterval", "60"));
        }catch(Exception e) {
        	reportinginterval=60;
        }
        try {
        	autoindoor = sharedPref.getBoolean("autoindoor",false);
        	buffersize = Integer.valueOf(sharedPref.getString("buffersize", "1000"));
        	thresholdaccuracy = Integer.valueOf(sharedPref.getString("thresholdaccuracy", "20"));
        	thresholdtime = Integer.valueOf(sharedPref.getString("thresholdtime", "2"));
        }catch(Exception e) {}

	    // The old flag is compared with the stored setting before it is overwritten, so logging
	    // starts or stops only when the setting changed in the settings screen.
	    boolean newreporting = sharedPref.getBoolean("report",true);
	    if (reportingon&&!newreporting)
	    	StopLogging();
	    else
	    	if (!reportingon&&newreporting)
	    		StartLogging();
	    
	    // The same change test drives the data test; StartDataTest and StopDataTest also set
	    // datateston and write the setting back.
	    boolean newdatatest = sharedPref.getBoolean("datatest",true);
	    if (datateston&&!newdatatest)
	    	StopDataTest();
	    else
	    	if (!datateston&&newdatatest)
	    		StartDataTest();
        
        // Re-read after the Start and Stop calls so the static flags match the stored settings.
        reportingon = sharedPref.getBoolean("report",true);
        reportnocov = sharedPref.getBoolean("reportnocov",true);
        datateston = sharedPref.getBoolean("datatest",false);
        voiceteston = sharedPref.getBoolean("voicetest",false);
        smsteston = sharedPref.getBoolean("smstest",false);
        showevents = sharedPref.getBoolean("showevents",false);
        showerrorevents = sharedPref.getBoolean("showerrorevents",false);
        
	}catch(Exception e) {
		return;
	}

	try {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		datascript.doping = sharedPref.getBoolean("doping",true);
		datascript.doupload = sharedPref.getBoolean("doupload",true);
		datascript.dodownload = sharedPref.getBoolean("dodownload",true);
	}catch(Exception e) {}
	

	try {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		urlextra = sharedPref.getString("urlextra", "lte");
	}catch(Exception e) {} 
	
	try {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		smsallowednumbers = sharedPref.getString("smsallowednumbers", "");
        sms_startlog = sharedPref.getString("sms_startlog", "1");
        sms_endlog = sharedPref.getString("sms_endlog", "0");
        sms_startdata = sharedPref.getString("sms_startdata", "2");
        sms_stopdata = sharedPref.getString("sms_stopdata", "3");
        sms_startvoice = sharedPref.getString("sms_startvoice", "4");
        sms_stopvoice = sharedPref.getString("sms_stopvoice", "5");
        sms_startsms = sharedPref.getString("sms_startsms", "6");
        sms_stopsms = sharedPref.getString("sms_stopsms", "7");
        sms_info = sharedPref.getString("sms_info", "8");
        sms_restart = sharedPref.getString("sms_restart", "9");
	}catch(Exception e) {} 
	
		    
	try{
    	// Indoor GPS listening needs both autoindoor and reporting. When either is off, the
    	// listener is removed and indoor mode is left.
    	if (autoindoor&&reportingon)
    		loc.lm.requestLocationUpdates("gps", 1000, 0, loc.locationListener5);
    	else {
    		loc.lm.removeUpdates(loc.locationListener5);
    		indoormode=false;
    	}
    }catch(Exception e) {}
	
}



@Override
public boolean onPrepareOptionsMenu(Menu menu) {
            return super.onPrepareOptionsMenu(menu);
}



@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Handle presses on the action bar items
	try {
    // Each handler does its work and then falls through to the superclass call below, which
    // returns the result.
    switch (item.getItemId()) {

        case R.id.addmeasurement:
            AddMeasurement();
            break;
            
        case R.id.sendreport:
            SendReport();
            break;    
            
        case R.id.settings:
        	// Honeycomb and later get SettingsActivity2, older releases SettingsActivity.
        	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        		startActivity(new Intent(this, SettingsActivity2.class));
        	else
        		startActivity(new Intent(this, SettingsActivity.class));
            break;
            
        case R.id.gnetworld:
        	openGNetWorld();
        	break;

		case R.id.exit1:
			exitProgram();
			break;

        default:
            break;
    }
	}catch(Exception e) {}
    return super.onOptionsItemSelected(item);
}


    /**
     * Starts reporting: listens for screen on and off, stores report=true so the next onCreate
     * resumes it, and holds the wake lock. It requests GPS and network location and switches the
     * label and notification to the ON state.
     */
    public void StartLogging() {
    try {
    	reportingon=true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mscreenReceiver = new ReceiverScreen();
        this.registerReceiver(mscreenReceiver, filter);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Editor editor = sp.edit();
        editor.putBoolean("report", true);
        editor.commit();   
        
        try {
        	// distanceinterval is the minimum movement in metres between location updates
        	// requested below; a bad value falls back to 15.
        	distanceinterval= Integer.valueOf(sp.getString("distanceinterval", "15"));
        }catch(Exception e) {
        	distanceinterval=15;
        }
        
	    pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
	    // A full wake lock together with FLAG_KEEP_SCREEN_ON keeps the screen and CPU on for the
	    // whole time reporting runs. StopLogging, onDestroy and the exit dialog release it.
	    wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
	    wl.acquire();
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // Both providers report through separate listeners, at most every 500 ms and only after
	    // moving distanceinterval metres.
	    loc.lm.requestLocationUpdates("gps", 500, distanceinterval, loc.locationListener2); 
	    loc.lm.requestLocationUpdates("network", 500, distanceinterval, loc.locationListener3);
	    
	    //START GPS FOR INDOOR DETECTION
        try {
        	if (autoindoor)
        		loc.lm.requestLocationUpdates("gps", 1000, 0, loc.locationListener5);
        }catch(Exception e) {}
	    
        TextView textReporting = (TextView) findViewById(R.id.reportingstate);
    	textReporting.setBackgroundColor(Color.parseColor("#FF0000"));
        textReporting.setText("Reporting: ON");
        
        // Reporting on uses the active icon; StopLogging switches to the idle icon.
        ChangeNotification(appname+" - Reporting:ON", R.drawable.gnetworld);
    	}catch(Exception e) {}

}
    
    /**
     * Undoes StartLogging in the same order of concerns and stores report=false. The receiver and
     * wake lock each have their own try, so a failure there does not stop the rest.
     */
    public void StopLogging() {
    	try {
    		reportingon=false;

    		try {
    			unregisterReceiver(mscreenReceiver);
    		}catch(Exception e) {}
    		try {
  	  		  wl.release();
    		}catch(Exception e) {}

    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    		Editor editor = sp.edit();
    		editor.putBoolean("report", false);
    		editor.commit();  
 
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		loc.lm.removeUpdates(loc.locationListener2);
    		loc.lm.removeUpdates(loc.locationListener3);
	    
    		try {
    			// Listener 5 is removed as well, so indoor GPS stops whenever reporting stops.
    			loc.lm.removeUpdates(loc.locationListener5);
    		}catch(Exception e) {}

    		TextView textReporting = (TextView) findViewById(R.id.reportingstate);
    		textReporting.setBackgroundColor(Color.parseColor("#0000FF"));
    		textReporting.setText("Reporting: OFF");

    		ChangeNotification(appname+" - Reporting:OFF", R.drawable.gnetworldidle);
    	}catch(Exception e) {}
    }
    
    /**
     * Turns the data test on, stores datatest=true, reloads the pause and the three step switches
     * from settings, then starts the sequence with StartPing.
     */
    public void StartDataTest() {
    	try {
	    	datateston=true;
	        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	        Editor editor = sp.edit();
	        editor.putBoolean("datatest", true);
	        editor.commit();   
	        // A non-numeric pause_test setting throws here, which skips the label update and
	        // StartPing while datateston stays true.
	        pause_test = Integer.valueOf(sp.getString("pause_test", "600"));
	        datascript.doping = sp.getBoolean("doping",true);
	        datascript.doupload = sp.getBoolean("doupload",true);
	        datascript.dodownload = sp.getBoolean("dodownload",true);

	        TextView textDatatest = (TextView) findViewById(R.id.datateststate);
	        textDatatest.setText("Test: ON");
	        textDatatest.setBackgroundColor(Color.parseColor("#FF0000"));
	        datascript.StartPing();
    	}catch(Exception e) {}
   }
    
    public void StopDataTest() {
    	try {
	    	datateston=false;
	        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	        Editor editor = sp.edit();
	        editor.putBoolean("datatest", false);
	        editor.commit();  
	        TextView textDatatest = (TextView) findViewById(R.id.datateststate);
	        textDatatest.setText("Test: OFF");
	        textDatatest.setBackgroundColor(Color.parseColor("#0000FF"));
	        // pause_test drops to 1 here; StartDataTest and onResume load it from settings again.
	        pause_test=1;
    	}catch(Exception e) {}
   }
    /**
     * Schedules this activity to start 100 ms from now and ends the process. The alarm is held by
     * the system, so it still fires after the exit.
     */
    public void RestartApp() {
	    Intent mStartActivity = new Intent(this, GNetWorldMainActivity.class);
	    int mPendingIntentId = 123456;
	    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
	    // repeated restarts leave one alarm.
	    PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
	    AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
	    System.exit(0);
   }

 @SuppressLint("NewApi") 
 public void SendReport() {
     try {
   	if (gnetworld.size()>0) {
          // True when no task exists yet or the previous one has reached FINISHED; a PENDING or
          // RUNNING task makes this call do nothing.
          if ((autorunreport != null)&&(autorunreport.getStatus().toString().equals("FINISHED"))||(autorunreport==null)) { 
        	  autorunreport = new PostMeasurement(this);
              if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	        	autorunreport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	        else autorunreport.execute();
          }else
        	  if ((!autorunreport.getStatus().toString().equals("FINISHED"))&&(showerrorevents)) 
        		  LogEvent("REPORT_BUSY",1);
   	  }
     } catch (Exception e) {}

 }
 
 /**
  * Edits the service's shared Notification in place and reposts it. FLAG_NO_CLEAR and
  * FLAG_ONGOING_EVENT keep it from being swiped away. If MyService has not set note yet, the
  * exception reaches the caller's catch.
  */
 private void ChangeNotification(String nt, int noticon) {
		MyService.note.icon=noticon;
		MyService.note.when=0;
		MyService.note.tickerText=null;
		MyService.note.flags |=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
	 	Intent i=new Intent(this,  GNetWorldMainActivity.class);
	  	// CLEAR_TOP with SINGLE_TOP brings back the existing activity instead of stacking a new
	  	// copy when the notification is tapped.
	  	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	  	PendingIntent pi=PendingIntent.getActivity(this, 0,
	    				i, 0);
	    
	    MyService.note.setLatestEventInfo(this, appname,
	                      nt ,
	                      pi);
	    MyService.note.flags |=Notification.FLAG_NO_CLEAR;
	    // Reusing id 1007 replaces the current notification rather than adding another.
	    MyService.notifier.notify(1007 , MyService.note);
	   
 }
 
 /**
  * Lifts the keyguard, writes a text into the system next-alarm setting so the lock screen can
  * show it, then restores the keyguard.
  */
 public void ShowMessageOnLockScreen() {
 	KeyguardLock _keyguardLock;
 	KeyguardManager _keyguardManager;
 	_keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
 	_keyguardLock = _keyguardManager.newKeyguardLock("KeyguardLockWrapper");
 	_keyguardLock.disableKeyguard();
 	String message = "Hello";
 	Settings.System.putString(getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, message);
 	_keyguardLock.reenableKeyguard();	
 }

 /**
  * Asks for confirmation, then releases the wake lock, receivers, analytics session and service
  * before ending the process. Each step has its own try so one failure does not skip the rest.
  */
 public void exitProgram() {
	 try {

		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage("Are you sure you want to exit?")
				 .setCancelable(false)
				 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						 try {
							 // The isHeld check avoids releasing a lock that StopLogging already
							 // let go.
							 if (wl.isHeld())
								 wl.release();
						 } catch (Exception e) {
						 }
						 try {
							 unregisterReceiver(mscreenReceiver);
						 } catch (Exception e) {
						 }
						 try {
							 EasyTracker.getInstance(GNetWorldMainActivity.this).activityStop(GNetWorldMainActivity.this);
						 } catch (Exception e) {
						 }
						 try {
							 stopService(new Intent(GNetWorldMainActivity.this, MyService.class));
						 } catch (Exception e) {
						 }

						 try {
							 unregisterReceiver(mSMSreceiver);
						 } catch (Exception e) {
						 }



						 try {
							 System.exit(0);
						 } catch (Exception e) {
						 }


					 }
				 })
				 .setNegativeButton("No", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						 dialog.cancel();
					 }
				 });
		 AlertDialog alert = builder.create();
		 alert.show();
	 } catch (Exception e) {
	 }
 }

 
 @Override
 public void onBackPressed() {
	 try {
	 
	 // Back sends the task behind other apps instead of finishing the activity, so logging and its
	 // static state keep running.
	 moveTaskToBack(true);
 } catch (Exception e) {}
 }
 
 
 /**
  * Returns "WIFI-<ssid>", "<operator>-<tech>" for a mobile link, or "No Connection". It also sets
  * ni.conntype and ni.conninfo, which measurement rows copy.
  */
 public String GetNetworkInfo() {
	 String networkinfo="";
	 try {
		 ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo activenetwork = connectivity.getActiveNetworkInfo();
		 if (activenetwork!=null) {
			 // Type names are upper-cased so the comparison holds whatever case the platform
			 // returns.
			 String nettype = activenetwork.getTypeName().toUpperCase();  //MOBILE or WIFI
			 if (nettype.equals("WIFI")) {
				 WifiManager wifi;
				 wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				 WifiInfo info = wifi.getConnectionInfo();
				 String wifissid = info.getSSID();
				 networkinfo=nettype+"-"+wifissid;
           	     ni.conntype="WIFI";
           	     ni.conninfo=wifissid;
			 }else {
				 ni.getCellID();
				 ni.getLAC();
				 String operator = ni.getOperatorName();
				 String tech= ni.getNetworkType();
				 networkinfo=operator+"-"+tech;
				 // "M" marks a mobile link and conninfo then carries the numeric network type.
				 ni.conntype="M";
				 ni.conninfo=ni.networktypenum;
			 }
		 }else  {
			 // With no active network both fields become "-", which keeps their row columns
			 // filled.
			 networkinfo="No Connection";
			 ni.conntype="-";
			 ni.conninfo="-";
		 }
	} catch (Exception e) {}
	 return networkinfo;
 }
 
 @SuppressLint("NewApi")
public void AutoStartVoiceSequence(){
		try {
		if (op&&datateston&&voiceteston) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	  		String editTextPhoneNumString = sharedPref.getString("called_number", "88").trim();
	  		String editTextMaxCallsString = sharedPref.getString("num_calls", "2").trim();
	  		String editTextCallDurationString = sharedPref.getString("call_duration", "5").trim();
	  		String editTextPauseBetweenCallsString = sharedPref.getString("pause_calls", "10").trim(); 
	  		starttech = sharedPref.getString("startcallstech", "All");
	  		
			// A fresh Telephone object per run, so call settings changed since the last run take
			// effect.
			tel = new Telephone(this);
			
			// parseInt throws on a non-numeric setting. The catch below then skips the voice
			// sequence and moves on to the SMS step.
			tel.number_of_calls=Integer.parseInt(editTextMaxCallsString);
	  		tel.called_number=editTextPhoneNumString;
	  		tel.call_duration=Integer.parseInt(editTextCallDurationString);
	  		tel.pause_between_calls=Integer.parseInt(editTextPauseBetweenCallsString);

	  	    caller = new StartCalling(this);
	  	      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	  caller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        else caller.execute();
	        // Set only after the calling task has been started; AutoStopVoiceSequence clears it.
	        voiceseqrunning=true;  
		}else AutoStartSMSSequence();
		}catch(Exception e) {
			AutoStartSMSSequence();
		}
}


/**
 * Clears the running flag the calling task checks and also cancels the task with interruption.
 */
public void  AutoStopVoiceSequence(){
	try {
		 caller.running=false;
		 caller.cancel(true);
		 voiceseqrunning=false;
	}catch(Exception e) {}
}

public void  AutoStartSMSSequence(){
	try {
		// Second link of the chain: the SMS test runs only with op, the data test and the SMS test
		// all on. Otherwise the chain goes on to datascript's pause step.
		if (op&&datateston&&smsteston) {
		 sms = new SMS_sender(this);
		 smstestison=true;
		 smsseqrunning=true;
		 sms.StartSMS();
	} else datascript.StartPauseTest();
	}catch(Exception e) {}
}

public void AutoStopSMSSequence(){
	try {
		// Only smstestison is cleared; smsseqrunning keeps its value.
		smstestison=false;
	}catch(Exception e) {}
}

public void BringFront(){
	try {
		// The launcher intent of this package reopens the app's main screen in front.
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getApplicationContext().getPackageName() );
		getBaseContext().startActivity(i);
	}catch(Exception e) {}
}


public void ShowToast(final String msg) {
	try {
        // Posts to the UI thread, so background tasks and receivers can call this directly.
        runOnUiThread(new Runnable() {
        	public void run() {
        		Toast t = Toast.makeText(GNetWorldMainActivity.this, msg, Toast.LENGTH_SHORT);
        		t.show();
        	}
        });
	}catch(Exception e) {}
}

	/**
	 * Adds a manual measurement row for SIM 1 and, with two SIMs, one for SIM 2, or shows a toast
	 * when there is no position.
	 */
	public void AddMeasurement(){
		 try{
			    // "--" is what the locator returns for a missing coordinate, so either value being
			    // "--" means no fix yet.
			    if ((loc.getLongitudeStr(loc.loca).equals("--"))||(loc.getLatitudeStr(loc.loca).equals("--"))) {
			  			Toast t = Toast.makeText(this, "There is no GPS fix.", Toast.LENGTH_SHORT);
			  			t.show();
			  		}else
			  		{
			  			Location location=loc.loca;

			  			String timestamp = String.valueOf(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			  			String neiserial = ni.neiinfoserial;
						// AddTab pads the neighbour block to a fixed number of tabs so later
						// columns sit at the same index whatever the neighbour count.
						String neiadd = AddTab(neiserial); 

			  			// Column order is fixed: time, longitude, latitude, level, operator
			  			// (spaces turned to underscores so they cannot be read as separators),
			  			// MCC, MNC, RNC, cell, LAC, technology, quality, SNR, CQI, LTE RSSI, app
			  			// version, PSC, then the padded neighbours.
			  			String m = timestamp + "\t" + loc.getLongitudeStr(location) + "\t" + loc.getLatitudeStr(location) + "\t" + String.valueOf(ni.getRxLev()) + "\t" + ni.getOperatorName().replace(" ", "_") + "\t" + ni.getMCC() + "\t" + ni.getMNC() + "\t" + ni.rnc + "\t" + ni.getCellID() + "\t" + ni.getLAC() + "\t" +  String.valueOf(ni.getNetworkTech()) + "\t" + ni.getQual() + "\t" + ni.getSNR() + "\t" + ni.getCQI() + "\t" + ni.getLTERSSI() + "\t" + String.valueOf(GNetWorldMainActivity.versioncode) + "\t" + ni.getPSC() + "\t" + neiserial + neiadd;
			  			// Speed is converted to km/h and then cut to a whole number, so 13.9 m/s
			  			// gives 50 km/h. The empty field is the event column, which
			  			// AddMeasurementEvent fills. The six "-1" columns are constant.
			  			m+=String.valueOf(GNetWorldMainActivity.currentspeeddl)+"\t"+String.valueOf(GNetWorldMainActivity.currentspeedul)+"\t"+String.valueOf((int)(loc.getSpeed(location)*3600/1000))+"\t"+""+"\t"+loc.getAccuracyStr(location)+"\t"+((locationbasedongps)?("G"):("N"))+"\t"+loc.getReliableAltitudeStr(location)+"\t"+ni.conntype+"\t"+ni.conninfo+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+String.valueOf(ni.getNetworkTypeNum())+"\t"+ni.getLine1Number()+"\t"+ni.getIMSI()+"\t"+ni.getIMEI();    	          	            
			  			// gnetworld is what SendReport uploads, so a row is only sent after it
			  			// lands here.
			  			gnetworld.add(m);
			  			
			  			if (dualphone) {
			  				// SIM 2 rows are kept when the level is above -200, or when
			  				// no-coverage rows are wanted.
			  				if ((ni2.getRxLev()>-200)||reportnocov) {
			  					String neiserial2 = ni2.neiinfoserial;  
			  					String neiadd2 = AddTab(neiserial2); 
			  					String timestamp2 = String.valueOf(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			  					String m2 = timestamp2 + "\t" + loc.getLongitudeStr(location) + "\t" + loc.getLatitudeStr(location) + "\t" + String.valueOf(ni2.getRxLev()) + "\t" + ni2.getOperatorName().replace(" ", "_") + "\t" + ni2.getMCC() + "\t" + ni2.getMNC() + "\t" + ni2.rnc + "\t" + ni2.getCellID() + "\t" + ni2.getLAC() + "\t" +  String.valueOf(ni2.getNetworkTech()) + "\t" + ni2.getQual() + "\t" + ni2.getSNR() + "\t" + ni2.getCQI() + "\t" + ni2.getLTERSSI() + "\t" + String.valueOf(GNetWorldMainActivity.versioncode) + "\t" + ni2.getPSC() + "\t" + neiserial2 + neiadd2;  
			  					// SIM 2 has no throughput figures, so its two speed columns carry
			  					// -1 in place of the download and upload speeds.
			  					m2+=String.valueOf(-1)+"\t"+String.valueOf(-1)+"\t"+String.valueOf((int)(loc.getSpeed(location)*3600/1000))+"\t"+""+"\t"+loc.getAccuracyStr(location)+"\t"+((locationbasedongps)?("G"):("N"))+"\t"+loc.getReliableAltitudeStr(location)+"\t"+ni2.conntype+"\t"+ni2.conninfo+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+String.valueOf(ni2.getNetworkTypeNum())+"\t"+ni2.getLine1Number()+"\t"+ni2.getIMSI()+"\t"+ni2.getIMEI();    	          	            
			  					gnetworld.add(m2);
			  				}
			  			}
			  			
			  			Toast t = Toast.makeText(this, "Measurement added", Toast.LENGTH_SHORT);
			  			t.show();
			  		}
			  				   
			  		
			    }catch(Exception e) {}
	}
	
	/**
	 * Builds the same row as AddMeasurement with the event name in the event column, for SIM 1 or
	 * SIM 2 as simid says. Without a fix it returns quietly.
	 */
	public void AddMeasurementEvent(String ev, int simid){
		 try{
			    if ((loc.getLongitudeStr(loc.loca).equals("--"))||(loc.getLatitudeStr(loc.loca).equals("--")))
			  			return;
			  		else
			  		{
			  			Location location=loc.loca;
			  			String timestamp = String.valueOf(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
			  			// A simid other than 1 or 2 adds nothing. Unlike AddMeasurement, the SIM 2
			  			// branch here adds its row whatever the signal level.
			  			if (simid==1) {
			  				String neiserial = ni.neiinfoserial;
			  				String neiadd = AddTab(neiserial);
			  				String m = timestamp + "\t" + loc.getLongitudeStr(location) + "\t" + loc.getLatitudeStr(location) + "\t" + String.valueOf(ni.getRxLev()) + "\t" + ni.getOperatorName().replace(" ", "_") + "\t" + ni.getMCC() + "\t" + ni.getMNC() + "\t" + ni.rnc + "\t" + ni.getCellID() + "\t" + ni.getLAC() + "\t" +  String.valueOf(ni.getNetworkTech()) + "\t" + ni.getQual() + "\t" + ni.getSNR() + "\t" + ni.getCQI() + "\t" + ni.getLTERSSI() + "\t" + String.valueOf(GNetWorldMainActivity.versioncode) + "\t" + ni.getPSC() + "\t" + neiserial + neiadd;
			  				m+=String.valueOf(GNetWorldMainActivity.currentspeeddl)+"\t"+String.valueOf(GNetWorldMainActivity.currentspeedul)+"\t"+String.valueOf((int)(loc.getSpeed(location)*3600/1000))+"\t"+ev+"\t"+loc.getAccuracyStr(location)+"\t"+((locationbasedongps)?("G"):("N"))+"\t"+loc.getReliableAltitudeStr(location)+"\t"+ni.conntype+"\t"+ni.conninfo+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+String.valueOf(ni.getNetworkTypeNum())+"\t"+ni.getLine1Number()+"\t"+ni.getIMSI()+"\t"+ni.getIMEI();    	          	            
			  				gnetworld.add(m);
			  			} else if (simid==2) {
			  				String neiserial2 = ni2.neiinfoserial;  
			  				String neiadd2 = AddTab(neiserial2); 
			  				String m2 = timestamp + "\t" + loc.getLongitudeStr(location) + "\t" + loc.getLatitudeStr(location) + "\t" + String.valueOf(ni2.getRxLev()) + "\t" + ni2.getOperatorName().replace(" ", "_") + "\t" + ni2.getMCC() + "\t" + ni2.getMNC() + "\t" + ni2.rnc + "\t" + ni2.getCellID() + "\t" + ni2.getLAC() + "\t" +  String.valueOf(ni2.getNetworkTech()) + "\t" + ni2.getQual() + "\t" + ni2.getSNR() + "\t" + ni2.getCQI() + "\t" + ni2.getLTERSSI() + "\t" + String.valueOf(GNetWorldMainActivity.versioncode) + "\t" + ni2.getPSC() + "\t" + neiserial2 + neiadd2;  
			  				m2+=String.valueOf(-1)+"\t"+String.valueOf(-1)+"\t"+String.valueOf((int)(loc.getSpeed(location)*3600/1000))+"\t"+ev+"\t"+loc.getAccuracyStr(location)+"\t"+((locationbasedongps)?("G"):("N"))+"\t"+loc.getReliableAltitudeStr(location)+"\t"+ni2.conntype+"\t"+ni2.conninfo+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+"-1"+"\t"+String.valueOf(ni2.getNetworkTypeNum())+"\t"+ni2.getLine1Number()+"\t"+ni2.getIMSI()+"\t"+ni2.getIMEI();    	          	            
			  				gnetworld.add(m2);
			  			}
			  		}
			  				   
			  		
			    }catch(Exception e) {}
	}
	
	/**
	 * Takes the position found for indoor mode, places every buffered measurement along the
	 * straight line from the previous found point to this one, and then empties the buffers.
	 */
	public static void SetPointAuto() {
		try{
			
			// If the locator has no point yet, the NullPointerException is caught and nothing
			// changes, the buffers included.
			Location findme = loc.locaautoindoor;

			double latitude = findme.getLatitude();
			double longitude = findme.getLongitude();
		  			
			loc.locaindoor.setLatitude(latitude);
			loc.locaindoor.setLongitude(longitude);
			loc.locaindoor.setProvider("indoor");
			// Accuracy -1 and speed 0 mark this as a placed point rather than a measured fix.
			loc.locaindoor.setAccuracy(-1);
			loc.locaindoor.setSpeed(0);
			
			int i;
			double coef;
			// On the first call the previous point is still the sentinel, so nothing is placed;
			// the buffers are cleared below, which drops those measurements.
			if (previouslongitude!=-9999&&previouslatitude!=-9999) {
				// Spread buffered measurements between previous location and current find
				for(i=0;i<BufferArray.size();i++){	
					// coef runs from 1/n to 1, so the last item sits on the new point. With 4
					// items, latitude 10 before and 12 now, they get 10.5, 11, 11.5 and 12.
					if (BufferArray.size()>0) coef=(double)(i+1)/BufferArray.size(); else coef=0;
					BufferArray.get(i).latitude=previouslatitude+(latitude-previouslatitude)*coef;
					BufferArray.get(i).longitude=previouslongitude+(longitude-previouslongitude)*coef;
					markersnum++;
					BufferArray.get(i).AddMeasurement();
				}

				if (dualphone) {
					for(i=0;i<BufferArray2.size();i++){	
						if (BufferArray2.size()>0) coef=(double)(i+1)/BufferArray2.size(); else coef=0;
						BufferArray2.get(i).latitude=previouslatitude+(latitude-previouslatitude)*coef;
						BufferArray2.get(i).longitude=previouslongitude+(longitude-previouslongitude)*coef;
						markersnum++;
						BufferArray2.get(i).AddMeasurement();
					}
				}
			}
			// The current point becomes the start of the next segment.
			previouslongitude=longitude;
			previouslatitude=latitude;

			BufferArray.clear();
			if (dualphone) {
				BufferArray2.clear();
			}
		}catch(Exception e) {}
	}

	/**
	 * Records a named event for a SIM once cc is above 2. Outside indoor mode it is written as a
	 * row; in indoor mode it is queued per SIM. A toast follows when showevents is on.
	 */
	void LogEvent(String event, int simid) {
		try {
			if (cc>2) {
				if (indoormode==false) {
					// Outside indoor mode the position is known, so the event becomes a row at
					// once.
					AddMeasurementEvent(event, simid);
				}else {
					// In indoor mode there is no reliable position yet, so events wait in per-SIM
					// queues.
					if (simid==1)
						indoorevent.add(event);
					else
						if (simid==2) {
							indoorevent2.add(event);
						}
				}
				// With two SIMs the toast names the SIM so events from both can be told apart.
				if (showevents)
					if (dualphone)
						ShowToast("Event["+String.valueOf(simid)+"]: "+event);
					else
						ShowToast("Event: "+event);
			}
		} catch (Exception e) {
		}
	}

    
 	/**
 	 * Returns the tabs needed to bring the neighbour block up to 18 tabs. For example, a block
 	 * with 5 tabs gets 13 more.
 	 */
 	static String AddTab(String n) {
 		String result="";
 		int numneiadd=18;
 		try {
			for(int i=0;i<n.length();i++) 
				if (n.charAt(i)=='\t')
					numneiadd--;

			// With more than 18 tabs, or a null block, substring or the loop throws and the catch
			// leaves the result empty.
			result="\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t".substring(0,numneiadd);
				
			
 		}catch(Exception e) {}
 		return (result);
 	}

    public void RefreshAd() {
		try {
			AdView adView = (AdView)this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {}
	
    }
	
	/**
	 * Reads the page and compares its last character with this app's installed versionCode. A
	 * newer version is posted to mHandler to show the dialog.
	 */
	private Thread checkUpdate = new Thread() { 
		   public void run() {  
		    try {
		    	HttpClient httpclient = new DefaultHttpClient();
		    	HttpGet httpget = new HttpGet("http://www.netvendor.example/gnetworldversion.html");
		    	HttpResponse response = httpclient.execute(httpget);
		    	BufferedReader rd=null;
		    	String s="";
		    	StringBuilder total = new StringBuilder();
		    	// The lines are joined with no separators, so only the last character of the whole
		    	// body is used below.
		    	rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    	String line;
		    	while ((line = rd.readLine()) != null) {total.append(line);}	
		    	s=total.toString();
		    	int curVersion =  GNetWorldMainActivity.this.getPackageManager().getPackageInfo(GNetWorldMainActivity.this.getPackageName(), 0).versionCode;
		    	// Only the last character is parsed as the new version. For example, a body ending
		    	// in "7" against an installed versionCode of 6 posts the dialog. A non-digit or an
		    	// empty body throws, which the catch absorbs, so no dialog appears.
		    	int newVersion = Integer.valueOf(s.substring(s.length()-1));			      
		    	if(newVersion > curVersion){ 
		    		// The check runs on this background thread, but the dialog must be built on
		    		// the UI thread, hence the post through mHandler.
		    		mHandler.post(showUpdate);  
		    	}	    	
		    }	
		   	catch (Exception e) {
            }
		   }
	};
		  
	/**
	 * Offers the update; Yes opens the store search for this package name and No just closes the
	 * dialog.
	 */
	private Runnable showUpdate = new Runnable(){
		 public void run(){
			 new AlertDialog.Builder(GNetWorldMainActivity.this)
					  .setIcon(R.drawable.gnetworld)
					  .setTitle("Update Available")
					  .setMessage("An update for G-NetWorld is available! Update?")
					  .setPositiveButton("Yes",
					  new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int whichButton){
							   Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							   Uri.parse("market://search?q=pname:com.minevan.gnetworld"));
							   GNetWorldMainActivity.this.startActivity(intent);
						  }}
					   )
				      .setNegativeButton("No",
				   	  new DialogInterface.OnClickListener() {
				   		public void onClick(DialogInterface dialog, int whichButton){
				   	  }})
			  .show();
		 }
	};

 	/**
 	 * Opens a browser page for the SIM 1 network, passing its MCC and MNC and a one-day window as
 	 * query parameters.
 	 */
 	public void openGNetWorld() {
    try {
    	String  mcc = ni.getMCC();
    	String  mnc = ni.getMNC();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.netvendor.example/G-NetWorld/G-NetWorld_mobile.php?mcc="+mcc+"&mnc="+mnc+"&lastdays=1"));
		this.startActivity(browserIntent);
    }catch(Exception e) {}
    }
}
