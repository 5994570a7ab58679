/*
 * Feeds the app one GPS fix per second of wall-clock run against the report server, then draws the
 * decor view; NATIVE graphics mode gives real pixels. The server is stopped in finally, even if
 * the run fails.
 */
package com.minevan.gnetworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs the app the way its host does for -Dseconds (default 20), prints its screen and saves a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void run() throws Exception {
		Host.phone();
		Host.server("1");
		try {
			GNetWorldMainActivity a = Host.launch();
			long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "20"));
			while (System.currentTimeMillis() < end) {
				Host.fix();
				Host.pump(1000);
			}
			View root = a.getWindow().getDecorView();
			System.out.println(Host.screen(root));
			// The decor view must already be laid out, since createBitmap throws
			// IllegalArgumentException for a width or height of 0.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Host.end(a);
		} finally {
			Host.stopServer();
		}
	}
}
