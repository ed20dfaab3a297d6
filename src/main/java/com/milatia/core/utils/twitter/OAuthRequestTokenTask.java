package com.milatia.core.utils.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.TwitterFactory;

public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Log tag built from the runtime class name, so a subclass logs under its own name.
	 */
	final String TAG = getClass().getName();
    private Context context;
    private OAuthConsumer consumer;
    private OAuthProvider provider;
    /**
     * Authorization URL returned by retrieveRequestToken; it is null until that call succeeds, and
     * the UI-thread code reads it after it is set.
     */
    public String url;

    /**
     * We pass the OAuth consumer and provider.
     *
     * @param context
     *            Required to start the token activity and to show the web view.
     * @param consumer
     *            The OAuthConsumer object.
     * @param provider
     *            The OAuthProvider object
     *
     */
    public OAuthRequestTokenTask(Context context, OAuthConsumer consumer,
                                 OAuthProvider provider) {
        this.context = context;
        this.consumer = consumer;
        this.provider = provider;
    }

    /**
     * Forwards the callback URL to PrepareRequestTokenActivity under the extra key "url"; under
     * OAuth 1.0a, that URL carries the request token and verifier as query parameters.
     */
    public void processToken(String url){
        Uri.parse(url);

        Intent intent = new Intent(this.context, PrepareRequestTokenActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Leaves the authorization screen by simulating a back press on the host activity.
     */
    public void finish(){
        Activity activty = (Activity)context;
        activty.onBackPressed();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The outer catch also takes exceptions outside the four Signpost types, such as a
        // ClassCastException when the context is not an Activity, so they are logged instead of
        // escaping the task.
        try {
            Log.i(TAG, "Retrieving request token from Google servers");
            new TwitterFactory().getInstance();
            try {
                // This is a blocking network call, which is why it runs in doInBackground; the
                // callback given here must match the prefix tested in shouldOverrideUrlLoading, or
                // the redirect would be handled like any other page.
                url = provider.retrieveRequestToken(consumer,"epgtwitter://callback");
            } catch (OAuthCommunicationException e) {
                // Each Signpost failure is logged and ends the task before any WebView is created.
                Log.e(TAG, "Error during OAUth retrieve request token", e);
                return null;
            } catch (OAuthMessageSignerException e) {
                Log.e(TAG, "Error during OAUth retrieve request token", e);
                return null;
            } catch (OAuthNotAuthorizedException e) {
                Log.e(TAG, "Error during OAUth retrieve request token", e);
                return null;
            } catch (OAuthExpectationFailedException e) {
                Log.e(TAG, "Error during OAUth retrieve request token", e);
                return null;
            }

            final Activity activty = (Activity)context;

            // Views must be created and attached on the main thread, so the WebView setup is
            // posted there; doInBackground does not wait for it to run.
            activty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final WebView wv = new WebView(context);

                    wv.getSettings().setJavaScriptEnabled(true);
                    wv.setVisibility(View.VISIBLE);
                    wv.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {

                        }
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Branch order decides the outcome: a callback URL is accepted only
                            // when it lacks "denied", and any URL containing "denied", whether a
                            // callback or not, falls to the next branch and closes the flow.
                            if (url.startsWith("epgtwitter://callback") && !url.contains("denied")) {
                                processToken(url);
                                // Logs the stored authorization URL held in the field, not the
                                // callback URL passed to this method.
                                Log.d("OAuthRequestTokenTask", OAuthRequestTokenTask.this.url);
                                return true;
                            } else if (url.contains("denied")) {
                                // the user refused the authorization
                                finish();
                                return true;
                            }
                            else if (url.startsWith("https://api.twitter.com/oauth/authorize")) {
                                // Any navigation to the authorize endpoint is replaced by a reload
                                // of the stored authorization URL.
                                view.loadUrl(OAuthRequestTokenTask.this.url);
                                return true;
                            }else if (url.startsWith("authorize")) {
                                // Returning false lets the WebView load the URL itself, and only
                                // URLs whose text begins literally with "authorize" reach this
                                // branch.
                                return false;
                            }
                            else {
                                // Every other URL is loaded explicitly in the same WebView, so the
                                // flow stays inside the activity rather than opening a browser.
                                view.loadUrl(url);
                                return true;
                            }
                        }
                    });

                    wv.loadUrl(OAuthRequestTokenTask.this.url);
                    // Replaces the activity's whole layout with the WebView.
                    activty.setContentView(wv);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error during OAUth retrieve request token", e);
        }
        return null;
    }

}
