package com.milatia.core.listener;

/**
 * Told when a logo download has ended.
 */
public interface LoadOperationListener {

	void logoLoadCompleted(Boolean isSuccessful, String imageUrl);
}
