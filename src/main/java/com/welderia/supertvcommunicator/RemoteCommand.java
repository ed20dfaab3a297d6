package com.welderia.supertvcommunicator;

/**
 * Presses a key of the remote, named as in Mapper (e.g. "BUTTON_POWER"): {@code <remote_key code="57359"/>}, answered
 * {@code <ok/>}.
 */
public abstract class RemoteCommand extends BaseCommand {

	private final String keyName;

	public RemoteCommand(String keyName) {
		this.keyName = keyName;
	}

	@Override
	String getMessage() {
		String code = Mapper.getInstance().getValueForMessage(keyName);
		return code == null ? null : "<remote_key code=\"" + code + "\"/>";
	}
}
