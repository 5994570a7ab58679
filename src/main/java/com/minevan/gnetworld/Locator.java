/*
 * Caches the newest fix from each of three listeners so other code can read loca, loca3 and
 * locaautoindoor at any time, and formats a fix into the strings that measurement rows use. Only
 * locationListener2 does more: each fix also records a sample for SIM1 and, on a dual phone, one
 * for SIM2. Which provider feeds each listener is set by the code that registers them; the
 * constructor only obtains the LocationManager.
 */
package com.minevan.gnetworld;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the newest fix of each location listener. locationListener2 (gps, registered by
 * StartLogging) also records a sample on each fix while reporting is on and indoor mode is off.
 */
public class Locator {
	public LocationManager lm;
	/**
	 * Each stays null until its listener gets a first fix; getSpeed, getAccuracyStr,
	 * getReliableAltitudeStr and getLocTime need a non-null fix, while the string getters that
	 * test for null return "--".
	 */
	public Location loca, loca3, locaautoindoor, locareal;
	public Location locaindoor = new Location("indoor");
	private GNetWorldMainActivity mContext;

	public LocationListener locationListener2 = new Listener() {
		public void onLocationChanged(Location location) {
			loca = location;
			try {
				// In indoor mode, or with reporting off, the fix is still stored but no sample is
				// recorded.
				if (GNetWorldMainActivity.reportingon && !GNetWorldMainActivity.indoormode) {
					mContext.AddMeasurementEvent("", 1);
					// SIM2 under the menu's own rule
					if (GNetWorldMainActivity.dualphone && ((GNetWorldMainActivity.ni2.getRxLev()>-200)||GNetWorldMainActivity.reportnocov))
						mContext.AddMeasurementEvent("", 2);
				}
			} catch (Exception e) {}
		}
	};
	public LocationListener locationListener3 = new Listener() {
		public void onLocationChanged(Location location) { loca3 = location; }
	};
	public LocationListener locationListener5 = new Listener() {
		public void onLocationChanged(Location location) { locaautoindoor = location; }
	};

	public Locator(GNetWorldMainActivity context) {
		mContext = context;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** "--" for a null location; AddMeasurement tests for it. */
	public String getLongitudeStr(Location location) {
		return (location == null) ? "--" : String.valueOf(location.getLongitude());
	}

	public String getLatitudeStr(Location location) {
		return (location == null) ? "--" : String.valueOf(location.getLatitude());
	}

	/** m/s */
	public float getSpeed(Location location) {
		return location.getSpeed();
	}

	public String getAccuracyStr(Location location) {
		// Rounded to whole metres, so an accuracy of 4.6 gives "5".
		return String.valueOf(Math.round(location.getAccuracy()));
	}

	/** Whole metres, or "-1" when the fix has no altitude. */
	public String getReliableAltitudeStr(Location location) {
		return location.hasAltitude() ? String.valueOf(Math.round(location.getAltitude())) : "-1";
	}

	/** "GPS" for a gps fix, "NET" for any other provider, "--" without a fix. */
	public String getProvider(Location location) {
		if (location == null) return "--";
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? "GPS" : "NET";
	}

	/** Age of the fix in whole seconds. */
	public long getLocTime(Location location) {
		// Example: a fix stamped 4500 ms ago gives 4, since the integer division drops the
		// remainder.
		return (System.currentTimeMillis() - location.getTime()) / 1000;
	}

	/**
	 * Gives empty status and provider callbacks, so each listener needs to override only
	 * onLocationChanged.
	 */
	private abstract static class Listener implements LocationListener {
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
	}
}
