/*
 * Tests pageSearch, a browser activity that saves images into the folder given as "location". An
 * image is saved by long-pressing it in the web view and answering Yes. A data: URL is decoded and
 * a fetched file is converted, and both end up as JPEG. The plugin test follows the reply path:
 * searchTracePage starts pageSearch, its "result" extra names the saved file, and the plugin
 * answers that name inside _tracePics.
 */
package com.zenrolio.animationmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PageSearchTest {

	private File folder;
	private pageSearch search;
	private WebView web;

	@Before
	public void open() {
		// The folder is created before the activity opens, so saves have a real target.
		folder = new File(Environment.getExternalStorageDirectory(), "traces");
		folder.mkdirs();
		open(new Intent().putExtra("location", folder.getPath()));
	}

	private void open(Intent intent) {
		// open also runs with the plugin's intent, replacing the activity built in setup.
		search = Robolectric.buildActivity(pageSearch.class, intent).setup().get();
		// pageSearch sets the web view's id to 0, so it is found by its place in the layout.
		web = (WebView) ((ViewGroup) search.findViewById(R.id.progressBar).getParent()).getChildAt(2);
	}

	/** Long-presses an image of the page and says Yes to saving it. */
	private void saveImage(String src) {
		// The hit-test result makes the long press see an image at src, as a touch on a real image
		// would.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted after Yes run before the test looks at files.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertJpeg(File f, int w, int h) throws Exception {
		byte[] bytes = Files.readAllBytes(f.toPath());
		// JPEG data starts with the bytes FF D8, so this checks the format rather than the name.
		assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
		Bitmap bmp = BitmapFactory.decodeFile(f.getPath());
		assertEquals(w, bmp.getWidth());
		assertEquals(h, bmp.getHeight());
	}

	@Test
	public void goLoadsTheTypedUrl() {
		// On start the activity loads a search page rather than a blank one.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.google.co.in/search?"));
		((EditText) search.findViewById(R.id.urlField)).setText("https://example.org/cats");
		search.findViewById(R.id.goButton).performClick();
		assertEquals("https://example.org/cats", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void dataImageIsSavedAndThePluginAnswersItsPath() throws Exception {
		App app = new App();
		app.call("searchTracePage");
		IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
		open(started.intent);
		// A 6x4 PNG is sent as a base64 data URL, and the saved file must still be 6x4 but JPEG.
		saveImage("data:image/png;base64," + Base64.encodeToString(App.png(6, 4), Base64.NO_WRAP));
		search.findViewById(R.id.closeButton).performClick();
		// The extra holds only the file name, so the test joins it to _tracePics itself.
		String name = shadowOf(search).getResultIntent().getStringExtra("result");
		File traces = new File(Environment.getExternalStorageDirectory(), "_tracePics");
		assertJpeg(new File(traces, name), 6, 4);
		// Feeding pageSearch's result back to MainActivity releases the plugin's pending reply.
		shadowOf(app.activity).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals(Arrays.asList("S01 s" + traces + "/" + name), app.answers());
	}

	@Test
	public void fetchedImageIsSavedAsJpeg() throws Exception {
		File source = new File(Environment.getExternalStorageDirectory(), "web.png");
		try (FileOutputStream out = new FileOutputStream(source)) {
			out.write(App.png(8, 5));
		}
		saveImage(Uri.fromFile(source).toString());
		// A fetched image is saved off the main thread, so the test polls up to 100 times at 50 ms
		// (about 5 seconds), idling the looper each round.
		for (int i = 0; i < 100 && folder.list().length == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, folder.list().length);
		assertJpeg(new File(folder, folder.list()[0]), 8, 5);
	}

	@Test
	public void imageLinkIsDownloadedIntoTheFolder() {
		// Deleting the empty folder shows that the download path creates it again.
		folder.delete();
		// Without this mapping the shadow MimeTypeMap knows no type for png.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
		// Navigating to an image link asks to download it instead of loading it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/cat.png");
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager dm = search.getSystemService(DownloadManager.class);
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		assertEquals(Uri.parse("https://example.org/cat.png"), shadowOf(request).getUri());
		File target = new File(shadowOf(request).getDestination().getPath());
		assertEquals(folder, target.getParentFile());
		assertTrue(folder.isDirectory());
		// The expected name is TraceImage_, then an 8-digit group, an underscore, a 6-digit group,
		// an underscore, and the extension.
		assertTrue(target.getName().matches("TraceImage_\\d{8}_\\d{6}_\\.png"));
	}
}
