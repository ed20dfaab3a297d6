package com.welderia.supertvcommunicator;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the TV's channel list: {@code <get_active_channel_list/>}, answered with the list on one line in the form
 * VSMessageParser reads.
 */
public abstract class GetActiveChannelListCommand extends BaseCommand {

	public GetActiveChannelListCommand() {
	}

	public abstract void onResponseReady(ArrayList<VSChannelFromTV> activeChannelList);

	@Override
	String getMessage() {
		return "<get_active_channel_list/>";
	}

	@Override
	Runnable readResponse(String response) {
		final ArrayList<VSChannelFromTV> channels = new VSMessageParser().getActiveChannelList(new StringReader(response));
		return () -> onResponseReady(channels);
	}
}
