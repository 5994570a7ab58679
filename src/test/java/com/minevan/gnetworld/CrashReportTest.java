/*
 * Checks the whole crash path on a launched activity. An exception thrown on a new thread reaches
 * the uncaught-exception handler, and the ErrorActivity intent is found among the started
 * activities. The activity built from that intent shows the trace with its version and SDK lines.
 * Its upload then appears in the server's errors.txt as the shown text followed by the separator
 * line.
 */
package com.minevan.gnetworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@Test
	public void anUncaughtExceptionIsShownAndReported() throws Exception {
		Application app = Host.phone();
		Host.server("1");
		Host.settings().putString("reportinginterval", "100000").commit();
		GNetWorldMainActivity a = Host.launch();
		Thread t = new Thread(() -> {
			throw new IllegalStateException("radio lost its mind");
		});
		t.start();
		t.join();
		Intent i;
		// Other activities may have been started first, so intents are skipped until one targets
		// ErrorActivity; when the queue runs out the loop ends with a NullPointerException.
		do {
			i = shadowOf(app).getNextStartedActivity();
		} while (!i.getComponent().getClassName().equals(ErrorActivity.class.getName()));
		ErrorActivity e = Robolectric.buildActivity(ErrorActivity.class, i).setup().get();
		String shown = e.error.getText().toString();
		assertTrue(shown, shown.contains("IllegalStateException: radio lost its mind") && shown.contains("Version: 1.0") && shown.contains("SDK: 35"));
		// Sending runs in the background, so the file is polled for up to ten seconds.
		assertTrue(Host.until(() -> Host.reports("errors.txt").contains("radio lost its mind"), 10000));
		// lastIndexOf finds the newest copy of this report, so earlier entries in the file don't
		// matter; the report must also be the last thing in the file.
		assertEquals(shown + "\n----\n", Host.reports("errors.txt").substring(Host.reports("errors.txt").lastIndexOf(shown)));
		Host.end(a);
		Host.stopServer();
	}
}
