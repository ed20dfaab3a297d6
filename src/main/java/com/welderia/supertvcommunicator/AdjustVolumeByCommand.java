package com.welderia.supertvcommunicator;

/**
 * Changes the TV's volume by delta: {@code <adjust_volume by="5"/>}, answered {@code <volume value="25"/>}.
 */
public abstract class AdjustVolumeByCommand extends BaseCommand {

	private final int delta;

	public AdjustVolumeByCommand(int delta) {
		this.delta = delta;
	}

	@Override
	String getMessage() {
		return "<adjust_volume by=\"" + delta + "\"/>";
	}
}
