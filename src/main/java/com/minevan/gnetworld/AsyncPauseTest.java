/*
 * Waits pause_test seconds, counting down in the shared datateststate text, and then starts the
 * ping step through StartPing.
 */
package com.minevan.gnetworld;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;

class AsyncPauseTest extends AsyncTask<Void, String, String> {

  private GNetWorldMainActivity longOperationContext = null;
  ProgressDialog progressDialog;

  public AsyncPauseTest(GNetWorldMainActivity context) {
    longOperationContext = context;
  }

  @Override
  protected void onPreExecute() {
  }

  @Override
  protected String doInBackground(Void... params) {

    try{
      int i;

    	if(GNetWorldMainActivity.pause_test>0){
        GNetWorldMainActivity.datateststate = "Test pause...";
        // Runs pause_test+1 times: a pause_test of 3 sleeps about 4 seconds and shows 3, 2, 1, 0.
        for (i=0;i<=GNetWorldMainActivity.pause_test;i++){
          if (GNetWorldMainActivity.datateston){
            GNetWorldMainActivity.datateststate = "Test Pause - " + String.valueOf(GNetWorldMainActivity.pause_test-i) + "s";
          }
          else {
            // When the test is off, the state shows OFF, but the countdown still runs to its end.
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
        // StartPing is called even when pause_test is zero or the test is off.
        GNetWorldMainActivity.datascript.StartPing();
      }
      catch(Exception e){
      }
  }

}
