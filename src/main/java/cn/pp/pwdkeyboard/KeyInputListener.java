/*
 * Callbacks for the keypad's digit, delete and close keys.
 */
package cn.pp.pwdkeyboard;

/**
 * The keypad's keys.
 */
public interface KeyInputListener {
	void onDigit(String digit);
	void onDelete();
	void onClose(int reason);
}
