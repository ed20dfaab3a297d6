package com.milatia.core.utils.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A Facebook session: login through the OAuth dialog in a WebView, then Graph requests with the
 * access token. A session is valid while it has a token that has not expired (an expiry of 0 never
 * expires).
 */
public class Facebook {

	// The login dialog and the Graph API; each one is a setting so that tests and the start can point it elsewhere.
	private static final String DIALOG_URL = "https://m.facebook.com/dialog/oauth";
	private static final String GRAPH_URL = "https://graph.facebook.com/";
	// The dialog ends by redirecting here, with the token or an error.
	private static final String REDIRECT_URI = "fbconnect://success";

	private String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	/**
	 * Told how the login dialog ended.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Shows the login dialog asking for the given permissions. The activity code is kept from the
	 * single-sign-on variant; the dialog is used whatever its value.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		StringBuilder scope = new StringBuilder();
		for (String permission : permissions) {
			if (scope.length() > 0)
				scope.append(',');
			scope.append(permission);
		}
		String url = Uri.parse(System.getProperty("milatia.facebook.dialog.url", DIALOG_URL)).buildUpon()
				.appendQueryParameter("client_id", appId)
				.appendQueryParameter("scope", scope.toString())
				.appendQueryParameter("type", "user_agent")
				.appendQueryParameter("display", "touch")
				.appendQueryParameter("redirect_uri", REDIRECT_URI)
				.build().toString();

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(REDIRECT_URI))
					return false;
				dialog.dismiss();
				// The values come after '#' (token) or '?' (error).
				Bundle values = new Bundle();
				Uri uri = Uri.parse(url.replace('#', '?'));
				for (String name : uri.getQueryParameterNames())
					values.putString(name, uri.getQueryParameter(name));

				String error = values.getString("error");
				if (error == null) {
					setAccessToken(values.getString("access_token"));
					long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
					setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
					listener.onComplete(values);
				} else if (error.equals("access_denied")) {
					listener.onCancel();
				} else {
					listener.onFacebookError(new FacebookError(error));
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dialog.dismiss();
				listener.onError(new DialogError(description));
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				listener.onCancel();
			}
		});
		dialog.setContentView(webView);
		webView.loadUrl(url);
		dialog.show();
	}

	/**
	 * Calls the Graph API on the calling thread (not the UI thread) and returns the reply's text.
	 * The access token is added to the parameters while the session is valid.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws FileNotFoundException,
			MalformedURLException, IOException {
		params.putString("format", "json");
		if (isSessionValid())
			params.putString("access_token", accessToken);

		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			if (query.length() > 0)
				query.append('&');
			query.append(encode(key)).append('=').append(encode(params.getString(key)));
		}

		URL url = new URL(System.getProperty("milatia.facebook.graph.url", GRAPH_URL) + graphPath + "?" + query);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(httpMethod);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
