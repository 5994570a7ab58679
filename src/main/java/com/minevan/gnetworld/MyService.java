package com.minevan.gnetworld;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Foreground service that keeps a persistent status bar notification showing
 * whether reporting is on. Clicking on the notification opens the main activity.
 */
public class MyService extends Service {
	// constants
	public static final String EXTRA_PLAYLIST = "EXTRA_PLAYLIST";
	public static final String EXTRA_SHUFFLE = "EXTRA_SHUFFLE";

	// flag for the foreground state
	private boolean isForeground = false;
	/**
	 * These are static so ChangeNotification can change the notification that goForeground()
	 * created. Both are set only in goForeground(), so leaveForeground() and ChangeNotification
	 * need goForeground() to have run first.
	 */
	static NotificationManager notifier;
	static Notification note;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		goForeground();
		// The system does not recreate the service after killing it unless start intents are still
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		leaveForeground();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Go to the foreground and show the Notification
	 */
	private void goForeground() {
		// only if not already in the foreground

		if (!isForeground) {
			// Makes repeated start commands leave the existing notification alone.
			isForeground = true;
				
			note = new Notification();
			if (GNetWorldMainActivity.reportingon)
				note.icon = R.drawable.gnetworld;
			else
				note.icon = R.drawable.gnetworldidle;
			note.when = 0;
			note.tickerText = null;
			// Keeps the notification from being swiped away or removed by clear-all.
			note.flags |= Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_NO_CLEAR;

			Intent i = new Intent(this, GNetWorldMainActivity.class);
			// Brings back the running activity instance instead of stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

			if (GNetWorldMainActivity.reportingon)
				// setLatestEventInfo(context, contentTitle, contentText,
				// contentIntent)
				note.setLatestEventInfo(this, GNetWorldMainActivity.appname,
						GNetWorldMainActivity.appname + " - Reporting:ON", pi);
			else
				note.setLatestEventInfo(this, GNetWorldMainActivity.appname,
						GNetWorldMainActivity.appname + " - Reporting:OFF", pi);
			note.flags |= Notification.FLAG_NO_CLEAR;
			// Id 1007 must match the id used in leaveForeground() and ChangeNotification.
			startForeground(1007, note);

			notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * Leave the foreground and remove the Notification
	 */
	private void leaveForeground() {
		// only if currently in the foreground
		if (isForeground) {
			// remove the foreground
			isForeground = false;
			stopForeground(true);
			
		}
		// Runs even when the service was not in the foreground.
		notifier.cancel(1007);
	}

	/**
	 * Always shows the active icon, whatever reportingon is.
	 */
	void ChangeNotification(String nt) {

		note.icon = R.drawable.gnetworld;
		note.when = 0;
		note.tickerText = null;
		note.flags |= Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;

		Intent i = new Intent(this, GNetWorldMainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

		note.setLatestEventInfo(this, GNetWorldMainActivity.appname,nt, pi);
		note.flags |= Notification.FLAG_NO_CLEAR;
		notifier.notify(1007, note);

	}

}
