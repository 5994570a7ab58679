/*
 * Measures upload throughput from the device's total sent byte count while AsyncUpload rounds run.
 * It shows placeholders, waits two seconds and samples the counter in two-second windows to find
 * the peak. It then averages over the whole span, sets AsyncUpload.enough to stop the chain, and
 * stores and shows the results. onPostExecute starts the download step on versions above Froyo.
 */
package com.minevan.gnetworld;

import android.app.ProgressDialog;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.widget.TextView;

class AsyncUploadWatch extends AsyncTask<Void, Long, String> {

  private GNetWorldMainActivity longOperationContext = null;
  ProgressDialog progressDialog;

  public AsyncUploadWatch(GNetWorldMainActivity context) {
    longOperationContext = context;
  }

  @Override
  protected void onPreExecute() {

    try{
      // -9 marks that this run has no upload result yet.
      GNetWorldMainActivity.datascript.ultestbitrate1 = -9;
      TextView twdatatestul = ((TextView)longOperationContext.findViewById(R.id.datatestul));
      twdatatestul.setText("...");
      TextView twdatatestulmax = ((TextView)longOperationContext.findViewById(R.id.datatestulmax));
      twdatatestulmax.setText("...");
    }
    catch(Exception e){}
  }


  @Override
  protected String doInBackground(Void... params) {

    try{

      int datatestultime = GNetWorldMainActivity.datascript.datatestultime;
      int prepause = 2; // initial time measurement, in seconds
      // With prepause 2 this equals datatestultime before rounding up.
      int interval = (datatestultime + 2 - prepause);
      int wi = 2; // set width interval in seconds for instant speed
      // The loop samples whole windows, so an odd time such as 15 is measured, and divided, as 16.
      interval = (interval + wi - 1) / wi * wi;

      long maxULspeed = 0;

      GNetWorldMainActivity.datascript.dstate += "UW-";
      SystemClock.sleep(2000);

      long mStartTX = TrafficStats.getTotalTxBytes();

      long instantULspeed;
      long instantstartTX;

      // With interval 16 and wi 2, n takes 1, 3, …, 15, which gives eight windows covering 16
      // seconds.
      for (int n=1; n <= interval;n=n+wi){

        instantstartTX = TrafficStats.getTotalTxBytes();
        SystemClock.sleep(wi*1000);
        // Kilobits per second for one window: 250000 bytes in 2 s gives 8*250000/2/1000 = 1000.
        instantULspeed = (8*(TrafficStats.getTotalTxBytes() - instantstartTX)/(wi)/1000);

        if(maxULspeed<instantULspeed){ maxULspeed = instantULspeed; }
      }

      // The end count is read before enough is set, so traffic from the round still running
      // afterwards is not counted.
      long mEndTX = TrafficStats.getTotalTxBytes();

      AsyncUpload.enough = true;
      // For example, 2000000 bytes over 16 s gives 8*2000000/16/1000 = 1000.
      long ULspeed = (8*(mEndTX - mStartTX)/interval/1000);

      GNetWorldMainActivity.datascript.ultestbitrate = (int) ULspeed;
      GNetWorldMainActivity.datascript.ultestbitrate1 = (int) ULspeed;
      GNetWorldMainActivity.datascript.ultestbitratemax = (int) maxULspeed;

      //end upload test; between rounds there is no connection to cut
      try{ GNetWorldMainActivity.datascript.connectionul.disconnect(); }catch(Exception e){}

      publishProgress(ULspeed,maxULspeed);
      // Delays onPostExecute, and so the start of the download step, by two seconds after the
      // results are published.
      SystemClock.sleep(2000);

    }
  	catch(Exception e){
    }
	return null;

  }

  @Override
  protected void onProgressUpdate(Long... args) {

    try{
      TextView twdatatestul = ((TextView)longOperationContext.findViewById(R.id.datatestul));
      twdatatestul.setText(String.valueOf(args[0]));
      TextView twdatatestulmax = ((TextView)longOperationContext.findViewById(R.id.datatestulmax));
      twdatatestulmax.setText(String.valueOf(args[1]));
    }
    catch(Exception e){}
  }

  @Override
  protected void onCancelled() { }

  @Override
  protected void onPostExecute(String v) {

    try{
          // special rule for older android OS
          if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO){
            // start download measurement
            GNetWorldMainActivity.datascript.StartDL();
          }
    }
      catch(Exception e){
      }
  }

}
