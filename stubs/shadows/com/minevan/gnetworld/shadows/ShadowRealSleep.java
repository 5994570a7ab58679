// Device stand-in (Robolectric shadow): SystemClock.sleep waits in real time, as on a phone,
// instead of only moving Robolectric's clock. Like the platform's, it sleeps through interrupts.
// Every other SystemClock call keeps Robolectric's own shadow.
package com.minevan.gnetworld.shadows;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class ShadowRealSleep extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long ms) {
		// This uses wall-clock time instead of the platform's uptimeMillis, so a host clock change
		// alters the wait.
		long end = System.currentTimeMillis() + ms;
		boolean interrupted = false;
		for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) Thread.currentThread().interrupt();
	}
}
