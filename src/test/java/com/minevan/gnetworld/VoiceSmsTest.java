/*
 * Runs the voice and SMS steps of the data-test chain against shadows. It checks the calls started
 * and ended, the SMS sent, and how send and delivery results are counted and logged. setUp resets
 * the static ShadowEndCall.endedCalls and the queue, and stores two one-second calls to 5550100
 * and two SMS to 5550199. Each test changes only the settings it needs before launching.
 */
package com.minevan.gnetworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;

import com.minevan.gnetworld.shadows.ShadowEndCall;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class VoiceSmsTest {
	Application app;
	GNetWorldMainActivity a;
	/**
	 * tel: URIs of every ACTION_CALL intent seen so far, filled by collectCalls.
	 */
	List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		app = Host.phone();
		ShadowEndCall.endedCalls = 0;
		GNetWorldMainActivity.gnetworld.clear();
		Host.settings().putString("reportinginterval", "100000").putBoolean("voicetest", true).putBoolean("smstest", true)
				.putString("called_number", "5550100").putString("num_calls", "2").putString("call_duration", "1").putString("pause_calls", "1")
				.putString("sms_number", "5550199").putString("sms_text", "drive test").putString("number_of_sms", "2")
				.putString("pause_between_sms", "1").commit();
	}

	@After
	public void tearDown() throws Exception {
		GNetWorldMainActivity.datateston = false;
		Host.end(a);
	}

	/** Starts the voice step as the data-test chain does after its pause. */
	private void chainReachesVoice() {
		a = Host.launch();
		Host.fix();
		Host.pump(3000);
		// The data-test flag is set before the voice step is started by hand, and tearDown clears
		// it.
		GNetWorldMainActivity.datateston = true;
		a.AutoStartVoiceSequence();
	}

	private boolean collectCalls() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null)
			if (Intent.ACTION_CALL.equals(i.getAction())) calls.add(i.getData().toString());
		// Always returns true, so it can stand first in a Host.until condition and drain the
		// started activities on every poll.
		return true;
	}

	private void result(String action, int code) {
		// An ordered broadcast is used because its initial result code is what the receiver's
		// getResultCode returns, playing the part of the send or delivery result.
		a.sendOrderedBroadcast(new Intent(action), null, null, null, code, null, null);
		Host.pump(50);
	}

	@Test
	public void callsThenSmsThenTheTestPause() {
		chainReachesVoice();
		assertTrue(Host.until(() -> collectCalls() && ShadowEndCall.endedCalls == 2, 10000));
		assertEquals(List.of("tel:5550100", "tel:5550100"), calls);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		List<String> sent = new ArrayList<>();
		assertTrue(Host.until(() -> {
			// The shadow keeps only the latest message, so each one is recorded and then cleared
			// to tell two sends apart.
			ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
			if (p != null) {
				sent.add(p.getDestinationAddress() + ":" + p.getText());
				sms.clearLastSentTextMessageParams();
			}
			return sent.size() == 2;
		}, 10000));
		assertEquals(List.of("5550199:drive test", "5550199:drive test"), sent);
		result("SMS_SENT", Activity.RESULT_OK);
		result("SMS_SENT", SmsManager.RESULT_ERROR_NO_SERVICE);
		result("SMS_DELIVERED", Activity.RESULT_OK);
		result("SMS_DELIVERED", Activity.RESULT_CANCELED);
		// Two sends were attempted, and the four results count one each as sent, not sent,
		// delivered and not delivered, with RESULT_CANCELED counting as not delivered.
		assertEquals("2", Host.text(a, R.id.smsattempts));
		for (int id : new int[] {R.id.smssent, R.id.smsnotsent, R.id.smsdelivered, R.id.smsnotdelivered})
			assertEquals("1", Host.text(a, id));
		String rows = GNetWorldMainActivity.gnetworld.toString();
		for (String ev : new String[] {"SMS_SENT", "SMS_ERROR_NO_SERVICE", "SMS_DELIVERED", "SMS_NOT_DELIVERED"})
			assertTrue(ev, rows.contains("\t" + ev + "\t"));
		// After the SMS step, the chain schedules its test pause.
		assertTrue(Host.until(() -> GNetWorldMainActivity.datascript.autorunpausetest != null, 20000));
	}

	@Test
	public void anUnreadableSmsCountStillCountsResults() {
		Host.settings().putString("number_of_sms", "").commit();
		a = Host.launch();
		// A sender built with an unreadable SMS count must still count a sent result.
		SMS_Asyncsender s = new SMS_Asyncsender(a);
		result("SMS_SENT", Activity.RESULT_OK);
		assertEquals(1, s.smssent);
	}

	@Test
	public void stopEndsTheCallEarly() {
		Host.settings().putString("call_duration", "30").putBoolean("smstest", false).commit();
		chainReachesVoice();
		// With a 30-second call, stopping after the first ACTION_CALL must end that call at once,
		// start the pause and place no second call.
		assertTrue(Host.until(() -> collectCalls() && calls.size() == 1, 5000));
		a.AutoStopVoiceSequence();
		assertTrue(Host.until(() -> ShadowEndCall.endedCalls == 1 && GNetWorldMainActivity.datascript.autorunpausetest != null, 3000));
		collectCalls();
		assertEquals(1, calls.size());
	}

	@Test
	public void noCallOnAnotherTechnology() {
		// Calls are limited to 4G while the simulated phone is on 3G, so no call is placed, yet
		// the chain still reaches its pause.
		Host.settings().putString("startcallstech", "4G").putBoolean("smstest", false).commit();
		chainReachesVoice();
		assertTrue(Host.until(() -> GNetWorldMainActivity.datascript.autorunpausetest != null, 8000));
		collectCalls();
		assertTrue(calls.isEmpty());
		assertEquals(0, ShadowEndCall.endedCalls);
	}
}
