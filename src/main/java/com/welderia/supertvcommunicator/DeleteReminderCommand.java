package com.welderia.supertvcommunicator;

/**
 * Deletes a reminder by its id: {@code <delete_reminder id="3"/>}, answered {@code <deleted success="1"/>} (0 when the
 * TV has no such reminder).
 */
public abstract class DeleteReminderCommand extends BaseCommand {

	private final int id;

	public DeleteReminderCommand(int id) {
		this.id = id;
	}

	public abstract void onResponseReady(boolean success);

	@Override
	String getMessage() {
		return "<delete_reminder id=\"" + id + "\"/>";
	}

	@Override
	Runnable readResponse(String response) {
		final boolean success = "1".equals(attribute(response, "success"));
		return () -> onResponseReady(success);
	}
}
