/*
 * Robolectric tests of the main screen on the simulated phone that Host.phone sets up. Each test
 * launches GNetWorldMainActivity through Host, drives it with GPS fixes, telephony shadow changes,
 * menu clicks and broadcasts, and lets the looper run with Host.pump or Host.until. It then checks
 * the views, the started intents and the static state. The fields app and a carry the application
 * and activity from a test to tearDown. One test works on NetInspector alone, with no activity, to
 * check how an LTE cell list becomes a serving cell and neighbours.
 */
package com.minevan.gnetworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Application app;
	/**
	 * Stays null in tests that never launch the activity, such as the NetInspector test, which is
	 * why tearDown checks it before ending it.
	 */
	GNetWorldMainActivity a;

	@After
	public void tearDown() throws Exception {
		if (a != null) Host.end(a);
	}

	/**
	 * Settings are committed after Host.phone and before Host.launch, so they are already stored
	 * when the activity is created; every test using this helper runs with reportinginterval
	 * 100000.
	 */
	private void launch() {
		app = Host.phone();
		Host.settings().putString("reportinginterval", "100000").commit();
		a = Host.launch();
	}

	@Test
	public void showsTheCellAndTheFix() {
		launch();
		android.location.Location l = Host.fix();
		Host.pump(2500);
		assertEquals("Operator: " + Host.OPERATOR, Host.text(a, R.id.operatorname));
		assertEquals("284", Host.text(a, R.id.mcc));
		assertEquals("01", Host.text(a, R.id.mnc));
		assertEquals("1201", Host.text(a, R.id.lac));
		assertEquals("26", Host.text(a, R.id.rnc));
		assertEquals("11068", Host.text(a, R.id.cellid));
		// The expected network type keeps its three trailing spaces, because assertEquals compares
		// the whole text.
		assertEquals("UMTS   ", Host.text(a, R.id.ntype));
		assertEquals("RSCP:", Host.text(a, R.id.rxlevcaption));
		assertEquals("-85", Host.text(a, R.id.rxlev));
		assertEquals("-8", Host.text(a, R.id.qual));
		assertEquals("211", Host.text(a, R.id.pc));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pc).getVisibility());
		// Coordinates are expected exactly as String.valueOf prints the fix's doubles, with no
		// rounding.
		assertEquals(String.valueOf(l.getLongitude()), Host.text(a, R.id.longitude));
		assertEquals(String.valueOf(l.getLatitude()), Host.text(a, R.id.latitude));
		// This label is green here and red in withoutAFixTheCoordinatesAreDashes, so its colour
		// follows whether a fix has arrived.
		assertEquals(Color.GREEN, ((TextView) a.findViewById(R.id.gps)).getCurrentTextColor());
		assertEquals("Reporting: ON", Host.text(a, R.id.reportingstate));
	}

	@Test
	public void anUnreadableTestPauseSettingStillStarts() {
		app = Host.phone();
		// An empty pause_test cannot be read as a number, yet the launch must still succeed and
		// reporting must start.
		Host.settings().putString("reportinginterval", "100000").putString("pause_test", "").commit();
		a = Host.launch();
		assertEquals("Reporting: ON", Host.text(a, R.id.reportingstate));
	}

	/**
	 * Builds an LTE cell with MCC 284, MNC 01, TAC 77, PCI pci and CI 5000 + pci, so lte(103,
	 * -100) gets CI 5103. The RSRP is written into the field mRsrp by reflection, which lets an
	 * out-of-range value such as 500 be set.
	 */
	private static CellInfoLte lte(int pci, int rsrp) {
		CellSignalStrengthLte s = CellSignalStrengthLteBuilder.newBuilder().build();
		ReflectionHelpers.setField(s, "mRsrp", rsrp);
		return CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("284").setMnc("01")
				.setTac(77).setCi(5000 + pci).setPci(pci).build()).setCellSignalStrength(s).build();
	}

	@Test
	public void lteCellListWithoutACellLocationAndNeighbourLevels() {
		app = Host.phone();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setCellLocation(null);
		// serving cell, then a neighbour whose level is out of range (sorted first) and a good one
		shadowOf(tm).setAllCellInfo(new ArrayList<>(List.of(lte(101, -90), lte(102, 500), lte(103, -100))));
		NetInspector ni = new NetInspector(app);
		ni.UpdateState();
		// With no cell location, the first cell in the list (PCI 101) is reported as the PSC.
		assertEquals("101", ni.getPSC());
		// Only one neighbour counts: 102, with level 500, is dropped, and 103 fills row 0 with CI
		// and PCI joined as 5103/103, leaving row 1 empty.
		assertEquals(1, ni.neinumbers);
		assertEquals("5103/103", ni.neiinfoarray[0][2]);
		assertNull(ni.neiinfoarray[1][0]);
		// a GSM neighbour's ASU is doubled like the serving cell's
		ni.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		// Worked number: 2 × 20 − 113 = −73 dBm.
		assertEquals(-73, ni.getRxLevNei(20));
	}

	@Test
	public void withoutAFixTheCoordinatesAreDashes() {
		launch();
		Host.pump(1500);
		assertEquals("--", Host.text(a, R.id.longitude));
		assertEquals("--", Host.text(a, R.id.latitude));
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.gps)).getCurrentTextColor());
	}

	@Test
	public void messagePageLoadsOnlyWithANetwork() throws Exception {
		launch();
		WebView web = a.findViewById(R.id.webview);
		assertTrue(Host.until(() -> "https://www.appmessages.example/message.html".equals(shadowOf(web).getLastLoadedUrl()), 3000));
		// The first activity is ended before the network is removed, so the second launch starts
		// with no active network.
		Host.end(a);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a = Host.launch();
		Host.pump(1000);
		assertNull(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void singleSimPhoneHidesTheSecondSim() throws Exception {
		launch();
		assertFalse(GNetWorldMainActivity.dualphone);
		assertEquals("NO", NetInspector.DualSimSupport());
		assertEquals(View.GONE, a.findViewById(R.id.operator2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.neighbors2).getVisibility());
		// getSimStateGemini is static and is called only after this static context has been set.
		TelephonyManagerDual.mContext = a;
		try {
			TelephonyManagerDual.getSimStateGemini(1);
			// AssertionError is not a GeminiMethodNotFoundException, so it passes the catch and
			// fails the test when no exception is thrown.
			throw new AssertionError("no Gemini method expected");
		} catch (TelephonyManagerDual.GeminiMethodNotFoundException expected) {
		}
		assertEquals(-1, new NetInspectorDual(a, 1).getSimState());
	}

	@Test
	public void mapMenuExitDialogAndScreenWake() {
		launch();
		Host.pump(1500);
		shadowOf(a).clickMenuItem(R.id.gnetworld);
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString(), map.getDataString().contains("mcc=284&mnc=01"));
		shadowOf(a).clickMenuItem(R.id.exit1);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// The negative button only closes the dialog; the activity must not start finishing.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.pump(50);
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.pump(50);
		// Screen off makes ReceiverScreen hold its static wake lock wlrise, and screen on releases
		// it.
		assertTrue(ReceiverScreen.wlrise.isHeld());
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.pump(50);
		assertFalse(ReceiverScreen.wlrise.isHeld());
	}
}
