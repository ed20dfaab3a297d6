package com.welderia.supertvcommunicator;

/**
 * Adds a record of a channel's programme: {@code <add_record rsn="5" handle="1005" name="title" start="..." end="..."
 * playback="p" repeat="o" change="a"/>} (times in epoch milliseconds), answered {@code <result code="..."/>};
 * onResponseReady gets the code.
 */
public abstract class AddRecordCommand extends BaseCommand {

	private final VSChannelFromTV channel;
	private final String title;
	private final VSRecordFromTV record;

	public AddRecordCommand(VSChannelFromTV channel, String title, VSRecordFromTV record) {
		this.channel = channel;
		this.title = title;
		this.record = record;
	}

	public abstract void onResponseReady(String code);

	@Override
	String getMessage() {
		return "<add_record rsn=\"" + channel.getServiceRSN() + "\" handle=\"" + channel.getServiceHandle() + "\" name=\""
				+ escape(title) + "\" start=\"" + record.getStartDateTime().getTime() + "\" end=\""
				+ record.getEndDateTime().getTime() + "\" playback=\"" + escape(record.getPlayback()) + "\" repeat=\""
				+ escape(record.getRepeatOptions()) + "\" change=\"" + escape(record.getChange()) + "\"/>";
	}

	@Override
	Runnable readResponse(String response) {
		final String code = attribute(response, "code");
		return () -> onResponseReady(code);
	}
}
