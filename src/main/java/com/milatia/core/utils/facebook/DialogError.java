package com.milatia.core.utils.facebook;

/**
 * The Facebook login dialog could not load its page.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
