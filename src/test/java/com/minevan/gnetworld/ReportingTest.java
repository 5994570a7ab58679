/*
 * Robolectric tests of how measurement rows are queued and delivered. Fixes, menu items,
 * call-state changes and indoor mode add tab-separated rows to the static queue
 * GNetWorldMainActivity.gnetworld. The report task posts these rows to the server that Host.server
 * starts, and Host.reports reads back what the server stored. Because the queue and the
 * sentsamples counter are static, setUp clears them before each test, and tearDown ends the
 * activity and stops the server. Further tests cover stopping, recreating the screen, starting at
 * boot and the update offer.
 */
package com.minevan.gnetworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
	Application app;
	GNetWorldMainActivity a;

	@Before
	public void setUp() throws Exception {
		app = Host.phone();
		GNetWorldMainActivity.gnetworld.clear();
		GNetWorldMainActivity.sentsamples = 0;
		// The argument is the version the server announces: "1" brings no update offer and "2"
		// does, as updateOfferOnlyForANewerVersion shows.
		Host.server("1");
	}

	@After
	public void tearDown() throws Exception {
		if (a != null) Host.end(a);
		Host.stopServer();
	}

	@Test
	public void fixesAreRecordedAndThePeriodicReportDeliversThem() throws Exception {
		// An interval of 3 lets at least two samples reach the server within the 10-second wait
		// below.
		Host.settings().putString("reportinginterval", "3").commit();
		// The file is read before launch so that only rows sent during this test are checked.
		String before = Host.reports("measurements.tsv");
		a = Host.launch();
		String lon1 = String.valueOf(Host.fix().getLongitude());
		Host.pump(700);
		String lon2 = String.valueOf(Host.fix().getLongitude());
		assertTrue(Host.until(() -> GNetWorldMainActivity.sentsamples >= 2, 10000));
		// Relies on the server only appending to measurements.tsv, so everything past the old
		// length is new.
		String sent = Host.reports("measurements.tsv").substring(before.length());
		assertTrue(sent.contains("\t" + lon1 + "\t") && sent.contains("\t" + lon2 + "\t"));
		// Column order of a report row: the operator with spaces turned into underscores, then MCC
		// 284, MNC 01, RNC 26, cell 11068, LAC 1201 and 3G.
		assertTrue(sent.contains("\t" + Host.OPERATOR.replace(" ", "_") + "\t284\t01\t26\t11068\t1201\t3G\t"));
		assertTrue(Host.until(() -> Host.text(a, R.id.sentsamples).equals("Reported samples: " + GNetWorldMainActivity.sentsamples), 3000));
		// Delivered rows leave the queue, so the first fix's longitude is no longer found in it.
		assertFalse(GNetWorldMainActivity.gnetworld.toString().contains(lon1));
	}

	@Test
	public void sendReportMenu() throws Exception {
		Host.settings().putString("reportinginterval", "100000").putBoolean("report", false).commit();
		a = Host.launch();
		// an empty queue sends nothing
		shadowOf(a).clickMenuItem(R.id.sendreport);
		// autorunreport stays null: no report task is started for an empty queue.
		assertNull(a.autorunreport);
		// a reply that does not start with "1" keeps the queue and shows the text
		GNetWorldMainActivity.gnetworld.add("not a row");
		shadowOf(a).clickMenuItem(R.id.sendreport);
		// The server rejects the row under its first field name, measurement1, and that reply
		// appears in serverresult.
		assertTrue(Host.until(() -> Host.text(a, R.id.serverresult).contains("Error: field measurement1"), 10000));
		assertEquals(1, GNetWorldMainActivity.gnetworld.size());
		assertEquals(0, GNetWorldMainActivity.sentsamples);
	}

	@Test
	public void addMeasurementMenu() {
		Host.settings().putString("reportinginterval", "100000").commit();
		a = Host.launch();
		shadowOf(a).clickMenuItem(R.id.addmeasurement);
		assertEquals("There is no GPS fix.", ShadowToast.getTextOfLatestToast());
		assertTrue(GNetWorldMainActivity.gnetworld.isEmpty());
		Host.fix();
		Host.pump(100);
		shadowOf(a).clickMenuItem(R.id.addmeasurement);
		assertEquals("Measurement added", ShadowToast.getTextOfLatestToast());
		assertEquals(2, GNetWorldMainActivity.gnetworld.size());
	}

	@Test
	public void callStateChangesAddEventRows() {
		Host.settings().putString("reportinginterval", "100000").commit();
		a = Host.launch();
		Host.fix();
		Host.pump(3500);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// A call event becomes its own tab-delimited column in a queued row.
		assertTrue(Host.until(() -> GNetWorldMainActivity.gnetworld.toString().contains("\tCALL_START\t"), 5000));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(Host.until(() -> GNetWorldMainActivity.gnetworld.toString().contains("\tCALL_END\t"), 5000));
	}

	@Test
	public void indoorModeSpreadsBufferedSamplesToTheNextGoodFix() throws Exception {
		Host.settings().putString("reportinginterval", "100000").putBoolean("autoindoor", true).commit();
		a = Host.launch();
		for (int i = 0; i < 4; i++) {
			Host.fix();
			Host.pump(500);
		}
		// The last fix before indoor mode, kept in locaautoindoor; every buffered row must lie
		// after it.
		double lat0 = a.loc.locaautoindoor.getLatitude();
		// no fix for a while: the last one grows old and indoor mode buffers samples
		assertTrue(Host.until(() -> GNetWorldMainActivity.indoormode, 6000));
		assertTrue(Host.until(() -> GNetWorldMainActivity.BufferArray.size() >= 2, 6000));
		double lat1 = Host.fix().getLatitude();
		assertTrue(Host.until(() -> !GNetWorldMainActivity.indoormode, 3000));
		// the report that follows delivers them: rows with no event column and "A" for their location
		assertTrue(Host.until(() -> Host.reports("measurements.tsv").contains("\tA\t") && !GNetWorldMainActivity.gnetworld.toString().contains("\tA\t"), 5000));
		java.util.List<Double> lats = new java.util.ArrayList<>();
		for (String row : Host.reports("measurements.tsv").split("\n"))
			if (row.contains("\t\t-1\tA\t")) lats.add(Double.valueOf(row.split("\t")[2]));
		assertTrue(lats.toString(), lats.size() >= 2);
		for (int i = 0; i < lats.size(); i++) {
			// Each buffered latitude must lie in (lat0, lat1] and rise row by row, and the last
			// must equal lat1. For example, with lat0 = 10.0 and lat1 = 10.3, rows at 10.1, 10.2
			// and 10.3 pass.
			assertTrue(lat0 + " " + lats, lats.get(i) > lat0 && lats.get(i) <= lat1 + 1e-9);
			if (i > 0) assertTrue(lat0 + " " + lats, lats.get(i) > lats.get(i - 1));
		}
		assertEquals(lat0 + " " + lats, lat1, lats.get(lats.size() - 1), 1e-9);
	}

	@Test
	public void stopLoggingTurnsReportingOff() {
		a = Host.launch();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// listener2 is registered at launch, and StopLogging must remove both listener2 and
		// listener3.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(a.loc.locationListener2));
		a.StopLogging();
		assertEquals("Reporting: OFF", Host.text(a, R.id.reportingstate));
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(a.loc.locationListener2));
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(a.loc.locationListener3));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// android.text is the notification's EXTRA_TEXT key, read from the notification posted
		// under id 1007.
		assertEquals("G-NetWorld - Reporting:OFF", shadowOf(nm).getNotification(1007).extras.getCharSequence("android.text").toString());
		Host.fix();
		Host.pump(100);
		// With logging stopped, a new fix adds no row.
		assertTrue(GNetWorldMainActivity.gnetworld.isEmpty());
	}

	@Test
	public void aRecreatedScreenLeavesOneSetOfReportingResources() {
		a = Host.launch();
		android.os.PowerManager.WakeLock lock = GNetWorldMainActivity.wl;
		// loc is static, so after recreate GNetWorldMainActivity.loc names the new Locator while
		// before keeps the old one.
		Locator before = GNetWorldMainActivity.loc;
		Start loop = a.autorun;
		Host.controller.recreate();
		a = Host.controller.get();
		// The old wake lock is released and the new one held, so exactly one lock is held after
		// recreation.
		assertFalse(lock.isHeld());
		assertTrue(GNetWorldMainActivity.wl.isHeld());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(before.locationListener2));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(GNetWorldMainActivity.loc.locationListener2));
		// Exactly one ReceiverScreen is registered, so the old screen's receiver was removed.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof ReceiverScreen).count());
		// the old screen's poll loop ends
		assertTrue(Host.until(() -> loop.getStatus() == android.os.AsyncTask.Status.FINISHED, 5000));
	}

	@Test
	public void bootStartsTheAppOnlyWithAutoboot() {
		// Before autoboot is stored, the boot broadcast starts nothing.
		new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedActivity());
		Host.settings().putBoolean("autoboot", true).commit();
		new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GNetWorldMainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void updateOfferOnlyForANewerVersion() throws Exception {
		a = Host.launch();
		Host.pump(3000);
		assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		Host.end(a);
		// The server now announces 2, so the new launch must show the Update Available dialog.
		Host.server("2");
		a = Host.launch();
		assertTrue(Host.until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("Update Available", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
