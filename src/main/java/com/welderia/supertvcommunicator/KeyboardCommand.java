package com.welderia.supertvcommunicator;

/**
 * Types on the TV's keyboard: a character or key as its decimal code (a typed character's UTF-16 code, or a Mapper
 * value): {@code <keyboard_key code="65"/>}, answered {@code <ok/>}.
 */
public abstract class KeyboardCommand extends BaseCommand {

	private final String value;

	public KeyboardCommand(String value) {
		this.value = value;
	}

	@Override
	String getMessage() {
		return value == null ? null : "<keyboard_key code=\"" + escape(value) + "\"/>";
	}
}
