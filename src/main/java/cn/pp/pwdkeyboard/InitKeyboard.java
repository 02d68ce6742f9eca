package cn.pp.pwdkeyboard;

import android.app.Activity;

import java.io.File;

/**
 * The keyboard's encryption library, libpp_encrypt.so.
 */
public class InitKeyboard {
	/**
	 * 0 when the library is at path and readable, -1 otherwise.
	 */
	public int checkLibrary(String path, Activity activity) {
		File library = new File(path);
		// A directory or an unreadable file also gives -1; activity is not used.
		return library.isFile() && library.canRead() ? 0 : -1;
	}

	public static void loadLibrary(Activity activity, String path) {
		System.load(path);
	}

	/** The ciphertext of the one plain digit in password. */
	public native byte[] encryptSegment(byte[] password, int count);

	/**
	 * Takes the segments of every digit joined in entry order, as the test's cipherOf builds them.
	 */
	public native String encryptPassword(byte[] segments);

	public native String encryptCreditInfo(byte[] text);
}
