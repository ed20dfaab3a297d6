package com.welderia.supertvcommunicator;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the TV's reminders: {@code <get_reminder_list/>}, answered on one line with
 * {@code <reminders><reminder id="1" name="..." start="..." end="..."/>...</reminders>} (times in epoch milliseconds).
 */
public abstract class GetReminderListCommand extends BaseCommand {

	public GetReminderListCommand() {
	}

	public abstract void onResponseReady(ArrayList<VSReminderFromTV> reminderList);

	@Override
	String getMessage() {
		return "<get_reminder_list/>";
	}

	@Override
	Runnable readResponse(String response) {
		final ArrayList<VSReminderFromTV> list = new VSMessageParser().getTimedObjects(new StringReader(response), "reminder",
				VSReminderFromTV::new);
		return () -> onResponseReady(list);
	}
}
