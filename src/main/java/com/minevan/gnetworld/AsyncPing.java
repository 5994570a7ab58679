/*
 * Runs the system ping command against datascript.pingurl and turns its summary text into
 * round-trip and loss figures. onPreExecute sets the result copies to -9 and blanks the views.
 * doInBackground runs the command and collects its whole output, which onProgressUpdate parses on
 * the UI thread, storing the values in datascript and showing them. onPostExecute then starts the
 * upload step.
 */
package com.minevan.gnetworld;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class AsyncPing extends AsyncTask<Void, String, String> {

  private GNetWorldMainActivity longOperationContext = null;
  ProgressDialog progressDialog;
  public int s,i;

  String pingResult = "";
  public boolean running = true;

  public AsyncPing(GNetWorldMainActivity context) {
    longOperationContext = context;
  }

  @Override
  protected void onPreExecute() {


    try{

          // Clean screen results before
          GNetWorldMainActivity.datascript.avgping1 = -9;
          // These -9 values remain if the output cannot be parsed, because the parse overwrites
          // them only when it succeeds.
          GNetWorldMainActivity.datascript.minping1 = -9;
          GNetWorldMainActivity.datascript.maxping1 = -9;
          GNetWorldMainActivity.datascript.stdevping1 = -9;
          GNetWorldMainActivity.datascript.pingloss1 = -9;

          TextView twpingmin = ((TextView)longOperationContext.findViewById(R.id.pingmin));
          twpingmin.setText("...");
          TextView twpingmax = ((TextView)longOperationContext.findViewById(R.id.pingmax));
          twpingmax.setText("...");
          TextView twpingavg = ((TextView)longOperationContext.findViewById(R.id.pingavg));
          twpingavg.setText("...");
          TextView twpingloss = ((TextView)longOperationContext.findViewById(R.id.pingloss));
          twpingloss.setText("...");

        }
        catch(Exception e){}


  }

  @Override
  protected String doInBackground(Void... params) {


    String urlping = GNetWorldMainActivity.datascript.pingurl;
    int pingtimes = 10;
    int pingtimeout = 10;

    // Reset rather than appended, so each ping starts a fresh trace that the later upload and
    // download rounds append to.
    GNetWorldMainActivity.datascript.dstate = "P-";

   try {

       if (pingtimeout>0){
         // -c 10 sends ten requests, -q prints only the summary and -w 10 caps the whole run at
         // ten seconds.
         String pingCmd = "ping -c "+ String.valueOf(pingtimes) + " -q -w " + String.valueOf(pingtimeout) + " " + urlping;

         Runtime r = Runtime.getRuntime();
         Process p = r.exec(pingCmd);

         BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
         String inputLine;
         pingResult = "";
         // Reads until ping closes its output, so this blocks until the command ends.
         while ((inputLine = in.readLine()) != null) {
           pingResult += inputLine + "\n";
         }

         in.close();
         p.destroy();

         // The whole output goes to onProgressUpdate as one string.
         publishProgress(pingResult);

       }
   }
   catch (Exception e) {
   }

    return null;

  }

  @Override
  public void onProgressUpdate(String... args) {
      // specific ping processing

      try{

        // For a summary such as "rtt min/avg/max/mdev = 10.1/20.4/35.9/5.2 ms", b lands after "= "
        // and e at " ms", so t is "10.1/20.4/35.9/5.2". Rounding gives 10, 20, 36 and 5.
        int b = args[0].indexOf("=")+2;
        int e = args[0].indexOf(" ms");
        String t = args[0].substring(b,e);
        String[] pt = t.split("/");

        String min = pt[0];
        String avg = pt[1];
        String max = pt[2];
        String mdev = pt[3];

        Double dmin = Double.valueOf(min);
        Double dmax = Double.valueOf(max);
        Double davg = Double.valueOf(avg);
        Double dstdev = Double.valueOf(mdev);

        int imin = (int) Math.round(dmin);
        int imax = (int) Math.round(dmax);
        int iavg = (int) Math.round(davg);
        int istdev = (int) Math.round(dstdev);

        min = String.valueOf(imin);
        max = String.valueOf(imax);
        avg = String.valueOf(iavg);
        mdev = String.valueOf(istdev);

        // The plain fields and the copies ending in 1 receive the same rounded values.
        GNetWorldMainActivity.datascript.avgping = iavg;
        GNetWorldMainActivity.datascript.minping = imin;
        GNetWorldMainActivity.datascript.maxping = imax;
        GNetWorldMainActivity.datascript.stdevping = istdev;
        // ONLY LAST
        GNetWorldMainActivity.datascript.avgping1 = iavg;
        GNetWorldMainActivity.datascript.minping1 = imin;
        GNetWorldMainActivity.datascript.maxping1 = imax;
        GNetWorldMainActivity.datascript.stdevping1 = istdev;

        TextView twpingmin = ((TextView)longOperationContext.findViewById(R.id.pingmin));
        twpingmin.setText(min);
        TextView twpingmax = ((TextView)longOperationContext.findViewById(R.id.pingmax));
        twpingmax.setText(max);
        TextView twpingavg = ((TextView)longOperationContext.findViewById(R.id.pingavg));
        twpingavg.setText(avg);
      }
      catch(Exception e){}
      // Loss is parsed in its own try, so it is still recorded when no round-trip line exists. For
      // "10 packets transmitted, 0 received, 100% packet loss" it yields 100.
      try{
        // packet loss
        int bb = args[0].indexOf("received, ")+10;
        int ee = args[0].indexOf("%");
        Double dloss = Double.valueOf(args[0].substring(bb,ee));
        int iloss = (int) Math.round(dloss);
        String loss = String.valueOf(iloss);

        GNetWorldMainActivity.datascript.pingloss = iloss;
        GNetWorldMainActivity.datascript.pingloss1 = iloss;

        TextView twpingloss = ((TextView)longOperationContext.findViewById(R.id.pingloss));
        twpingloss.setText(loss);
      }
      catch(Exception e){}

  }


  @Override
  protected void onCancelled() {
  }

  @Override
  protected void onPostExecute(String v) {

    try{
      // The upload step starts even if ping failed or its output could not be parsed.
      GNetWorldMainActivity.datascript.StartUL();
    }
      catch(Exception e){
      }

  }


}
