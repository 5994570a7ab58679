/*
 * Acts on incoming SMS. Each PDU in the broadcast is decoded, its sender is checked against the
 * comma-separated smsallowednumbers, and its trimmed body is matched exactly against the
 * configured command texts held in GNetWorldMainActivity. A match starts or stops logging or the
 * data test, switches the voice or SMS test flag and saves it to preferences, restarts the app, or
 * replies to the sender with a one-line status. The receiver is built with the activity it drives.
 */
package com.minevan.gnetworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

/**
 * Remote control by SMS: a message from a number in smsallowednumbers whose whole text is one of
 * the command texts acts on the activity.
 */
public class SMS_receiver extends BroadcastReceiver {
	private GNetWorldMainActivity mActivity;

	public SMS_receiver(GNetWorldMainActivity activity) {
		mActivity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, such as a missing extra or a command that throws, ends the loop and is
		// swallowed, so later PDUs in the same broadcast are skipped.
		try {
			Bundle bundle = intent.getExtras();
			// Each PDU is decoded and checked on its own, so a command has to fit in a single PDU.
			Object[] pdus = (Object[]) bundle.get("pdus");
			String format = bundle.getString("format");
			for (Object pdu : pdus) {
				// From M the "format" extra, "3gpp" or "3gpp2", is passed along; older releases
				// use the one-argument form.
				SmsMessage msg = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? SmsMessage.createFromPdu((byte[]) pdu, format) : SmsMessage.createFromPdu((byte[]) pdu);
				String from = msg.getOriginatingAddress();
				if (isAllowed(from))
					Command(msg.getMessageBody().trim(), from);
			}
		} catch (Exception e) {}
	}

	/** An empty list allows nobody. */
	static boolean isAllowed(String from) {
		// Example: "123, 456" allows "456" because entries are trimmed; the sender itself isn't
		// trimmed and must match an entry exactly, so "+456" is refused.
		for (String n : GNetWorldMainActivity.smsallowednumbers.split(","))
			if (!n.trim().equals("") && n.trim().equals(from))
				return true;
		return false;
	}

	/**
	 * Texts are compared exactly and case-sensitively in this order, so if two command settings
	 * hold the same text only the earlier branch runs; an unknown text does nothing.
	 */
	void Command(String text, String from) {
		if (text.equals(GNetWorldMainActivity.sms_startlog)) {
			mActivity.StartLogging();
		} else if (text.equals(GNetWorldMainActivity.sms_endlog)) {
			mActivity.StopLogging();
		} else if (text.equals(GNetWorldMainActivity.sms_startdata)) {
			mActivity.StartDataTest();
		} else if (text.equals(GNetWorldMainActivity.sms_stopdata)) {
			mActivity.StopDataTest();
		} else if (text.equals(GNetWorldMainActivity.sms_startvoice)) {
			SetTest("voicetest", true);
		} else if (text.equals(GNetWorldMainActivity.sms_stopvoice)) {
			// Stopping clears the flag first and then calls the activity to stop the running
			// sequence; starting only sets the flag.
			SetTest("voicetest", false);
			mActivity.AutoStopVoiceSequence();
		} else if (text.equals(GNetWorldMainActivity.sms_startsms)) {
			SetTest("smstest", true);
		} else if (text.equals(GNetWorldMainActivity.sms_stopsms)) {
			SetTest("smstest", false);
			mActivity.AutoStopSMSSequence();
		} else if (text.equals(GNetWorldMainActivity.sms_info)) {
			// The reply goes to the sender address as received, with no sent or delivery intents.
			SmsManager.getDefault().sendTextMessage(from, null, Info(), null, null);
		} else if (text.equals(GNetWorldMainActivity.sms_restart)) {
			mActivity.RestartApp();
		}
	}

	/** Stored too, so onResume keeps the flag. */
	private void SetTest(String key, boolean on) {
		if (key.equals("voicetest"))
			GNetWorldMainActivity.voiceteston = on;
		else
			GNetWorldMainActivity.smsteston = on;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// commit() writes synchronously, so the value is stored before the receiver returns.
		sp.edit().putBoolean(key, on).commit();
	}

	private String Info() {
		NetInspector ni = GNetWorldMainActivity.ni;
		// Buffered is the number of rows still held in gnetworld; Reported is the sentsamples
		// count.
		return GNetWorldMainActivity.appname
				+ " Reporting:" + (GNetWorldMainActivity.reportingon ? "ON" : "OFF")
				+ " Test:" + (GNetWorldMainActivity.datateston ? "ON " : "OFF ") + GNetWorldMainActivity.datateststate
				+ " Operator:" + ni.getOperatorName()
				+ " Cell:" + ni.getCellID()
				+ " Reported:" + GNetWorldMainActivity.sentsamples
				+ " Buffered:" + GNetWorldMainActivity.gnetworld.size();
	}
}
