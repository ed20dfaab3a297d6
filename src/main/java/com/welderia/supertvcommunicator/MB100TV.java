package com.welderia.supertvcommunicator;

/**
 * A TV whose detection reply names model MB100.
 */
public class MB100TV extends TV {

	public MB100TV() {
	}
}
