/*
 * Checks that the settings screens expose the app's preferences and that changes made there reach
 * the main activity when it comes back. report, datatest and pause_data are changed through the
 * PreferenceFragment of SettingsActivity2. Host.leaveAndComeBack then returns to the main screen,
 * whose labels and static datascript must show the new values.
 */
package com.minevan.gnetworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void changesMadeInSettingsAreAppliedOnReturn() throws Exception {
		Application app = Host.phone();
		Host.settings().putString("reportinginterval", "100000").putString("pingurl", "localhost").commit();
		GNetWorldMainActivity a = Host.launch();
		shadowOf(a).clickMenuItem(R.id.settings);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingsActivity2.class.getName(), i.getComponent().getClassName());
		SettingsActivity2 s = Robolectric.buildActivity(SettingsActivity2.class, i).setup().get();
		// SettingsActivity2 places its PreferenceFragment at android.R.id.content, which is where
		// it is looked up.
		PreferenceFragment f = (PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
		CheckBoxPreference report = (CheckBoxPreference) f.findPreference("report");
		CheckBoxPreference datatest = (CheckBoxPreference) f.findPreference("datatest");
		EditTextPreference pause = (EditTextPreference) f.findPreference("pause_data");
		assertNotNull(f.findPreference("sms_restart"));
		report.setChecked(false);
		datatest.setChecked(true);
		pause.setText("7");
		Host.leaveAndComeBack();
		assertEquals("Reporting: OFF", Host.text(a, R.id.reportingstate));
		assertEquals("Test: ON", Host.text(a, R.id.datateststate));
		// pause_data 7 reaches datascript.pausedataseq, and turning the data test on has started
		// its ping task.
		assertEquals(7, GNetWorldMainActivity.datascript.pausedataseq);
		assertNotNull(GNetWorldMainActivity.datascript.autorunping);
		// datateston is static, so it is reset to stop the data test carrying over into later
		// tests.
		GNetWorldMainActivity.datateston = false;
		Host.end(a);
	}

	@Test
	public void olderReleasesGetThePreferenceActivity() {
		Host.phone();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertNotNull(s.findPreference("datatest"));
	}
}
