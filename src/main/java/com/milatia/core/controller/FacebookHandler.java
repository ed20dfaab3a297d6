/*
 * Looks up a Facebook page for the programme now airing and hands its mobile link to a listener.
 * The constructor restores a saved access token; openFacebook starts the login dialog if that
 * token is not valid, and searchInFacebook then runs a background page search by programme title.
 * facebookSearchParse takes the first result whose name and category match and, through
 * getFacebookPageWebLink, requests that page's details; facebookPageParse reads its "link" into
 * pageLikeLink and openFacebookPage rewrites and delivers it. HTTP requests and parsing run on
 * AsyncTask worker threads, while listener callbacks from the parse steps are posted to the
 * activity's UI thread.
 */
package com.milatia.core.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.utils.facebook.DialogError;
import com.milatia.core.utils.facebook.Facebook;
import com.milatia.core.utils.facebook.FacebookError;
import com.milatia.core.utils.twitter.Constants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler {

    /**
     * Name of the private SharedPreferences file that holds the token and its expiry.
     */
    private static final String FACEBOOK_KEY = "facebook-credentials";
    private static final String FACEBOOK_TOKEN = "access_token";
    private static final String FACEBOOK_EXPIRES = "expires_in";
    private final String APP_ID = Constants.FACEBOOK_APP_ID;
    /**
     * Permissions requested in the login dialog.
     */
    private static final String[] PERMISSIONS = new String[]{"publish_stream"};
    private Facebook facebook;

    private Activity activity;
    private FacebookListener facebookListener;

    /**
     * null marks "no link", as SocialFragment expects.
     */
    private String pageLikeLink = null;

    /**
     * FacebookListener
     */
    public interface FacebookListener {
        void onSessionValid();

        void onFacebookPageObtained(boolean isObtained);

        void onPageCanBeLoaded(String url);

        void onFacebookLoggedIn();
    }

    /**
     * The saved session is restored immediately, so isSessionValid can be true before any login in
     * this run.
     */
    public FacebookHandler(Activity activity, FacebookListener facebookListener) {
        this.activity = activity;
        this.facebookListener = facebookListener;

        facebook = new Facebook(APP_ID);
        restoreCredentials(facebook);
    }

    public void openFacebook() {
        Log.d("Facebook", "openFacebook");
        if (facebook.isSessionValid()) {
            searchInFacebook();
        } else {
            // The dialog opens with request code -1, and the search starts right after without
            // waiting for onComplete; a successful login later saves the token and calls
            // onFacebookLoggedIn.
            facebook.authorize(activity, PERMISSIONS, -1, new LoginDialogListener());
            searchInFacebook();
        }
    }

    public void searchInFacebook() {
        Log.d("Facebook", "searchInFacebook");
        if (facebook == null) {
            System.out.println("FB null");
        } else {
            if (facebook.isSessionValid()) {
                // Called on the calling thread before the search starts, and only when the session
                // is already valid.
                facebookListener.onSessionValid();
                System.out.println("FB valid");
            }
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    System.out.println("FB onPreExecute");
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    System.out.println("FB doInBackground");

                    Bundle bundle = new Bundle();
                    // Searches pages by the title of CoreMainActivity.currentAiring's programme;
                    // this runs on a worker thread and needs currentAiring to be set.
                    bundle.putString("q", CoreMainActivity.currentAiring.getProgram().getTitle());
                    bundle.putString("type", "page");

                    // "NULL" marks no response: it stays when the request throws, and a body equal
                    // to "null" in any case is treated the same way.
                    String resultRequest = "NULL";
                    System.out.println("FB requesting");
                    try {
                        resultRequest = facebook.request("search", bundle, "GET");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.d("Facebook", "REQUEST : " + resultRequest);
                    if (!resultRequest.equalsIgnoreCase("NULL")) {
                        Log.d("Facebook", "resultRequest not null");
                        // Parsing happens here on the worker thread; facebookSearchParse posts its
                        // own outcome to the UI thread, so true only means a response arrived.
                        facebookSearchParse(resultRequest);
                        return true;
                    } else {
                        Log.d("Facebook", "resultRequest null");
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // A failed request is reported only while the session is valid, so nothing is
                    // reported for a user who is not logged in.
                    if (!result && facebook.isSessionValid()) {
                        facebookListener.onFacebookPageObtained(false);
                    }
                }
            };
            // From Honeycomb on, the task runs on the thread pool so it does not queue behind
            // other AsyncTasks on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute();
        }
    }

    /**
     * Expects an object whose "data" field holds an array of pages, each with "category", "id" and
     * "name".
     */
    private void facebookSearchParse(String result) {
        try {
            JSONObject oneObject = new JSONObject(result);
            // Object is in form { "data": [ ... ] }
            String oneJsonString = oneObject.getString("data");
            JSONArray jSonArray = new JSONArray(oneJsonString);
            for (int i = 0; i < jSonArray.length(); i++) {
                JSONObject oneJson = jSonArray.getJSONObject(i);
                String categoryName = oneJson.getString("category");
                String id = oneJson.getString("id");
                String name = oneJson.getString("name");
                // A page matches when its name equals the programme title ignoring case and its
                // category is Movie, Tv show, Tv network or Tv channel; only the first match in
                // array order is used.
                if (name.equalsIgnoreCase(CoreMainActivity.currentAiring.getProgram().getTitle())) {
                    if (categoryName.equalsIgnoreCase("Movie") || categoryName.equalsIgnoreCase("Tv show") ||
                            categoryName.equalsIgnoreCase("Tv network") || categoryName.equalsIgnoreCase("Tv channel")) {
                        // name and category match, so the page link can be requested
                        getFacebookPageWebLink(id);

                        // Success is reported now, while the link request started above is still
                        // running.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                facebookListener.onFacebookPageObtained(true);
                            }
                        });

                        // Returning here skips the false report below.
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when no page matches or the JSON is malformed; false is reported only with a
        // valid session.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (facebook.isSessionValid()) {
                    facebookListener.onFacebookPageObtained(false);
                }
            }
        });
    }

    // requests the page details of the given id to obtain its link
    private void getFacebookPageWebLink(final String ID) {
        Log.d("Facebook", "getFacebookPageWebLink ID = " + ID);
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                Bundle bundle = new Bundle();
                String resultRequest = "NULL";
                try {
                    // Requests the page object by its id with no extra parameters, using the same
                    // "NULL" sentinel as the search.
                    resultRequest = facebook.request(ID, bundle, "GET");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("Facebook", "REQUEST-2 : " + resultRequest);
                if (!resultRequest.equalsIgnoreCase("NULL")) {
                    Log.d("Facebook", "Page parse starting");
                    facebookPageParse(resultRequest);
                    return true;
                } else {
                    return false;
                }
            }

            // Nothing is reported on failure here; the listener has already received
            // onFacebookPageObtained(true).
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        };
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * If "link" cannot be read, pageLikeLink is set to null and no page is opened.
     */
    private void facebookPageParse(String result) {
        // Runs on the worker thread of getFacebookPageWebLink. A missing "link" key throws
        // JSONException, which leaves pageLikeLink null.
        try {
            JSONObject oneObject = new JSONObject(result);
            pageLikeLink = oneObject.getString("link");
        } catch (JSONException e) {
            e.printStackTrace();
            pageLikeLink = null;
        }
        Log.d("Facebook", "LIKELINK : " + pageLikeLink);
        if (pageLikeLink != null) {
            // The link is stored either way, but delivered only while the session is valid.
            if (facebook.isSessionValid()) {
                Log.d("Facebook", "Opening page");
                openFacebookPage();
            }
        } else {
            Log.d("Facebook", "Page like link null");
        }

    }

    private void openFacebookPage() {
        pageLikeLink = pageLikeLink.replace("www.", "m.");
        Log.d("Facebook", "OPEN LINK :" + pageLikeLink);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // pageLikeLink is read when the runnable runs on the UI thread, not when it is
                // posted.
                facebookListener.onPageCanBeLoaded(pageLikeLink);
            }
        });

    }


    /**
     * Writes the token and its expiry time; commit writes synchronously and returns whether it
     * succeeded.
     */
    public boolean saveCredentials(Facebook facebook) {
        SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(FACEBOOK_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(FACEBOOK_TOKEN, facebook.getAccessToken());
        editor.putLong(FACEBOOK_EXPIRES, facebook.getAccessExpires());
        return editor.commit();
    }

    public boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences(FACEBOOK_KEY, Context.MODE_PRIVATE);
        // With nothing saved, the token is null and the expiry 0; the returned validity comes from
        // Facebook.isSessionValid.
        facebook.setAccessToken(sharedPreferences.getString(FACEBOOK_TOKEN, null));
        facebook.setAccessExpires(sharedPreferences.getLong(FACEBOOK_EXPIRES, 0));
        return facebook.isSessionValid();
    }

    class LoginDialogListener implements Facebook.DialogListener {
        /**
         * Saves credentials, then tells the listener about the login on the UI thread; the other
         * callbacks only log.
         */
        public void onComplete(Bundle values) {
            saveCredentials(facebook);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    facebookListener.onFacebookLoggedIn();
                }
            });

        }

        public void onFacebookError(FacebookError error) {
            Log.d("Facebook", "onFacebookError");
        }

        public void onError(DialogError error) {
            Log.d("Facebook", "onError");
        }

        public void onCancel() {
            Log.d("Facebook", "onCancel");
        }
    }

    public void setPageLikeLink(String pageLikeLink) {
        this.pageLikeLink = pageLikeLink;
    }

    public String getPageLikeLink() {
        return pageLikeLink;
    }


}
