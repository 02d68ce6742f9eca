/*
 * Turns keypad events into the six-digit password state held by a PPKeyboard. Each digit adds one
 * encrypted segment, and delete drops the last one; both update the dot views, the confirm button
 * and the keyboard listener. The handler keeps no state of its own and only reads and writes the
 * owner's segments, password buffer and views.
 */
package cn.pp.pwdkeyboard;

class KeyPressHandler implements KeyInputListener {

	KeyPressHandler(PPKeyboard keyboard) {
		owner = keyboard;
	}

	@Override
	public void onDigit(String text) {
		int size = owner.segments.size();
		// Six segments is the full length; a digit pressed at six is ignored and only re-enables
		// confirm.
		if (size < 6) {
			owner.keyboardView.confirmButton.setEnabled(false);
			// On the first digit (size 0), the six-byte password buffer is zeroed before the digit
			// is written at offset 0.
			if (size == 0)
				System.arraycopy(new byte[6], 0, owner.password,
						size, 6);
			System.arraycopy(text.getBytes(), 0, owner.password, size,
					text.getBytes().length);
			// each digit is encrypted on its own and kept as one segment
			byte buf[] = owner.crypto.encryptSegment(owner.password, 1);
			System.arraycopy(buf, 0, owner.password, size, buf.length);

			owner.segments.add(buf);
			owner.keyboardView.digitViews[size].setImageDrawable(owner.keyboardView.getDotDrawable());
			// The listener gets the old count and then the new one, e.g. 2 then 3 for the third
			// digit.
			owner.listener.onPwdChange(owner.segments.size() - 1,
					owner.segments.size());
			if (owner.segments.size() == 6)
				owner.keyboardView.confirmButton.setEnabled(true);
		} else {
			owner.keyboardView.confirmButton.setEnabled(true);
		}
	}

	@Override
	public void onDelete() {
		owner.keyboardView.confirmButton.setEnabled(false);
		int size = owner.segments.size();
		if (size > 0) {
			owner.keyboardView.digitViews[size - 1]
					.setImageDrawable(null);
			// With more than one segment, the last is removed and the buffer is zeroed and
			// refilled from the remaining segments through getPasswordBytes; with exactly one, the
			// list is just cleared.
			if (owner.segments.size() > 1) {
				owner.segments.remove(owner.segments.size() - 1);
				System.arraycopy(new byte[6], 0, owner.password,
						0, 6);
				System.arraycopy(owner.getPasswordBytes(), 0, owner.password, 0,
						owner.getPasswordBytes().length);
			} else if (owner.segments.size() == 1) {
				owner.segments.clear();
			}
			// The listener gets the previous count and then the new one, e.g. 3 then 2.
			owner.listener.onPwdChange(owner.segments.size() + 1,
					owner.segments.size());
		}
	}

	@Override
	public void onClose(int reason) {
		owner.dismissIfShowing(reason);
	}

	final PPKeyboard owner;

}
