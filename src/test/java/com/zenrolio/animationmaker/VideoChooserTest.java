/*
 * Tests the videoChooser screen end to end. Before each test the screen opens on a traces folder,
 * picks a clip whose frames at seconds 1 to 4 come from ShadowMediaMetadataRetriever, and is
 * prepared at second 2. The tests then save single frames, periods of frames and cropped frames
 * into that folder and compare the sorted file names and bitmap sizes. Saving and the position
 * ticker run off the main thread, so idle gives them real time and then drains the main looper.
 * One test checks that destroying the screen ends the ticker thread.
 */
package com.zenrolio.animationmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoChooserTest {

	/**
	 * The controller is kept so that a test can drive pause, stop and destroy.
	 */
	private ActivityController<videoChooser> controller;
	private videoChooser chooser;
	private File folder;

	/** Opens the screen on a trace folder, picks a 4 s clip of 40x30 frames and lets it play at second 2. */
	@Before
	public void pickAndPlay() {
		folder = new File(Environment.getExternalStorageDirectory(), "traces");
		folder.mkdirs();
		for (int s = 1; s <= 4; s++) {
			// Frame times are in microseconds: s = 1..4 gives 1000000..4000000, so the clip runs 4
			// s.
			ShadowMediaMetadataRetriever.addFrame("/movies/clip.mp4", s * 1000000L,
					Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		}
		controller = Robolectric.buildActivity(videoChooser.class,
				new Intent().putExtra("location", folder.getPath())).setup();
		chooser = controller.get();
		// goButton starts a picker for a result, and the test answers it with the registered clip
		// URI.
		chooser.findViewById(R.id.goButton).performClick();
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(MediaProvider.register("/movies/clip.mp4")));
		VideoView video = chooser.findViewById(R.id.videoView1);
		// Seeks to 2000 ms and then calls the prepared listener by hand, because the shadow
		// VideoView never prepares itself. The screen then shows "2" in timeField.
		video.seekTo(2000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		idle(500);
	}

	/**
	 * Thread.sleep gives background threads real time to run. idle then runs whatever they posted
	 * to the main thread. The interrupt is rethrown unchecked so that callers need no throws
	 * clause.
	 */
	private static void idle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * folder.list has no set order. Sorting makes index 0 the earliest TraceImage_<second> name
	 * for single-digit seconds.
	 */
	private String[] saved() {
		String[] names = folder.list();
		Arrays.sort(names);
		return names;
	}

	/**
	 * App.dialog() is expected to return the dialog opened by SaveFrameBtnSr. After confirming,
	 * the helper waits 500 ms and then up to a further 100 × 100 ms, about 10 s, while progressBar
	 * is still showing.
	 */
	private void savePeriod(String from, String to, String interval) {
		chooser.findViewById(R.id.SaveFrameBtnSr).performClick();
		AlertDialog dialog = App.dialog();
		((EditText) dialog.findViewById(R.id.txtFromSec)).setText(from);
		((EditText) dialog.findViewById(R.id.txtToSec)).setText(to);
		((EditText) dialog.findViewById(R.id.txtTimeFrame)).setText(interval);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		for (int i = 0; i < 100 && chooser.progressBar.isShowing(); i++) {
			idle(100);
		}
	}

	@Test
	public void grabsAndSavesTheFrameAtTheShownSecond() {
		assertEquals("/movies/clip.mp4", ((TextView) chooser.findViewById(R.id.urlField)).getText().toString());
		assertEquals("2", ((TextView) chooser.findViewById(R.id.timeField)).getText().toString());
		// SaveFrameBtn grabs the frame at the shown second and SaveFrameBtn2 writes it, giving
		// exactly one non-empty file.
		chooser.findViewById(R.id.SaveFrameBtn).performClick();
		chooser.findViewById(R.id.SaveFrameBtn2).performClick();
		assertEquals(1, saved().length);
		assertTrue(new File(folder, saved()[0]).length() > 0);
	}

	@Test
	public void periodSavesExactlyItsFramesAndCloseAnswersTheFirst() {
		// From 1 to 3 at interval 1 gives seconds 1, 2 and 3: three files.
		savePeriod("1", "3", "1");
		String[] names = saved();
		assertEquals(3, names.length);
		assertTrue(names[0].startsWith("TraceImage_1_0") && names[2].startsWith("TraceImage_3_0"));
		// Closing sets the result extra "result" to the first saved name.
		chooser.findViewById(R.id.closeButton).performClick();
		assertEquals(names[0], shadowOf(chooser).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void cropSpinnersStayWithinTheFrameAndTheCropIsSaved() {
		Spinner left = chooser.findViewById(R.id.cropLeftpos), top = chooser.findViewById(R.id.cropToppos);
		Spinner width = chooser.findViewById(R.id.cropWidthpos), height = chooser.findViewById(R.id.cropHeightpos);
		((android.widget.CheckBox) chooser.findViewById(R.id.checkCropDet)).setChecked(true);
		// With cropping checked but no crop chosen yet, the frame is saved at its full 40 px
		// width.
		savePeriod("1", "1", "1");
		assertEquals(40, BitmapFactory.decodeFile(new File(folder, saved()[0]).getPath()).getWidth());

		chooser.findViewById(R.id.btnCropImg).performClick();
		assertEquals(android.view.View.VISIBLE, chooser.findViewById(R.id.LnrytImg).getVisibility());
		// Spinner index i shows i × 0.1, and left plus width stays at most 1: left 0.70 caps width
		// at 0.30, and width 0.90 pulls left back to 0.10. The same holds for top and height.
		left.setSelection(7);
		assertEquals("0.30", width.getSelectedItem());
		width.setSelection(9);
		assertEquals("0.10", left.getSelectedItem());
		top.setSelection(7);
		assertEquals("0.30", height.getSelectedItem());
		height.setSelection(9);
		assertEquals("0.10", top.getSelectedItem());

		savePeriod("1", "1", "1");
		assertEquals(2, saved().length);
		Bitmap cropped = BitmapFactory.decodeFile(new File(folder, saved()[1]).getPath());
		// A width of 0.90 of 40 px gives 36, and a height of 0.90 of 30 px gives 27.
		assertEquals(36, cropped.getWidth());
		assertEquals(27, cropped.getHeight());
	}

	@Test
	public void aSaveThatFailsEndsTheBatch() {
		// A zero crop width cannot be written: the user is told and the dialog closes.
		((CheckBox) chooser.findViewById(R.id.checkCropDet)).setChecked(true);
		chooser.findViewById(R.id.btnCropImg).performClick();
		((Spinner) chooser.findViewById(R.id.cropWidthpos)).setSelection(0);
		savePeriod("1", "2", "1");
		assertFalse(chooser.progressBar.isShowing());
		assertEquals("Error occured. Please try again later.", ShadowToast.getTextOfLatestToast());

		// The clip has no frame past second 4, so a longer period saves seconds 3 and 4 and closes.
		((CheckBox) chooser.findViewById(R.id.checkCropDet)).setChecked(false);
		savePeriod("3", "6", "1");
		assertFalse(chooser.progressBar.isShowing());
		String[] names = saved();
		// The second batch's seconds 3 and 4 must be the last two names in sorted order.
		assertTrue(names[1].startsWith("TraceImage_3_0") && names[2].startsWith("TraceImage_4_0"));
	}

	/**
	 * Looks for any live thread whose stack has a frame in a nested or anonymous class of
	 * videoChooser, which the "$" in the name marks.
	 */
	private static boolean tickerRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(videoChooser.class.getName() + "$")) return true;
			}
		}
		return false;
	}

	@Test
	public void closingTheScreenStopsThePositionTicker() {
		VideoView video = chooser.findViewById(R.id.videoView1);
		// With a 4000 ms duration, calling onPrepared again starts the position ticker. The test
		// waits 600 ms so that the thread is running when it checks.
		shadowOf(video).setDuration(4000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		idle(600);
		assertTrue(tickerRuns());
		controller.pause().stop().destroy();
		idle(600);
		assertFalse(tickerRuns());
	}
}
