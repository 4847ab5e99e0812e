/*
 * Tests the trace-image commands sent through app.call. Each command starts a screen for a result:
 * a camera, the gallery, the folder picker, the custom gallery, tracePage or a search screen. The
 * test drives that screen or supplies its result itself, hands the result to app.activity with
 * receiveResult, and then reads the reply from app.answers(). Most replies are expected as "S01 s"
 * followed by the file path, a comma and the file's Base64 bytes, which withBytes builds. Tests
 * that read from a project trace folder first run changeTraceFolder to point Project1_a at
 * myTraces.
 */
package com.zenrolio.animationmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenrolio.animationmaker.filepicker.folderpicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceImagesTest {

	/**
	 * A fresh App per test, so answers and screens started by one test never leak into another.
	 */
	private App app;
	private File storage;

	@Before
	public void start() throws Exception {
		app = new App();
		storage = Environment.getExternalStorageDirectory();
	}

	/**
	 * Base64.DEFAULT wraps lines and ends with a newline, so the expected text matches only if the
	 * app encodes with the same flags.
	 */
	private static String withBytes(File f) throws Exception {
		return f + "," + Base64.encodeToString(Files.readAllBytes(f.toPath()), Base64.DEFAULT);
	}

	/**
	 * Each file holds its own name as bytes, so every file's content is distinct, but none is a
	 * decodable image.
	 */
	private static File image(File folder, String name) throws Exception {
		folder.mkdirs();
		File f = new File(folder, name);
		Files.write(f.toPath(), name.getBytes());
		return f;
	}

	/**
	 * Robolectric removes the intent it returns, so each call yields the next screen started for a
	 * result.
	 */
	private IntentForResult started() {
		return shadowOf(app.activity).getNextStartedActivityForResult();
	}

	/** Runs the screen the plugin started and hands its result back, as Android would. */
	private List<String> answer(IntentForResult started, Activity screen) throws Exception {
		// Copies the result code and intent that the screen set with setResult, as Android would
		// on return.
		shadowOf(app.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		return app.answers();
	}

	/**
	 * The picker is opened by SettChngTraceFolder. One click on folderUp must bring a listing that
	 * contains myTraces, and that row is selected by name. The chosen path, with a trailing slash,
	 * is both answered and saved in the project's prjTracePath.txt.
	 */
	private File changeTraceFolder() throws Exception {
		File folder = new File(storage, "myTraces");
		folder.mkdirs();
		app.call("SettChngTraceFolder", "Project1_a");
		IntentForResult started = started();
		folderpicker picker = Robolectric.buildActivity(folderpicker.class, started.intent).setup().get();
		picker.findViewById(R.id.folderUp).performClick();
		ListView list = picker.findViewById(R.id.folderList);
		// getPosition finds the row by its label; if myTraces is absent it returns -1 and the
		// later asserts fail.
		list.performItemClick(null, ((ArrayAdapter) list.getAdapter()).getPosition("myTraces"), 0);
		picker.findViewById(R.id.folderSelect).performClick();
		assertTrue(answer(started, picker).get(0).startsWith("S01 s" + folder + "/,"));
		assertEquals(folder + "/", new String(Files.readAllBytes(
				new File(storage, "castAnimation/data/Project1_a/prjTracePath.txt").toPath())));
		return folder;
	}

	@Test
	public void cameraPhotoEndsUpInTheTraceFolder() throws Exception {
		// Registering an activity for ACTION_IMAGE_CAPTURE makes the capture intent resolve in the
		// package manager.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "test.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
		MediaProvider.register("");

		// Argument "0" selects the camera path, and the camera is started with request code 100.
		app.call("getSelectTraceImage2", "0");
		IntentForResult started = started();
		assertEquals(100, started.requestCode);
		File photo = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes three bytes to the EXTRA_OUTPUT file, as a camera would. The result intent is
		// then null because the photo is already at that path.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, null);

		// The photo is expected to be copied into _tracePics under its own name, and the answer
		// carries the copy's path and bytes.
		File traced = new File(storage, "_tracePics/" + photo.getName());
		assertEquals(Arrays.asList("S01 s" + withBytes(traced)), app.answers());
	}

	@Test
	public void galleryAnswersThePickedImageAndGetLoadTraceImageRepeatsIt() throws Exception {
		File picked = image(new File(storage, "DCIM"), "dog.jpg");
		// Argument "1" selects the system gallery: an ACTION_PICK on the external images content
		// URI.
		app.call("getSelectTraceImage2", "1");
		IntentForResult started = started();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
		shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(MediaProvider.register(picked.getPath())));
		assertEquals(Arrays.asList("S01 s" + withBytes(picked)), app.answers());
		// getLoadTraceImage answers directly with the same path and bytes, so the last picked
		// image is kept between calls.
		assertEquals(Arrays.asList("S01 s" + withBytes(picked)), app.call("getLoadTraceImage", ""));
	}

	@Test
	public void traceFolderScreenAnswersFromTheChangedFolder() throws Exception {
		File folder = changeTraceFolder();
		File cat = image(folder, "cat.png");
		// Argument "2" opens AndroidCustomGalleryActivity on the changed trace folder, which holds
		// only cat.png, so the grid has one cell.
		app.call("getSelectTraceImage2", "2");
		IntentForResult started = started();
		AndroidCustomGalleryActivity gallery = Robolectric.buildActivity(AndroidCustomGalleryActivity.class,
				started.intent).setup().get();
		GridView grid = gallery.findViewById(R.id.PhoneImageGrid);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("S01 s" + withBytes(cat)), answer(started, gallery));
	}

	@Test
	public void tracePageHighlightsOnlyThePreviousTrace() throws Exception {
		File folder = changeTraceFolder();
		image(folder, "a.png");
		image(folder, "b.jpeg");
		File c = image(folder, "c.jpg");
		image(folder, "d.txt");
		Files.write(new File(folder, "e.png").toPath(), App.png(1600, 1200));
		// The argument names b.jpeg as the previous trace. The five files yield 4 grid cells (a,
		// b, c, e) because d.txt is not listed, and cell 3 is the 1600x1200 e.png.
		app.call("getLoadActTraceImage", folder + "/b.jpeg");
		IntentForResult started = started();
		tracePage page = Robolectric.buildActivity(tracePage.class, started.intent).setup().get();
		// Advances the main looper 500 ms so the page can finish loading its thumbnails before the
		// grid is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		GridView grid = page.findViewById(R.id.gridView1);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(4, adapter.getCount());
		// A camera-sized photo is kept at thumbnail size.
		assertEquals(200, page.gridArray.get(3).getImage().getWidth());
		// Two passes reuse one row as convertView, so a recycled row that was yellow for b must
		// become transparent again for a and c.
		View row = null;
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < 3; i++) {
				row = adapter.getView(i, row, grid);
				assertEquals(i == 1 ? Color.YELLOW : Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
			}
		}
		// Position 2 is c.jpg, so the answer carries its path and bytes.
		grid.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("S01 s" + withBytes(c)), answer(started, page));
	}

	@Test
	public void searchScreensAnswerTheirSavedFile() throws Exception {
		File dog = image(new File(storage, "_tracePics"), "dog.jpg");
		// The pageSearch answer carries only the path, built from _tracePics and the returned
		// name, with no bytes.
		app.call("searchTracePage");
		IntentForResult started = started();
		assertEquals(pageSearch.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", "dog.jpg"));
		assertEquals(Arrays.asList("S01 s" + storage + "/_tracePics/dog.jpg"), app.answers());

		// searchTracefromVideo passes the _tracePics folder as the "location" extra, and its
		// answer includes the file bytes.
		app.call("searchTracefromVideo");
		started = started();
		assertEquals(storage + "/_tracePics/", started.intent.getStringExtra("location"));
		shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", "dog.jpg"));
		assertEquals(Arrays.asList("S01 s" + withBytes(dog)), app.answers());
	}

	@Test
	public void pageEditorHandsTheBackKeyToThePage() {
		// The first child of the content view is a WebView showing page3.html.
		pageEditor editor = Robolectric.buildActivity(pageEditor.class).setup().get();
		View web = ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/www/page3.html", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
		// onKeyDown returns true for back, so the key is consumed and turned into a backKeyDown()
		// call in the page.
		assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:backKeyDown()", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
	}
}
