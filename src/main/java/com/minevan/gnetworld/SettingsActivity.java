/*
 * Fills a preference screen from R.xml.preferences through the activity-level API, which exists on
 * releases that lack preference fragments.
 */
package com.minevan.gnetworld;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for releases before Honeycomb.
 */
public class SettingsActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
