package com.milatia.core.listener;

/**
 * Opens and closes the text entry that forwards typing to the TV's keyboard.
 */
public interface KeyboardListener {

	void openKeyboard();

	/**
	 * @param keepLastChar true sends the text as entered (return key), false reports the
	 *                     keyboard as closed.
	 */
	void closeKeyboard(boolean keepLastChar);
}
