/*
 * Drives the game activity's dialogs under Robolectric and checks them through their shadows and
 * through the lines the engine side prints to System.out, which GameTestBase collects. Back runs
 * nativeExit, and the exit prompt follows. The channel meta-data decides whether that prompt can
 * be cancelled and whether the toolbar is toggled. The other tests cover the pay-mode chooser, a
 * notice raised from another thread, and message boxes whose presses reach the engine before the
 * registered listeners. The last covers the wait dialog, which is replaced on each call.
 */
package com.ixtaren.cutefighters2014.elravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtaren.GameActivity;
import com.ixtaren.MessageBoxListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GameDialogsTest extends GameTestBase {
	/**
	 * Clicking only queues the dialog's work; idling the main looper runs it before the test
	 * checks the result.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Returns the latest alert dialog, which is the exit prompt only if the back key opened one.
	 */
	private static AlertDialog pressBack(GameActivityElravik game) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backAsksTheEngineWhichAsksTheUserToExit() {
		GameActivityElravik.alertCancleable = true;
		AlertDialog dialog = pressBack(game());
		assertTrue(printed().contains("[TTMX] nativeExit()"));
		assertEquals("用户退出", shadowOf(dialog).getTitle());
		assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void channel54TogglesTheToolbarAndCannotBeCancelled() {
		// Meta-data is read from the package manager, so it is set before the activity is built.
		// The last line puts back "000001", which the other tests read.
		setMetaData("channel", "000054");
		GameActivityElravik game = game();
		// Closing the first prompt with its negative button makes nativeShowToolBar the last line
		// printed.
		click(pressBack(game), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(printed().endsWith("[TTMX] nativeShowToolBar()\n"));
		// Clearing the collected output means each later contains check sees only what the next
		// step printed.
		forget();
		AlertDialog dialog = pressBack(game);
		assertTrue(printed().contains("[TTMX] nativeHideToolBar()"));
		// For this channel, back and outside taps don't close the prompt; only its buttons do.
		assertFalse(shadowOf(dialog).isCancelable());
		forget();
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(printed().contains("[TTMX] nativeShowToolBar()"));
		setMetaData("channel", "000001");
	}

	@Test
	public void payModeHandsTheTappedChannelToTheEngine() {
		game();
		GameActivityElravik.ChoosePayMode(new String[] { "01", "02" });
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("UI PAY", shadowOf(dialog).getTitle());
		// The chooser's view is a LinearLayout with one button per code, in the order given, each
		// labelled "Channel" plus its code, so index 1 is "02".
		Button second = (Button) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1);
		assertEquals("Channel02", second.getText());
		second.performClick();
		// The tapped code reaches nativePayMode as given, leading zero kept.
		assertTrue(printed().contains("[TTMX] nativePayMode(02)"));
	}

	@Test
	public void noticeFromAnotherThreadShowsOnTheMainThread() throws Exception {
		game();
		// showDialog is called off the main thread. After join, the dialog only appears once idle
		// runs the main looper's queued work.
		Thread engine = new Thread(() -> GameActivityElravik.showDialog("公告", "notice"));
		engine.start();
		engine.join();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("notice", shadowOf(dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void messageBoxPressesReachTheEngineThenTheListenersInOrder() {
		game();
		MessageBoxListener first = listener("first"), second = listener("second");
		assertTrue(GameActivity.addMsgBoxListener(first));
		// Adding the same listener a second time returns false, so each listener is held only
		// once.
		assertFalse(GameActivity.addMsgBoxListener(first));
		GameActivity.addMsgBoxListener(second);
		// The third argument is the tag reported back with the press. With 1 as the last argument,
		// the negative button is GONE, as checked below; with 2 it is shown.
		GameActivity.showDialog("title", "text", 7, 2);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		GameActivity.showDialog("title", "text", 8, 1);
		AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, one.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		click(one, AlertDialog.BUTTON_POSITIVE);
		// Each press first prints the engine call with its tag, then calls every listener in the
		// order they were added.
		assertTrue(printed().contains("[TTMX] cancelPressed(7)\nfirst cancel 7\nsecond cancel 7\n"));
		assertTrue(printed().contains("[TTMX] okPressed(8)\nfirst ok 8\nsecond ok 8\n"));
		// Removal reports whether the listener was held. The second listener is removed as well,
		// so neither stays registered.
		assertTrue(GameActivity.removeMsgBoxListener(first));
		assertFalse(GameActivity.removeMsgBoxListener(first));
		GameActivity.removeMsgBoxListener(second);
	}

	private static MessageBoxListener listener(final String name) {
		return new MessageBoxListener() {
			public void okPressed(int tag) {
				System.out.println(name + " ok " + tag);
			}

			public void cancelPressed(int tag) {
				System.out.println(name + " cancel " + tag);
			}
		};
	}

	@Test
	public void waitDialogIsReplacedAndClosed() {
		GameActivityElravik game = game();
		// showWait opens a ProgressDialog that cannot be cancelled. A second call closes the first
		// and shows a new one, and closeWait closes the current one.
		GameActivity.showWait();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof ProgressDialog && first.isShowing());
		assertFalse(shadowOf(first).isCancelable());
		GameActivity.showWait("loading");
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertFalse(first.isShowing());
		GameActivity.closeWait();
		assertFalse(second.isShowing());
		GameActivity.showWait();
		// onActivityResult, here with request code 1 and no data, also closes an open wait dialog.
		game.onActivityResult(1, 0, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
