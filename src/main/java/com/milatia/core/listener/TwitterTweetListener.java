package com.milatia.core.listener;

/**
 * Told when the tweet tab is tapped in the tablet layout, where the host shows its own tweet window.
 */
public interface TwitterTweetListener {

	void onSendTweetWindowOpened();
}
