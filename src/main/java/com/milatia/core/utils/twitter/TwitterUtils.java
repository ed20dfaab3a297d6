/*
 * Calls Twitter through twitter4j, using the OAuth access token and secret stored in
 * SharedPreferences under "oauth_token" and "oauth_token_secret". Each public call builds a new
 * client through authorize and performs one request: a credential check, a status update, a
 * search, or a user or home timeline. Search and timeline results are turned into TwitterUser rows
 * by convertStatusesToTwitterUser. A TwitterException is reported as false or as an empty list
 * instead of being thrown. Every request, and the per-status thumbnail download during conversion,
 * blocks the calling thread.
 */
package com.milatia.core.utils.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.milatia.core.ui.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {

	/**
	 * Makes a verifyCredentials network call; any TwitterException, including a lost connection,
	 * counts as not authenticated.
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {
		Twitter twitter = TwitterUtils.authorize(prefs);
		try {
			twitter.verifyCredentials();
			Log.d("Check", "authenticated");
			return true;
		} catch (TwitterException e) {
			Log.d("Check", "not authenticated");
			return false;
		}
	}

	/**
	 * Returns false when the tweet was not sent, e.g. offline or with rejected credentials.
	 */
	public static boolean sendTweet(SharedPreferences prefs, String msg) {
		Twitter twitter = authorize(prefs);
		try {
			twitter.updateStatus(msg);
			return true;
		} catch (TwitterException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A maxId of 0 starts from the newest results, while a nonzero maxId pages backward to tweets
	 * with that id or lower. A failed search returns an empty list.
	 */
	public static ArrayList<TwitterUser> searchOnTwitter(Context ctx,
			SharedPreferences prefs, String queryStr, long maxId, int count) {
		Twitter twitter = authorize(prefs);
		Query query = new Query(queryStr);

		if (maxId != 0)
			query.setMaxId(maxId);

		query.setCount(count);

		QueryResult result = null;
		try {
			result = twitter.search(query);
		} catch (TwitterException e) {
			e.printStackTrace();
		}

		ArrayList<Status> tweets = null;
		if (result != null)
			tweets = (ArrayList<Status>) result.getTweets();

		ArrayList<TwitterUser> userList = new ArrayList<TwitterUser>();

		if (tweets != null) {
			userList = convertStatusesToTwitterUser(tweets, ctx);
		}

		return userList;
	}

	/**
	 * Uses the same paging rules as the search; on TwitterException, the empty list created before
	 * the call is returned.
	 */
	public static ArrayList<TwitterUser> getUserTimeline(Context ctx,
			SharedPreferences prefs, long maxId, int count) {
		Twitter twitter = authorize(prefs);
		ArrayList<TwitterUser> userList = new ArrayList<TwitterUser>();
		List<twitter4j.Status> statuses;
		Paging paging = new Paging();

		if (maxId != 0)
			paging.setMaxId(maxId);

		paging.setCount(count);

		try {
			statuses = twitter.getUserTimeline(paging);
			userList = convertStatusesToTwitterUser(statuses, ctx);
		} catch (TwitterException e) {
			
			e.printStackTrace();
		}

		return userList;
	}

	/**
	 * Same pattern as getUserTimeline, but reads the home timeline of the authenticated account.
	 */
	public static ArrayList<TwitterUser> getHomeTimeLine(Context ctx,
			SharedPreferences prefs, long maxId, int count) {
		Twitter twitter = authorize(prefs);
		List<twitter4j.Status> statuses;

		Paging paging = new Paging();

		if (maxId != 0)
			paging.setMaxId(maxId);

		paging.setCount(count);

		ArrayList<TwitterUser> userList = new ArrayList<TwitterUser>();
		try {
			statuses = twitter.getHomeTimeline(paging);
			userList = convertStatusesToTwitterUser(statuses, ctx);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return userList;
	}

	public static ArrayList<TwitterUser> convertStatusesToTwitterUser(
			List<Status> statuses, Context ctx) {
		
		ArrayList<TwitterUser> userList = new ArrayList<TwitterUser>();
		userList.clear();

		for (Status status : statuses) {
			TwitterUser twitterUser = new TwitterUser();

			twitterUser.setId(status.getId());
			// Because gmtBool is false, only the hour and minute, taken from Date in the device's
			// default time zone, reach the title, and the GMT string is ignored.
			String date = dateFormat(status.getCreatedAt().getMinutes(),
					status.getCreatedAt().getHours(), status.getCreatedAt()
							.toGMTString(), false);
			twitterUser.setTitle(status.getUser().getName() + " @"
					+ status.getUser().getScreenName() + " " + date);
			long time1 = status.getCreatedAt().getTime();
			Date nowDate = new Date();
			long time2 = nowDate.getTime();
			String strTime = DateUtil.getTimePassed(status.getCreatedAt(), ctx);
			
			twitterUser.setTweets(status.getText());
			// Makes one blocking image download per status, so converting N statuses costs N extra
			// HTTP requests.
			twitterUser.setThumbURL(status.getUser().getProfileImageURL()
					.toString());
			twitterUser.setName(status.getUser().getName());
			twitterUser.setScreenName("@" + status.getUser().getScreenName());
			twitterUser.setRelativeTime(DateUtil.getTweetDate(status.getCreatedAt(), ctx));

			userList.add(twitterUser);
		}
		return userList;
	}

	/**
	 * Zero-pads the hour and minute to two digits, so hour 9 and minute 5 give "09:05". When
	 * gmtBool is true, it appends the first 11 characters of the GMT string with the month name
	 * turned into "/MM/" and any listed four-digit year cut to its last two digits, so "15 Mar"
	 * becomes "15/03/". gmtBool must be non-null, since unboxing null throws NullPointerException.
	 */
	public static String dateFormat(int minute, int hour, String gmt,
			Boolean gmtBool) {
		String min = null;
		String ret = null;
		if (minute < 10)
			min = "0" + Integer.toString(minute);
		else
			min = Integer.toString(minute);

		String hourText = null;
		if (hour < 10)
			hourText = "0" + Integer.toString(hour);
		else
			hourText = Integer.toString(hour);

		if (gmtBool) {
			ret = hourText
					+ ":"
					+ min
					+ " "
					+ gmt.substring(0, 11)
							.replaceFirst("2012", "12")
							.replaceFirst("2013", "13")
							.replaceFirst("2014", "14")
							.replaceFirst("2015", "15")
							.replaceFirst("2016", "16")
							.replaceFirst(" Jan ", "/01/")
							.replaceFirst(" Feb ", "/02/")
							.replaceFirst(" Mar ", "/03/")
							.replaceFirst(" Apr ", "/04/")
							.replaceFirst(" May ", "/05/")
							.replaceFirst(" Jun ", "/06/")
							.replaceFirst(" Jul ", "/07/")
							.replaceFirst(" Aug ", "/08/")
							.replaceFirst(" Sep ", "/09/")
							.replaceFirst(" Oct ", "/10/")
							.replaceFirst(" Nov ", "/11/")
							.replaceFirst(" Dec ", "/12/");
		} else if (!gmtBool) {
			ret = hourText + ":" + min;
		}

		return ret;
	}

	/**
	 * Reads the stored token pair on every call, so a newly saved token takes effect at once. The
	 * consumer key and secret come from Constants.
	 */
	private static Twitter authorize(SharedPreferences prefs) {
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(true);

		TwitterFactory tf = new TwitterFactory(cb.build());
		Twitter twitter = tf.getInstance();

		AccessToken accessToken = new AccessToken(token, secret);
		twitter.setOAuthConsumer(Constants.CONSUMER_KEY,
				Constants.CONSUMER_SECRET);
		twitter.setOAuthAccessToken(accessToken);
		return twitter;
	}

}
