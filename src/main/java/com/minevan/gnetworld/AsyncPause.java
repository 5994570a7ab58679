/*
 * Runs the pause between a data-test sequence and the voice test. If datascript.pausedataseq is
 * positive, it calls SendResults and then counts down one second at a time, writing the remaining
 * seconds into the shared datateststate text. onPostExecute calls AutoStartVoiceSequence whether
 * or not a pause ran.
 */
package com.minevan.gnetworld;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;

class AsyncPause extends AsyncTask<Void, String, String> {

  private GNetWorldMainActivity longOperationContext = null;
  ProgressDialog progressDialog;

  public AsyncPause(GNetWorldMainActivity context) {
    longOperationContext = context;
  }

  @Override
  protected void onPreExecute() {
  }

  @Override
  protected String doInBackground(Void... params) {

    try{
      int i;

    	if(GNetWorldMainActivity.datascript.pausedataseq>0){
        GNetWorldMainActivity.datateststate = "Pause...";
        // Results are sent only when a pause is set; with pausedataseq at zero, SendResults is not
        // called here.
        GNetWorldMainActivity.datascript.SendResults();
        // Runs pausedataseq+1 times. For 5 it sleeps about 6 seconds and shows 5 down to 0.
        for (i=0;i<=GNetWorldMainActivity.datascript.pausedataseq;i++){
          if (GNetWorldMainActivity.datateston){
                GNetWorldMainActivity.datateststate = "Data test pause - " + String.valueOf(GNetWorldMainActivity.datascript.pausedataseq-i) + "s";
            }
            else {
              // When the test is off, the state shows OFF but the loop still sleeps to its end.
              GNetWorldMainActivity.datateststate = "OFF";
            }
            SystemClock.sleep(1000);
        }
      }
    	}
      catch(Exception e){
      }
      return null;

  }

  @Override
  protected void onProgressUpdate(String... args) {
  }

  @Override
  protected void onCancelled() { }

  @Override
  protected void onPostExecute(String v) {

    try{
      // call voice test start
      longOperationContext.AutoStartVoiceSequence();
      }
      catch(Exception e){
      }
  }

}
