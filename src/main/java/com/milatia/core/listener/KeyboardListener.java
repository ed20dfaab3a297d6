package com.milatia.core.listener;

/**
 * Opens and closes the phone's keyboard for typing on the TV.
 */
public interface KeyboardListener {

	void openKeyboard();

	void closeKeyboard(boolean keepLastChar);
}
