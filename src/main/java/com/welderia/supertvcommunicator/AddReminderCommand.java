package com.welderia.supertvcommunicator;

/**
 * Adds a reminder of a channel's programme: {@code <add_reminder rsn="5" handle="1005" name="title" start="..." end="..."
 * playback="p" repeat="o" change="a"/>} (times in epoch milliseconds), answered {@code <result code="..."/>};
 * onResponseReady gets the code.
 */
public abstract class AddReminderCommand extends BaseCommand {

	private final VSChannelFromTV channel;
	private final String title;
	private final VSReminderFromTV reminder;

	public AddReminderCommand(VSChannelFromTV channel, String title, VSReminderFromTV reminder) {
		this.channel = channel;
		this.title = title;
		this.reminder = reminder;
	}

	public abstract void onResponseReady(String code);

	@Override
	String getMessage() {
		return "<add_reminder rsn=\"" + channel.getServiceRSN() + "\" handle=\"" + channel.getServiceHandle() + "\" name=\""
				+ escape(title) + "\" start=\"" + reminder.getStartDateTime().getTime() + "\" end=\""
				+ reminder.getEndDateTime().getTime() + "\" playback=\"" + escape(reminder.getPlayback()) + "\" repeat=\""
				+ escape(reminder.getRepeatOptions()) + "\" change=\"" + escape(reminder.getChange()) + "\"/>";
	}

	@Override
	Runnable readResponse(String response) {
		final String code = attribute(response, "code");
		return () -> onResponseReady(code);
	}
}
