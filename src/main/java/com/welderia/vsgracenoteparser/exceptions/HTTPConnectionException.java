package com.welderia.vsgracenoteparser.exceptions;

import java.io.IOException;

/**
 * The HTTPConnection exception for Grace Note download process.
 */
public class HTTPConnectionException extends IOException{
	
	private static final long serialVersionUID = 1L;
	/**
	 * No message reaches IOException, so getMessage() returns null; the HTTP status is available
	 * only through getResponseCode().
	 */
	private int responseCode;
	
	/**
	 * Constructs a HTTPConnection exception with response code.
	 * 
	 * @param code
	 *            The reason for HTTPConnection error is HTTP Response Code.
	 */
	public HTTPConnectionException(int code){
		responseCode = code;
	}
	
	/**
	 * Gets the response code reason for HTTPConnection error.
	 * 
	 * @return the response code
	 */
	public int getResponseCode() {
		return responseCode;
	}

}
