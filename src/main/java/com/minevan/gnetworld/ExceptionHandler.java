/*
 * Turns an uncaught exception into a text report and passes it to ErrorActivity, then kills the
 * process. The report is the stack trace followed by version, model and SDK lines. The activity is
 * held only to reach the package manager and to start the next screen.
 */
package com.minevan.gnetworld;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: starts ErrorActivity with the stack trace, the app's
 * version, the device model and the SDK level, then ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Activity myContext;

	public ExceptionHandler(Activity context) {
		myContext = context;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		// Stays empty when the package info can't be read, so the report then reads "Version: "
		// with nothing after it.
		String version = "";
		try {
			version = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
		} catch (Exception e) {}
		String report = stackTrace.toString()
				+ "\nVersion: " + version
				+ "\nModel: " + Build.MODEL
				+ "\nSDK: " + Build.VERSION.SDK_INT + "\n";
		Intent intent = new Intent(myContext, ErrorActivity.class);
		intent.putExtra("error", report);
		// The report screen is started in a new task, since the kill on the next line ends this
		// process right after the start request is sent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
