package com.welderia.supertvcommunicator;

/**
 * Tunes the TV to a channel by number: {@code <set_channel number="5"/>}, answered {@code <ok/>} (or an error when the
 * TV has no such channel).
 */
public abstract class SetChannelCommand extends BaseCommand {

	private final String channelNumber;

	public SetChannelCommand(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	@Override
	String getMessage() {
		return "<set_channel number=\"" + escape(channelNumber) + "\"/>";
	}
}
