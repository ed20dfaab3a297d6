package com.welderia.supertvcommunicator;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the TV's records: {@code <get_record_list/>}, answered on one line with
 * {@code <records><record id="1" name="..." start="..." end="..."/>...</records>} (times in epoch milliseconds).
 */
public abstract class GetRecordListCommand extends BaseCommand {

	public GetRecordListCommand() {
	}

	public abstract void onResponseReady(ArrayList<VSRecordFromTV> recordList);

	@Override
	String getMessage() {
		return "<get_record_list/>";
	}

	@Override
	Runnable readResponse(String response) {
		final ArrayList<VSRecordFromTV> list = new VSMessageParser().getTimedObjects(new StringReader(response), "record",
				VSRecordFromTV::new);
		return () -> onResponseReady(list);
	}
}
