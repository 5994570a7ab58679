/*
 * Keeps posting datascript.buffer to datascript.uploadurl as a multipart body, one round per task,
 * so AsyncUploadWatch can measure the upload traffic. After each round, onPostExecute starts the
 * next one while enough is false and the test is on. Once the chain stops, on Froyo and older this
 * class calls StartDL itself; on newer versions AsyncUploadWatch does. The current connection is
 * kept in datascript.connectionul.
 */
package com.minevan.gnetworld;

import android.os.AsyncTask;
import android.os.Build;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class AsyncUpload extends AsyncTask<Void, String, String> {

  private GNetWorldMainActivity longOperationContext = null;

  // One flag for every round of an upload step, so a stop set while a round hands over to the
  // next still reaches the new round. StartUL clears it.
  public static volatile boolean enough= false;

  StringBuilder total;
  public AsyncUpload(GNetWorldMainActivity context) {
    longOperationContext = context;
  }

  @Override
  protected void onPreExecute() {
  }

  @Override
  protected String doInBackground(Void... params) {
    try{
      GNetWorldMainActivity.datascript.dstate += "U-";

      String lineEnd = "\r\n";
      String twoHyphens = "--";
      String boundary =  "*****";

      // Cleared per round, so a round failing before connecting leaves null instead of an old
      // connection.
      GNetWorldMainActivity.datascript.connectionul = null;

      try {
        URL url = new URL(GNetWorldMainActivity.datascript.uploadurl);

        GNetWorldMainActivity.datascript.connectionul = (HttpURLConnection) url.openConnection();
        GNetWorldMainActivity.datascript.connectionul.setDoInput(true);
        GNetWorldMainActivity.datascript.connectionul.setDoOutput(true);
        GNetWorldMainActivity.datascript.connectionul.setUseCaches(false);

        GNetWorldMainActivity.datascript.connectionul.setRequestMethod("POST");
        // The boundary named here must match the "--*****" lines written into the body below.
        GNetWorldMainActivity.datascript.connectionul.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

        DataOutputStream outputStream = new DataOutputStream(GNetWorldMainActivity.datascript.connectionul.getOutputStream());

        outputStream.writeBytes(twoHyphens + boundary + lineEnd);
        outputStream.writeBytes(lineEnd);

        // Sends the first size bytes of buffer; a size beyond the buffer's length makes write
        // throw, which ends the chain through the catch.
        outputStream.write(GNetWorldMainActivity.datascript.buffer, 0, GNetWorldMainActivity.datascript.size);

        outputStream.writeBytes(lineEnd);

        // Send multipart form data necesssary after file data...
        outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

        // close streams
        outputStream.flush();
        outputStream.close();

        // Reading the response code completes the request and waits for the server's answer before
        // the round ends.
        GNetWorldMainActivity.datascript.connectionul.getResponseCode();
        //end upload test
        GNetWorldMainActivity.datascript.connectionul.disconnect();

      }
      catch (Exception e)
      {
         e.printStackTrace();
         // A failed post ends the loop, as a failed download does.
         enough = true;
         // If the connection was never opened this throws, and the outer catch absorbs it.
         GNetWorldMainActivity.datascript.connectionul.disconnect();
      }

    }
    catch(Exception e){
    }
    return null;
  }

  @Override
  protected void onProgressUpdate(String... v) { }

  @Override
  protected void onCancelled() { }

  @Override
  protected void onPostExecute(String v) {

    try{
        // The new round is stored in datascript.autorunul; the thread-pool executor keeps it from
        // queuing behind other AsyncTasks.
        if(enough==false && GNetWorldMainActivity.datateston){
          // auto reloop post
          GNetWorldMainActivity.datascript.autorunul = new AsyncUpload(longOperationContext);
          if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){

              GNetWorldMainActivity.datascript.autorunul.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

          } else {
              GNetWorldMainActivity.datascript.autorunul.execute();
          }
        }
        else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.FROYO  && GNetWorldMainActivity.datateston){
          GNetWorldMainActivity.datascript.StartDL();
        }

    }
      catch(Exception e){
      }
  }

}
