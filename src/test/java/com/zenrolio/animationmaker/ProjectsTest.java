/*
 * Checks the plugin's project storage under castAnimation/data in external storage. It covers
 * creating, listing, renaming and deleting Project<number>_<name> folders, and saving text and
 * images in them and reading them back. Helpers type into and press the latest dialog and write or
 * read files relative to the data folder. Byte content in replies is compared against
 * Base64.DEFAULT text.
 */
package com.zenrolio.animationmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Base64;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

	private App app;
	private File data;

	@Before
	public void start() throws Exception {
		app = new App();
		// Only the path is set here; tests create files under it as they need them.
		data = new File(Environment.getExternalStorageDirectory(), "castAnimation/data");
	}

	private static void type(String text) {
		((EditText) shadowOf(App.dialog()).getView()).setText(text);
	}

	/**
	 * Presses the given button of whichever dialog was shown last.
	 */
	private static void click(int button) {
		App.dialog().getButton(button).performClick();
	}

	private File write(String path, byte[] bytes) throws Exception {
		File f = new File(data, path);
		// Creates the project folder first, so writing works while the data folder is still
		// absent.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	private static String b64(byte[] bytes) {
		// DEFAULT inserts line breaks into long output, and the expected replies use the same
		// form.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	@Test
	public void addFolderNeedsUnlockerPastFiveProjects() throws Exception {
		// Without the unlocker, a sixth project answers "Cancel" at once and creates nothing.
		assertEquals(Arrays.asList("S01 sCancel"), app.call("doAddFolder", "6"));
		assertEquals("More than 5 project can be added for Paid version only",
				shadowOf(App.dialog()).getTitle().toString());
		assertFalse(data.exists());

		// Installing an enabled package with the unlocker's name lifts the five-project limit.
		PackageInfo unlocker = new PackageInfo();
		unlocker.packageName = "com.zenrolio.animationmaker.unlocker";
		unlocker.applicationInfo = new ApplicationInfo();
		unlocker.applicationInfo.packageName = unlocker.packageName;
		unlocker.applicationInfo.enabled = true;
		shadowOf(app.activity.getPackageManager()).installPackage(unlocker);

		// Now the reply waits for the name dialog, so call returns nothing.
		assertEquals(Arrays.asList(), app.call("doAddFolder", "6"));
		type("My/Film");
		click(DialogInterface.BUTTON_POSITIVE);
		// The typed name loses its slash: "My/Film" becomes Project6_MyFilm.
		assertEquals(Arrays.asList("S01 sProject6_MyFilm"), app.answers());
		assertTrue(new File(data, "Project6_MyFilm").isDirectory());
	}

	@Test
	public void addFolder2CreatesOnlyInsideTheDataFolder() throws Exception {
		assertEquals(Arrays.asList("S01 ssuccess"), app.call("doAddFolder2", "Project1_a"));
		assertTrue(new File(data, "Project1_a").isDirectory());
		// A name that climbs out with ".." is refused, and nothing appears beside the data folder.
		assertEquals(Arrays.asList("S01 sfail to create..."), app.call("doAddFolder2", "../x"));
		assertFalse(new File(data.getParentFile(), "x").exists());
	}

	@Test
	public void folderListAllSortsByNumberWithThumbnails() throws Exception {
		byte[] png = App.png(4, 3);
		write("Project10_b/keyframe_1.png", png);
		// The keyframe bytes need not form a valid image, since they are returned as they are.
		write("Project2_a/keyframe_1.png", new byte[] { 1, 2, 3 });
		// Folders sort by the number after "Project", so 2 precedes 10 although "Project10" sorts
		// first as text. Each entry is the name, the number and the Base64 of keyframe_1.png.
		assertEquals(Arrays.asList("S01 sProject2_a,2," + b64(new byte[] { 1, 2, 3 }) + ",Project10_b,10," + b64(png)),
				app.call("folderListAll"));
	}

	@Test
	public void folderProcRenamesAndDeletes() throws Exception {
		write("Project1_old/a.txt", new byte[] { 1 });
		app.call("folderProc", "Project1_old");
		// Item 0 renames the folder: the typed "new" keeps the Project1_ prefix and the contents
		// move with it.
		shadowOf(App.dialog()).clickOnItem(0);
		type("new");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("S01 sProject1_new"), app.answers());
		assertTrue(new File(data, "Project1_new/a.txt").exists());
		assertFalse(new File(data, "Project1_old").exists());

		app.call("folderProc", "Project1_new");
		// Item 1 deletes the folder after confirmation, and the reply is the deleted folder's
		// name.
		shadowOf(App.dialog()).clickOnItem(1);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("S01 sProject1_new"), app.answers());
		assertFalse(new File(data, "Project1_new").exists());
	}

	@Test
	public void savedTextLoadsBack() throws Exception {
		assertEquals(Arrays.asList("S01 sSaved backup file... frames.txt"),
				app.call("SaveTxt", "Project1_a", "frames.txt", "one\ntwo", "backup"));
		assertEquals("backup", read(new File(data, "Project1_a/ProjectDta.data")));
		// Loading ends every line read with a newline, even the last.
		assertEquals(Arrays.asList("S01 sone\ntwo\n"), app.call("loadProjectChkDta", "Project1_a", "frames.txt"));
		// After that load, doLoadPageNew answers the same text again.
		assertEquals(Arrays.asList("S01 sone\ntwo\n"), app.call("doLoadPageNew"));
		// A missing file answers the string "null".
		assertEquals(Arrays.asList("S01 snull"), app.call("loadProjectChkDta", "Project1_a", "missing.txt"));
	}

	@Test
	public void loadProjectTextReadsTheProjectsTraceFolder() throws Exception {
		File other = new File(Environment.getExternalStorageDirectory(), "other");
		other.mkdirs();
		new File(other, "cat.png").createNewFile();
		new File(other, "notes.txt").createNewFile();
		// prjTracePath.txt names the project's trace folder, here with a trailing slash.
		write("Project1_a/prjTracePath.txt", (other + "/").getBytes());
		write("Project1_a/frames.txt", "one".getBytes());

		assertEquals(Arrays.asList("S01 sone\n"), app.call("loadProjectText", "Project1_a", "frames.txt"));
		// From that folder only cat.png is listed, not notes.txt.
		assertEquals(Arrays.asList("S01 scat.png\n"), app.call("getLoadDivSelectTraceImage"));
	}

	@Test
	public void projDtaLoadAnswersNamedFilesWithTheirBytes() throws Exception {
		write("Project1_a/1.png", new byte[] { 5, 6 });
		write("Project1_a/2.png", new byte[] { 7 });
		// The second argument comes in groups of three, and each group whose first value names a
		// file gets that file's Base64 appended after it.
		assertEquals(Arrays.asList("S01 s1.png,a,b," + b64(new byte[] { 5, 6 }) + ",2.png,c,d," + b64(new byte[] { 7 })),
				app.call("projDtaLoad", "Project1_a", "1.png,a,b,2.png,c,d"));
	}

	@Test
	public void savesImages() throws Exception {
		byte[] png = App.png(4, 3);
		assertEquals(Arrays.asList("S01 skeyframe_1.png"), app.call("SavePng", "Project1_a", "keyframe_1.png", b64(png)));
		assertArrayEquals(png, Files.readAllBytes(new File(data, "Project1_a/keyframe_1.png").toPath()));
		assertEquals(Arrays.asList("S01 sanim.gif"), app.call("SaveGif", "Project1_a", "anim.gif", b64(new byte[] { 71, 73, 70 })));
		assertArrayEquals(new byte[] { 71, 73, 70 }, Files.readAllBytes(new File(data, "Project1_a/anim.gif").toPath()));

		// SaveJpg takes a name without extension, keeps the PNG bytes as keyframe_2.png, and also
		// writes a JPEG named playkeyframe_2.jpg.
		List<String> saved = app.call("SaveJpg", "Project1_a", "keyframe_2", b64(png));
		assertEquals(Arrays.asList("S01 skeyframe_2"), saved);
		assertArrayEquals(png, Files.readAllBytes(new File(data, "Project1_a/keyframe_2.png").toPath()));
		byte[] jpg = Files.readAllBytes(new File(data, "Project1_a/playkeyframe_2.jpg").toPath());
		// FF D8 at the start marks JPEG data.
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
	}
}
