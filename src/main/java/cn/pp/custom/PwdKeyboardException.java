/*
 * Checked exception that carries only a message string.
 */
package cn.pp.custom;

public class PwdKeyboardException extends Exception {
	public PwdKeyboardException(String message) {
		super(message);
	}
}
