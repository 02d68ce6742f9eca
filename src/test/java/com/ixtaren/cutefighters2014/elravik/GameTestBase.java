package com.ixtaren.cutefighters2014.elravik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Keeps what the engine stand-in and the other stand-ins print to System.out, while it still
 * reaches the console.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * Kept so restoreConsole can put the real stream back after each test.
	 */
	private PrintStream console;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void keepPrinted() {
		console = System.out;
		// Every byte goes both to the console and to the buffer; true turns on auto-flush.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				printed.write(b);
			}
		}, true));
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	protected String printed() {
		// Flushed first so text still held in the PrintStream reaches the buffer before it is
		// read.
		System.out.flush();
		return new String(printed.toByteArray());
	}

	protected void forget() {
		printed.reset();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the printed text holds line, for 10 seconds at most. */
	protected void await(String line) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !printed().contains(line)
				&& System.currentTimeMillis() < end;) {
			idle();
			Thread.sleep(5);
		}
		// Checked again after the loop so a timeout fails with the whole printed text in the
		// message.
		assertTrue("no \"" + line + "\" in:\n" + printed(), printed().contains(line));
	}

	/** Sets a meta-data value of the app's manifest, as the build would. */
	protected static void setMetaData(String key, String value) {
		Context app = RuntimeEnvironment.getApplication();
		// Changes the installed package info, so only activities built after this call see the new
		// value.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString(key, value);
	}

	protected static GameActivityElravik game() {
		// setup() takes the activity through create, start and resume before it is handed back.
		return Robolectric.buildActivity(GameActivityElravik.class).setup().get();
	}
}
