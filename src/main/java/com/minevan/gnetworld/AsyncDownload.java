/*
 * Keeps downloading the resource at datascript.downloadurl in the background, reading and dropping
 * its bytes, so that AsyncDownloadWatch can measure the traffic. Each round runs doInBackground on
 * a worker thread. Its onPostExecute then starts a new AsyncDownload while both static flags allow
 * it and the data test is on, so rounds follow one another. AsyncDownloadWatch sets running and
 * enough to stop the chain, and a failed round sets them too. The open connection is kept in
 * datascript.connectiondl so the watcher can disconnect it.
 */
package com.minevan.gnetworld;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class AsyncDownload extends AsyncTask<Void, String, String> {

  /**
   * Activity handed on to each next round, so every round in the chain shares it.
   */
  private GNetWorldMainActivity longOperationContext = null;
  // Shared by every round of a download step, as AsyncUpload's flag is. StartDL resets them.
  public static volatile boolean running = true;
  public static volatile boolean enough = false;

  public AsyncDownload(GNetWorldMainActivity context) {
    longOperationContext = context;
  }

  @Override
  protected String doInBackground(Void... params) {

    try{

      // Appends a marker to the dstate trace each time a download round begins.
      GNetWorldMainActivity.datascript.dstate += "D-";
      // Cleared first, so a round that fails before connecting leaves null here rather than the
      // previous round's connection.
      GNetWorldMainActivity.datascript.connectiondl = null;
      InputStream input = null;

      try {

        URL url = new URL(GNetWorldMainActivity.datascript.downloadurl);

        GNetWorldMainActivity.datascript.connectiondl = (HttpURLConnection) url.openConnection();
        GNetWorldMainActivity.datascript.connectiondl.setUseCaches(false);
        GNetWorldMainActivity.datascript.connectiondl.connect();

        GNetWorldMainActivity.datascript.connectiondl.getContentLength();

        input = new BufferedInputStream(url.openStream());

        byte data[] = new byte[1024];

        long total = 0;
        int count;

        // Reads 1024-byte chunks until the stream ends. The bytes are only added to total and
        // never kept. Checking running between reads lets the watcher end a round mid-body.
        while (((count = input.read(data)) != -1) && running ) {
          total += count;
        }
        // Clean up
        input.close();
  			GNetWorldMainActivity.datascript.connectiondl.disconnect();

      }
      catch (Exception e)
  		{
  			try{
  			  // Setting both flags on any error makes onPostExecute start no further round.
  			  running = false;
          enough = true;
          GNetWorldMainActivity.datascript.connectiondl.disconnect();
          input.close();
  			}
  			catch (Exception e1){
  			}
  		}

    }
    catch(Exception e){}
    return null;
  }

  @Override
  protected void onProgressUpdate(String... v) { }

  @Override
  protected void onCancelled() { }

  @Override
  protected void onPostExecute(String v) {

    try{
      // The next round starts only when no stop was signalled and the data test is still on. The
      // new task is stored in datascript.autorundl.
      if(enough==false && running==true && GNetWorldMainActivity.datateston){
          // auto reloop download
          GNetWorldMainActivity.datascript.autorundl = new AsyncDownload(longOperationContext);
          // From Honeycomb on, execute() queues tasks serially, so the thread-pool executor keeps
          // this round from waiting behind other AsyncTasks.
          if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){

              GNetWorldMainActivity.datascript.autorundl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

          } else {
              GNetWorldMainActivity.datascript.autorundl.execute();
          }
      }
    }
    catch(Exception e){}
  }

}
