package com.welderia.supertvcommunicator;

/**
 * Tells the TV whether this device is ready to follow it (Follow-me TV): {@code <set_follow_tv_device_status on="1"/>},
 * answered {@code <ok/>}; onResponseReady gets the answer line.
 */
public abstract class SetFollowTVDeviceStatusCommand extends BaseCommand {

	private final boolean on;

	public SetFollowTVDeviceStatusCommand(boolean on) {
		this.on = on;
	}

	public abstract void onResponseReady(String response);

	@Override
	String getMessage() {
		return "<set_follow_tv_device_status on=\"" + (on ? 1 : 0) + "\"/>";
	}

	@Override
	Runnable readResponse(final String response) {
		return () -> onResponseReady(response);
	}
}
