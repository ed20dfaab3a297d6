package com.welderia.supertvcommunicator;

/**
 * Told about a TV detection run; called on the main looper.
 */
public interface TVDetectionListener {

	int onTVFound(TV tv);

	void onTvDetectionStarted();

	void onTvDetectionStopped(boolean notifyUser);
}
