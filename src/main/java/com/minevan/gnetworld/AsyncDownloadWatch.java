/*
 * Measures download throughput from the device's total received byte count while AsyncDownload
 * rounds run. onPreExecute marks the result as unknown and shows placeholders. doInBackground then
 * waits two seconds and samples the counter in two-second windows to find the peak. It also takes
 * the average over the whole span, stores both in datascript, stops the download chain through
 * AsyncDownload's static flags and clears dataseqrunning. onProgressUpdate shows the two numbers
 * on the UI thread, and onPostExecute starts the pause step.
 */
package com.minevan.gnetworld;

import android.app.ProgressDialog;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

class AsyncDownloadWatch extends AsyncTask<Void, Long, String> {

  private GNetWorldMainActivity longOperationContext = null;
  ProgressDialog progressDialog;

  public AsyncDownloadWatch(GNetWorldMainActivity context) {
    longOperationContext = context;
  }

  @Override
  protected void onPreExecute() {

    try{
      // -1 marks that this run has no download result yet.
      GNetWorldMainActivity.datascript.dltestbitrate1 = -1;
      TextView twdatatestdl = ((TextView)longOperationContext.findViewById(R.id.datatestdl));
      twdatatestdl.setText("...");
      TextView twdatatestdlmax = ((TextView)longOperationContext.findViewById(R.id.datatestdlmax));
      twdatatestdlmax.setText("...");
    }
    catch(Exception e){}
  }


  @Override
  protected String doInBackground(Void... params) {

    try{

      int datatestdltime = GNetWorldMainActivity.datascript.datatestdltime;
      int prepause = 2; // initial time measurement, in seconds
      // With prepause 2 this equals datatestdltime, for example 10 stays 10.
      int interval = (datatestdltime + 2 - prepause);
      int wi = 2; // set width interval in seconds for instant speed
      // The loop samples whole windows, so an odd time such as 5 is measured, and divided, as 6.
      interval = (interval + wi - 1) / wi * wi;

      long maxDLspeed = 0;

      GNetWorldMainActivity.datascript.dstate += "DW-";
      // Bytes received during these first two seconds fall outside both the average and the peak.
      SystemClock.sleep(2000);

      long mStartRX = TrafficStats.getTotalRxBytes();

      long instantDLspeed;
      long instantstartRX;

      // With interval 10 and wi 2, n takes 1, 3, 5, 7 and 9, which gives five windows covering 10
      // seconds.
      for (int n=1; n <= interval;n=n+wi){

        instantstartRX = TrafficStats.getTotalRxBytes();
        SystemClock.sleep(wi*1000);
        // Kilobits per second for one window: 500000 bytes in 2 s gives 8*500000/2/1000 = 2000.
        instantDLspeed = (8*(TrafficStats.getTotalRxBytes() - instantstartRX)/(wi)/1000);

        if(maxDLspeed<instantDLspeed){ maxDLspeed = instantDLspeed; }
      }

      //notify test is ending, including download
      AsyncDownload.enough=true;
      AsyncDownload.running=false;

      // Average over the whole measured span, counting all received traffic on the device. For
      // example, 2500000 bytes over 10 s gives 2000.
      long DLspeed = (8*(TrafficStats.getTotalRxBytes() - mStartRX)/interval/1000);

      GNetWorldMainActivity.datascript.dltestbitrate = (int) DLspeed;
      GNetWorldMainActivity.datascript.dltestbitrate1 = (int) DLspeed;

      GNetWorldMainActivity.datascript.dltestbitratemax = (int) maxDLspeed;

      //end download test; a round that failed before connecting left no connection
      try{ GNetWorldMainActivity.datascript.connectiondl.disconnect(); }catch(Exception e){}

      // Hands the average and the peak to onProgressUpdate, which runs on the UI thread and can
      // touch the views.
      publishProgress(DLspeed,maxDLspeed);
      // Skipped if anything above throws, because the outer catch jumps past it.
      GNetWorldMainActivity.dataseqrunning=false;
  }
  catch(Exception e){}
  return null;
  }

  @Override
  protected void onProgressUpdate(Long... args) {

    try{
      TextView twdatatestdl = ((TextView)longOperationContext.findViewById(R.id.datatestdl));
      twdatatestdl.setText(String.valueOf(args[0]));
      TextView twdatatestdlmax = ((TextView)longOperationContext.findViewById(R.id.datatestdlmax));
      twdatatestdlmax.setText(String.valueOf(args[1]));
    }
    catch(Exception e){}
  }

  @Override
  protected void onCancelled() { }

  @Override
  protected void onPostExecute(String v) {

    try{

      //start pause test
      GNetWorldMainActivity.datascript.StartPause();

    }
      catch(Exception e){
      }
  }

}
