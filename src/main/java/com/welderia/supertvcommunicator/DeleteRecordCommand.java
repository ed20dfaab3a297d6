package com.welderia.supertvcommunicator;

/**
 * Deletes a record by its id: {@code <delete_record id="3"/>}, answered {@code <deleted success="1"/>} (0 when the
 * TV has no such record).
 */
public abstract class DeleteRecordCommand extends BaseCommand {

	private final int id;

	public DeleteRecordCommand(int id) {
		this.id = id;
	}

	public abstract void onResponseReady(boolean success);

	@Override
	String getMessage() {
		return "<delete_record id=\"" + id + "\"/>";
	}

	@Override
	Runnable readResponse(String response) {
		final boolean success = "1".equals(attribute(response, "success"));
		return () -> onResponseReady(success);
	}
}
