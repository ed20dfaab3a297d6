package com.milatia.core.utils.facebook;

/**
 * An error that the Facebook login dialog reported in its redirect (the "error" parameter).
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
