/*
 * Shows a password keypad in an AlertDialog over an Activity and hands the encrypted result to a
 * listener when the dialog closes. The constructor first checks and loads the native encryption
 * library, then wires a KeyPressHandler to the shared KeyboardView, then builds the dialog. A
 * failed library check leaves activity, segments, password and dialog null, so pwdKeyboardShow
 * throws. Each entered digit is kept as one encrypted segment, and dismissal passes the listener
 * either an empty string or the encrypted joined segments, along with the digit count and a close
 * reason.
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.view.KeyboardView;

import java.util.Vector;

public class PPKeyboard {

	/**
	 * Holds one encrypted byte array per entered digit, at most six, and its size is the digit
	 * count used throughout.
	 */
	Vector<byte[]> segments;
	private Activity activity;

	InitKeyboard crypto;
	KeyboardView keyboardView;

	/**
	 * Must be set through setOnPwdKeyboardListener before any dismissal, because dismissKeyboard
	 * calls it without a null check.
	 */
	IPwdKeyboard listener = null;
	int digitLimit = 5;
	byte[] password;
	private AlertDialog dialog;

	/**
	 * initLibrary must run first because it sets activity, which initDialog checks.
	 */
	public PPKeyboard(Activity activity) {
		initLibrary(activity);
		setupKeyboardView(activity);
		initDialog();
	}

	private void initDialog() {
		// activity is null when the library check failed: the dialog stays unbuilt
		if (activity == null)
			return;
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setCanceledOnTouchOutside(false);
		// On dismiss, the window goes back to wrap-content size with a transparent background.
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				((AlertDialog) dialog).getWindow().setLayout(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				((AlertDialog) dialog).getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
			}
		});

		dialog.setOnShowListener(new OnShowListener() {
			public void onShow(DialogInterface dialog) {
				((AlertDialog) dialog).getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		dialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the release of the back key closes the keypad, with reason 0, and returning
				// true consumes the event.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					dismissKeyboard(0);
					return true;

				}
				return false;
			}
		});
	}

	private void dismissKeyboard(int reason) {
		// With fewer than six digits the listener gets an empty string, so only a complete entry
		// is encrypted and passed on.
		if (segments.size() < 6) {
			listener.onDismiss("", segments.size(), reason);
		} else {
			listener.onDismiss(crypto.encryptPassword(getPasswordBytes()), segments.size(),
					reason);
		}

		dialog.dismiss();
	}

	private void initLibrary(Activity activity) {
		crypto = new InitKeyboard();
		String arrPathName = "/data/data/" + activity.getPackageName()
				+ "/files/libpp_encrypt.so";

		int result = crypto.checkLibrary(arrPathName, activity);

		// A nonzero check result only shows a toast, and the fields set in the else branch stay
		// unset.
		if (result != 0) {
			Toast.makeText(activity, "密码键盘初始化错误，请重试！", Toast.LENGTH_LONG)
					.show();
		} else {
			InitKeyboard.loadLibrary(activity, arrPathName);
			this.activity = activity;
			segments = new Vector<byte[]>();
			password = new byte[6];
		}
	}

	void dismissIfShowing(int reason) {
		if (dialog != null && dialog.isShowing()) {
			dismissKeyboard(reason);
		}
	}

	private void setupKeyboardView(Activity activity) {
		keyboardView = KeyboardView.getInstance();
		keyboardView.setKeyInputListener(new KeyPressHandler(this));
	}

	// joins the encrypted segments of all entered digits
	final byte[] getPasswordBytes() {
		int size = segments.size();
		// The result has one byte per segment and each segment is copied starting at index i, e.g.
		// three segments give a three-byte array.
		byte[] buf = new byte[size];
		for (int i = 0; i < size; i++)
			System.arraycopy(segments.get(i), 0, buf, i,
					segments.get(i).length);
		return buf;
	}

	public String getCreditInfoEncrypt(String creditPassword) {
		return crypto.encryptCreditInfo(creditPassword.getBytes());
	}

	public boolean isPwdKeyboardShowing() {
		return dialog == null ? false : dialog.isShowing();
	}

	public void pwdKeyboardDismiss() {

		if (dialog != null && dialog.isShowing()) {
			dismissKeyboard(4);
		}
	}

	public void pwdKeyboardShow() throws PwdKeyboardException {
		if (dialog == null) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}
		// A keypad already on screen is closed first with reason 4, which reports its current
		// entry to the listener.
		dismissIfShowing(4);
		Configuration mConfiguration = activity.getResources()
				.getConfiguration();
		int ori = mConfiguration.orientation;
		// The flag is true in portrait, so createLayout lays out the orientation shown.
		boolean portrait = false;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			portrait = false;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;
		}

		LinearLayout content = keyboardView.createLayout(activity, portrait);
		if (null == content) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}
		// The content is set after show() so that it replaces the layout an AlertDialog installs
		// when it is first created.
		dialog.show();
		dialog.setContentView(content);

		// Digits entered before this call, e.g. three segments, get their dots back on the layout
		// just returned by createLayout.
		for (int i = 0; i < segments.size(); i++) {
			keyboardView.digitViews[i].setImageDrawable(keyboardView
					.getDotDrawable());
		}
		// Confirm stays disabled until all six digits are present.
		if (segments.size() < 6)
			keyboardView.confirmButton.setEnabled(false);
	}

	public void setOnPwdKeyboardListener(IPwdKeyboard listener) {
		this.listener = listener;
	}
}
