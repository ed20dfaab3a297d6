package com.welderia.vsgracenoteparser.exceptions;

/**
 * Thrown when a Gracenote query cannot be built because the client id or the user id is missing.
 * Checked, and not an IOException, so callers tell it apart from connection failures.
 */
public class IDNotExistException extends Exception{

	private static final long serialVersionUID = 1L;

	public IDNotExistException(){
		super();
	}

}
