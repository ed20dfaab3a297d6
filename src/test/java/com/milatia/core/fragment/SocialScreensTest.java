/*
 * Exercises the social and video screens reached from the details of a Kanal D programme. These
 * cover Twitter sign-in, timelines, paging, searches and sending a tweet, as well as Facebook
 * login with its web buttons and the video grid with its player. GuideApp starts the app, and
 * setUp puts the social responses on its web server through SocialStandIn.install. Tweet lists are
 * read through the adapter and compared as one string joined by "|", and each wait polls until
 * that string matches. Sign-in is driven like a browser would: the authorise page is fetched
 * without following redirects, and its Location is handed to the web view client.
 */
package com.milatia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.milatia.core.utils.twitter.PrepareRequestTokenActivity;
import com.milatia.core.utils.youtube.PlayerActivity;
import com.vox.milatia.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.SocialStandIn;

/** The social and video jobs for the programme opened in details, on the stand-in TV, guide and social services. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

	private final GuideApp app = new GuideApp();

	@Before
	public void setUp() throws Exception {
		app.start();
		// Registers the social responses on app.web, whose url method also gives the addresses the
		// Facebook and video tests expect.
		SocialStandIn.install(app.web);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private View view(int id) {
		return app.activity.findViewById(id);
	}

	/** The account's token from an earlier sign-in. */
	private void signedInBefore() {
		// commit writes synchronously, so the token is saved before openSocial shows the screen;
		// the timeline test then expects the login layout to be gone.
		PreferenceManager.getDefaultSharedPreferences(app.context).edit().putString("oauth_token", "viewer-token")
				.putString("oauth_token_secret", "viewer-secret").commit();
	}

	private void openSocial() throws InterruptedException {
		app.openDetailsOfKanalDNow();
		// Entry 4 of the menu opens the social screen here, while the video test uses entry 3.
		app.menu(4);
		GuideApp.await(() -> BaseFragment.currFragment instanceof SocialFragment);
	}

	private ListView tweets() {
		return (ListView) view(R.id.tweetsListView);
	}

	/** The tweet texts the list shows, newest first. */
	private String tweetTexts() {
		StringBuilder out = new StringBuilder();
		ListView list = tweets();
		// Rows come from the adapter with a null convertView, so every item is read, including
		// ones the list has not laid out. A missing adapter gives the empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The separator goes before every text but the first, giving "a|b|c" as in SEARCH and
			// MINE.
			out.append(out.length() > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.tweetsTextView)).getText());
		}
		return out.toString();
	}

	private void awaitTweets(String texts) throws InterruptedException {
		GuideApp.await(() -> tweetTexts().equals(texts));
	}

	/** What a browser does with the page at url: the address it is sent on to. */
	private static String redirect(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// With redirects off, the 302 reply is returned as is and its Location header can be read;
		// any other status fails the test here.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	/** The web view an activity or dialog shows as its content. */
	private static WebView webView(View content) {
		// The view set as content is the first child of the android.R.id.content frame, found the
		// same way in an activity's or a dialog's decor view.
		return (WebView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * The Harbour Lights search results in list order, expected after sign-in or with a remembered
	 * token.
	 */
	private static final String SEARCH = "Tonight on #HarbourLights: the storm hits|Harbour Lights keeps getting better #HarbourLights"
			+ "|Who else is watching Harbour Lights?|Backstage photos from #HarbourLights|Yesterday's Harbour Lights recap";
	/**
	 * The user timeline that the timeline tab shows.
	 */
	private static final String MINE = "Settling in for the evening|Great match on Kanal D|New remote app works nicely";

	@Test
	public void twitterSignInStoresTheTokenAndLoadsTheTweets() throws Exception {
		openSocial();
		assertEquals(View.VISIBLE, view(R.id.twitterLoginLayout).getVisibility());
		view(R.id.twitterLoginLayout).performClick();
		// Peeking leaves the intent in place for getNextStartedActivity on the next line.
		GuideApp.await(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
		Intent signIn = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), signIn.getComponent().getClassName());

		// The authorise page: the person allows the app, and its page sends the browser on to the callback.
		ActivityController<PrepareRequestTokenActivity> controller = Robolectric.buildActivity(PrepareRequestTokenActivity.class, signIn).setup();
		Activity page = controller.get();
		GuideApp.await(() -> ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
		WebView web = webView(page.getWindow().getDecorView());
		// The last URL the web view loaded is the authorise page, and its 302 reply gives the
		// callback address.
		String callback = redirect(shadowOf(web).getLastLoadedUrl());
		// true means the web view client handles the callback itself instead of letting the web
		// view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		// The client starts an activity from the callback. Handing that intent back through
		// newIntent delivers it to the running sign-in activity, which then finishes.
		controller.newIntent(shadowOf(page).getNextStartedActivity());
		GuideApp.await(page::isFinishing);

		// The saved token now comes from the exchange, not from an earlier sign-in.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app.context).getString("oauth_token", "").startsWith("at-"));
		assertEquals(View.GONE, view(R.id.twitterLoginLayout).getVisibility());
		app.run(2000);
		awaitTweets(SEARCH);
	}

	@Test
	public void timelinesAndMoreTweetsOnScrollingToTheEnd() throws Exception {
		signedInBefore();
		openSocial();
		awaitTweets(SEARCH);
		assertEquals(View.GONE, view(R.id.twitterLoginLayout).getVisibility());
		View row = tweets().getAdapter().getView(0, null, tweets());
		assertEquals("Harbour Fan", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("@harbour_fan", ((TextView) row.findViewById(R.id.screenNameTextView)).getText().toString());

		view(R.id.twitterTimeLineTab).performClick();
		awaitTweets(MINE);
		view(R.id.twitterHomeTab).performClick();
		// The home tab's first page holds 12 tweets.
		GuideApp.await(() -> tweets().getAdapter().getCount() == 12);
		tweets().setSelection(11);
		app.run(100);
		((AbsListView.OnScrollListener) BaseFragment.currFragment).onScrollStateChanged(tweets(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Two more tweets are appended after the first twelve, so the last two texts are the new
		// ones.
		GuideApp.await(() -> tweets().getAdapter().getCount() == 14 && tweetTexts().endsWith("Good morning everyone|Yesterday's Harbour Lights recap"));
	}

	@Test
	public void hashtagAndTypedSearches() throws Exception {
		signedInBefore();
		openSocial();
		awaitTweets(SEARCH);
		// The second result's text; the query asserted below shows that its first clickable span
		// is the #HarbourLights hashtag.
		TextView second = (TextView) tweets().getAdapter().getView(1, null, tweets()).findViewById(R.id.tweetsTextView);
		((Spanned) second.getText()).getSpans(0, second.length(), ClickableSpan.class)[0].onClick(second);
		// The hashtag search keeps only the three tweets holding #HarbourLights and puts the tag
		// in the search view.
		awaitTweets("Tonight on #HarbourLights: the storm hits|Harbour Lights keeps getting better #HarbourLights"
				+ "|Backstage photos from #HarbourLights");
		assertEquals("#HarbourLights", ((SearchView) view(R.id.twitterSearchView)).getQuery().toString());

		((SearchView) view(R.id.twitterSearchView)).setQuery("long road", true);
		// A typed query replaces the hashtag results with its own.
		awaitTweets("Review of The Long Road is up|The Long Road was a classic");
	}

	/** Sends the text the tweet window offers, then reloads the user timeline until it shows the tweet. */
	private void sendFromTheTweetWindow() throws InterruptedException {
		view(R.id.twitterTweetTab).performClick();
		app.run(100);
		Dialog window = ShadowDialog.getLatestDialog();
		// The window opens with the programme title already filled in and "117" in its counter.
		assertEquals("Watching Harbour Lights", ((TextView) window.findViewById(R.id.tweetText)).getText().toString());
		assertEquals("117", ((TextView) window.findViewById(R.id.tweetTextCount)).getText().toString());
		window.findViewById(R.id.sendTweetImageButton).performClick();
		app.run(100);
		// Sending closes the window at once.
		assertTrue(!window.isShowing());
		// The tweet is sent in the background: the person taps the selected timeline tab again until it shows.
		view(R.id.twitterTimeLineTab).performClick();
		// While the tab has a click listener, performClick returns true. The right-hand side
		// therefore only repeats the click on each poll, and the wait ends when the new tweet
		// heads MINE.
		GuideApp.await(() -> tweetTexts().equals("Watching Harbour Lights|" + MINE) || !view(R.id.twitterTimeLineTab).performClick());
	}

	@Test
	public void aTweetIsSentFromThePhoneDialog() throws Exception {
		signedInBefore();
		openSocial();
		awaitTweets(SEARCH);
		sendFromTheTweetWindow();
	}

	@Test
	@Config(qualifiers = "large")
	public void aTweetIsSentFromTheTabletWindowBesideTheDetails() throws Exception {
		signedInBefore();
		app.openDetailsOfKanalDNow();
		awaitTweets(SEARCH);
		sendFromTheTweetWindow();
	}

	@Test
	public void facebookLoginShowsTheProgrammesPageWithItsButtons() throws Exception {
		openSocial();
		view(R.id.facebookButton).performClick();
		WebView page = (WebView) view(R.id.facebookWebView);
		// No page yet: the web buttons do nothing.
		view(R.id.facebookHome).performClick();
		assertNull(shadowOf(page).getLastLoadedUrl());

		view(R.id.facebookLoginLayout).performClick();
		WebView dialog = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The login dialog's page redirects to the callback, and its web view client takes it;
		// that is what stores the access token checked below.
		assertTrue(shadowOf(dialog).getWebViewClient().shouldOverrideUrlLoading(dialog, redirect(shadowOf(dialog).getLastLoadedUrl())));
		String link = app.web.url("/m.facebook.com/harbourlights");
		// The search started with the login may also have found the page: both are over before the buttons are used.
		GuideApp.await(() -> link.equals(shadowOf(page).getLastLoadedUrl())
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		app.run(100);
		assertEquals(View.GONE, view(R.id.facebookLoginLayout).getVisibility());
		assertTrue(app.context.getSharedPreferences("facebook-credentials", 0).getString("access_token", "").startsWith("fb-"));

		// The person follows a link in the page, then uses the buttons.
		String other = app.web.url("/m.facebook.com/thelongroad");
		// The history is built entry by entry around a link followed in the page, so Back and
		// Forward have two entries to move between.
		shadowOf(page).pushEntryToHistory(link);
		// The client is asked about the link as if the person had tapped it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other);
		shadowOf(page).pushEntryToHistory(other);
		view(R.id.facebookBack).performClick();
		assertEquals(link, page.getUrl());
		view(R.id.facebookForward).performClick();
		assertEquals(other, page.getUrl());
		// Refresh reloads the current entry, while Home below goes back to the programme's page.
		view(R.id.facebookRefresh).performClick();
		assertEquals(other, shadowOf(page).getLastLoadedUrl());
		view(R.id.facebookHome).performClick();
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void videosAboutTheProgrammeAreFoundSearchedAndPlayed() throws Exception {
		app.openDetailsOfKanalDNow();
		// Entry 3 of the menu opens the videos screen of the details.
		app.menu(3);
		GridView grid = (GridView) view(R.id.fragment_tvdetail_videos_trailers);
		// The grid's texts are compared in their List toString form.
		GuideApp.await(() -> "[Harbour Lights - The Storm (Kanal D), Kanal D evening lights, Harbour Lights behind the scenes]"
				.equals(GuideApp.texts(grid).toString()));

		((SearchView) view(R.id.videosSearchView)).setQuery("long road", true);
		GuideApp.await(() -> "[The Long Road trailer]".equals(GuideApp.texts(grid).toString()));
		((ViewGroup) grid.getChildAt(0)).findViewById(R.id.detail_videos_video).performClick();
		Intent play = shadowOf(app.activity).getNextStartedActivity();
		// The player is started with the video's id as the VIDEO_ID extra.
		assertEquals("vid003", play.getStringExtra("VIDEO_ID"));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
		// The player loads that id into an embed page with autoplay on.
		assertEquals(app.web.url("/youtube/embed/vid003?autoplay=1"), shadowOf(webView(player.getWindow().getDecorView())).getLastLoadedUrl());

		((SearchView) view(R.id.videosSearchView)).setQuery("quiz night", true);
		// An empty result shows a message that names the query.
		GuideApp.await(() -> ((TextView) view(R.id.noVideosFoundTextView)).getText().toString().equals("No videos were found for quiz night."));
	}
}
