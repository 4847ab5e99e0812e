/*
 * Exercises the plugin's dialog-driven actions through App. Each test calls an action, works the
 * dialog or started activity that it opens, then reads the reply. Most replies wait on user input,
 * so they are read with answers after acting; the progress and screen tests compare what call
 * returns at once. Stored settings are checked in the "flipbookTrace" shared preferences.
 */
package com.zenrolio.animationmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	private App app;

	@Before
	public void start() throws Exception {
		// A fresh App per test gives each test its own activity and callback numbering.
		app = new App();
	}

	@Test
	public void menusAnswerTheChosenIndex() throws Exception {
		// Each row is an action name followed by its arguments, and every one of them is expected
		// to open a list dialog.
		String[][] menus = { { "doLoadSettingMenu" }, { "doRunLayerAddCmd", "3" }, { "frame_cmd_sel_opt" },
				{ "doLoadPlayOpt" }, { "getSelectTraceImage", "" } };
		for (String[] menu : menus) {
			app.call((Object[]) menu);
			// Picking the second item must answer the number 1, where the "n" prefix marks a
			// numeric value.
			shadowOf(App.dialog()).clickOnItem(1);
			assertEquals(menu[0], Arrays.asList("S01 n1"), app.answers());
		}
	}

	@Test
	public void fpsDialogAnswersTheTypedNumber() throws Exception {
		app.call("doLoadSettOpt", "10");
		// The dialog's view is the EditText itself, prefilled from the argument "10".
		EditText input = (EditText) shadowOf(App.dialog()).getView();
		assertEquals("10", input.getText().toString());
		input.setText("24");
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("S01 s24"), app.answers());
	}

	@Test
	public void audioPickerAnswersThePickedPath() throws Exception {
		app.call("doLoadSettAudioFile", "Project1_a");
		ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
		// The started activity is a chooser, and the real pick intent is carried in its
		// EXTRA_INTENT.
		Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("audio/*", pick.getType());
		shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(MediaProvider.register("/music/song.mp3")));
		assertEquals(Arrays.asList("S01 s/music/song.mp3"), app.answers());
	}

	@Test
	public void exitDialogsAnswerAsTheirButtonsSay() throws Exception {
		app.call("verifyExit");
		App.dialog().findViewById(R.id.btnExit).performClick();
		assertEquals(Arrays.asList("S01 sYes"), app.answers());
		app.call("verifyExit");
		App.dialog().findViewById(R.id.btnCancel).performClick();
		// Cancel answers an empty string and also dismisses the dialog.
		assertEquals(Arrays.asList("S01 s"), app.answers());
		assertFalse(App.dialog().isShowing());

		app.call("verifyExit2", "");
		App.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// For verifyExit2 the negative button sends no reply at all.
		assertEquals(Arrays.asList(), app.answers());
		app.call("verifyExit2", "");
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("S01 sYes"), app.answers());
	}

	@Test
	public void appSettingsStoreTheToggleAndShowTheVersion() throws Exception {
		app.call("doLoadAlertAppSettings");
		AlertDialog settings = App.dialog();
		settings.findViewById(R.id.toggleButton).performClick();
		// One click on the toggle stores true under "curNotify".
		assertTrue(app.activity.getSharedPreferences("flipbookTrace", Context.MODE_PRIVATE).getBoolean("curNotify", false));

		settings.findViewById(R.id.btnRateUs).performClick();
		assertEquals("market://details?id=com.zenrolio.animationmaker",
				shadowOf(app.activity).getNextStartedActivity().getDataString());
		settings.findViewById(R.id.btnproblemReport).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app.activity).getNextStartedActivity().getAction());

		settings.findViewById(R.id.btnAboutUs).performClick();
		// About opens a further dialog, so App.dialog now returns that one.
		assertEquals("Version : 1.0", ((TextView) App.dialog().findViewById(R.id.dspVer)).getText().toString());
	}

	@Test
	public void progressBarShowsItsTitleTakesProgressAndHides() throws Exception {
		// This action replies twice at once: first a kept message (keep flag 1), then the final
		// "OK".
		assertEquals(Arrays.asList("S11 s(Cordova ProgressView) (show) OK", "S01 sOK"),
				app.call("doShowProgressBar", "Encoding", ""));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Encoding", shadowOf(progress).getTitle().toString());
		app.call("prg1SetProgress", "40");
		// prg1SetProgress and prg1Hide act on the dialog that doShowProgressBar opened.
		assertEquals(40, progress.getProgress());
		app.call("prg1Hide");
		assertFalse(progress.isShowing());
	}

	@Test
	public void screenFiguresAreTheDisplaysAndTheWebViews() throws Exception {
		DisplayMetrics m = app.activity.getResources().getDisplayMetrics();
		// Robolectric's WebView stays 0x0 after layout(): set its edges to make it 300x400.
		View web = app.webView;
		web.setRight(300);
		web.setBottom(400);
		// The reply joins these with commas: display width and height in pixels, web view width
		// and height (300 and 400), an empty field, densityDpi, the literal "dsty", then xdpi and
		// ydpi.
		assertEquals(Arrays.asList("S01 s" + m.widthPixels + "," + m.heightPixels + ",300,400,,"
				+ m.densityDpi + ",dsty," + m.xdpi + "," + m.ydpi),
				app.call("doLoadNativeDimen"));
	}

	@Test
	public void devPixRatioStoresTheRatioAndRestarts() throws Exception {
		// restartApp ends the process; this guard turns that into an exception restartApp catches.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			app.call("devPixRatio", "2");
		} finally {
			// The manager is removed in finally so normal exit checks return before any assertion
			// runs.
			System.setSecurityManager(null);
		}
		// The ratio is stored as a float under "curPixRatio", and a delta of 0 demands exactly 2.
		assertEquals(2f, app.activity.getSharedPreferences("flipbookTrace", Context.MODE_PRIVATE)
				.getFloat("curPixRatio", 0), 0);
		AlarmManager alarms = app.activity.getSystemService(AlarmManager.class);
		// The restart is a scheduled alarm whose PendingIntent targets MainActivity.
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("Application settings updated.", shadowOf(App.dialog()).getTitle().toString());
	}
}
