package com.welderia.supertvcommunicator;

/**
 * A TV whose detection reply names model MB90 (or no model).
 */
public class MB90TV extends TV {

	public MB90TV() {
	}
}
