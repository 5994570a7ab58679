/*
 * Keeps the voice test's settings as public fields that other code fills in, and asks the system
 * to place or end a call; both actions swallow any failure so the test loop carries on.
 */
package com.minevan.gnetworld;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * Holds the voice test's call settings, places a call to called_number and ends the call in
 * progress.
 */
public class Telephone {
	public int number_of_calls=2;
	public String called_number="";
	public int call_duration=5;
	public int pause_between_calls=10;
	private Context mContext;

	public Telephone(Context context) {
		mContext = context;
	}

	public void Call() {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + called_number));
			// The Context need not be an activity, so the call screen is started in a new task.
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(callIntent);
		} catch (Exception e) {}
	}

	@SuppressWarnings("deprecation")
	public void EndCall() {
		try {
			// Below P the method returns without ending the call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (Exception e) {}
	}
}
