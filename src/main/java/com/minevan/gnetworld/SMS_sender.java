/*
 * Starts a fresh SMS_Asyncsender and keeps it in autorunsms so other code can reach the running
 * task; a failure to start is swallowed.
 */
package com.minevan.gnetworld;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Starts the SMS test task beside the other long tasks.
 */
public class SMS_sender {
	public SMS_Asyncsender autorunsms;
	private GNetWorldMainActivity mContext;

	public SMS_sender(GNetWorldMainActivity context) {
		mContext = context;
	}

	public void StartSMS() {
		try {
			autorunsms = new SMS_Asyncsender(mContext);
			// The pool executor keeps this task from queuing behind other long-running AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				autorunsms.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				autorunsms.execute();
		} catch (Exception e) {}
	}
}
