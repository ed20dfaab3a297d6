package com.welderia.supertvcommunicator;

/**
 * Clicks where the TV browser's pointer is, over the touchpad connection: {@code <touch_ok/>}, answered {@code <ok/>}.
 */
public abstract class TouchOKCommand extends BaseCommand {

	public TouchOKCommand() {
	}

	@Override
	String getMessage() {
		return "<touch_ok/>";
	}

	@Override
	boolean isTouchpadCommand() {
		return true;
	}
}
