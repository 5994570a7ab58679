// Device stand-in (Robolectric shadow): TelecomManager.endCall counts the calls it ends, which
// Robolectric's own telecom shadow does not record. Every other call keeps that shadow.
package com.minevan.gnetworld.shadows;

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class ShadowEndCall extends ShadowTelecomManager {
	public static int endedCalls = 0;

	@Implementation
	@Override
	public boolean endCall() {
		endedCalls++;
		// This always returns true, even with no active call, while the platform returns false
		// then.
		return true;
	}
}
