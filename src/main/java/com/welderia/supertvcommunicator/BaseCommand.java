package com.welderia.supertvcommunicator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A command to the current TV: one XML line out (getMessage), one line back. The TV answers
 * {@code <error reason="..."/>} when it cannot carry a command out. sendToTV() never blocks; the result arrives on the
 * main looper, through the subclass's onResponseReady or through onFailure.
 */
public abstract class BaseCommand {

	public enum StatusCode {
		/** No TV is chosen. */
		NO_TV,
		/** The TV is the demo TV, which takes no commands. */
		DEMO_MODE,
		/** The key name has no code. */
		UNKNOWN_KEY,
		/** The TV could not be reached or did not answer. */
		NOT_SENT,
		/** The TV answered with an error. */
		ERROR_RESPONSE,
		/** The TV's answer could not be read. */
		INVALID_RESPONSE
	}

	public abstract void onFailure(StatusCode statusCode);

	public void sendToTV() {
		VSSuperTVCommunicator.getInstance().send(this);
	}

	/** The request line, or null when there is nothing the TV would understand. */
	abstract String getMessage();

	/** Whether the command goes over the touchpad connection. */
	boolean isTouchpadCommand() {
		return false;
	}

	/**
	 * Reads the TV's answer (off the main thread) and returns what hands the result over on the main looper, or null
	 * when there is nothing to hand over. An answer that cannot be read throws.
	 */
	Runnable readResponse(String response) {
		return null;
	}

	static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The value of the attribute name of a one-element answer, or null. */
	static String attribute(String line, String name) {
		Matcher m = Pattern.compile("[\\s<]" + Pattern.quote(name) + "=\"([^\"]*)\"").matcher(line);
		if (!m.find()) {
			return null;
		}
		return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
