/*
 * Runs the voice test on a worker thread. Each round waits out the pause, places a call if the
 * current network technology matches starttech, holds it, ends it and brings the activity to the
 * front. Every wait is made of one-second steps that check running, cancellation and datateston,
 * so clearing any of them stops the loop within about a second. Finished or cancelled, the task
 * marks the voice sequence as not running and starts the SMS sequence.
 */
package com.minevan.gnetworld;

import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * Voice test: makes tel.number_of_calls calls to tel.called_number, each held tel.call_duration
 * seconds, tel.pause_between_calls seconds apart, then moves the chain on to the SMS step.
 */
class StartCalling extends AsyncTask<Void, String, String> {
	public boolean running = true;
	private GNetWorldMainActivity longOperationContext = null;

	public StartCalling(GNetWorldMainActivity context) {
		longOperationContext = context;
	}

	private boolean going() {
		return running && !isCancelled() && GNetWorldMainActivity.datateston;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Telephone tel = GNetWorldMainActivity.tel;
			for (int i = 0; i < tel.number_of_calls && going(); i++) {
				// There is no pause before the first call; with 2 calls, duration 5 and pause 10
				// the run is call, 5 s, 10 s pause, call, 5 s.
				if (i > 0)
					for (int s = 0; s < tel.pause_between_calls && going(); s++)
						SystemClock.sleep(1000);
				if (!going()) break;
				// A call is placed only on the chosen technology, or on any with "All".
				if (GNetWorldMainActivity.starttech.equals("All") || GNetWorldMainActivity.starttech.equals(GNetWorldMainActivity.ni.getNetworkTech())) {
					GNetWorldMainActivity.datateststate = "VOICE TEST (" + String.valueOf(i + 1) + ")";
					tel.Call();
					// Held in one-second steps, so a stop ends the call early.
					for (int s = 0; s < tel.call_duration && going(); s++)
						SystemClock.sleep(1000);
					tel.EndCall();
					longOperationContext.BringFront();
				}
			}
		} catch (Exception e) {}
		return null;
	}

	@Override
	protected void onCancelled() {
		onPostExecute(null);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			GNetWorldMainActivity.voiceseqrunning = false;
			longOperationContext.AutoStartSMSSequence();
		} catch (Exception e) {}
	}
}
