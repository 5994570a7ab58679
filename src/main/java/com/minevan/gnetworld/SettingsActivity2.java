/*
 * Shows the same R.xml.preferences as SettingsActivity, hosted in a PreferenceFragment that takes
 * the activity's content area.
 */
package com.minevan.gnetworld;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Settings screen from Honeycomb on: the same preferences in a fragment.
 */
public class SettingsActivity2 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// replace rather than add, so a recreated activity swaps out the restored fragment instead
		// of stacking a second one over it.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
