/*
 * Plays the phone, the system and the report server for Robolectric tests. phone() grants
 * permissions and sets up the telephony, connectivity and location shadows; launch() builds the
 * main activity, starts MyService as the system would and sets a signal. fix() and signal() then
 * feed in new readings. until() and pump() advance the main looper's clock in step with wall time,
 * so delays the app posts run as they would on a device. server() and stopServer() run the report
 * server as a separate java process whose files reports() reads back, and end() stops the
 * activity's loop thread.
 */
package com.minevan.gnetworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host's part: the phone the app runs on, the system that starts it, and the report server. */
final class Host {
	/**
	 * Identity of the simulated serving network and cell, which tests can compare with what the
	 * app reports.
	 */
	static final String OPERATOR = "Stand-in Telecom", NUMERIC = "28401";
	static final int LAC = 1201, CID = 0x1A2B3C, PSC = 211;
	/**
	 * Directory where the server process writes the files that reports() reads.
	 */
	static final File REPORTS = new File("target/reports");
	private static Process server;
	/**
	 * Wall time up to which the main looper has been advanced; shared by every until() call so no
	 * span of time is run twice.
	 */
	private static long clock = System.currentTimeMillis();
	/**
	 * Position of the last fix; each fix() call moves it.
	 */
	private static double lon = 23.3200, lat = 42.6900;

	/** An install at target 22 grants what the manifest asks for; the phone has a UMTS cell and gps. */
	static Application phone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
				android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.SEND_SMS,
				android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.ANSWER_PHONE_CALLS,
				android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName(OPERATOR);
		shadowOf(tm).setNetworkOperator(NUMERIC);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		Bundle cell = new Bundle();
		cell.putInt("lac", LAC);
		cell.putInt("cid", CID);
		cell.putInt("psc", PSC);
		shadowOf(tm).setCellLocation(new GsmCellLocation(cell));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network on UMTS; the type name is set by reflection so code that
		// reads getTypeName sees "MOBILE".
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return app;
	}

	/** Signal as phones of the app's era report it on UMTS: RSCP and Ec/No (tenths of dB) in the CDMA fields, ASU and BER in the GSM ones. */
	static void signal(int asu, int ber, int rscp, int ecio) {
		// The hidden six-argument constructor is called by reflection. Example: signal(20, 2, -85,
		// -80) puts -113 + 2·20 = -73 dBm and BER 2 in the GSM fields, and -85 and -80 in the CDMA
		// dBm and Ec/Io fields.
		SignalStrength s = ReflectionHelpers.callConstructor(SignalStrength.class,
				ClassParameter.from(CellSignalStrengthCdma.class, new CellSignalStrengthCdma(rscp, ecio, -120, -160, -1)),
				ClassParameter.from(CellSignalStrengthGsm.class, new CellSignalStrengthGsm(asu * 2 - 113, ber, Integer.MAX_VALUE)),
				ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
				ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
				ClassParameter.from(CellSignalStrengthLte.class, new CellSignalStrengthLte()),
				ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(s);
	}

	/** A GPS fix about 20 m north-east of the last one. */
	static Location fix() {
		// At a latitude near 42.7°, 0.00018° of longitude is about 15 m east and 0.00009° of
		// latitude about 10 m north, roughly 18 m in all.
		lon += 0.00018;
		lat += 0.00009;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAccuracy(5);
		l.setAltitude(560);
		l.setSpeed(10);
		// Stamped with the current wall time, so getLocTime on it starts near zero.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Delivered to the listeners the app registered, as a fix from the gps provider.
		shadowOf(lm).simulateLocation(l);
		return l;
	}

	static ActivityController<GNetWorldMainActivity> controller;

	static GNetWorldMainActivity launch() {
		// setup() runs create, start, post-create, resume and visible; the controller is kept for
		// leaveAndComeBack.
		ActivityController<GNetWorldMainActivity> c = controller = Robolectric.buildActivity(GNetWorldMainActivity.class).setup();
		// Robolectric doesn't run the services an activity starts, so they are built and started
		// here.
		startServices();
		signal(20, 2, -85, -80);
		return c.get();
	}

	/** The user leaves for another screen and comes back. */
	static void leaveAndComeBack() {
		controller.pause().stop().restart().start().resume();
	}

	/** The system's part: runs the services the app asked for. */
	static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		// Intents for other services are taken off the queue and ignored.
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(MyService.class.getName()))
				Robolectric.buildService(MyService.class, i).create().startCommand(0, 1);
	}

	/** Runs the main looper in real time for ms milliseconds. */
	static void pump(long ms) {
		until(() -> false, ms);
	}

	/** Runs the main looper, its clock keeping real time, until the condition holds, at most ms milliseconds. */
	static boolean until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			long now = System.currentTimeMillis();
			// Advances the looper's virtual clock by the wall time since the last advance and runs
			// every message that falls due; for example, if 70 ms have passed, idleFor(70 ms) runs
			// what was posted for that span.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
			clock = now;
			// The condition is checked after each advance, so it can return true before the
			// deadline.
			if (condition.getAsBoolean()) return true;
			if (now >= end) return false;
			// The short real sleep gives background threads time to progress between looper steps.
			sleep(20);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static SharedPreferences.Editor settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** Every shown TextView's text, top to bottom, a horizontal row on one line. */
	static String screen(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		// A text inside a horizontal row ends with a space; any other text ends with a newline.
		if (v instanceof TextView) return ((TextView) v).getText() + (isRow(v.getParent()) ? " " : "\n");
		StringBuilder s = new StringBuilder();
		// Adapter views are not descended into.
		if (v instanceof ViewGroup && !(v instanceof android.widget.AdapterView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) s.append(screen(g.getChildAt(i)));
			// A horizontal row ends with a newline after its children.
			if (isRow(g)) s.append("\n");
		}
		return s.toString();
	}

	private static boolean isRow(Object v) {
		return v instanceof android.widget.LinearLayout && ((android.widget.LinearLayout) v).getOrientation() == android.widget.LinearLayout.HORIZONTAL;
	}

	/** Starts the report server stand-in in its own JVM, answering versionDigit for the update check. */
	static void server(String versionDigit) throws Exception {
		// Any earlier server is stopped first, so only one runs at a time.
		stopServer();
		// The error stream is merged into the output, so when the first line isn't "ready" the
		// exception shows whatever the process printed instead.
		Process p = new ProcessBuilder("java", "stubs/ReportServer.java", REPORTS.getPath(), versionDigit).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line = out.readLine();
		if (!"ready".equals(line)) throw new IllegalStateException("report server: " + line);
		server = p;
	}

	static void stopServer() throws Exception {
		if (server != null) {
			// The server is ended by closing its input and is then waited for.
			server.getOutputStream().close();
			server.waitFor();
			server = null;
		}
	}

	static String reports(String file) {
		try {
			File f = new File(REPORTS, file);
			// A missing file reads as empty, so polls can start before the first report arrives.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Ends the app's running Start loop, as the end of its process would. */
	@SuppressWarnings("deprecation")
	static void end(GNetWorldMainActivity a) throws Exception {
		// Reaches the private FutureTask behind a.autorun, and then its runner thread, by
		// reflection.
		Object future = field(android.os.AsyncTask.class, a.autorun, "mFuture");
		Thread runner = (Thread) field(java.util.concurrent.FutureTask.class, future, "runner");
		// runner is null when the task isn't running, and then nothing is stopped.
		if (runner != null) runner.stop();
	}

	private static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
