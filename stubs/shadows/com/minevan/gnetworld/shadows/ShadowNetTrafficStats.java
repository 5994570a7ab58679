// Device stand-in (Robolectric shadow): TrafficStats totals read from this machine's interface
// counters in /proc/net/dev, so the speeds on screen come from real traffic.
package com.minevan.gnetworld.shadows;

import android.net.TrafficStats;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

@Implements(TrafficStats.class)
public class ShadowNetTrafficStats extends ShadowTrafficStats {
	/** Sum of one column over all interfaces: 0 is received bytes, 8 is sent bytes. */
	private static long total(int column) {
		long sum = 0;
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
				int colon = line.indexOf(':');
				if (colon < 0) continue;
				sum += Long.parseLong(line.substring(colon + 1).trim().split("\\s+")[column]);
			}
		} catch (Exception e) {
			// Hosts without /proc/net/dev, like macOS or Windows, always get UNSUPPORTED here,
			// while a phone reports its counters.
			return TrafficStats.UNSUPPORTED;
		}
		return sum;
	}

	@Implementation
	protected static long getTotalRxBytes() {
		return total(0);
	}

	@Implementation
	protected static long getTotalTxBytes() {
		return total(8);
	}
}
