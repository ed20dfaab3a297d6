package com.welderia.supertvcommunicator;

/**
 * Told about the session with the TV; called on the main looper.
 */
public interface ConnectionListener {

	void onConnectionEstablished();

	/** what: 0 the connection to the TV was lost or could not be made, 1 no Wi-Fi. */
	void onConnectionProblemOccured(int what);

	void onTouchpadConnectionEstablished();
}
