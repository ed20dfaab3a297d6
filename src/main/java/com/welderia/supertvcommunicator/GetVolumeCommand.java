package com.welderia.supertvcommunicator;

/**
 * Reads the TV's volume: {@code <get_volume/>}, answered {@code <volume value="20"/>}.
 */
public abstract class GetVolumeCommand extends BaseCommand {

	public GetVolumeCommand() {
	}

	public abstract void onResponseReady(int volume);

	@Override
	String getMessage() {
		return "<get_volume/>";
	}

	@Override
	Runnable readResponse(String response) {
		final int volume = Integer.parseInt(attribute(response, "value"));
		return () -> onResponseReady(volume);
	}
}
