package com.milatia.core.listener;

/**
 * Told on the UI thread once the Twitter access token has been stored.
 */
public interface OnTwitterLoggedInListener {

	void onTwitterLoggedIn();
}
