package com.welderia.supertvcommunicator;

/**
 * Renumbers or renames one of the TV's channels:
 * {@code <change_channel_info old_rsn="3" old_name="..." new_rsn="7" new_name="..."/>}, answered
 * {@code <channel_information_is_changed='2'/>} when done ('0' when the TV has no such channel); onResponseReady gets the
 * answer line.
 */
public abstract class ChangeChannelInfoCommand extends BaseCommand {

	private final int oldRsn;
	private final String oldName;
	private final int newRsn;
	private final String newName;

	public ChangeChannelInfoCommand(int oldRsn, String oldName, int newRsn, String newName) {
		this.oldRsn = oldRsn;
		this.oldName = oldName;
		this.newRsn = newRsn;
		this.newName = newName;
	}

	public abstract void onResponseReady(String response);

	@Override
	String getMessage() {
		return "<change_channel_info old_rsn=\"" + oldRsn + "\" old_name=\"" + escape(oldName) + "\" new_rsn=\"" + newRsn
				+ "\" new_name=\"" + escape(newName) + "\"/>";
	}

	@Override
	Runnable readResponse(final String response) {
		return () -> onResponseReady(response);
	}
}
