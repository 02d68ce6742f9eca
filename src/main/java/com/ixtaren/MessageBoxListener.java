/*
 * Callbacks for a message box's OK and cancel, each given an int tag.
 */
package com.ixtaren;

public interface MessageBoxListener {
	void okPressed(int tag);
	void cancelPressed(int tag);
}
