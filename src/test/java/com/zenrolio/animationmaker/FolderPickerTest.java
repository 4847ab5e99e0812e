/*
 * Drives folderpicker through real folders under external storage. It opens at pics/ with a
 * trailing slash, steps into "new" and then "deeper", goes up once, and selects. The expected
 * result is RESULT_OK with the path of pics/new, without a trailing slash.
 */
package com.zenrolio.animationmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.zenrolio.animationmaker.filepicker.folderpicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {

	@Test
	public void answersTheFolderTheUserWentInto() {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "pics/old").mkdirs();
		new File(root, "pics/new/deeper").mkdirs();
		Intent intent = new Intent().putExtra("location", root + "/pics/");
		folderpicker picker = Robolectric.buildActivity(folderpicker.class, intent).setup().get();
		ListView list = picker.findViewById(R.id.folderList);

		// Only the two folders are listed, sorted so "new" comes before "old".
		assertEquals(2, list.getCount());
		assertEquals("new", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		// After the first click, curFolder is new, whose only entry, "deeper", is at position 0.
		shadowOf(list).performItemClick(0);
		picker.findViewById(R.id.folderUp).performClick();
		picker.findViewById(R.id.folderSelect).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(root + "/pics/new", shadowOf(picker).getResultIntent().getStringExtra("data"));
	}
}
