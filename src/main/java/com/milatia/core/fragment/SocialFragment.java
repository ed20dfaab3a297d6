/*
 * Shows Twitter and Facebook content for the program in CoreMainActivity.currentAiring, with a tab
 * for each network. The whole view tree is built once in onCreate, and onCreateView returns it
 * each time. Three tweet lists (search results, user timeline and home timeline) are fetched on
 * background threads and applied on the UI thread. Idle flags and generation counters decide which
 * loads may start and which results are still applied. Further pages load when the list is
 * scrolled to its end. The Facebook part hands the lookup to FacebookHandler and reacts to its
 * listener callbacks by loading the page into a WebView.
 */
package com.milatia.core.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.milatia.core.controller.FacebookHandler;
import com.milatia.core.listener.HashTagClickedListener;
import com.milatia.core.listener.OnTwitterLoggedInListener;
import com.milatia.core.listener.TwitterTweetListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.utils.twitter.PrepareRequestTokenActivity;
import com.milatia.core.utils.twitter.TwitterUser;
import com.milatia.core.utils.twitter.TwitterUtils;
import com.milatia.core.utils.twitter.UserListAdapter;
import com.vox.milatia.R;

import java.util.ArrayList;

/**
 * The fragment is its own Twitter login, hashtag, list scroll and Facebook listener. It passes
 * itself to each UserListAdapter and to FacebookHandler, and registers itself with
 * PrepareRequestTokenActivity in onCreate.
 */
public class SocialFragment extends BaseFragment implements OnTwitterLoggedInListener, HashTagClickedListener, AbsListView.OnScrollListener, FacebookHandler.FacebookListener {

	// Tweets per page
	public static final int RESULTS_PER_PAGE = 12;

	// Layouts
	private LinearLayout socialFragmentLinearLayout;
	private LinearLayout twitterLoginLayout;
	private LinearLayout facebookLoginLayout;
	/**
	 * Overlay shown together with twitterProgressBar during a full load. Its touch listener
	 * consumes every touch, so the tweet list beneath cannot be used while it is visible.
	 */
	private LinearLayout twitterAlphaView;
	private RelativeLayout twitterWindow;
	private RelativeLayout facebookWindow;
	private ProgressBar twitterProgressBar;
	/**
	 * Smaller spinner shown only while a further page of the selected tab is loading.
	 */
	private ProgressBar newTweetsFrameLayout;

	// Tweet List
	private ListView newTweetsListView;
	/**
	 * Full loads replace these list objects with the fetched results. Page loads add to whichever
	 * object the field holds when their callback runs.
	 */
	private ArrayList<TwitterUser> userTimelineList = new ArrayList<TwitterUser>();
	private ArrayList<TwitterUser> homeTimelineList = new ArrayList<TwitterUser>();
	private ArrayList<TwitterUser> searchResultsList = new ArrayList<TwitterUser>();

	// Twitter List Adapters
	private UserListAdapter userTimelineAdapter;
	private UserListAdapter homeTimelineAdapter;
	private UserListAdapter searchResultsAdapter;

	/**
	 * A new dialog is created each time showTwitterSendLayout runs. This field always refers to
	 * the latest one, which hideTwitterSendLayout dismisses.
	 */
	private Dialog tweetDialog;

	private ImageButton sendTweetImageButton;
	private ImageButton exitTweetLayoutImageButton;
	/**
	 * Rebound to the views of the latest dialog each time it is built. The TextWatcher reads these
	 * fields rather than its own arguments.
	 */
	private EditText tweetText;
	private TextView tweetTextCount;

	/**
	 * Every TwitterUtils call receives these preferences, so onCreate assigns them before
	 * checkTwitter starts any load.
	 */
	private SharedPreferences prefs;
	/**
	 * Cached input method manager, looked up again on each closeVirtualKeyboard call whenever
	 * activity is non-null.
	 */
	private InputMethodManager keyboard = null;

	// WebView
	private WebView facebookWebView;
	private ImageButton facebookTabButton;
	private ImageButton twitterTabButton;

	// Twitter and Facebook Buttons
	private ImageButton twitterSearchTab;
	private ImageButton twitterHomeTimelineTab;
	private ImageButton twitterUserTimeLinetab;
	private ImageButton twitterTweetTab;
	private ImageButton facebookBackButton;
	private ImageButton facebookForwardButton;
	private ImageButton facebookHomeButton;
	private ImageButton facebookRefreshButton;
	private TextView facebookNotFoundTextView;
	private SearchView twitterSearchView;

	// Facebook Handler
	private FacebookHandler facebookHandler;
	
	// Search query and last max ids
	private String searchQuery;
	/**
	 * Each holds the id of the oldest tweet loaded so far minus one, and the next page request
	 * uses it as its max id. For example, if the last tweet has id 5000, the next page asks for
	 * ids up to 4999. A result with no tweets leaves the value unchanged. Full loads pass 0
	 * instead.
	 */
	private long homeTimelineMaxId;
	private long userTimelineMaxId;
	private long searchQueryMaxId;

	// Retrieved data flags
	private boolean twitterSearchFinished = true;
	/**
	 * true means idle. These three flags guard full reloads of each list.
	 */
	private boolean twitterHomeTimelineLoadFinished = true;
	private boolean twitterUserTimelineLoadFinished = true;
	
	/**
	 * true means idle. These three flags guard page loads that append to each list.
	 */
	private boolean twitterNewSearchFinished = true;
	private boolean twitterNewHomeTimelineLoadFinished = true;
	private boolean twitterNewUserTimelineLoadFinished = true;
	
	/**
	 * While set, retrieveSearchTweets starts even if another search is running. The callback of
	 * the applied search clears it again.
	 */
	private boolean hashtagClicked = false;
	/**
	 * Set once onCreate has built the views and started the first lookups.
	 */
	private boolean socialInitialized = false;

	// Load generations. Callbacks of loads started under an older generation are ignored.
	private int searchGeneration = 0;
	private int timelineGeneration = 0;
	/**
	 * On phone layout, onCreateView reads this to choose which network window to show. clearSocial
	 * sets it back to false.
	 */
	private boolean startWithFacebook;

	// Listener to handle the status of the send Tweet 
	private TwitterTweetListener twitterTweetListener;

	public FacebookHandler getFacebookHandler() {
		return facebookHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Construction is done here rather than in onCreateView. A fragment instance therefore
		// keeps its views, lists and listeners across onCreateView calls.
		super.onCreate(savedInstanceState);
		System.out.println("SocialFragment onCreate");

		// The whole view tree is built here, once per instance. When it already exists, none of
		// these fields are set again.
		if (socialFragmentLinearLayout == null) {

			// Main content layout where all the subviews are inflated.
			socialFragmentLinearLayout = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_social, null);
			
			// Twitter Login Layout
			twitterLoginLayout = (LinearLayout) socialFragmentLinearLayout.findViewById(R.id.twitterLoginLayout);
			twitterLoginLayout.setOnClickListener(loginClickListener);
			
			// Facebook Login Layout
			facebookLoginLayout = (LinearLayout) socialFragmentLinearLayout.findViewById(R.id.facebookLoginLayout);
			facebookLoginLayout.setOnClickListener(loginClickListener);
			
			// Tweet Search tab
			twitterSearchTab = (ImageButton) socialFragmentLinearLayout.findViewById(R.id.twitterSearchTab);
			twitterSearchTab.setOnClickListener(twitterClickListener);
			
			// Tweet Feed tab
			twitterUserTimeLinetab = (ImageButton) socialFragmentLinearLayout.findViewById(R.id.twitterTimeLineTab);
			twitterUserTimeLinetab.setOnClickListener(twitterClickListener);
			
			// Tweet Home tab
			twitterHomeTimelineTab = (ImageButton) socialFragmentLinearLayout.findViewById(R.id.twitterHomeTab);
			twitterHomeTimelineTab.setOnClickListener(twitterClickListener);
			
			// Tweet Shoot Tab
			twitterTweetTab = (ImageButton) socialFragmentLinearLayout
					.findViewById(R.id.twitterTweetTab);
			twitterTweetTab.setOnClickListener(twitterClickListener);

			// ListView used to implement the Tweet feed
			newTweetsListView = (ListView) socialFragmentLinearLayout.findViewById(R.id.tweetsListView);
			newTweetsListView.setOnScrollListener(this);

			// WebView used to implement the Facebook feed
			facebookWebView = (WebView) socialFragmentLinearLayout.findViewById(R.id.facebookWebView);
			// With a client set, followed links open inside this WebView instead of being handed
			// to another app.
			facebookWebView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return false;
				}
			});
			
			// Facebook Feed tab
			facebookTabButton = (ImageButton) socialFragmentLinearLayout.findViewById(R.id.facebookButton);
			facebookTabButton.setOnClickListener(socialButtonsClickListener);
			
			// Twitter Feed tab
			twitterTabButton = (ImageButton) socialFragmentLinearLayout.findViewById(R.id.twitterButton);
			twitterTabButton.setOnClickListener(socialButtonsClickListener);
			
			// ProgressBar (Twitter)
			twitterAlphaView = (LinearLayout) socialFragmentLinearLayout.findViewById(R.id.twitterAlphaView);
			twitterProgressBar = (ProgressBar) socialFragmentLinearLayout.findViewById(R.id.twitterProgressBar);
			twitterAlphaView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true swallows the event, which is what makes the overlay block
					// input.
					return true;
				}
			});
			
			// ProgressBar (more Tweets)
			newTweetsFrameLayout = (ProgressBar) socialFragmentLinearLayout.findViewById(R.id.newTweetsFrameLayout);
			
			// Twitter View
			twitterWindow = (RelativeLayout) socialFragmentLinearLayout.findViewById(R.id.twitterWindow);
			
			// Facebook View
			facebookWindow = (RelativeLayout) socialFragmentLinearLayout.findViewById(R.id.facebookWindow);
			
			// Search View (Twitter search)
			twitterSearchView = (SearchView) socialFragmentLinearLayout.findViewById(R.id.twitterSearchView);
			twitterSearchView.setOnQueryTextListener(twitterSearchOnQueryTextListener);
			
			// Facebook WebPage back button
			facebookBackButton = (ImageButton) socialFragmentLinearLayout.findViewById(R.id.facebookBack);
			facebookBackButton.setOnClickListener(facebookButtonsClickListener);
			
			// Facebook WebPage forward button
			facebookForwardButton = (ImageButton) socialFragmentLinearLayout.findViewById(R.id.facebookForward);
			facebookForwardButton.setOnClickListener(facebookButtonsClickListener);
			
			// Facebook WebPage home button
			facebookHomeButton = (ImageButton) socialFragmentLinearLayout.findViewById(R.id.facebookHome);
			facebookHomeButton.setOnClickListener(facebookButtonsClickListener);
			
			// Facebook WebPage refresh button
			facebookRefreshButton = (ImageButton) socialFragmentLinearLayout.findViewById(R.id.facebookRefresh);
			facebookRefreshButton.setOnClickListener(facebookButtonsClickListener);

			// Facebook Not Found TextView
			facebookNotFoundTextView = (TextView) socialFragmentLinearLayout.findViewById(R.id.facebookNotFoundTextView);
			
			// Create tweet adapters
			userTimelineAdapter = new UserListAdapter(userTimelineList, activity, this);
			homeTimelineAdapter = new UserListAdapter(homeTimelineList, activity, this);
			searchResultsAdapter = new UserListAdapter(searchResultsList, activity, this);
			
			// INITIALIZING SEARCH VALUE
			searchQuery = CoreMainActivity.currentAiring.getProgram().getTitle();
			
			// Clears the search box and puts the program title into its hint. The search itself
			// uses the searchQuery field, not the text in the box.
			initializeSearch(searchQuery);
			
			// Set Twitter login listener
			PrepareRequestTokenActivity.setOnTwitterLoggedInListener(this);

			// Initial state: the Twitter window is shown, the search tab is selected, and the
			// Facebook home button is marked selected.
			toggleSocialTabButtons(false, true);
			toggleTwitterButtons(true, false, false);
			facebookHomeButton.setSelected(true);
			
			// Get preferences
			prefs = PreferenceManager.getDefaultSharedPreferences(activity);

			// If the stored credentials are valid, this hides the login prompt and starts all
			// three tweet loads. Otherwise the prompt stays visible.
			checkTwitter();

			// FACEBOOK SECTION
			facebookHandler = new FacebookHandler(activity, this);
			// The handler was given this fragment as its listener, so the outcome of this lookup
			// comes back through the FacebookListener methods below.
			facebookHandler.searchInFacebook();
			socialInitialized = true;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the tree built in onCreate. On phone layout it also stores this fragment in
		// currFragment and picks the visible network from startWithFacebook. On other layouts the
		// tab state is left as it was.
		System.out.println("SocialFragment onCreateView");
		
		if (CoreMainActivity.isPhoneLayout) {
			
			currFragment = this;
			
			if (this.startWithFacebook)
				toggleSocialTabButtons(true, false);
			else
				toggleSocialTabButtons(false, true);
		}
		
		return socialFragmentLinearLayout;
	}

	public void onResume() {
		super.onResume();
	}

	
	//############################################################################################################//
	//############################################# TWITTER METHODS ##############################################//
	//############################################################################################################//

	public void retrieveSearchTweets() {
		// Full reload of the search results, for the current searchQuery, starting from the newest
		// page.
		System.out.println("retrieveSearchTweets");
		// A hashtag click bypasses the busy check so that its search starts at once. The
		// generation bump below then makes the earlier search's result be dropped.
		if ((this.hashtagClicked) || (this.twitterSearchFinished && this.twitterNewSearchFinished)) {
			twitterSearchFinished = false;
			// Only this method and clearTweets advance searchGeneration. Starting a new full
			// search therefore also invalidates any search page load that is still running.
			final int generation = ++searchGeneration;
			// The blocking spinner appears only if the search tab is in front. When the tab is
			// selected later, checkProgressBar shows it from the flags.
			if (twitterSearchTab.isSelected())
				showTwitterProgressBar();
			Thread t = new Thread() {
				@Override
				public void run() {
					// The callback replaces the list object rather than filling it. Page loads append to
					// whichever list the field holds when their callback runs.
					final ArrayList<TwitterUser> results = TwitterUtils.searchOnTwitter(activity, prefs, searchQuery, 0, RESULTS_PER_PAGE);
					// The lists, flags and views are only touched on the UI thread. That is why
					// the result is posted back instead of being applied in the worker.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only the latest search is applied.
							if (generation != searchGeneration)
								return;
							searchResultsList = results;
							if (searchResultsList.size() != 0)
								searchQueryMaxId = searchResultsList.get(searchResultsList.size() - 1).getId() - 1;
							searchResultsAdapter.setItems(searchResultsList);
							// Any tweet at all means the account works, so the login prompt is
							// hidden.
							if (searchResultsAdapter.getItems().size() != 0)
								twitterLoginLayout.setVisibility(View.GONE);
							// The adapter is put on the list only when its tab is in front.
							// Otherwise the tab click listener attaches it when the user switches
							// tabs.
							if (twitterSearchTab.isSelected()) {
								newTweetsListView.setAdapter(searchResultsAdapter);
								twitterSearchView.setVisibility(View.VISIBLE);
							}
							twitterSearchFinished = true;
							if (hashtagClicked)
								hashtagClicked = false;
							if (twitterSearchTab.isSelected())
								hideTwitterProgressBar();
						}
					});
				}
			};
			t.start();
		}
	}

	private void getMoreSearches() {
		// Paging and the full reload both check both flags, so neither starts while the other
		// is in flight.
		if (twitterSearchFinished && twitterNewSearchFinished) {
			twitterNewSearchFinished = false;
			// The generation is captured without being incremented. This page is therefore kept
			// unless a new full search or clearTweets happens before it returns.
			final int generation = searchGeneration;
			if (twitterSearchTab.isSelected())
				showNewTweetsProgressBar();
			Thread t = new Thread() {
				@Override
				public void run() {
					final ArrayList<TwitterUser> newUsers = TwitterUtils.searchOnTwitter(activity, prefs, searchQuery,
							searchQueryMaxId, RESULTS_PER_PAGE);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (generation != searchGeneration)
								return;
							if (newUsers.size() != 0)
								searchQueryMaxId = newUsers.get(newUsers.size() - 1).getId() - 1;
							// Results are appended in place. The adapter is then told to redraw
							// instead of being given a new list.
							searchResultsList.addAll(newUsers);
							searchResultsAdapter.notifyDataSetChanged();
							if (twitterSearchTab.isSelected())
								hideNewTweetsProgressBar();
							twitterNewSearchFinished = true;
						}
					});
				}
			};
			t.start();
		}
	}

	public void retrieveUserTimeline() {
		System.out.println("retrieveUserTimeline");
		// A full reload waits for both the previous reload and any page load of this list to
		// finish.
		if (twitterUserTimelineLoadFinished && twitterNewUserTimelineLoadFinished) {
			twitterUserTimelineLoadFinished = false;
			// timelineGeneration is only advanced by clearTweets, so repeated timeline reloads
			// never invalidate one another.
			final int generation = timelineGeneration;
			if (twitterUserTimeLinetab.isSelected())
				showTwitterProgressBar();
			Thread t = new Thread() {
				@Override
				public void run() {
					// A max id of 0 asks for the first page.
					final ArrayList<TwitterUser> results = TwitterUtils.getUserTimeline(activity, prefs, 0, RESULTS_PER_PAGE);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (generation != timelineGeneration)
								return;
							userTimelineList = results;
							if (userTimelineList.size() != 0)
								userTimelineMaxId = userTimelineList.get(userTimelineList.size() - 1).getId() - 1;
							userTimelineAdapter.setItems(userTimelineList);
							if (userTimelineAdapter.getItems().size() != 0)
								twitterLoginLayout.setVisibility(View.GONE);
							// As with search, the adapter is attached only when the user timeline
							// tab is selected.
							if (twitterUserTimeLinetab.isSelected())
								newTweetsListView.setAdapter(userTimelineAdapter);
							twitterUserTimelineLoadFinished = true;
							if (twitterUserTimeLinetab.isSelected())
								hideTwitterProgressBar();
						}
					});
				}
			};

			t.start();
		}

	}

	private void getMoreUserTimeline() {
		// Page loads of the user timeline are gated by their own flag. The generation check below
		// drops the page if clearTweets ran meanwhile.
		if (twitterNewUserTimelineLoadFinished) {
			twitterNewUserTimelineLoadFinished = false;
			final int generation = timelineGeneration;
			if (twitterUserTimeLinetab.isSelected())
				showNewTweetsProgressBar();
			Thread t = new Thread() {
				@Override
				public void run() {
					// Requests the page of tweets older than the oldest one already shown.
					final ArrayList<TwitterUser> newUsers = TwitterUtils.getUserTimeline(activity, prefs, userTimelineMaxId,
							RESULTS_PER_PAGE);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (generation != timelineGeneration)
								return;
							if (newUsers.size() != 0)
								userTimelineMaxId = newUsers.get(newUsers.size() - 1).getId() - 1;
							userTimelineList.addAll(newUsers);
							userTimelineAdapter.notifyDataSetChanged();
							if (twitterUserTimeLinetab.isSelected())
								hideNewTweetsProgressBar();
							twitterNewUserTimelineLoadFinished = true;
						}
					});
				}
			};
			t.start();
		}
	}

	public void retrieveHomeTimeline() {
		System.out.println("retrieveHomeTimeline");
		// Same scheme as retrieveUserTimeline, applied to the home timeline list, adapter, flag
		// and tab.
		if (twitterHomeTimelineLoadFinished && twitterNewHomeTimelineLoadFinished) {
			twitterHomeTimelineLoadFinished = false;
			final int generation = timelineGeneration;
			if (twitterHomeTimelineTab.isSelected())
				showTwitterProgressBar();
			Thread t = new Thread() {
				@Override
				public void run() {
					// A max id of 0 asks for the first page.
					final ArrayList<TwitterUser> results = TwitterUtils.getHomeTimeLine(activity, prefs, 0, RESULTS_PER_PAGE);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (generation != timelineGeneration)
								return;
							homeTimelineList = results;
							if (homeTimelineList.size() != 0)
								homeTimelineMaxId = homeTimelineList.get(homeTimelineList.size() - 1).getId() - 1;
							homeTimelineAdapter.setItems(homeTimelineList);
							if (homeTimelineAdapter.getItems().size() != 0)
								twitterLoginLayout.setVisibility(View.GONE);
							if (twitterHomeTimelineTab.isSelected())
								newTweetsListView.setAdapter(homeTimelineAdapter);
							twitterHomeTimelineLoadFinished = true;
							if (twitterHomeTimelineTab.isSelected())
								hideTwitterProgressBar();
						}
					});
				}
			};
			t.start();
		}
	}

	private void getMoreHomeTimeline() {
		// Same scheme as getMoreUserTimeline, using homeTimelineMaxId and the home timeline flag.
		if (twitterNewHomeTimelineLoadFinished) {
			twitterNewHomeTimelineLoadFinished = false;
			final int generation = timelineGeneration;
			if (twitterHomeTimelineTab.isSelected())
				showNewTweetsProgressBar();
			Thread t = new Thread() {
				@Override
				public void run() {
					final ArrayList<TwitterUser> newUsers = TwitterUtils.getHomeTimeLine(activity, prefs, homeTimelineMaxId,
							RESULTS_PER_PAGE);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (generation != timelineGeneration)
								return;
							if (newUsers.size() != 0)
								homeTimelineMaxId = newUsers.get(newUsers.size() - 1).getId() - 1;
							// Appends to the list currently held by homeTimelineList, then
							// notifies its adapter.
							homeTimelineList.addAll(newUsers);
							homeTimelineAdapter.notifyDataSetChanged();
							if (twitterHomeTimelineTab.isSelected())
								hideNewTweetsProgressBar();
							twitterNewHomeTimelineLoadFinished = true;
						}
					});
				}
			};
			t.start();
		}
	}

	/**
	 * Outside phone layout, the tweet tab reports onSendTweetWindowOpened to this listener instead
	 * of opening the in-fragment dialog.
	 */
	public void setTwitterTweetListener(TwitterTweetListener twitterTweetListener) {
		this.twitterTweetListener = twitterTweetListener;
	}

	/**
	 * Read by onCreateView on phone layout to decide which network window is shown first.
	 */
	public void setStartWithFacebook(boolean startWithFacebook) {
		this.startWithFacebook = startWithFacebook;
	}
	
	private void openTwitter() {
		// The authentication check runs on a worker thread. The token activity is started only
		// when no valid credentials are stored, and if the user is already logged in nothing
		// happens.
		System.out.println("openTwitter()");
		Thread t = new Thread() {
			@Override
			public void run() {
				if (!TwitterUtils.isAuthenticated(prefs)) {
					Intent i = new Intent(SocialFragment.this.activity.getApplicationContext(),
							PrepareRequestTokenActivity.class);
					startActivity(i);
				}
			}
		};
		t.start();
	}

	public void checkTwitter() {
		// The stored credentials are checked off the UI thread. The three loads are then started
		// on the UI thread, since they read and set the fragment's flags.
		Log.d("Check", "checkTwitter start");
		Thread t = new Thread() {
			@Override
			public void run() {
				if (TwitterUtils.isAuthenticated(prefs)) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("Check", "checkTwitter run");
							twitterLoginLayout.setVisibility(View.GONE);
							retrieveSearchTweets();
							retrieveUserTimeline();
							retrieveHomeTimeline();
						}
					});
				}
			}
		};
		t.start();
	}

	/**
	 * Posts the text through TwitterUtils.sendTweet on the AsyncTask's background thread. Callers
	 * do not wait for it to finish.
	 */
	public void sendTweet(final String tweetText) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... unused) {
				return TwitterUtils.sendTweet(prefs, tweetText);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	public void closeVirtualKeyboard(View v) {
		// Uses the window token of the given view. If activity is null, the previously cached
		// manager is used, and if there is none the call does nothing.
		if (activity != null) {
			keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (keyboard != null) {
			keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	public boolean isSocialInitialized() {
		return socialInitialized;
	}
	
	/**
	 * These two only switch visibility. The matching hide methods use INVISIBLE, so the views keep
	 * their layout space.
	 */
	public void showTwitterProgressBar() {
		twitterAlphaView.setVisibility(View.VISIBLE);
		twitterProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideTwitterProgressBar() {
		twitterAlphaView.setVisibility(View.INVISIBLE);
		twitterProgressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows the page-load spinner, which is shared by all three tabs.
	 */
	public void showNewTweetsProgressBar() {
		newTweetsFrameLayout.setVisibility(View.VISIBLE);
	}

	public void hideNewTweetsProgressBar() {
		newTweetsFrameLayout.setVisibility(View.INVISIBLE);
	}
	
	public void clearSocial() {
		// Order matters here. clearTweets first invalidates every running load, then the new
		// program title becomes searchQuery, and only then does checkTwitter start fresh loads
		// that read it.
		Log.d("Social","Cleared");
		clearTweets();
		initializeSearch(CoreMainActivity.currentAiring.getProgram().getTitle());
		checkTwitter();
		setSearchText(CoreMainActivity.currentAiring.getProgram().getTitle());
		toggleSocialTabButtons(false, true);
		toggleTwitterButtons(true, false, false);
		// The spinners follow the new search on the search tab.
		checkProgressBar(twitterSearchTab);
		// The Facebook page is blanked and looked up again for the new program.
		clearWebPage();
		facebookHandler.searchInFacebook();
		this.startWithFacebook = false;
	}

	public void clearTweets() {
		// Empties the lists in place, whichever list objects the fields hold at this moment.
		searchResultsList.clear();
		userTimelineList.clear();
		homeTimelineList.clear();

		// The flags are forced back to idle even if old threads are still running. Their callbacks
		// are ignored when they finish.
		searchGeneration++;
		timelineGeneration++;
		twitterSearchFinished = true;
		twitterHomeTimelineLoadFinished = true;
		twitterUserTimelineLoadFinished = true;
		twitterNewSearchFinished = true;
		twitterNewHomeTimelineLoadFinished = true;
		twitterNewUserTimelineLoadFinished = true;
		// Spinners left by superseded loads are hidden with the reset flags.
		checkProgressBar(twitterSearchTab);
	}

	public void clearWebPage() {
		// The Facebook navigation buttons only act while getPageLikeLink returns a non-null link.
		facebookHandler.setPageLikeLink(null);
		// The history is cleared so that back navigation cannot return to the previous program's
		// page.
		facebookWebView.clearHistory();
		facebookWebView.loadUrl("about:blank");
		facebookHomeButton.setSelected(true);
	}

	public void setSearchText(String hint) {
		// The null checks let these helpers run before onCreate has found the search view.
		if(twitterSearchView!=null)
			twitterSearchView.setQueryHint(hint);
	}

	public void initializeSearch(String query) {
		// Sets the query used by the next search. The visible box is emptied, and the query is
		// shown only as its hint.
		searchQuery = query;
		if(twitterSearchView!=null){
			twitterSearchView.setQuery("", false);
			twitterSearchView.setQueryHint(searchQuery);
		}
	}

	public void clearSearchFocus() {
		if(twitterSearchView!=null)
			twitterSearchView.clearFocus();
	}

	public void toggleSocialTabButtons(boolean facebook, boolean twitter) {
		// Does nothing until all four views exist. Each network window is shown exactly when its
		// flag is true.
		if (facebookTabButton != null && twitterTabButton != null && facebookWindow != null && twitterWindow != null) {
			facebookTabButton.setSelected(facebook);
			twitterTabButton.setSelected(twitter);

			facebookWindow.setVisibility(facebook ? View.VISIBLE : View.GONE);
			twitterWindow.setVisibility(twitter ? View.VISIBLE : View.GONE);
		}
	}
	
	public void toggleTwitterButtons(boolean search, boolean userTimeline, boolean homeTimeLine) {
		// The search box is visible only while the search tab is selected.
		twitterSearchTab.setSelected(search);
		twitterUserTimeLinetab.setSelected(userTimeline);
		twitterHomeTimelineTab.setSelected(homeTimeLine);
		if (search)
			twitterSearchView.setVisibility(View.VISIBLE);
		else
			twitterSearchView.setVisibility(View.GONE);
	}	
	
	public void startWithFacebook() {
		// Same effect as setStartWithFacebook(true).
		this.startWithFacebook = true;
	}
	
	
	//############################################################################################################//
	//######################################### TWITTER PHONE METHODS ############################################//
	//############################################################################################################//
	
	
	private void checkProgressBar(View selectedTab) {
		// The two spinners are shared by the three tabs. This method makes them reflect the flags
		// of the given tab only, and a view that is none of the tabs changes nothing.
		if (selectedTab == twitterSearchTab) {
			if (twitterSearchFinished)
				hideTwitterProgressBar();
			else
				showTwitterProgressBar();
			if (twitterNewSearchFinished)
				hideNewTweetsProgressBar();
			else
				showNewTweetsProgressBar();
		} else if (selectedTab == twitterUserTimeLinetab) {
			if (twitterUserTimelineLoadFinished)
				hideTwitterProgressBar();
			else
				showTwitterProgressBar();
			if (twitterNewUserTimelineLoadFinished)
				hideNewTweetsProgressBar();
			else
				showNewTweetsProgressBar();
		} else if (selectedTab == twitterHomeTimelineTab) {
			if (twitterHomeTimelineLoadFinished)
				hideTwitterProgressBar();
			else
				showTwitterProgressBar();
			if (twitterNewHomeTimelineLoadFinished)
				hideNewTweetsProgressBar();
			else
				showNewTweetsProgressBar();
		}
	}
	
	/**
	 * Builds a new tweet dialog each time it runs. The text starts as a string resource followed
	 * by the program title.
	 */
	private void showTwitterSendLayout() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.fragment_detail_twitter_page, null);

				// Cancel icon
				exitTweetLayoutImageButton = (ImageButton) layout.findViewById(R.id.exitTweetLayoutImageButton);
				exitTweetLayoutImageButton.setOnClickListener(exitTweetLayoutClicklistener);

				// Add a listener for counting method
				tweetText = (EditText) layout.findViewById(R.id.tweetText);
				tweetText.addTextChangedListener(watcher);

				// Send button
				sendTweetImageButton = (ImageButton) layout.findViewById(R.id.sendTweetImageButton);
				sendTweetImageButton.setOnClickListener(sendTweetClicklistener);

				// Counter text
				tweetTextCount = (TextView) layout.findViewById(R.id.tweetTextCount);

				// Set the edit Text with default msg and set the Tweet letters count
				tweetText.setText(activity.getResources().getString(R.string.twitter_tweet_msg2) + " "
						+ CoreMainActivity.currentAiring.getProgram().getTitle());
				// Remaining characters out of 140. For example, a 30-character default text shows
				// "110".
				String charactersCount = "" + (140 - tweetText.length());
				tweetTextCount.setText(charactersCount);

				tweetDialog = new Dialog(activity);
				tweetDialog.setCanceledOnTouchOutside(true);
				tweetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				tweetDialog.setContentView(layout);
				tweetDialog.show();
				Window window = tweetDialog.getWindow();
				// The size is set after show(), at 75% of the screen width and 70% of the screen
				// height as given by CoreMainActivity.
				window.setLayout((int) (CoreMainActivity.REAL_SCREEN_WIDTH * 0.75f), (int) (CoreMainActivity.REAL_SCREEN_HEIGHT * 0.7f));
			}
		});
	}

	/**
	 * Uses tweetText and tweetDialog, so showTwitterSendLayout must have run first.
	 */
	private void hideTwitterSendLayout() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tweetText.setText("");
				// The text is cleared and the keyboard is hidden using the EditText's window token
				// before the dialog is dismissed.
				closeVirtualKeyboard(tweetText);
				tweetDialog.dismiss();
			}

		});
	}
	
	//############################################################################################################//
	//########################################## TWITTER LISTENERS ###############################################//
	//############################################################################################################//
	
	// Onclick listener for the Twitter and Facebook login layouts
	private View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the Twitter prompt starts token login if needed. Tapping the Facebook prompt
			// hands over to FacebookHandler.
			if (v == twitterLoginLayout)
				openTwitter();
			else if (v == facebookLoginLayout)
				facebookHandler.openFacebook();
		}
	};
	
	// Onclick listener for the social network tab buttons
	private View.OnClickListener socialButtonsClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// A tap on the network that is already shown does nothing.
			if (v == twitterTabButton && !twitterTabButton.isSelected()){
				toggleSocialTabButtons(false, true);
			} else if (v == facebookTabButton && !facebookTabButton.isSelected()){
				toggleSocialTabButtons(true,false);
			}
		}	
	};
	
	// Onclick listener for the facebook webpage buttons
	private View.OnClickListener facebookButtonsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The link is read once. With no link, all four buttons are ignored.
			String pageLikeLink = facebookHandler.getPageLikeLink();
			if (pageLikeLink != null){
				// Any of these buttons clears the home marker. clearWebPage sets it again.
				facebookHomeButton.setSelected(false);
				if (v == facebookBackButton) {
					facebookWebView.goBack();
				} else if (v == facebookForwardButton) {
					facebookWebView.goForward();
				} else if (v == facebookHomeButton) {
					if (pageLikeLink != null) {
						facebookWebView.loadUrl(pageLikeLink);
					} else {
						facebookWebView.loadUrl("about:blank");
					}
					Log.d("Facebook", "pageLikeLink = "+ pageLikeLink);
				} else if (v == facebookRefreshButton){
					Log.d("Facebook", "facebookWebView.getUrl() = "+ facebookWebView.getUrl());
					// Refresh reloads whatever URL the WebView currently shows.
					facebookWebView.loadUrl(facebookWebView.getUrl());
				}
			}
		}
	};
	
	// Twitter ClickListeners
	private View.OnClickListener twitterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isSelected is read before toggleTwitterButtons changes selection. Tapping the search
			// tab while it is already selected resets the query to the program title and reloads.
			// Tapping it from another tab only shows the cached results.
			if (v == twitterSearchTab) {
				if(v.isSelected()){
					initializeSearch(CoreMainActivity.currentAiring.getProgram().getTitle());
					retrieveSearchTweets();
				}else {
					newTweetsListView.setAdapter(searchResultsAdapter);
				}
				toggleTwitterButtons(true, false, false);
				checkProgressBar(v);
			} else if (v == twitterUserTimeLinetab) {
				// Tapping the selected user timeline tab reloads it. Switching to it only attaches
				// its adapter.
				if(v.isSelected()){
					retrieveUserTimeline();
				}else{
					newTweetsListView.setAdapter(userTimelineAdapter);
				}
				toggleTwitterButtons(false, true, false);
				checkProgressBar(v);
			} else if (v == twitterHomeTimelineTab) {
				// Tapping the selected home tab reloads it. Switching to it only attaches its
				// adapter.
				if(v.isSelected()){
					retrieveHomeTimeline();
				}else{
					newTweetsListView.setAdapter(homeTimelineAdapter);
				}
				toggleTwitterButtons(false, false, true);
				checkProgressBar(v);
			} else if (v == twitterTweetTab) {
				// Phone layout composes the tweet in a dialog here. Otherwise the listener set
				// through setTwitterTweetListener is told to open its own window.
				if (CoreMainActivity.isPhoneLayout) {
					showTwitterSendLayout();
				} else {
					twitterTweetListener.onSendTweetWindowOpened();
				}	
			}
		}
	};


	// ExitListener
	private View.OnClickListener exitTweetLayoutClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears the text, hides the keyboard and dismisses the dialog without sending.
			hideTwitterSendLayout();
			closeVirtualKeyboard(tweetText);
		}
	};


	// SendListener
	private View.OnClickListener sendTweetClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The text is read before hideTwitterSendLayout empties the box. The dialog closes
			// without waiting for the send to finish.
			sendTweet(tweetText.getText().toString());
			hideTwitterSendLayout();
			closeVirtualKeyboard(tweetText);
		}
	};

	// Listener that counts how many characters remains for the Tweet
	TextWatcher watcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Counts from the EditText field itself, so the number can go below zero. For example, 150
		// characters shows "-10".
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String charactersCount = "" + (140 - tweetText.length());
			tweetTextCount.setText(charactersCount);
		}
	};

	// OnQueryTextListener for Twitter Search
		private SearchView.OnQueryTextListener twitterSearchOnQueryTextListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView's default handling. Searches
				// start only on submit.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty or null submission keeps the previous searchQuery and starts nothing.
				// The keyboard is closed either way.
				if (query != null && !query.equalsIgnoreCase("")) {
					searchQuery = query;
					retrieveSearchTweets();
				}
				closeVirtualKeyboard(twitterSearchView);
				return false;
			}
		};

	// Listener for Twitter login
	@Override
	public void onTwitterLoggedIn() {
		// The loads run 2000 ms later on the looper of the thread that delivered the callback,
		// after the login prompt has been hidden.
		twitterLoginLayout.setVisibility(View.GONE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				retrieveSearchTweets();
				retrieveUserTimeline();
				retrieveHomeTimeline();
			}
		}, 2000);
	}
	
	// ScrollListener for more Tweets
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is triggered only when scrolling stops with the last row visible. For example,
		// with 12 rows and the last visible position at 11, 11 >= 11 loads the next page of the
		// selected tab.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (this.newTweetsListView.getLastVisiblePosition() >= this.newTweetsListView.getCount() - 1) {
				if (this.twitterUserTimeLinetab.isSelected())
					getMoreUserTimeline();
				if (this.twitterHomeTimelineTab.isSelected())
					getMoreHomeTimeline();
				if (this.twitterSearchTab.isSelected())
					getMoreSearches();
			}
		}
	}
	

	// HashtagClicked Listener
	@Override
	public void onHashTagClicked(String hashTag) {
		// A hashtag from any list becomes a new search on the search tab.
		System.out.println("Hashtagh clicked with " + hashTag);
		this.hashtagClicked = true;
		this.searchQuery = hashTag;
		// Shows the hashtag in the search box, which initializeSearch would otherwise leave empty.
		twitterSearchView.setQuery(this.searchQuery, false);
		// Detaching the adapter hides the old tweets until the new results are attached by
		// retrieveSearchTweets.
		newTweetsListView.setAdapter(null);
		toggleTwitterButtons(true, false, false);
		checkProgressBar(twitterSearchTab);
		// hashtagClicked was set above, so this search starts even if another search is in flight.
		retrieveSearchTweets();
		// The page-load flag and its spinner are reset here, after the hashtag search starts, so
		// the new results can be paged once they land.
		twitterNewSearchFinished = true;
		hideNewTweetsProgressBar();
	}
	
	//############################################################################################################//
	//########################################## FACEBOOK LISTENERS ##############################################//
	//############################################################################################################//
	
	@Override
	public void onFacebookLoggedIn() {
		// After login the prompt is hidden and the page lookup is repeated.
		facebookLoginLayout.setVisibility(View.GONE);
		facebookHandler.searchInFacebook();
	}

	@Override
	public void onSessionValid() {
		// A session that is already valid only hides the login prompt.
		facebookLoginLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onFacebookPageObtained(boolean found) {
		// When no page was found, a message built from a format string resource and the program
		// title is shown over the Facebook window.
		if (found) {
			facebookNotFoundTextView.setVisibility(View.INVISIBLE);
		} else {
			facebookNotFoundTextView.setText(String.format(activity.getResources().getString(R.string.facebook_page_not_found), CoreMainActivity.currentAiring.getProgram().getTitle()));
			facebookNotFoundTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageCanBeLoaded(String pageLikeLink) {
		// The settings are applied before each load, including JavaScript and the app cache.
		WebSettings webSettings = facebookWebView.getSettings();
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		facebookWebView.setScrollbarFadingEnabled(false);
		facebookWebView.setHorizontalScrollBarEnabled(false);
		facebookWebView.setVerticalScrollBarEnabled(false);
		facebookWebView.loadUrl(pageLikeLink);
	}

}
