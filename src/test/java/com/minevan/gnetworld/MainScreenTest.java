package com.minevan.gnetworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void showsTheCellAndTheFix() throws Exception {
		Host.phone();
		GNetWorldMainActivity a = Host.launch();
		android.location.Location l = Host.fix();
		Host.pump(2500);
		System.out.println(Host.screen(a.getWindow().getDecorView()));
		assertEquals("Operator: " + Host.OPERATOR, Host.text(a, R.id.operatorname));
		assertEquals(String.valueOf(l.getLongitude()), Host.text(a, R.id.longitude));
		Host.end(a);
	}
}
