/*
 * Tests the data test chain against a launched activity and the local report server. One test runs
 * a full round of ping, upload, download and pause and checks the screen values and the result
 * row. Others cover the parsing of ping output, the ending of the upload loop, the skipping of
 * steps that are switched off, and when SendResults writes a row. Each test starts with an empty
 * gnetworld buffer and short test and pause times.
 */
package com.minevan.gnetworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTestChainTest {
	GNetWorldMainActivity a;

	@Before
	public void setUp() throws Exception {
		Host.phone();
		GNetWorldMainActivity.gnetworld.clear();
		Host.server("1");
		// Local addresses keep all test traffic on this machine, and the short times let one full
		// round finish within the minute the first test waits.
		Host.settings().putString("reportinginterval", "100000").putString("pingurl", "localhost")
				.putString("ultesturl", "http://localhost/upload").putString("dltesturl", "http://localhost/download")
				.putString("datatestultime", "3").putString("datatestdltime", "3")
				.putString("pause_data", "1").putString("pause_test", "1").commit();
		a = Host.launch();
	}

	@After
	public void tearDown() throws Exception {
		// Cleared before the loop is ended, so steps still running see the test as off.
		GNetWorldMainActivity.datateston = false;
		Host.end(a);
		Host.stopServer();
	}

	private static boolean isNumber(String s) {
		// Digits only, so neither the -9 failure value nor an empty field passes.
		return s.matches("\\d+");
	}

	@Test
	public void dataTestRunsPingUploadDownloadAndPauseAndComesBack() {
		// The looper runs for 1.5 s so the fix is delivered; the rows it causes are then cleared
		// so only the test's own results are searched.
		Host.fix();
		Host.pump(1500);
		GNetWorldMainActivity.gnetworld.clear();
		// The test is switched on through the stored setting, which the activity picks up on the
		// resume that leaveAndComeBack brings about.
		Host.settings().putBoolean("datatest", true).commit();
		Host.leaveAndComeBack();
		assertEquals("Test: ON", Host.text(a, R.id.datateststate));
		DataSequencer d = GNetWorldMainActivity.datascript;
		// Waits up to a minute for the chain to reach its test pause.
		assertTrue(Host.until(() -> d.autorunpausetest != null, 60000));
		// each step and its watch append to dstate from two threads at once, so one of the pair may be lost;
		// the watches' own results are checked below
		assertTrue(d.dstate, d.dstate.startsWith("P-") && d.dstate.contains("U") && d.dstate.contains("D"));
		for (int id : new int[] {R.id.pingmin, R.id.pingavg, R.id.pingmax, R.id.pingloss})
			assertTrue(isNumber(Host.text(a, id)));
		for (int id : new int[] {R.id.datatestul, R.id.datatestulmax, R.id.datatestdl, R.id.datatestdlmax})
			assertTrue(Integer.parseInt(Host.text(a, id)) > 0);
		// an odd test time is measured and divided as whole 2 s windows: the average is no more than the best window
		assertTrue(d.ultestbitrate1 + " " + d.ultestbitratemax, d.ultestbitrate1 <= d.ultestbitratemax);
		assertTrue(d.dltestbitrate1 + " " + d.dltestbitratemax, d.dltestbitrate1 <= d.dltestbitratemax);
		String row = null;
		// The result row is recognised by its last two columns, the best download and upload
		// rates; if several match, the last one is kept.
		for (String r : GNetWorldMainActivity.gnetworld)
			if (r.endsWith("\t" + d.dltestbitratemax + "\t" + d.ultestbitratemax)) row = r;
		assertNotNull(GNetWorldMainActivity.gnetworld.toString(), row);
		String[] c = row.split("\t");
		// Columns are counted from the end: the average ping is 13th from last, the download
		// average 8th and the upload average 7th.
		assertEquals(String.valueOf(d.avgping1), c[c.length - 13]);
		assertEquals(String.valueOf(d.dltestbitrate1), c[c.length - 8]);
		assertEquals(String.valueOf(d.ultestbitrate1), c[c.length - 7]);
		// the test pause leads back to the ping
		assertTrue(Host.until(() -> d.dstate.equals("P-"), 10000));
	}

	@Test
	public void pingSummaryIsParsedAndAMissingOneLeavesMinusNine() {
		AsyncPing p = new AsyncPing(a);
		// The task's callbacks are called directly, with no background work, to feed the parser by
		// hand; onPreExecute resets the results first.
		p.onPreExecute();
		p.onProgressUpdate("ping: unknown host\n");
		assertEquals(-9, GNetWorldMainActivity.datascript.avgping1);
		// Values are rounded to the nearest whole number: 11.6 gives 12, 15.5 gives 16, 20.4 gives
		// 20 and 2.6 gives 3; the loss is read from "30%".
		p.onProgressUpdate("10 packets transmitted, 7 received, 30% packet loss, time 9013ms\nrtt min/avg/max/mdev = 11.6/15.5/20.4/2.6 ms\n");
		DataSequencer d = GNetWorldMainActivity.datascript;
		assertEquals(12, d.minping1);
		assertEquals(16, d.avgping1);
		assertEquals(20, d.maxping1);
		assertEquals(3, d.stdevping1);
		assertEquals(30, d.pingloss1);
		assertEquals("16", Host.text(a, R.id.pingavg));
		assertEquals("30", Host.text(a, R.id.pingloss));
		// the next run's failure does not carry this loss over
		p.onPreExecute();
		p.onProgressUpdate("ping: unknown host\n");
		assertEquals(-9, d.pingloss1);
	}

	@Test
	public void aStopThatLandsOnTheFinishedUploadRoundStillEndsTheLoop() {
		DataSequencer d = GNetWorldMainActivity.datascript;
		GNetWorldMainActivity.datateston = true;
		AsyncUpload finished = new AsyncUpload(a);
		// With enough false, the finishing round goes on to start the next one.
		finished.enough = false;
		d.autorunul = finished;
		// the round ends and stores the next one, just as the watch sets the stop on the round it had read
		finished.onPostExecute(null);
		AsyncUpload next = d.autorunul;
		finished.enough = true;
		assertTrue(Host.until(() -> next.getStatus() == android.os.AsyncTask.Status.FINISHED, 10000));
		assertSame(next, d.autorunul);
	}

	@Test
	public void stepsSwitchedOffAreSkipped() {
		DataSequencer d = GNetWorldMainActivity.datascript;
		GNetWorldMainActivity.datateston = true;
		d.doping = false;
		d.StartPing();
		assertNull(d.autorunping);
		assertNotNull(d.autorunul);
		d.autorunwatchupload.cancel(true);
		// all three off: no pause, straight on to the voice step, which (off) ends in the test pause
		d.doupload = false;
		d.dodownload = false;
		d.StartPause();
		assertNull(d.autorunpause);
		assertNotNull(d.autorunpausetest);
	}

	@Test
	public void noResultRowWithoutAFixOrOnANonMobileConnection() {
		DataSequencer d = GNetWorldMainActivity.datascript;
		Host.pump(1500);
		d.SendResults();
		assertTrue(GNetWorldMainActivity.gnetworld.isEmpty());
		Host.fix();
		Host.pump(100);
		GNetWorldMainActivity.gnetworld.clear();
		// conntype is set directly to steer the check without changing the shadowed network.
		GNetWorldMainActivity.ni.conntype = "WIFI";
		d.SendResults();
		assertTrue(GNetWorldMainActivity.gnetworld.isEmpty());
		GNetWorldMainActivity.ni.conntype = "M";
		d.SendResults();
		assertEquals(1, GNetWorldMainActivity.gnetworld.size());
	}
}
