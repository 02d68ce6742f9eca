/*
 * Tests PPKeyboard under Robolectric with the real encryption library copied into the app's files
 * directory before each test. Keys are pressed by finding buttons by their label in the latest
 * dialog's window. Listener callbacks are recorded as strings in events, so assertions can check
 * their order by index. Expected ciphertexts are recomputed by calling the library one segment at
 * a time.
 */
package cn.pp.pwdkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.view.KeyboardView;

import com.ixtaren.cutefighters2014.elravik.GameActivityElravik;
import com.ixtaren.cutefighters2014.elravik.GameTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PPKeyboardTest extends GameTestBase {
	/**
	 * Deleting or restoring this file decides whether a newly built PPKeyboard finds the library,
	 * as the missing-library test shows.
	 */
	private static final File LIBRARY = new File("/data/data/com.ixtaren.cutefighters2014.elravik/files/libpp_encrypt.so");
	private final List<String> events = new ArrayList<String>();
	/**
	 * The shared KeyboardView; the tests read digitViews and confirmButton from it after presses
	 * change them.
	 */
	private final KeyboardView view = KeyboardView.getInstance();
	private GameActivityElravik activity;
	private PPKeyboard keyboard;

	@Before
	public void installTheLibrary() throws Exception {
		LIBRARY.getParentFile().mkdirs();
		// REPLACE_EXISTING is needed because the previous test leaves the file in place; without
		// it the copy would throw FileAlreadyExistsException.
		Files.copy(Paths.get("target/native/libpp_encrypt.so"), LIBRARY.toPath(), StandardCopyOption.REPLACE_EXISTING);
		activity = game();
		keyboard = new PPKeyboard(activity);
		keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
			public void onPwdChange(int oldCount, int newCount) {
				events.add("change " + oldCount + " " + newCount);
			}

			public void onDismiss(String password, int count, int reason) {
				events.add("dismiss " + password + " " + count + " " + reason);
			}
		});
	}

	/**
	 * Depth-first search for a Button whose text equals label. It returns the first match or null,
	 * so press throws NullPointerException on an unknown label.
	 */
	private static Button key(View view, String label) {
		if (view instanceof Button && ((TextView) view).getText().toString().equals(label)) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = key(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Labels are separated by single spaces and clicked in order: "1 2" clicks 1, then 2.
	 */
	private void press(String keys) {
		for (String label : keys.split(" ")) {
			key(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
		}
	}

	/**
	 * Encrypts each digit character as a one-byte segment with count 1, joins the segments, and
	 * then encrypts the whole. For "12", the segments of bytes 0x31 and 0x32 are concatenated
	 * before encryptPassword.
	 */
	private static String cipherOf(String digits) {
		InitKeyboard crypto = new InitKeyboard();
		ByteArrayOutputStream segments = new ByteArrayOutputStream();
		for (char digit : digits.toCharArray()) {
			segments.writeBytes(crypto.encryptSegment(new byte[] { (byte) digit }, 1));
		}
		return crypto.encryptPassword(segments.toByteArray());
	}

	@Test
	public void withoutTheLibraryItWarnsAndCannotShow() {
		LIBRARY.delete();
		// The keyboard is built after the delete, because the library check happens during
		// construction.
		PPKeyboard broken = new PPKeyboard(activity);
		assertEquals("密码键盘初始化错误，请重试！", ShadowToast.getTextOfLatestToast());
		assertThrows(PwdKeyboardException.class, broken::pwdKeyboardShow);
	}

	@Test
	public void eachDigitFillsADotAndSixEnableConfirm() throws Exception {
		keyboard.pwdKeyboardShow();
		assertTrue(keyboard.isPwdKeyboardShowing());
		press("1 2 3 4 5");
		// Confirm stays disabled at five digits. Slot 4 (the fifth) shows a dot and slot 5 does
		// not.
		assertFalse(view.confirmButton.isEnabled());
		assertNotNull(view.digitViews[4].getDrawable());
		assertNull(view.digitViews[5].getDrawable());
		press("6");
		assertTrue(view.confirmButton.isEnabled());
		assertEquals("change 0 1", events.get(0));
		assertEquals("change 5 6", events.get(5));
	}

	@Test
	public void deleteDropsTheLastDigit() throws Exception {
		keyboard.pwdKeyboardShow();
		press("1 2 3 4 5 6 删除");
		assertNull(view.digitViews[5].getDrawable());
		assertNotNull(view.digitViews[4].getDrawable());
		assertFalse(view.confirmButton.isEnabled());
		// Events 0 to 5 are the six additions and event 6 is the delete (6 to 5). Pressing 7 adds
		// event 7 (5 to 6), and confirm then adds the dismiss at index 8 with the new digits.
		assertEquals("change 6 5", events.get(6));
		press("7 确定");
		assertEquals("dismiss " + cipherOf("123457") + " 6 " + KeyboardView.REASON_CONFIRM, events.get(8));
	}

	@Test
	public void closingReportsThePasswordOnlyWithSixDigits() throws Exception {
		keyboard.pwdKeyboardShow();
		press("9 0 1 2 3 4 确定");
		assertFalse(keyboard.isPwdKeyboardShowing());
		assertEquals("dismiss " + cipherOf("901234") + " 6 " + KeyboardView.REASON_CONFIRM, events.get(6));
		keyboard.pwdKeyboardShow();
		// The six digits survive the confirm. Two deletes take the count from 6 to 5 to 4 as
		// events 7 and 8, and closing with four digits reports an empty password, hence the double
		// space.
		press("删除 删除 关闭");
		assertEquals("dismiss  4 " + KeyboardView.REASON_CLOSE, events.get(9));
		keyboard.pwdKeyboardShow();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A back key dismisses the dialog with reason 0, and the count of 4 is still reported.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("dismiss  4 0", events.get(10));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void showingAgainKeepsTheDigitsInALayoutOfTheOrientation() throws Exception {
		keyboard.pwdKeyboardShow();
		press("3 4");
		// Dismissing in code reports reason 4 as event 2, after the two digit changes.
		keyboard.pwdKeyboardDismiss();
		assertEquals("dismiss  2 4", events.get(2));
		assertFalse(keyboard.isPwdKeyboardShowing());
		RuntimeEnvironment.setQualifiers("+land");
		keyboard.pwdKeyboardShow();
		assertTrue(keyboard.isPwdKeyboardShowing());
		assertNotNull(view.digitViews[1].getDrawable());
		assertNull(view.digitViews[2].getDrawable());
		// A slot's parent is the slots row and that row's parent is the root, whose orientation
		// follows the screen.
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view.digitViews[0].getParent().getParent()).getOrientation());
		// Lets layout run so that key positions and sizes are real before the bounds check below.
		idle();
		View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (String label : "1 2 3 4 5 6 7 8 9 删除 0 确定 关闭".split(" ")) {
			Button key = key(window, label);
			int[] at = new int[2];
			key.getLocationInWindow(at);
			assertTrue(label, at[0] >= 0 && at[1] >= 0 && at[0] + key.getWidth() <= window.getWidth()
					&& at[1] + key.getHeight() <= window.getHeight());
		}
		RuntimeEnvironment.setQualifiers("+port");
		// Showing again while the keyboard is already shown first dismisses the old dialog, which
		// adds another "dismiss  2 4" as event 3, and then builds a portrait layout.
		keyboard.pwdKeyboardShow();
		assertEquals("dismiss  2 4", events.get(3));
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view.digitViews[0].getParent().getParent()).getOrientation());
	}

	@Test
	public void creditInfoIsEncryptedByTheLibrary() {
		// The keyboard's result must equal a direct library call and must not contain the plain
		// text.
		assertEquals(new InitKeyboard().encryptCreditInfo("6222".getBytes()), keyboard.getCreditInfoEncrypt("6222"));
		assertFalse(keyboard.getCreditInfoEncrypt("6222").contains("6222"));
	}
}
