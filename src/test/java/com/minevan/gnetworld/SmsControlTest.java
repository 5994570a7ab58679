/*
 * Sends SMS commands to the running app as SMS_RECEIVED broadcasts carrying hand-built PDUs. It
 * checks that only an allowed sender with an exact one-digit command switches reporting, the data,
 * voice and SMS tests, or brings a status reply. setUp stores two allowed numbers and starts with
 * reporting off, and tearDown clears the static datateston.
 */
package com.minevan.gnetworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsControlTest {
	GNetWorldMainActivity a;

	@Before
	public void setUp() {
		Host.phone();
		Host.settings().putString("reportinginterval", "100000").putBoolean("report", false).putString("pingurl", "localhost")
				.putString("smsallowednumbers", "5550100, 5550111").commit();
		a = Host.launch();
	}

	@After
	public void tearDown() throws Exception {
		GNetWorldMainActivity.datateston = false;
		Host.end(a);
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) from a national number, text in the GSM 7-bit alphabet. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x00); // no service centre address
		b.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: 7 for 5550100.
		b.write(from.length());
		b.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			b.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		b.write(0x00); // protocol
		b.write(0x00); // 7-bit default alphabet
		// These seven octets fill the service-centre time stamp field that the format requires.
		b.write(new byte[] {0x62, 0x21, 0x51, 0x02, 0x00, 0x00, 0x00}, 0, 7);
		// The user data length counts septets, one per character.
		b.write(text.length());
		int acc = 0, bits = 0;
		for (char c : text.toCharArray()) {
			// Characters are packed 7 bits each, low bits first, using their ASCII codes, which
			// match the GSM alphabet for digits, letters and space. For " 0 ": 0x20 goes in, 0x30
			// << 7 makes 0x1820 and writes 0x20, 0x20 << 6 makes 0x818 and writes 0x18, and the
			// 0x08 left over is written last.
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				b.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) b.write(acc & 0xff);
		return b.toByteArray();
	}

	void sms(String from, String text) {
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// pdus and format are the extras from which Android rebuilds the SmsMessage.
		i.putExtra("pdus", new Object[] {pdu(from, text)});
		i.putExtra("format", "3gpp");
		a.sendBroadcast(i);
		Host.pump(100);
	}

	boolean stored(String key) {
		return PreferenceManager.getDefaultSharedPreferences(a).getBoolean(key, false);
	}

	@Test
	public void commandsFromAnAllowedNumberAct() {
		sms("5550100", "1");
		assertEquals("Reporting: ON", Host.text(a, R.id.reportingstate));
		// Spaces around the digit are accepted.
		sms("5550111", " 0 ");
		assertEquals("Reporting: OFF", Host.text(a, R.id.reportingstate));
		sms("5550100", "2");
		assertEquals("Test: ON", Host.text(a, R.id.datateststate));
		sms("5550100", "3");
		assertEquals("Test: OFF", Host.text(a, R.id.datateststate));
		sms("5550100", "4");
		assertTrue(GNetWorldMainActivity.voiceteston && stored("voicetest"));
		sms("5550100", "5");
		assertFalse(GNetWorldMainActivity.voiceteston || stored("voicetest"));
		sms("5550100", "6");
		assertTrue(GNetWorldMainActivity.smsteston && stored("smstest"));
		sms("5550100", "7");
		// Turning the SMS test off also clears smstestison.
		assertFalse(GNetWorldMainActivity.smsteston || stored("smstest") || GNetWorldMainActivity.smstestison);
		sms("5550100", "8");
		ShadowSmsManager.TextSmsParams reply = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100", reply.getDestinationAddress());
		// The status reply goes back to the sender and reflects the states left by the commands
		// above.
		assertTrue(reply.getText(), reply.getText().contains("Reporting:OFF") && reply.getText().contains("Test:OFF")
				&& reply.getText().contains("Operator:" + Host.OPERATOR) && reply.getText().contains("Cell:11068"));
	}

	@Test
	public void otherNumbersAndTextsDoNothing() {
		sms("5550999", "1");
		// The command must be the whole text: a word, or a digit followed by more words, is
		// ignored.
		sms("5550100", "hello");
		sms("5550100", "8 please");
		assertEquals("Reporting: OFF", Host.text(a, R.id.reportingstate));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Once the static allow list is emptied, a number that was allowed before is ignored as
		// well.
		GNetWorldMainActivity.smsallowednumbers = "";
		sms("5550100", "1");
		assertEquals("Reporting: OFF", Host.text(a, R.id.reportingstate));
	}
}
