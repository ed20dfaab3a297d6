package com.milatia.core.utils.twitter;

/**
 * The Twitter consumer key and secret and the Facebook app id. CoreMainActivity sets them from the
 * string resources at start-up, so they are not final.
 */
public class Constants {

	public static String CONSUMER_KEY;
	public static String CONSUMER_SECRET;
	public static String FACEBOOK_APP_ID;
}
