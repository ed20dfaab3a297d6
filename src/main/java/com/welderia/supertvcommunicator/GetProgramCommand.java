package com.welderia.supertvcommunicator;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the channel the TV shows: {@code <get_program/>}, answered with one {@code <channel .../>} element (rsn 0 when
 * the TV shows no channel of its list).
 */
public abstract class GetProgramCommand extends BaseCommand {

	public GetProgramCommand() {
	}

	public abstract void onResponseReady(VSChannelFromTV current);

	@Override
	String getMessage() {
		return "<get_program/>";
	}

	@Override
	Runnable readResponse(String response) {
		ArrayList<VSChannelFromTV> channels = new VSMessageParser().getActiveChannelList(new StringReader(response));
		final VSChannelFromTV current = channels.isEmpty() ? new VSChannelFromTV() : channels.get(0);
		return () -> onResponseReady(current);
	}
}
