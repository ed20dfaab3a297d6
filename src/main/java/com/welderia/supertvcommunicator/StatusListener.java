package com.welderia.supertvcommunicator;

/**
 * Told about the status events the TV pushes; called on the main looper.
 */
public interface StatusListener {

	void onKeyboardStatusReceived(TV.KeyboardState state);

	void onOpenBrowserStateChanged(boolean opened);

	void onPortalStateChanged(boolean opened);

	void onFollowMeTVStopped();

	void onTVShutDown();

	void onRecordingListChanged();

	void onReminderListChanged();

	void onChannelListChanged();
}
