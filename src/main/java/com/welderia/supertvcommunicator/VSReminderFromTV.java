package com.welderia.supertvcommunicator;

/**
 * A reminder on the TV (GetReminderListCommand) or one to add (AddReminderCommand).
 */
public class VSReminderFromTV extends VSTimedObject {

	public VSReminderFromTV() {
	}
}
