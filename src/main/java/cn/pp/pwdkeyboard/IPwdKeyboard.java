package cn.pp.pwdkeyboard;

/**
 * What the keyboard tells its owner: the digit count as it changes, and the enciphered password
 * when the keyboard closes.
 */
public interface IPwdKeyboard {
	/**
	 * Called with the counts before and after each added or deleted digit.
	 */
	void onPwdChange(int oldCount, int newCount);
	void onDismiss(String password, int count, int reason);
}
