/*
 * Checks that starting MainActivity loads the bundled index page, registers CustomPlugin, and puts
 * a DrawView in the draw_view slot. It also checks that the CurDatafolder action answers at once
 * with the castAnimation/data path under external storage.
 */
package com.zenrolio.animationmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.Renvovia.CustomPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithPagePluginAndOverlay() throws Exception {
		App app = new App();
		String page = shadowOf(app.webView).getLastLoadedUrl();
		Object plugin = app.appView.getPluginManager().getPlugin("CustomPlugin");
		Object overlay = app.activity.findViewById(R.id.draw_view);
		System.out.println("page loaded: " + page);
		System.out.println("plugin loaded: " + plugin.getClass().getName() + ", overlay: " + overlay);

		assertEquals("file:///android_asset/www/index.html", page);
		assertTrue(plugin instanceof CustomPlugin);
		assertTrue(overlay instanceof DrawView);
		// "S01" is a success with keep flag 0 and status 1, and the "s" prefix marks a string
		// value that must equal the folder path.
		assertEquals(Arrays.asList("S01 s" + Environment.getExternalStorageDirectory() + "/castAnimation/data"),
				app.call("CurDatafolder"));
	}
}
