package com.welderia.supertvcommunicator;

/**
 * Stops the TV's Follow-me TV stream: {@code <stop_follow_tv/>}, answered {@code <ok/>}.
 */
public abstract class StopFollowTVCommand extends BaseCommand {

	public StopFollowTVCommand() {
	}

	@Override
	String getMessage() {
		return "<stop_follow_tv/>";
	}
}
