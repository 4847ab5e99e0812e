/*
 * Tests the video commands on Project1_a. Before each test, three 32x24 frames are saved through
 * SaveJpg, each with a different red level (80, 160, 240) so every frame differs. Encoded files
 * are checked with probe, which runs the ffprobe executable and so needs it on the PATH.
 * encodeVideo replies at once. encodeVideo2 replies later through app.answers(), so its test
 * polls. The last test checks the play and share choosers and rejects a path outside the project.
 */
package com.zenrolio.animationmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	private App app;
	private File project;

	/** Fills Project1_a with three 32x24 frames the way the page saves them (SaveJpg). */
	@Before
	public void start() throws Exception {
		app = new App();
		project = new File(Environment.getExternalStorageDirectory(), "castAnimation/data/Project1_a");
		for (int i = 1; i <= 3; i++) {
			Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.rgb(80 * i, 40, 200));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.PNG, 100, png);
			app.call("SaveJpg", "Project1_a", "keyframe_" + i, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		}
	}

	/** codec, width, height and frame count of the video, as ffprobe reads them. */
	private static String probe(File video) throws Exception {
		// -count_frames makes ffprobe decode the stream to fill nb_read_frames. csv=p=0 prints
		// only the values, for example "mpeg4,32,24,3".
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
				"-show_entries", "stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0",
				video.getPath()).start();
		// Reads all of stdout before waitFor, so a full pipe cannot block the process.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	@Test
	public void encodeVideoMakesTheAviWithFfmpeg() throws Exception {
		// encodeVideo replies synchronously and writes castAnime.avi: MPEG-4 at the frames' 32x24
		// size, with all 3 frames.
		assertEquals(Arrays.asList("S01 n0"), app.call("encodeVideo", "Project1_a", "5"));
		assertEquals("mpeg4,32,24,3", probe(new File(project, "castAnime.avi")));
	}

	@Test
	public void encodeVideo2MakesTheMp4AndFindVideo2SeesIt() throws Exception {
		assertEquals(Arrays.asList("S01 s"), app.call("findVideo2", "Project1_a"));
		// encodeVideo2 gives no immediate answer. The loop polls up to 600 × 100 ms, 60 s in all,
		// for the later "S01 s0".
		assertEquals(Arrays.asList(), app.call("encodeVideo2", "Project1_a", "5"));
		List<String> answers = app.answers();
		for (int i = 0; i < 600 && answers.isEmpty(); i++) {
			Thread.sleep(100);
			answers = app.answers();
		}
		assertEquals(Arrays.asList("S01 s0"), answers);
		// The MP4 is H.264 at 496x288 rather than the frames' 32x24, and it keeps 3 frames.
		assertEquals("h264,496,288,3", probe(new File(project, "castAnime.mp4")));
		assertEquals(Arrays.asList("S01 s0"), app.call("findVideo2", "Project1_a"));
	}

	@Test
	public void encodeVideo3AnswersWhatTheHardwareEncoderSays() throws Exception {
		// The expected answer is exactly "S01 sfile not running".
		assertEquals(Arrays.asList("S01 sfile not running"), app.call("encodeVideo3", "Project1_a", "5"));
	}

	@Test
	public void playAndShareStartChoosers() throws Exception {
		assertEquals(Arrays.asList("S01 sOK"), app.call("playVideo", "Project1_a"));
		Intent chooser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(project, "castAnime.avi")), play.getData());
		assertEquals("video/avi", play.getType());

		assertEquals(Arrays.asList("S01 sOK"), app.call("shareVideo", "Project1_a", "castAnime.mp4"));
		Intent share = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(project, "castAnime.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("video/*", share.getType());

		// A name that climbs out of the project folder is refused with an answer beginning F09.
		assertTrue(app.call("shareVideo", "Project1_a", "../../x").get(0).startsWith("F09"));
	}
}
