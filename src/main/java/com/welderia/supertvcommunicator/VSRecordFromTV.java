package com.welderia.supertvcommunicator;

/**
 * A recording on the TV (GetRecordListCommand) or one to add (AddRecordCommand).
 */
public class VSRecordFromTV extends VSTimedObject {

	public VSRecordFromTV() {
	}
}
