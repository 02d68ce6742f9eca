/*
 * Checks GameActivity's file helpers against real temporary files. It covers OBB zip extraction
 * into a folder, the offset and length of an asset inside the packaged resources, and recursive
 * deletion. It also covers the free-space check, which picks the SD card or internal storage and
 * saves the chosen path, and the removal of older resource folders when the game starts.
 */
package com.ixtaren.cutefighters2014.elravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixtaren.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class GameFilesTest extends GameTestBase {
	private static final String PACKAGE = "com.ixtaren.cutefighters2014.elravik";

	/**
	 * Writes a zip with the given name in the OBB home directory; each entry's content is the
	 * bytes of its own name.
	 */
	private static void zip(String name, String... entries) throws Exception {
		File file = new File(GameActivity.GetOBBFileHomeDir(), name);
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(entry.getBytes());
			}
		}
	}

	@Test
	public void obbUnzipExtractsOnTheMainThreadAndStopsAtAnEscapingEntry() throws Exception {
		game();
		File dest = Files.createTempDirectory("obb").toFile();
		zip("main.zip", "res/", "res/a.txt");
		// UnZipFolder returns before anything is written; files appear only once the main looper
		// idles. The printed progress call carries 2, 2 for this two-entry zip.
		GameActivity.UnZipFolder("main.zip", dest.getPath());
		assertFalse(new File(dest, "res").exists());
		idle();
		assertEquals("res/a.txt", new String(Files.readAllBytes(new File(dest, "res/a.txt").toPath())));
		assertTrue(printed().contains("[TTMX] nativeOnOBBMainFileUnzipping(2, 2)"));
		// The first entry climbs out of dest with "../". Extraction stops there: it isn't written
		// beside dest, and the entry after it isn't written inside dest.
		zip("evil.zip", "../escaped.txt", "after.txt");
		GameActivity.UnZipFolder("evil.zip", dest.getPath());
		idle();
		assertFalse(new File(dest.getParentFile(), "escaped.txt").exists());
		assertFalse(new File(dest, "after.txt").exists());
	}

	@Test
	public void resourceInfoGivesTheAssetOffsetAndLength() throws Exception {
		game();
		long info = GameActivity.GetResourceInfo("sound.ogg");
		byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		byte[] asset = Files.readAllBytes(Paths.get("src/test/assets/sound.ogg"));
		// GetResourceInfo packs the asset's byte offset within resources.ap_ into the high 32 bits
		// and its length into the low 32. For example, offset 0x1000 and length 12 give
		// 0x10000000000C. A missing asset gives 0.
		assertEquals(asset.length, info & 0xffffffffL);
		// Reading asset.length bytes at that offset in the raw package must give the asset's text,
		// which holds only if it is stored there uncompressed.
		assertEquals(new String(asset), new String(apk, (int) (info >> 32), asset.length));
		assertEquals(0, GameActivity.GetResourceInfo("missing.ogg"));
	}

	@Test
	public void deleteDirectoryRemovesTheWholeTree() throws Exception {
		File dir = Files.createTempDirectory("tree").toFile();
		new File(dir, "a/b").mkdirs();
		new File(dir, "a/b/c.txt").createNewFile();
		new File(dir, "d.txt").createNewFile();
		GameActivity.deleteDirectory(dir.getPath());
		assertFalse(dir.exists());
	}

	@Test
	public void memoryCheckChoosesTheSdCardThenInternalStorage() {
		game();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		// Each volume reports 100000 free blocks. Asking for 4096 gives -1, while 100 gives 1 and
		// saves the SD resource path under loadPathkey.
		assertEquals(-1, GameActivity.memoryCheck(4096));
		assertEquals(1, GameActivity.memoryCheck(100));
		assertEquals(sd.getPath() + GameActivity.SD_RESOURCE, GameActivity.getPerences("loadPathkey"));
		ShadowStatFs.registerStats(sd, 100000, 0, 0);
		GameActivity.UPDATE_SAVENAME = ""; // as in a fresh process
		// With no free blocks on the card, 100 gives 0, while 50 gives 1 and switches the saved
		// path to the internal folder under /data. Once internal storage is full as well, 50 gives
		// -1.
		assertEquals(0, GameActivity.memoryCheck(100));
		assertEquals(1, GameActivity.memoryCheck(50));
		assertEquals("/data" + GameActivity.SYS_RESOURCE, GameActivity.getPerences("loadPathkey"));
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 0, 0);
		assertEquals(-1, GameActivity.memoryCheck(50));
	}

	@Test
	public void startDeletesTheOldVersionsResources() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdOld = new File(Environment.getExternalStorageDirectory(), PACKAGE + "/sqsd_resource2.4.2");
		new File(sdOld, "res").mkdirs();
		GameActivityElravik game = game();
		// The SD folder is removed off the test thread, so the loop polls for up to 5 seconds. The
		// internal folder is checked after calling run directly, while the card reads as removed.
		for (long end = System.currentTimeMillis() + 5000; sdOld.exists() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertFalse(sdOld.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File dataOld = new File("/data/data/" + PACKAGE + "/files/sqsd_resource2.3.0");
		dataOld.mkdirs();
		game.run();
		assertFalse(dataOld.exists());
	}
}
