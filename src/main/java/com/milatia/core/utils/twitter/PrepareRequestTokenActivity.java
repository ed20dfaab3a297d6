package com.milatia.core.utils.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.milatia.core.listener.OnTwitterLoggedInListener;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * Twitter sign-in. Started with no extras, it gets a request token and shows the authorization page
 * (OAuthRequestTokenTask). The callback comes back with the extra "url" (the activity is singleTask,
 * so it arrives in onNewIntent): the verifier is exchanged for the access token, which is stored as
 * oauth_token / oauth_token_secret in the default preferences, and the listener is told on the UI
 * thread.
 */
public class PrepareRequestTokenActivity extends Activity {

	final String TAG = getClass().getName();

	// The OAuth endpoints; each one is a setting so that tests and the start can point it elsewhere.
	private static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
	private static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
	private static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

	// Kept static, so the request token secret survives until the callback arrives.
	private static OAuthConsumer consumer;
	private static OAuthProvider provider;

	private static OnTwitterLoggedInListener onTwitterLoggedInListener;

	public static void setOnTwitterLoggedInListener(OnTwitterLoggedInListener listener) {
		onTwitterLoggedInListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("url");
		if (url != null) {
			retrieveAccessToken(url);
		} else {
			consumer = new DefaultOAuthConsumer(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
			provider = new DefaultOAuthProvider(
					System.getProperty("milatia.twitter.requesttoken.url", REQUEST_URL),
					System.getProperty("milatia.twitter.accesstoken.url", ACCESS_URL),
					System.getProperty("milatia.twitter.authorize.url", AUTHORIZE_URL));
			new OAuthRequestTokenTask(this, consumer, provider).execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = intent.getStringExtra("url");
		if (url != null)
			retrieveAccessToken(url);
	}

	/**
	 * Exchanges the verifier of the callback URL for the access token off the UI thread.
	 */
	private void retrieveAccessToken(String url) {
		final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					provider.retrieveAccessToken(consumer, verifier);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("oauth_token", consumer.getToken());
					editor.putString("oauth_token_secret", consumer.getTokenSecret());
					editor.commit();
					return true;
				} catch (Exception e) {
					Log.e(TAG, "Error during OAuth retrieve access token", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, where the listener expects to be called.
				if (result)
					onTwitterLoggedInListener.onTwitterLoggedIn();
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
