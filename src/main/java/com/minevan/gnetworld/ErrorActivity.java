/*
 * Shows the crash report from the "error" extra in a scrolling text view and starts a PostError
 * task to send it, both as the activity is created.
 */
package com.minevan.gnetworld;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the crash report that ExceptionHandler passes on and sends it with PostError.
 */
public class ErrorActivity extends Activity {
	/**
	 * Kept as a field so the shown report can be read back, as CrashReportTest does.
	 */
	TextView error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		error = new TextView(this);
		error.setText(getIntent().getStringExtra("error"));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(error);
		setContentView(scroll);
		PostError post = new PostError(this);
		// From Honeycomb on, execute() queues tasks one at a time on a shared serial executor, so
		// the pool keeps the upload from waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			post.execute();
	}
}
