package com.welderia.supertvcommunicator;

/**
 * Moves the TV browser's pointer by dx, dy (up: 0 while touching, 1 on release), over the touchpad connection:
 * {@code <touch dx="3" dy="-2" up="0"/>}, answered {@code <ok/>}.
 */
public abstract class TouchCommand extends BaseCommand {

	private final int dx;
	private final int dy;
	private final int up;

	public TouchCommand(int dx, int dy, int up) {
		this.dx = dx;
		this.dy = dy;
		this.up = up;
	}

	@Override
	String getMessage() {
		return "<touch dx=\"" + dx + "\" dy=\"" + dy + "\" up=\"" + up + "\"/>";
	}

	@Override
	boolean isTouchpadCommand() {
		return true;
	}
}
