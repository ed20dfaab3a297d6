/*
 * Runs the main screen for the TV held by the VSSuperTVCommunicator singleton. onCreate picks a
 * PhoneUIHandler or TabletUIHandler by whether the layout has a tab placeholder. It then ensures a
 * TV exists (from the saved bundle, else a DemoTV, else the user goes to SearchActivity) and
 * registers as connection and status listener. Connection events lead to decideChannelSource,
 * whose ChannelSourceHandler calls back here to update status text, drop the loading overlay,
 * fetch channel icons and load home airings. Phone screens swap in one container from a drawer
 * that alternates a main and a details menu; tablet screens go through onFragmentChanged.
 * cancelMainActivityTasks tears everything down once.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.fragment.BaseFragment;
import com.milatia.core.fragment.CastCrewFragment;
import com.milatia.core.fragment.DetailTabsFragment;
import com.milatia.core.fragment.DetailsFragment;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.fragment.FollowmeTVFragment;
import com.milatia.core.fragment.HomeFragment;
import com.milatia.core.fragment.KeyboardFragment;
import com.milatia.core.fragment.PortalFragment;
import com.milatia.core.fragment.RecordingsFragment;
import com.milatia.core.fragment.SocialFragment;
import com.milatia.core.fragment.TVFragment;
import com.milatia.core.fragment.TabFragment;
import com.milatia.core.fragment.YouTubeVideosFragment;
import com.milatia.core.handler.MouseHandler;
import com.milatia.core.handler.Touchpad;
import com.milatia.core.listener.FragmentChangedListener;
import com.milatia.core.listener.KeyboardListener;
import com.milatia.core.listener.ProgramViewClicked;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.slidingdrawer.SlidingDrawerHandle;
import com.milatia.core.ui.AlertUtil;
import com.milatia.core.ui.DetailsWithSocialMenuAdapter;
import com.milatia.core.ui.LongClickRepeatPeriod;
import com.milatia.core.ui.MainMenuAdapter;
import com.milatia.core.ui.TVSearchPopupWindow;
import com.milatia.core.utils.twitter.Constants;
import com.welderia.parser.PortalConfig;
import com.welderia.parser.VSPortalServiceListParser;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ConnectionListener;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.GetSpecialPortalAppsCommand;
import com.welderia.supertvcommunicator.MB100TV;
import com.welderia.supertvcommunicator.MB90TV;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetFollowTVDeviceStatusCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;
import com.vox.milatia.R;

import java.io.IOException;
import java.util.ArrayList;

/* This is the Activity responsible of handling the main flow of events */
public class CoreMainActivity extends Activity implements StatusListener,
		TVDetectionListener, ConnectionListener,
		KeyboardListener,
		ChannelSourceHandler.ChannelSourceListener,
		ProgramViewClicked, FragmentChangedListener {

    private static final String TAG = "CoreMainActivity";
	public static final int TOTAL_DAYS = 3;

    private final boolean ENABLE_MANUAL_TV_CREATION = false;

	/**
	 * Set by epgProgramClicked; selectDetailsMenuItem reads it to give row 1 (details) the
	 * right-to-mid slide instead of the plain animation.
	 */
	public static boolean newAiringClicked = false;
	/**
	 * Gate for epgProgramClicked: a click acts only while this is true and then sets it to false,
	 * so a second click is ignored. Within this class it is only ever set to false. The back-key
	 * and return-row paths also require it to be true.
	 */
	public static boolean animationFinished = true;

	/* Set once cancelMainActivityTasks has run, so that it runs only once
	 * (it can be reached from both onPause and onDestroy) */
	private boolean tasksCancelled;
	public static Uri VideoContentProviderUri;
	/**
	 * Bitmap caches whose limits are byte counts. createImageCaches builds them only while they
	 * are still null, so being static they outlive a recreated activity within the same process.
	 */
	public static volatile LruCache<String, Bitmap> channelImagesCache;
	public static volatile LruCache<String, Bitmap> programImagesCache;
	public static DetailsFragment detailsFragment;
	protected KeyboardFragment keyboardFragment;
	/**
	 * The airing last clicked in the EPG, stored before the details fragment is shown.
	 */
	public static VSAiring currentAiring;
	/**
	 * Parsed from the epg_hours_per_page string resource in onCreate; stays 0 until then.
	 */
	public static int HOURS_PER_PAGE = 0;
	/**
	 * Filled by getScreenDimensions in onCreate. fitToScreen reads the height, so it must run
	 * after that call.
	 */
	public static int REAL_SCREEN_HEIGHT;
	public static int REAL_SCREEN_WIDTH;
	/**
	 * Written by the checkPortalConfig background task and read by handlePortalConfigChange once
	 * that task finishes.
	 */
	public static PortalConfig portalConfig;

	/**
	 * Chosen once in onCreate; all layout-specific view work is routed through it.
	 */
	private BaseUIHandler uiHandler;

	protected ChannelArrayProvider dataSourceProvider; // Makes it easy to access DB

	/* True once the TV search popup has been shown automatically in demo mode */
	private boolean popupOpenedOnceForDemo;
	/**
	 * Created lazily, either on the first status-icon click or on the first detection in demo
	 * mode; both paths reuse the same instance.
	 */
	private TVSearchPopupWindow popupSearchWindow;
	private HomeFragment homeFragment;
	public static TabFragment tabFragment;
	private DetailTabsFragment detailTabsFragment;
	private EPGFragment epgFragment;
	private PortalFragment portalFragment;
	private TVFragment tvFragment;
	private RecordingsFragment recordingsFragment;
	private YouTubeVideosFragment videosFragment;
	private CastCrewFragment castCrewFragment;
	private SocialFragment socialFragment;
	/**
	 * The phone's current fragment transaction. When it is built with commit false it stays
	 * uncommitted until drawerListener commits it on drawer close.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Tablet transaction, rebuilt and committed inside each onFragmentChanged call and in the
	 * tablet back-key handling.
	 */
	private FragmentTransaction fragmentTransactionTablet;
	private Dialog reconnectProgressDialog;
	/**
	 * True once decideChannelSource has created a ChannelSourceHandler. onConnectionEstablished
	 * uses it to choose between deciding the source and refreshing the channel list, and
	 * cancelMainActivityTasks clears it.
	 */
	private boolean channelSourceDecided;
    /* when onPause is called this flag is set to true
	 *  it's used for showing a dialog instead of reconnect depending on this flag */
	private boolean activityPaused;
	
	/* Common UI controls */
	private SearchView portalSearchView;
	private SearchView videosSearchView;
	/**
	 * Starts true, so a connected broadcast delivered right after registration changes nothing.
	 * Only a prior non-mobile disconnect makes a later connect trigger a reconnection.
	 */
	private boolean wifiEnabled = true;
	private FrameLayout tabPlaceHolderTablet;

	/***********************************************************/
	/*******************                    ********************/
	/*******************   Phone specific    ********************/
	/*******************                    ********************/
	/***********************************************************/
	protected InputMethodManager keyboard = null;
    protected ViewGroup keyboardFragmentLayout;
	protected Touchpad touchPad;
	public boolean touchpadSocketConnected = false;
	protected ImageView touchpadCloseButton;
	protected EditText txtInput;
	protected MouseHandler mouseHandler;
	public ViewGroup touchpadLayout;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private SlidingDrawerHandle remoteHandlerView;
	private FrameLayout fragmentPlaceHolder;
	private ViewGroup topMenu;
	private View tvSearchActivationButton;

	private TextView loadingStatusText;
	private View loadingAlphaView;
    private View bottomDrawer;

	private View refreshButton;
	private View menuTopDrawerButton;
	/**
	 * Last selected rows in the main and details drawer menus. Starting at -1 means the first
	 * selection never equals the stored one, so it is always applied.
	 */
	private int oldMainMainPos = -1;
	private int oldDetailsPos = -1;
	private boolean performCommitOnDrawerClose; // if this flag is active, the pending fragment transaction is committed when the drawer closes
	private ImageButton standByButton;

	private ChannelSourceHandler channelSourceHandler;
	private MainMenuAdapter mainMenuAdapter;
	private DetailsWithSocialMenuAdapter detailsWithSocialAdapter;

	// Social Buttons
	private View facebookButton;

	private View twitterButton;

    /**
     * Only the close event matters: it finishes a menu selection that was made with commit false.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // The flag is cleared before committing, so a later close with no new selection does
            // not commit the same transaction again; FragmentTransaction rejects a second commit
            // with an exception.
            if (performCommitOnDrawerClose) {
                performCommitOnDrawerClose = false;
                fragmentTransaction.commit();
            }
        }
    };

	/***********************************************************/
	/*******************                    ********************/
	/*******************   Tablet specific   ********************/
	/*******************                    ********************/
	/***********************************************************/
    private View loadingAlphaViewTablet;
	private View contentLayoutTablet;
	private SlidingDrawerHandle remoteHandlerViewTablet;
	private FrameLayout fragmentPlaceHolderTablet;
	private TextView loadingStatusTextTablet;
    private View bottomDrawerTablet;
	public static boolean isPhoneLayout;
    /**
     * Set by onConnectionEstablished. decideChannelSource proceeds only when this is true or the
     * TV is offline.
     */
    private boolean connectionEstablished;

    /**
     * Order matters here. Layout and UI handler come first, then a TV must exist before anything
     * reads it, and screen size is measured before fitToScreen. Each layout branch binds its views
     * before the fragments and listeners that use them are created.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("CoreMainActivity onCreate");

		setContentView(R.layout.activity_main);
        // Only the tablet layout contains tabPlaceHolder, so its absence means the phone layout.
        // The static flag is also read by onFragmentChanged, fitToScreen, epgProgramClicked and
        // the recordings callbacks.
        isPhoneLayout = findViewById(R.id.tabPlaceHolder) == null;

        uiHandler = isPhoneLayout ? new PhoneUIHandler() : new TabletUIHandler();

        // Low-profile mode dims the system bars instead of hiding them.
        int uiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiVisibility);

		// Registered here and unregistered in cancelMainActivityTasks. CONNECTIVITY_ACTION is a
		// sticky broadcast, so the receiver gets the current network state at once.
		registerReceiver(wifiConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        dataSourceProvider = ChannelArrayProvider.getInstance(this);
		createImageCaches();

		VSSuperTVCommunicator.getInstance().addConnectionListener(this);
		VSSuperTVCommunicator.getInstance().addStatusListener(this);
		
		VSSuperTVCommunicator.getInstance().init(this);

		// With no active TV, recoverTV returns the TV described in the saved bundle, or a DemoTV
		// when the bundle holds none. It returns null only when building from the bundle throws
		// IOException. init runs again after setTV.
		if (VSSuperTVCommunicator.getInstance().getTV() == null){
			Log.d(TAG,"tv null");
			VSSuperTVCommunicator.getInstance().setTV(recoverTV(savedInstanceState));
			VSSuperTVCommunicator.getInstance().init(this);
			
			// Still null means recovery failed. startSearchActivity finishes this activity, and
			// the return skips all view setup.
			if (VSSuperTVCommunicator.getInstance().getTV() == null){
				// We don't have a List of non-null TV's, and we don't have an Active TV
				startSearchActivity();
				return;
			}
		}

		Log.d(TAG,"tv ip : " + VSSuperTVCommunicator.getInstance().getTV().getIpAddress());
		VSSuperTVCommunicator.getInstance().getTV().setOpenBrowserState(TV.OpenBrowserState.CLOSED);

		// Integer.parseInt throws NumberFormatException unless the resource is a plain integer, so
		// it must stay numeric.
		HOURS_PER_PAGE = Integer.parseInt(getResources().getString(R.string.epg_hours_per_page));

		getScreenDimensions();
		
		// Without a network only a toast is shown. Setup continues, and later steps check
		// isNetworkAvailable again.
		if (!isNetworkAvailable())
        {
			Toast.makeText(this, R.string.tvcommunicator_no_network_connection, Toast.LENGTH_LONG).show();
		}
		getTwitterAndFacebookKeys();

		if (isPhoneLayout) {
			loadingAlphaView = findViewById(R.id.getActiveChannelListBlackView);
            bottomDrawer = findViewById(R.id.bottomdrawer);

			remoteHandlerView = (SlidingDrawerHandle) findViewById(R.id.remotehandlerview);
			// Links the drag handle to the remote drawer it slides.
			remoteHandlerView.setSlideView(bottomDrawer);

			keyboardFragmentLayout = (ViewGroup) findViewById(R.id.keyboard_place_holder);

			keyboardFragment = (KeyboardFragment) getFragmentManager().findFragmentById(R.id.keyboardFragment);
			txtInput = (EditText) findViewById(R.id.txtInput);
			touchpadLayout = (RelativeLayout) findViewById(R.id.touchpadLayout);
			touchpadCloseButton = (ImageView) findViewById(R.id.closeTouchpadButton);
			touchpadCloseButton.setOnClickListener(touchpadCloseClickListener); // Closes touchpad

			fragmentPlaceHolder = (FrameLayout) findViewById(R.id.content_frame);
			topMenu = (ViewGroup) findViewById(R.id.top_menu);
			tvSearchActivationButton = topMenu.findViewById(R.id.searchBarActivationButton);
			// tvFragment is created further down in this branch. The listener only dereferences it
			// on click, by which time it exists.
			tvSearchActivationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvFragment.toggleSearchBar();
				}
			});

			loadingStatusText = (TextView) findViewById(R.id.load_status);
			
			 portalSearchView = (SearchView) topMenu.findViewById(R.id.portalSearchView);
			 // The SearchView's inner text field has no public id constant, so it is looked up by
			 // name at runtime and recolored white.
			 int portalSearchTextViewId = portalSearchView.getContext().getResources()
					    .getIdentifier("android:id/search_src_text", null, null);
	         TextView portalSearchTextView = (TextView) portalSearchView.findViewById(portalSearchTextViewId);
	         portalSearchTextView.setTextColor(Color.WHITE); // Set search text as white
	         
	         videosSearchView = (SearchView) topMenu.findViewById(R.id.videosSearchView);
			 int videosSearchTextViewId = videosSearchView.getContext().getResources()
						    .getIdentifier("android:id/search_src_text", null, null);
		     TextView videosSearchTextView = (TextView) videosSearchView.findViewById(videosSearchTextViewId);
		     videosSearchTextView.setTextColor(Color.WHITE); // Set search text as white
	         
	         refreshButton = topMenu.findViewById(R.id.menu_top_refresh);
	         refreshButton.setOnClickListener(refreshClickListener);

			 ArrayList<ImageView> tvStatusImageViews = new ArrayList<ImageView>();
			 tvStatusImageViews.add((ImageView) topMenu.findViewById(R.id.onlineStatusImageView));
			 // Paints the single top-menu status icon as demo, online or offline right away.
			 handleTVStatusImageView(tvStatusImageViews);

			standByButton = (ImageButton) findViewById(R.id.standbyButton);
			standByButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the power key to the TV; failures are ignored.
					new RemoteCommand("BUTTON_POWER") {
						
						@Override
						public void onFailure(BaseCommand.StatusCode status) {
						}
					}.sendToTV();
				}
			});
			
			menuTopDrawerButton = findViewById(R.id.menu_top_drawer);
			menuTopDrawerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.openDrawer(mDrawerList);
				}
			});

			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);

			// Shadow on the start edge of the drawer
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

			// The drawer list swaps between these two adapters: the main menu for the tab screens,
			// and the details menu after an airing is opened.
			mainMenuAdapter = new MainMenuAdapter(this);
			detailsWithSocialAdapter = new DetailsWithSocialMenuAdapter(this);
			mDrawerList.setAdapter(mainMenuAdapter);
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
			// Needs mDrawerList, fragmentPlaceHolder, topMenu and REAL_SCREEN_HEIGHT, all of which
			// are set above.
			fitToScreen();

			// Each screen is a single instance created once. selectItem and selectDetailsMenuItem
			// swap these same objects in and out of content_frame.
			homeFragment = new HomeFragment();
			 tvFragment = new TVFragment();
			 recordingsFragment = new RecordingsFragment();
			 epgFragment = new EPGFragment();
			 portalFragment = new PortalFragment();
			 portalFragment.setSearchView(portalSearchView);
			 detailsFragment = new DetailsFragment();
			 castCrewFragment = new CastCrewFragment();
			 videosFragment = new YouTubeVideosFragment();
			 videosFragment.setSearchView(videosSearchView);
			 socialFragment = new SocialFragment();

			// commit is true because there is no open drawer to defer to. oldMainMainPos is still
			// -1, so home is always placed.
			selectItem(0, true);
			
			 mDrawerLayout.setDrawerListener(drawerListener);
		} else {
			// Tablet
			bottomDrawerTablet = findViewById(R.id.bottomdrawer);
			remoteHandlerViewTablet = (SlidingDrawerHandle) findViewById(R.id.remotehandlerview);
			remoteHandlerViewTablet.setSlideView(bottomDrawerTablet);
			contentLayoutTablet = findViewById(R.id.invisiblecontentlayout);

			loadingStatusTextTablet = (TextView) findViewById(R.id.load_status);
			loadingAlphaViewTablet = findViewById(R.id.getActiveChannelListBlackView);

			touchpadLayout = (RelativeLayout) findViewById(R.id.touchpadLayout);
			touchpadCloseButton = (ImageView) findViewById(R.id.closeTouchpadButton);
			touchpadCloseButton.setOnClickListener(touchpadCloseClickListener); // Closes touchpad

			fragmentPlaceHolderTablet = (FrameLayout) findViewById(R.id.fragmentPlaceHolder);

			keyboardFragmentLayout = (ViewGroup) findViewById(R.id.keyboardFragmentLayout);
			keyboardFragment = (KeyboardFragment) getFragmentManager().findFragmentById(R.id.keyboardFragment);
			txtInput = (EditText) findViewById(R.id.txtInput);

			// On tablet a TabFragment holds the tabs and reports selections to onFragmentChanged.
			// Detail screens use DetailTabsFragment as their tab bar.
			homeFragment = new HomeFragment();
			tabFragment = new TabFragment();
			tabFragment.setFragmentChangedListener(this);
            tabFragment.initializeUI(this);
			tabFragment.setHomeFragment(homeFragment);
			detailTabsFragment = new DetailTabsFragment();
			detailsFragment = new DetailsFragment();

            // Reads bottomDrawerTablet and touchpadLayout, which are bound above.
            fitToScreen();
			// These are two transactions. With content null only the tab bar goes into
			// tabPlaceHolder; with tab null the home fragment replaces fragmentPlaceHolder and is
			// added to the back stack.
			onFragmentChanged(null, tabFragment);
			onFragmentChanged(homeFragment, null);
			
			// Static markers for the visible screen, read by the back-key and refresh handlers.
			BaseFragment.currMainTabFragment = homeFragment;
			BaseFragment.currFragment = homeFragment;
		}
	}

	/**
	 * Main menu taps pass commit false, so the fragment swap waits for the drawer to finish
	 * closing.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
								long id) {
			selectItem(position, false);
		}
	}

	/**
	 * Details menu taps, also deferred until the drawer closes.
	 */
	private class DetailsMenuClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
								long id) {
			selectDetailsMenuItem(position, false);
		}
	}

	/**
	 * Rows 0 to 4 are screens; row 5 opens settings and row 6 toggles the remote, and both leave
	 * fragment null so nothing is replaced. Example: on home (oldMainMainPos 0), tapping 2
	 * replaces content with recordingsFragment and stores 2. Tapping 5 next starts settings, keeps
	 * 2 and re-checks row 2.
	 */
	private void selectItem(int position, boolean commit) {
		if(position == 5){
			openSettings();
		}
		else if (position == 6) {
			toggleRemote();
		}

		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = homeFragment;
			break;
		case 1:
			fragment = tvFragment;
			break;
		case 2:
			fragment = recordingsFragment;
			break;
		case 3:
			fragment = epgFragment;
			break;
		case 4:
			fragment = portalFragment;
			break;
		default:
			break;
		}

		// Insert the fragment by replacing any existing fragment
		if (fragment != null && position != oldMainMainPos) { // Do not re-open the same one. Otherwise we get unexpected results.
			System.out.println("Replacing fragment");
			FragmentManager fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.fragment_dummy_enter,R.anim.fragment_dummy_exit)
					.addToBackStack(null)
					.replace(R.id.content_frame, fragment);

			// With commit false the transaction stays in fragmentTransaction, and
			// performCommitOnDrawerClose makes drawerListener commit it.
			if(commit) {
				fragmentTransaction.commit();
			}
			else {
				performCommitOnDrawerClose = true;
			}
			Log.d("Commit", "performCommit = " + performCommitOnDrawerClose);
		}

		// Action rows must not overwrite the remembered screen, otherwise row 5 or 6 would stay
		// checked as if it were a screen.
		if(position != 5 && position != 6) {
			oldMainMainPos = position;
		}

		// Fragments are changed but drawer is not.
		mDrawerLayout.closeDrawer(mDrawerList);

		// Puts the check mark back on the current screen's row, which matters after an action row
		// was tapped.
		mDrawerList.setItemChecked(oldMainMainPos, true);
	}

    /**
     * After restoration the drawer list always marks the first row as checked.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(mDrawerList != null) { // It's only set on the phone layout
            mDrawerList.setItemChecked(0, true);
        }
    }

	/**
	 * Phone only, since bottomDrawer is bound only in the phone branch. It flips between VISIBLE
	 * and INVISIBLE, so the remote keeps its layout space.
	 */
	private void toggleRemote() {
		if(bottomDrawer.getVisibility() == View.VISIBLE)
			bottomDrawer.setVisibility(View.INVISIBLE);
		else {
			bottomDrawer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each flag maps to VISIBLE or GONE for one top-menu control; GONE also frees that control's
	 * space.
	 */
	private void toggleTopMenuItems(boolean showRefresh, boolean showLastUpdated, boolean showTVSearch, boolean showPortalSearch, boolean showVideosSearch) {
		refreshButton.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
		tvSearchActivationButton.setVisibility(showTVSearch ? View.VISIBLE : View.GONE);
		portalSearchView.setVisibility(showPortalSearch ? View.VISIBLE : View.GONE);
		videosSearchView.setVisibility(showVideosSearch ? View.VISIBLE : View.GONE);
	}

	/**
	 * Starts SettingsActivity 200 ms later through a Handler on the calling thread's looper;
	 * meanwhile selectItem goes on to close the drawer.
	 */
	private void openSettings() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent= new Intent();
				intent.setClass(CoreMainActivity.this,SettingsActivity.class);
				startActivity(intent);
			}
		}, 200);
	}

	/**
	 * Called when a new airing is opened. It empties the video, cast and social screens of the
	 * previous airing's content, then installs the details adapter with row 1 checked after 250
	 * ms. The click listener changes at once, so taps during that delay already go to
	 * selectDetailsMenuItem.
	 */
	private void showDetailsMenu() {
        System.out.println("Calleeed");
        if(videosFragment != null)
		    videosFragment.clearVideos();

        if(castCrewFragment != null)
		    castCrewFragment.clearContributers();

        if(socialFragment != null && socialFragment.isSocialInitialized()) {
            socialFragment.clearSocial();
        }

		setDrawerListAdapterWithDelay(detailsWithSocialAdapter, 1);

		mDrawerList.setOnItemClickListener(new DetailsMenuClickListener());
        Log.d("OldSelected", "Details selected pos = " + oldDetailsPos);
	}

	/**
	 * Returns to the main menu adapter and re-checks the remembered screen after the same 250 ms
	 * delay.
	 */
	private void showMainMenu() {
		setDrawerListAdapterWithDelay(mainMenuAdapter, oldMainMainPos);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	/**
	 * Row 0 returns to the main tab; rows 1 to 4 open details, cast, videos and social; row 5
	 * toggles the remote. Example: from details (oldDetailsPos 1) with animationFinished true,
	 * tapping 0 builds a left-to-mid transaction back to currMainTabFragment, switches to the main
	 * menu and stores 0.
	 */
	private void selectDetailsMenuItem(int position, boolean commit) {
		Fragment fragment = null;
        if(position == 5) {
			toggleRemote();
        }
		switch (position) {
		case 0:
			// Row 0 only needs a non-null fragment here to pass the check below. The real target
			// is currMainTabFragment, and the row acts only while animationFinished is true.
			if(animationFinished) { // Return button in DetailsMenu was pressed.
				fragment = BaseFragment.currFragment;
			}
			break;
		case 1:
			fragment = detailsFragment;
			break;
		case 2:
			fragment = castCrewFragment;
			break;
		case 3:
			fragment = videosFragment;
			break;
		case 4 :
			fragment = socialFragment;
			break;
		default:
			break;
		}

		// Insert the fragment by replacing any existing fragment
		if (fragment != null && position != oldDetailsPos) { // Do not re-open the same one. Otherwise we get unexpected results.
			FragmentManager fragmentManager = getFragmentManager();

			// If it's details, call this from NewAiring. Otherwise go back
			if (position == 1 && newAiringClicked) {
				 fragmentTransaction = fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fragment_right_to_mid,R.anim.fragment_mid_to_left)
                        .addToBackStack(null)
                        .replace(R.id.content_frame, fragment);

			}
			else if(position == 0 && animationFinished) { // Return button pressed
				fragmentTransaction = fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fragment_left_to_mid,R.anim.fragment_mid_to_right)
                        .addToBackStack(null)
                        .replace(R.id.content_frame, BaseFragment.currMainTabFragment);
				
				// The drawer returns to the main menu as the main tab comes back.
				showMainMenu();
			}
			else {
				// Cast, videos and social use the plain animations, as does a details row not
				// reached from a new airing.
				fragmentTransaction = fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fragment_dummy_enter,R.anim.fragment_dummy_exit)
                        .addToBackStack(null)
                        .replace(R.id.content_frame, fragment);
			}

			if(commit) {
				fragmentTransaction.commit();
			}
			else {
				performCommitOnDrawerClose = true;
			}
			Log.d("Commit", "selectDetailsMenuItem, commit set to true");

			mDrawerList.setItemChecked(position, true);
		}

		// Row 5 is the remote toggle and must not replace the remembered details row.
		if(position != 5) {
			oldDetailsPos = position;
		}

		mDrawerLayout.closeDrawer(mDrawerList);

		mDrawerList.setItemChecked(oldDetailsPos, true);
	}

	/**
	 * Sizes the layout containers from REAL_SCREEN_HEIGHT and the XML heights. Phone: the drawer
	 * is height/7 wide and the content is height minus the top menu, so 1080 px with a 120 px menu
	 * gives 154 px and 960 px. Tablet: the content is height minus the tab bar minus a quarter of
	 * the remote drawer, and the touchpad covers tab bar plus content. For 1200, 100 and 400 that
	 * gives 1000 and 1100.
	 */
	private void fitToScreen() {
		if (isPhoneLayout) {
			int desiredItemWidth = REAL_SCREEN_HEIGHT / 7;
			mDrawerList.getLayoutParams().width = desiredItemWidth;

			Log.d("MenuH", "REAL_SCREEN_HEIGHT = " + REAL_SCREEN_HEIGHT);
			// FitToScreen height of fragmentPlaceHolder
			ViewGroup.LayoutParams fragmentPlaceHolderParams = fragmentPlaceHolder.getLayoutParams();
			fragmentPlaceHolderParams.height = REAL_SCREEN_HEIGHT - topMenu.getLayoutParams().height;
			fragmentPlaceHolder.setLayoutParams(fragmentPlaceHolderParams);
		} else {
			// Tablet
			fragmentPlaceHolder = (FrameLayout) findViewById(R.id.fragmentPlaceHolder);
			tabPlaceHolderTablet = (FrameLayout) findViewById(R.id.tabPlaceHolder);

			RelativeLayout.LayoutParams fragmentPlaceHolderParams = ((RelativeLayout.LayoutParams) fragmentPlaceHolder.getLayoutParams());
			RelativeLayout.LayoutParams tabFragmentViewParams = ((RelativeLayout.LayoutParams) tabPlaceHolderTablet.getLayoutParams());
			RelativeLayout.LayoutParams remoteFragmentViewParams = ((RelativeLayout.LayoutParams) bottomDrawerTablet.getLayoutParams());
			// The quarter of the remote height uses integer division, so for example 402 / 4
			// counts as 100.
			fragmentPlaceHolderParams.height = REAL_SCREEN_HEIGHT - (tabFragmentViewParams.height + remoteFragmentViewParams.height / 4);

			fragmentPlaceHolder.setLayoutParams( fragmentPlaceHolderParams );
			
			Log.d("Heights", "remoteFragmentViewParams.height = " + remoteFragmentViewParams.height);
			
			int touchpadHeight = tabFragmentViewParams.height + fragmentPlaceHolderParams.height;
			touchpadLayout.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams.MATCH_PARENT), touchpadHeight));
		}
	}

	/**
	 * Opens the social screen directly. It commits at once instead of waiting for the drawer and
	 * switches the drawer to the details adapter with row 4 checked. It also stores 4, so choosing
	 * Social again from the menu replaces nothing.
	 */
	private void showSocial(boolean startWithFacebook) {

		if(startWithFacebook)
			socialFragment.startWithFacebook();
		else {
			socialFragment.setStartWithFacebook(false);
		}

		getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_dummy_enter,R.anim.fragment_dummy_exit).addToBackStack(null)
				.replace(R.id.content_frame, socialFragment).commit();
		mDrawerList.setAdapter(detailsWithSocialAdapter);
		mDrawerList.setItemChecked(4,true);
		mDrawerLayout.closeDrawer(mDrawerList);
		oldDetailsPos = 4;

	}

	private void removeLoadingStatusText() {
		if (loadingStatusText != null) {
			loadingStatusText.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Must run after detailsFragment has created its buttons. Both buttons share
	 * socialButtonsClickListener, which tells them apart by identity.
	 */
	public void initializeSocialButtons() {

		facebookButton = detailsFragment.getFacebookButton();
		twitterButton = detailsFragment.getTwitterButton();

		facebookButton.setOnClickListener(socialButtonsClickListener);
		twitterButton.setOnClickListener(socialButtonsClickListener);
	}

	/**
	 * Adapter and checked row are applied together after 250 ms on the calling thread's looper, so
	 * the check mark lands on the adapter just installed.
	 */
	private void setDrawerListAdapterWithDelay(final BaseAdapter adapter, final int checkedPos) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mDrawerList.setAdapter(adapter);
				mDrawerList.setItemChecked(checkedPos, true);
                Log.d("OldPos", "After delay, set it to " + checkedPos);
			}
		}, 250);
	}

	//********************** Helpers *************************//
	@Override
	protected void onResume() {
		// Clearing the flag makes the connectivity receiver show a reconnection dialog instead of
		// reconnecting directly.
		super.onResume();
		
		System.out.println("CoreMainActivity onResume");
		activityPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		System.out.println("CoreMainActivity onPause");
        // While paused, a returning network triggers a direct reconnect, and TV detection is
        // stopped.
        activityPaused = true;
        VSSuperTVCommunicator.getInstance().stopDetectTvs(false);

		// When finishing, teardown runs now; otherwise onDestroy runs it. tasksCancelled limits it
		// to a single run either way.
		if (isFinishing()) {
			cancelMainActivityTasks();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("CoreMainActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.out.println("CoreMainActivity onDestroy");
		if (!tasksCancelled) {
			cancelMainActivityTasks();
		}
	}

	/**
	 * Starts the TV connection once the window exists. For an online TV the channel source is
	 * decided later in onConnectionEstablished. For a demo or offline TV it is attempted here, and
	 * it proceeds only when the TV is offline or already connected and a network is up.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow");
		Log.d(TAG, "TV = " + VSSuperTVCommunicator.getInstance().getTV().getIpAddress());
		VSSuperTVCommunicator.getInstance().startConnection();

		if(VSSuperTVCommunicator.getInstance().getTV().isInDemoMode() || !VSSuperTVCommunicator.getInstance().getTV().isOnline()) {
				 this.decideChannelSource();
		}
		
		// Without a network the loading overlay is removed so the screen is not left covered.
		if(!isNetworkAvailable()){
			 uiHandler.removeGetActiveChannelListView();
		}
		// Binds the popup to whatever status views the UI handler returns for this layout.
		setPopupTVSearchListeners();
	}

	/**
	 * Saves the raw TV description and IP address under the keys recoverTV reads back.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString("RAW_TV_INFO_STRING", VSSuperTVCommunicator.getInstance().getTV().getRawStringResponse());
        outState.putString("TV_IP_ADDRESS", VSSuperTVCommunicator.getInstance().getTV().getIpAddress());

        super.onSaveInstanceState(outState);
    }

	/**
	 * Back goes first to the UI handler's special cases (leaving a details screen or closing the
	 * follow-me screen); otherwise a confirm dialog asks before finishing. getCallingActivity is
	 * non-null only when this activity was started for a result, and its class name picks which
	 * title and message pair is shown.
	 */
	@Override
	public void onBackPressed() {
        /* Details-like screens go back to the main tab.
            Otherwise ask the user before leaving this screen. */

        boolean callingActivityExists = getCallingActivity() == null ? false : getCallingActivity().getClassName().contains(SearchActivity.class.getSimpleName());
		 
		boolean specialBackKeyHandled = uiHandler.handleSpecialBackKeyCases();
		if(!specialBackKeyHandled) {
			 String alertLeftTitle = callingActivityExists ? getResources().getString(R.string.preference_category_tv_selection)
														   : getResources().getString(R.string.exit_search_title);
			 String alertLeftExp = callingActivityExists ? getResources().getString(R.string.exit_main_exp)
													    : getResources().getString(R.string.exit_search_exp);


		// While already finishing, no dialog is shown and finish is called directly.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(alertLeftTitle)
                    .setMessage(alertLeftExp)
                    .setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									finish();
								}
							})
                    .setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {

								}
							}).show();
		} else {
			finish();
		}
        }
	}

	/**
	 * Needs a connection or an offline TV, plus a network. Without a network nothing happens and
	 * channelSourceDecided stays false, so the next onConnectionEstablished tries again.
	 */
	private void decideChannelSource() {
        if(connectionEstablished || !VSSuperTVCommunicator.getInstance().getTV().isOnline()) {
			if(isNetworkAvailable()) {
				channelSourceDecided = true;

				// The handler reports progress back through this activity's ChannelSourceListener
				// methods, from onPreGetActiveChannelList through onChannelArrayReady.
				channelSourceHandler = new ChannelSourceHandler(dataSourceProvider, this, this);
                System.out.println("Decidiiiing");
				channelSourceHandler.initializeChannelSource();
			}
		}
	}

	/**
	 * Both favorites methods do nothing until decideChannelSource has created the handler.
	 */
	public void saveFavoriteChannels() {
		if(channelSourceHandler != null) {
			channelSourceHandler.saveFavoriteChannels();
		}
	}

	public void getFavoriteChannels() {
		if(channelSourceHandler != null) {
			channelSourceHandler.getFavoriteChannels();
		}
	}

	/**
	 * sizeOf returns bytes, so each cache limit is a byte count. A 100 x 100 bitmap at 4 bytes per
	 * pixel costs 40,000 bytes, so the 8 MiB channel cache holds about 209 of them before evicting
	 * the least recently used.
	 */
	private void createImageCaches() {
		if(channelImagesCache == null) { // Image Caching is necessary in order not to run out of heap memory
			int channelImagesCacheSize = 8 * 1024 * 1024; // 8MiB
			channelImagesCache = new LruCache<String, Bitmap>(channelImagesCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}

		if(programImagesCache == null) {
			int programImagesCacheSize = 2 * 1024 * 1024; // 2MiB
			programImagesCache = new LruCache<String, Bitmap>(programImagesCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
	}

	/**
	 * Queues one image download task per channel on the shared pool, which cancelMainActivityTasks
	 * later shuts down.
	 */
	private void cacheChannelIcons() {
		ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
		for(VSChannel channel : ChannelSourceHandler.channelArray.getChannelList()){
			DownloadGracenoteImagesTask downloadChannelImagesTask = new DownloadGracenoteImagesTask(channel);
			executor.getThreadPool().execute(downloadChannelImagesTask);
		}
	}
	
	/**
	 * Demo mode takes precedence over online, and anything else shows offline. Null entries are
	 * skipped because the tablet list can contain them; with no TV the icons stay as they are.
	 */
	public void handleTVStatusImageView(ArrayList<ImageView> tvStatusImageViews) {
		  if(VSSuperTVCommunicator.getInstance().getTV() != null) {
	    	    if(VSSuperTVCommunicator.getInstance().getTV().isInDemoMode()){
	   			 for(ImageView imageView : tvStatusImageViews){
	   				 if(imageView != null) {
                         imageView.setImageResource(R.drawable.tv_demo);
		   		     }
	   			 }
	   		 }
	   		 else if(VSSuperTVCommunicator.getInstance().getTV().isOnline()){
	   			 for(ImageView imageView : tvStatusImageViews){
	   				 if(imageView != null) {
                         imageView.setImageResource(R.drawable.tv_online);
		   		     }
	   			 }
                }
	   		 else{
	   			 for(ImageView imageView : tvStatusImageViews){
	   				 if(imageView != null) {
                         imageView.setImageResource(R.drawable.tv_offline);
		   		     }
	   			 }
	   		 }
		  }
	}


	//************************ DVB Guide Tab Events *************************//

	@Override
	public void onPreGetActiveChannelList() {
		// Persistent status text while the channel list is fetched.
		uiHandler.handleMainStatusText(R.string.get_channel_list, R.drawable.white, true);
	}

	@Override
	public void onGetActiveChannelListFailure() {
        // Shows the failure dialog and removes the overlay, then shows a red status that hides
        // after 7 seconds.
        System.out.println("ChannelError onGetActiveChannelListFailure");
		uiHandler.handleActiveChannelListFail();
		uiHandler.handleMainStatusText(R.string.get_channel_list_failed_title, R.drawable.welderia_red, false);
	}

	@Override
	public void onGetActiveChannelListSuccess() {
	}

	public void onNoChannelsOnTVAndNoSavedChannels() {
		uiHandler.startEditChannelsActivity();
	}

	@Override
	public void onReadyToLoadHome() {
		// The overlay is always removed, but home airings load only while a network is available.
		Log.d(TAG, "onReadyToLoadHome");
		uiHandler.removeGetActiveChannelListView();
		if (isNetworkAvailable()) {
			uiHandler.loadHomeAirings();
		}
	}

	@Override
	public void onChannelArrayPreParse() {
		uiHandler.handleMainStatusText(R.string.connection_epg_service, android.R.color.white, true);
	}
	
	@Override
	public void onChannelArrayReady() {
			// Skipped while finishing. Otherwise it unlocks the EPG and TV screens, queues the
			// channel icon downloads and copies current channel numbers into the favorites. For an
			// offline TV it also runs detection for 100000 ms (100 s).
			if (!isFinishing()) {

				uiHandler.handleGNParseFinish();
				cacheChannelIcons();
				updateFavoriteChannels();
				if (!VSSuperTVCommunicator.getInstance().getTV().isOnline()) {
                    startTVDetection(100000);
				}
			}
	}

	@Override
	public void onTVChannelsCheckFinished(boolean tvChannelsChanged) {
		// When the check reports a change, a toast is shown, and the same 2000 ms later the
		// activity is started again with CLEAR_TOP.
		if (tvChannelsChanged) {
			int TOAST_DURATION = 2000;
			Toast.makeText(this, R.string.channel_list_has_changed, TOAST_DURATION).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(CoreMainActivity.this, CoreMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // This is needed to destroy MainActivity before creating it
                    startActivity(intent);
                }
            }, TOAST_DURATION);
        }
	}

	/**
	 * init is repeated before the listener is set and detection starts. Results arrive in
	 * onTVFound, onTvDetectionStarted and onTvDetectionStopped.
	 */
	public void startTVDetection(int durationMillis) {
		Log.d(TAG, "startTVDetection called");
		
		// Reinitialize
		VSSuperTVCommunicator.getInstance().init(this);
		VSSuperTVCommunicator.getInstance().setTVDetectionListener(this);
		VSSuperTVCommunicator.getInstance().startDetectTVs(durationMillis);
	}
	
	//*************************** General (Handle 1 or more tabs) **************************/
	
	public void cancelMainActivityTasks() {
		// Teardown order: flags, parse cancel, dialogs, popup, receiver, image pool, a
		// follow-status false command for non-MB100TV models, touchpad socket, connection end,
		// cleanup. The status command is sent before the connection is ended.
		if (!tasksCancelled) {
			Log.d(TAG, "cancelMainActivityTasks. Ending connection");
			tasksCancelled = true;
            channelSourceDecided = false;

            if(ChannelSourceHandler.channelArray != null) {
                ChannelSourceHandler.channelArray.cancelParseOperation();
            }

            AlertUtil.dismissAllDialogs();

            if(popupSearchWindow != null) {
                popupSearchWindow.dismiss();
            }

            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch swallows that case.
            try {
                unregisterReceiver(wifiConnectionReceiver);
            } catch (Exception e) {
                // Receiver Already Unregistered.
            }

			ImageThreadPoolExecutor.getInstance().shutDownThreadPool();

			if(!(VSSuperTVCommunicator.getInstance().getTV() instanceof MB100TV)) {
				new SetFollowTVDeviceStatusCommand(false) {
					
					@Override
					public void onResponseReady(String response) {
					}
					
					@Override
					public void onFailure(BaseCommand.StatusCode status) {
					}
				}.sendToTV();
			}
			
			VSSuperTVCommunicator.getInstance().closeTouchPadConnection();
			VSSuperTVCommunicator.getInstance().endConnection();

			VSSuperTVCommunicator.getInstance().doCleanup();
		}
	}

	/** Recover the tv state from savedInstanceBundle, if possible
	 * @return the recovered TV, a DemoTV when nothing was saved, or null if it could not be created */
	private TV recoverTV (Bundle savedInstanceState){
		TV ret = null;
		try {
			Log.d(TAG, "Creating tv from bundle");
			// The bundle is used only when its raw TV string is present; a missing bundle or
			// missing key yields a DemoTV.
			if (savedInstanceState != null && savedInstanceState.getString("RAW_TV_INFO_STRING") != null) {
				ret = VSSuperTVCommunicator.getInstance().createTVFromResponse(savedInstanceState.getString("RAW_TV_INFO_STRING"), savedInstanceState.getString("TV_IP_ADDRESS"));
			}
			else{
				ret = new DemoTV();
			}
		} catch (IOException e) {
			// On IOException ret stays null, which sends onCreate to the search screen.
			e.printStackTrace();
			Log.d(TAG, "TV is old version. Could not get port.");
		}
		return ret;
	}
	
	/**
	 * Copies the key strings from resources into static Constants fields on every creation.
	 */
	private void getTwitterAndFacebookKeys() {
		 Constants.CONSUMER_KEY = getResources().getString(R.string.tw_consumer_key);
		 Constants.CONSUMER_SECRET = getResources().getString(R.string.tw_consumer_secret);
		 Constants.FACEBOOK_APP_ID  = getResources().getString(R.string.fb_app_id);
	}

	/**
	 * Sizes come from the deprecated Display getters at creation time and are not refreshed later
	 * in this class.
	 */
	@SuppressWarnings({ "deprecation"})
	private void getScreenDimensions() {

			REAL_SCREEN_HEIGHT = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();  // deprecated
			REAL_SCREEN_WIDTH = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();  // deprecated

	}
	
	// Returns the 1-based index of the channel, or 0 if it's not found
	public static int currentChannelIndexInChannelArray(int channelNoOnTV){
		// Linear scan by channel number. Example: with channel numbers 1, 5, 7, a channelNoOnTV of
		// 5 gives 2 and 9 gives 0.
		int ret = 0;
		for(int i = 0; i < ChannelSourceHandler.channelArray.getChannelList().size(); i++){
			if(ChannelSourceHandler.channelArray.getChannelList().get(i).getChannelNo() == channelNoOnTV){
				ret = i + 1;
				break;
			}
		}
		return ret;
	}

	/**
	 * Matches favorites to the current list by service handle and copies the TV's channel number.
	 * Unmatched favorites keep their old number; if several channels share a handle, the last one
	 * wins.
	 */
	private void updateFavoriteChannels() {
		for(VSChannel favChannel : ChannelSourceHandler.favoritesChannelArray.getChannelList()){
			for(VSChannel tvChannel : ChannelSourceHandler.channelArray.getChannelList()){
				if(favChannel.getServiceHandle() == tvChannel.getServiceHandle()){
					favChannel.setChannelNo(tvChannel.getChannelNo());
				}
			}
		}
	}
	
	/**
	 * CLEAR_TOP and then finish, so this activity does not stay behind the search screen.
	 */
	public void startSearchActivity() {
		Intent myIntent = new Intent(this, SearchActivity.class);
	    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	    finish();
	}
	
	//************************ Keyboard Status Listener *************************//
	
	public void closeVirtualKeyboard(){
		// Hides the soft keyboard and reports a return key. backFromVirtualKeyboard does the same
		// but reports a close, and closeKeyboard chooses between the two.
		keyboard = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hide virtual keyboard
		keyboard.hideSoftInputFromWindow(txtInput.getWindowToken(),
				0);
		keyboardFragment.keyboardHandler.handleReturnKey();
	}

	public void backFromVirtualKeyboard() {
		keyboard = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hide virtual keyboard
		keyboard.hideSoftInputFromWindow(txtInput.getWindowToken(),
				0);
		keyboardFragment.keyboardHandler.handleClosed();
	}
	
	@Override
	public void openKeyboard() {
		Log.d(TAG, "openKeyboard");
		// First, focus the txtInput, then put a ZERO_WIDTH char into it, so that backspace has something to delete even when it looks empty.
		// Then move the selection to end
		txtInput.requestFocus();
		// Everything after the focus request runs 50 ms later on the field's queue: the keyboard
		// is shown, the field is reset with the marker character and the keyboard overlay is
		// brought to the front.
		txtInput.postDelayed(new Runnable() {
		    @Override
		    public void run() {
				keyboard = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(txtInput, 0);
				txtInput.setText(KeyboardFragment.ZERO_WIDTH_CHAR);
				txtInput.setSelection(txtInput.getText().length());
				keyboardFragment.isUserWriting = true;
				
				keyboardFragmentLayout.setVisibility(View.VISIBLE);
				keyboardFragmentLayout.bringToFront();
		    }
		}, 50);
		
	}

	@Override
	public void closeKeyboard(boolean keepLastChar) {
		// Hide virtual keyboard if its visible
		Log.d(TAG, "closeKeyboard");
		// keepLastChar true ends with the return-key path, false with the close path.
		keyboardFragmentLayout.setVisibility(View.INVISIBLE);
		keyboardFragment.isUserWriting = false;
		if(keepLastChar) {
			closeVirtualKeyboard();
		}
		else {
			backFromVirtualKeyboard();
		}
	}
	
//*********************** Touchpad Status Listener ***************************//
	
	@Override
	public void onTouchpadConnectionEstablished() {
		// Marks the socket usable before openTouchpad, which shows nothing without it.
		touchpadSocketConnected = true;
		openTouchpad();
	}
	
	/**
	 * Each call creates a new MouseHandler and Touchpad bound to touchpadLayout.
	 */
	public void openTouchpad() {
		if(touchpadSocketConnected) {
			Log.d(TAG, "Displaying touchpad");
			touchpadLayout.setVisibility(View.VISIBLE);
			mouseHandler = new MouseHandler();
			touchPad = new Touchpad(mouseHandler, touchpadLayout);
		}
		else {
			Log.d(TAG, "Touchpad. Cannot display touchpad because socket connection failed");
		}
	}
	
	/**
	 * Only hides the layout; the socket and touchpadSocketConnected are left as they are.
	 */
	public void closeTouchpad() {
		Log.d(TAG, "Removing touchpad");
		touchpadLayout.setVisibility(View.INVISIBLE);
	}
	
	
	
//*********************** ConnectionListener ***************************//
	
	@Override
	public void onConnectionEstablished() {
        // Runs on every connection or reconnection. It records the connection, drops the reconnect
        // dialog, repaints the status icon, sends follow status true and requests the portal apps.
        // It then either decides the channel source or refreshes the active channel list.
        Log.d(TAG, "connectionEstablished");
        connectionEstablished = true;
		hideReconnectProgressDialog();
		handleTVStatusImageView(uiHandler.getOnlineStatusView());
		
		new SetFollowTVDeviceStatusCommand(true) {
			
			@Override
			public void onResponseReady(String response) {
			}
			
			@Override
			public void onFailure(BaseCommand.StatusCode status) {
			}
		}.sendToTV();
		
		Log.d(TAG, "GetSpecialPortalAppsCommand");
		new GetSpecialPortalAppsCommand() {
			
			@Override
			public void onFailure(BaseCommand.StatusCode status) {
			}

			@Override
			public void onResponseReady(String parsedData) {
				// An AsyncTask runs at most once and throws IllegalStateException if executed
				// again. The PENDING check therefore limits the portal config fetch to the first
				// response.
				if(checkPortalConfig.getStatus() == AsyncTask.Status.PENDING) {
					checkPortalConfig.execute();
				}
			}
		}.sendToTV();

        // channelSourceDecided becomes true after the first successful decision, so later
        // reconnections only refresh the channel list.
        if (!channelSourceDecided) {
            decideChannelSource();
        }
        else {
            Log.d("Update", "getUpdatedActiveChannelList will be called in onConnectionEstablished");
            channelSourceHandler.getUpdatedActiveChannelList();
        }
	}

	/**
	 * Single-use task. doInBackground resets the parser and fetches the config for the TV's MAC
	 * address off the main thread; onPostExecute hands the result to the UI handler on the main
	 * thread.
	 */
	private AsyncTask<Void, Void, Void> checkPortalConfig = new AsyncTask<Void, Void, Void>(){

		@Override
		protected Void doInBackground(Void... params) {
			VSPortalServiceListParser.getInstance().reset();
			VSPortalServiceListParser parser = VSPortalServiceListParser.getInstance();
			portalConfig = parser.getPortalConfig(VSSuperTVCommunicator.getInstance().getTV().getMacAddress());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			uiHandler.handlePortalConfigChange();
		}

	};

	/**
	 * Each call creates a new non-cancelable, untitled dialog with a transparent background and
	 * keeps it in the field, so hideReconnectProgressDialog dismisses only the latest one.
	 */
	public void showReconnectProgressDialog(){
		reconnectProgressDialog = new Dialog(this);
		reconnectProgressDialog.setCancelable(false);
		reconnectProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		reconnectProgressDialog.setContentView(R.layout.progress_dialog_full_screen);

		reconnectProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		if (!isFinishing())
		{
			reconnectProgressDialog.show();
		}
	
	}

	public void hideReconnectProgressDialog() {
		if (reconnectProgressDialog != null) {
			reconnectProgressDialog.dismiss();
		}
	}

	/**
	 * Marks the TV offline, closes the touchpad and TV connections, removes the overlay, shows a
	 * red status, closes the reconnect dialog and repaints the status icon. For an auto-connect
	 * TV, the saved entry in an existing popup is switched to offline.
	 */
	private void handleConnectionLost() {
		Log.d(TAG, "handleConnectionLost. Will end the connection");

		if(popupSearchWindow != null) {
			if(VSSuperTVCommunicator.getInstance().getTV().isAutoConnect()) {
				popupSearchWindow.setSavedTVOnOffStatus(false); // Switch saved TV to offline. Otherwise it's shown as online.
			}
		}

		// Set before the final handleTVStatusImageView call, so the icon repainted at the end
		// shows offline.
		VSSuperTVCommunicator.getInstance().getTV().setOnline(false);
		touchpadSocketConnected = false;
		
		VSSuperTVCommunicator.getInstance().closeTouchPadConnection();
		VSSuperTVCommunicator.getInstance().endConnection();
		uiHandler.removeGetActiveChannelListView();
		
		uiHandler.handleMainStatusText(R.string.tvcommunicator_connectionerror_title, R.drawable.welderia_red, false);
		
		hideReconnectProgressDialog();
		
		handleTVStatusImageView(uiHandler.getOnlineStatusView());
	}

	/**
	 * Each non-null status view opens the shared popup below itself. The offset is the top menu
	 * height on phone and -1 on tablet, where topMenu is never bound.
	 */
	public void setPopupTVSearchListeners() {
		for (final View onlineStatusView : uiHandler.getOnlineStatusView()) {
			if (onlineStatusView != null) {
				onlineStatusView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupSearchWindow == null) {
							popupSearchWindow = new TVSearchPopupWindow(CoreMainActivity.this);
						}

						int statusBarHeight = topMenu == null ? -1 : topMenu.getLayoutParams().height;
						popupSearchWindow.show(onlineStatusView, statusBarHeight);
					}
				});
			}
		}
	}

    /**
     * Refreshes only the current main tab and, except for EPG, only once that tab has finished
     * loading. The TV tab clears its airings before reloading.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (BaseFragment.currMainTabFragment == homeFragment && homeFragment.isLoadFinished()) {
				homeFragment.loadAirings();
			}

			if (BaseFragment.currMainTabFragment == tvFragment && tvFragment.isLoadFinished()) {
				tvFragment.clearAirings();
				tvFragment.loadGridDataItems();
			}
			
			if (BaseFragment.currMainTabFragment == portalFragment && portalFragment.isLoadFinished()) {
				portalFragment.onRefreshButtonClicked();
			}
			
			if (BaseFragment.currMainTabFragment == recordingsFragment && recordingsFragment.isLoadFinished()) {
				recordingsFragment.showRecordings();
			}
			
			if(BaseFragment.currMainTabFragment == epgFragment) {
				epgFragment.sync();
			}
		}
	};

    /**
     * Dispatches by identity to showSocial, passing true only for the button from
     * getFacebookButton.
     */
    private View.OnClickListener socialButtonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("Social Click");
			if(v == twitterButton) {
				showSocial(false);
			}
			else if(v == facebookButton) {
				showSocial(true);
			}
		}
	};

    /**
     * Hides the touchpad without closing the socket, so onOpenBrowserStateChanged(true) can show
     * it again at once.
     */
    protected View.OnClickListener touchpadCloseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            touchpadLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Returns true to consume the long click.
     */
    private View.OnLongClickListener manualTVConnectionOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            showManuelTVCreationDialog();
            return true;
        }
    };
    
    public boolean isWifiEnabled() {
    	return this.wifiEnabled;
    }
    
    /**
     * Reacts to CONNECTIVITY_ACTION. A connect after a non-mobile loss either reconnects directly
     * with a progress dialog (paused activity, non-demo TV) or, in the foreground, shows a
     * reconnection dialog. A non-mobile disconnect tears the connection down and clears
     * wifiEnabled; mobile disconnects change nothing.
     */
    private BroadcastReceiver wifiConnectionReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			
			 NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			
			if(currentNetworkInfo.isConnected())
            {
				if(!CoreMainActivity.this.wifiEnabled)
				{
					if(activityPaused) {
						if (!VSSuperTVCommunicator.getInstance().getTV().isInDemoMode()) {
							AlertUtil.dismissAllDialogs();
							showReconnectProgressDialog();
							VSSuperTVCommunicator.getInstance().reconnectToTV();
						}
					}
					else {
						AlertUtil.showAlertDialogReconnection(CoreMainActivity.this);
					}
				}
				
				CoreMainActivity.this.wifiEnabled = true;
            }
            else if (currentNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE)
            {
            	// Every disconnected broadcast of a network other than mobile data (Wi-Fi, Ethernet)
            	// tears the connection down, even when an earlier one already did.
            	System.out.println("Wifi disconnected");
				handleConnectionLost();
				CoreMainActivity.this.wifiEnabled = false;
            }
        }
	};
	
	/**
	 * Builds an MB90TV from the typed fields and, when the communicator reports it reachable,
	 * tears this activity down and relaunches it with that TV. FLAG_NOT_FOCUSABLE and
	 * FLAG_ALT_FOCUSABLE_IM are cleared so the text fields can take keyboard input.
	 */
	private void showManuelTVCreationDialog() {
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		dialog.setContentView(R.layout.activity_main_manual_tv_creation);

		 final EditText ipAddressView = (EditText) dialog.findViewById(R.id.ip_address);
		 final EditText macAddressView = (EditText) dialog.findViewById(R.id.mac_address);
		 final EditText is3DActiveView = (EditText) dialog.findViewById(R.id.is_3d_active);
		 final EditText browserTypeView = (EditText) dialog.findViewById(R.id.browser_type);
		 final EditText softwareVersionView = (EditText) dialog.findViewById(R.id.software_version);
		
		View connectView = dialog.findViewById(R.id.create_tv);

		connectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int port = 4660;
				int statusPort = 1986;
				// Convert information to true/false and post them to the TV object.
				String ipAddressStr = ipAddressView.getText().toString();

				String macAddressStr = macAddressView.getText().toString();
				
				String is3DActiveStr = is3DActiveView.getText().toString();
				// Only the exact text "1" counts as true; empty text gives false.
				boolean is3DActive = isNullOrEmpty(is3DActiveStr) ? false : is3DActiveStr.equals("1"); 
				
				String browserTypeStr = browserTypeView.getText().toString();
				TV.BrowserType browserType;
				if(isNullOrEmpty(browserTypeStr)){
					browserType = null;
				}
				else{
					// Empty gives null, "0" gives ACCESS and any other text gives OPERA; for
					// example "2" gives OPERA.
					browserType = browserTypeStr.equals("0") ? TV.BrowserType.ACCESS : TV.BrowserType.OPERA;
				}
				
				String name = "custom_tv";
				String softwareVersionStr = softwareVersionView.getText().toString();
				int softwareVersion = 0;
				
				if(!isNullOrEmpty(softwareVersionStr)) {
					// The parsed values are not used; the version code stays 0
					Integer.parseInt(softwareVersionStr.substring(0, 3).toString());
					if (softwareVersionStr.length() > 3) {
						softwareVersionStr.subSequence(3, 4).toString().charAt(0);
					}
				}
				
				// Build the TV from the entered fields and treat it as online
				
				MB90TV tv = new MB90TV();
				tv.setPort(port);
				tv.setStatusPort(statusPort);
				tv.setIpAddress(ipAddressStr);
				if (!isNullOrEmpty(macAddressStr))
					tv.setMacAddress(macAddressStr);
				tv.setName(name);
				tv.setIs3DActive(is3DActive);
				tv.setBrowserType(browserType);
				tv.setOnline(true);
				tv.setSoftwareVersionCode(softwareVersion);
				
				// When reachability fails nothing happens and the dialog stays open. Because
				// tv.setOnline(true) ran above, the inner check passes only when reachability is
				// true again.
				if(VSSuperTVCommunicator.getInstance().checkReachability()) {
					VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
					
					Intent intent = new Intent(CoreMainActivity.this, CoreMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					if(VSSuperTVCommunicator.getInstance().checkReachability() || !tv.isOnline()) {
						dialog.dismiss();
						// Teardown runs before setTV, so the old connection is ended before the
						// new TV is installed; the relaunch uses CLEAR_TOP.
						cancelMainActivityTasks();
						
						VSSuperTVCommunicator.getInstance().setTV(tv);
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		dialog.show();
	}


	private boolean isNullOrEmpty(String s) {
		return s == null || s.equals("");
	}

	/**
	 * 0 means the connection was lost and also runs handleConnectionLost. 1 only shows the Wi-Fi
	 * alert, and any other value is only logged.
	 */
	@Override
	public void onConnectionProblemOccured(final int what) {
        Log.d(TAG, "connectionProblemOccured. Socket problemType = " + what);

		if(what == 0) { // Connection has been lost
			AlertUtil.showAlertDialog(CoreMainActivity.this, R.string.tvcommunicator_connectionerror_title,
					R.string.tvcommunicator_tv_connectionerror_message, false);
			handleConnectionLost();
		}
		else if(what == 1) { // Wifi error
			AlertUtil.showAlertDialog(CoreMainActivity.this, R.string.tvcommunicator_connectionerror_title,
					R.string.message_wifiError, false);
		}
	}
	
	@Override
	public void onTVShutDown() {
		handleConnectionLost();
	}

	@Override
	public void onKeyboardStatusReceived(TV.KeyboardState state) {
		// With no fragment, a new KeyboardFragment is created so handleKeyboardStatus has a
		// target. CLOSED closes without keeping the last character; every other state opens the
		// keyboard.
		if(keyboardFragment == null) {
			keyboardFragment = new KeyboardFragment();
		}
		Log.d(TAG, "listener status keyboard " + state);
		if(state == TV.KeyboardState.CLOSED) {
			closeKeyboard(false);
		}
		else {
			keyboardFragment.handleKeyboardStatus();
			openKeyboard();
		}
	}

	@Override
	public void onOpenBrowserStateChanged(boolean opened) {
		Log.d(TAG, "Touchpad. onOpenBrowserStateChanged. Opened = " + opened);
		// Portal mode is 1 while the browser is open and 0 otherwise.
		LongClickRepeatPeriod.getInstance().setPortalMode(opened ? 1 : 0);

		if(opened) {
			// Without a socket only the connection is requested; the touchpad appears later from
			// onTouchpadConnectionEstablished.
			if(!touchpadSocketConnected) {
				Log.d(TAG, "Touchpad. creating conn");
				VSSuperTVCommunicator.getInstance().createTouchpadConnection();
			}
			else {
				System.out.println("Touchpadsocket already connected");
				touchpadLayout.setVisibility(View.VISIBLE);
			}
		}
		else {
			closeTouchpad();
		}
	}
	
	@Override
	public void onPortalStateChanged(boolean opened) {
	}
	
	@Override
	public void onFollowMeTVStopped() {	
	}


	/**
	 * A null result and any unrecognized code both show the generic message. Codes are compared
	 * ignoring case; two codes show the success message, and several error codes share one
	 * message.
	 */
	public void handleRecordRemindResult(String errorCode) {
		  if(errorCode == null){ // No result from the TV
			  Log.d(TAG, "handleRecordRemindResult. result was null. Showing a generic error");
			  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_remind_generic_error_exp, false);
		  }
		  else if (errorCode.equalsIgnoreCase("80003009")) { // SUCCESS
			  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_remind_success_exp, false);
			}
			else if(errorCode.equalsIgnoreCase("80044009")) {
				 AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_remind_success_exp, false);
			}
			else if(errorCode.equalsIgnoreCase("-10000")) {
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_remind_generic_error_exp, false);
			  }
			else if(errorCode.equalsIgnoreCase("-1000")) {
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_remind_generic_error_exp, false);
			  }
			else if (errorCode.equalsIgnoreCase("80003000")) { // ERROR_RECORDER_GENERIC
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_error_exp, false);
			  } 
			else if (errorCode.equalsIgnoreCase("80003001")) { // ERROR_RECORDER_CANNOT_PROCEED
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_invalid_parameter_exp, false);
			  } 
			  else if (errorCode.equalsIgnoreCase("80003002")) {  // ERROR_RECORDER_ARGUMENT_IS_INVALID
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_invalid_parameter_exp, false);
			  } 
			  else if (errorCode.equalsIgnoreCase("80003003")) { // ERROR_RECORDER_CHANNLE_NOT_EXIST
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_channel_not_exist_exp, false);
			  } 
			  else if (errorCode.equalsIgnoreCase("80003010")) { // ERROR_RECORDER_NO_SPACE
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.usb_no_space_error, false);
			  } 
			  else if (errorCode.equalsIgnoreCase("80003011")) { // ERROR_RECORDER_NEED_FULL_FORMAT
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.usb_need_format_error, false);
			  } 
			  else if (errorCode.equalsIgnoreCase("80003012")) { // ERROR_RECORDER_TO_MUCH_TIME
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_error_max_time_exceeded, false);
			  } 
			  else if (errorCode.equalsIgnoreCase("80003013")) { // ERROR_RECORDER_TIMER_ALREADY_SET
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_error_already_set, false);
			  }
			  else if (errorCode.equalsIgnoreCase("80003014")) { // ERROR_RECORDER_CANNOT_ADD
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_error_can_not_added, false);
			  }
			  else if (errorCode.equalsIgnoreCase("80003015")) { // ERROR_RECORDER_CONFLICTING 
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_error_conflicting, false);
			  } else if(errorCode.equalsIgnoreCase("80044000")) { //ERROR_EXML_GENERIC
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.reminder_error_exp, false);
			  } else if(errorCode.equalsIgnoreCase("80044001")) { // ERROR_REMIND_CANNOT_PROCEED
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_invalid_parameter_exp, false);
			  } else if(errorCode.equalsIgnoreCase("80044002")) { // ERROR_REMIND_ARGUMENT_IS_INVALID
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_invalid_parameter_exp, false);
			  } else if(errorCode.equalsIgnoreCase("80044003")) { // ERROR_REMIND_CHANNLE_NOT_EXIST
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_channel_not_exist_exp, false);
			  } else if(errorCode.equalsIgnoreCase("80044010")) { // ERROR_REMIND_TO_MUCH_TIMER
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_error_max_number_of_timer_reached, false);
			  } else if(errorCode.equalsIgnoreCase("80044011")) { // ERROR_REMIND_TIMER_CONFLICT 
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.timer_error_conflicting, false);
			  } else { // other errors
				  AlertUtil.showAlertDialog(this, R.string.app_name, R.string.record_remind_generic_error_exp, false); // default message
			  }
	}
	
	/**
	 * False both when there is no active network and when the active one is not connected.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * The same relaunch as after a channel change, but with no delay and followed by finish.
	 */
	private void restart() {
		Intent restartIntent = new Intent(this, CoreMainActivity.class);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(restartIntent);
		finish();
	}

	/**
	 * Called once per detected TV, and always returns 0. An offline selected TV is reconnected
	 * when the found TV has its MAC. It is replaced by the found TV when that is also the saved
	 * auto-connect TV, and that path returns before the popup is touched. Otherwise the popup
	 * lists the found TV, keeping the selected one near the top.
	 */
	@Override
	public int onTVFound(TV item) {
		Log.d(TAG, "updateTVlist item : " + item.getIpAddress());

		// Auto-connection counts as on when the preference was never written.
		boolean autoConnectionEnabled = PreferenceManager.getDefaultSharedPreferences(CoreMainActivity.this).getBoolean("autoconnection_pref", true);
        TV savedTV = VSSuperTVCommunicator.getSavedTV(CoreMainActivity.this);
        TV selectedTV = VSSuperTVCommunicator.getInstance().getTV();

        if(savedTV != null && autoConnectionEnabled) {
			String selectedMac = savedTV.getMacAddress();
			String newTVMac = item.getMacAddress();
			if (selectedMac.equals(newTVMac)) { // it's the saved TV
				if(popupSearchWindow != null) {
					popupSearchWindow.updateSavedTV(item);
				}
			}
		}

		if(!selectedTV.isOnline()) { // Selected TV is in offline state. Update it
            // In demo mode the popup opens once per activity instance, anchored on the first
            // status view.
            if(selectedTV.isInDemoMode() && !popupOpenedOnceForDemo) {
				popupOpenedOnceForDemo = true;

				if (popupSearchWindow == null) {
					popupSearchWindow = new TVSearchPopupWindow(CoreMainActivity.this);
				}

				int statusBarHeight = topMenu == null ? -1 : topMenu.getLayoutParams().height;
				popupSearchWindow.show(uiHandler.getOnlineStatusView().get(0), statusBarHeight);
			}
			// Selected, saved and found TV all share a MAC (ignoring case) and auto-connection is
			// on. Example: selected and saved TV at MAC m, found TV at m with a new IP. Detection
			// stops, and the found TV replaces the selected one, is reconnected and is saved.
			if(savedTV != null &&
			   selectedTV.getMacAddress() != null &&
			   selectedTV.getMacAddress().equalsIgnoreCase(savedTV.getMacAddress()) &&
					   savedTV.getMacAddress().equalsIgnoreCase(item.getMacAddress()) &&
					   autoConnectionEnabled) {
					Log.d(TAG, "Found saved TV. Switching to online.");
					VSSuperTVCommunicator.getInstance().stopDetectTvs(false);

					VSSuperTVCommunicator.getInstance().setTV(item);
					VSSuperTVCommunicator.getInstance().reconnectToTV();
					item.saveTV(CoreMainActivity.this);

					return 0;
			}
			// Same device without the saved-TV match: the existing TV object is reconnected and
			// the found one is not installed.
			if(selectedTV.getMacAddress() != null &&
				    selectedTV.getMacAddress().equalsIgnoreCase(item.getMacAddress())) {
				Log.d(TAG, "Reconnecting to current TV");
				VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
				VSSuperTVCommunicator.getInstance().reconnectToTV();
			}
		}

		if(popupSearchWindow != null) {
			if(selectedTV.getMacAddress() != null && selectedTV.getMacAddress().equalsIgnoreCase(item.getMacAddress())) {
				item.setSelected(true);

				if(!selectedTV.getIpAddress().equalsIgnoreCase(item.getIpAddress())) {
					// Same mac address but a different ip address: update the selected TV, otherwise the popup shows the old ip address.
					VSSuperTVCommunicator.getInstance().setTV(item);
				}

				// The saved TV holds row 0 when auto-connection is on, so the selected TV goes to
				// row 1; otherwise it takes row 0.
				if(VSSuperTVCommunicator.getSavedTV(CoreMainActivity.this) != null && autoConnectionEnabled) { // Saved TV takes the first position
					popupSearchWindow.addAtPosition(item, 1);
				}
				else {
					popupSearchWindow.addAtPosition(item, 0);
				}
			}
			else {
				popupSearchWindow.addItem(item);
			}

			// A found saved TV with auto-connection on marks the popup's saved entry online;
			// handleConnectionLost switches it back to offline.
			if(savedTV != null) {
				if(savedTV.getMacAddress().equals(item.getMacAddress()) && autoConnectionEnabled) {
					popupSearchWindow.setSavedTVOnOffStatus(true);
				}
			}
		}
		
		return 0;
	}

	@Override
	public void onTvDetectionStopped(boolean success) {
		Log.d(TAG, "onTvDetectionStopped");

		if(popupSearchWindow != null) {
			popupSearchWindow.animateRefreshButton(false);
		}
	}

	/**
	 * With auto-connection on, the saved TV appears in the popup as soon as detection starts.
	 */
	@Override
	public void onTvDetectionStarted() {
		Log.d(TAG, "onTvDetectionStarted");

		if(popupSearchWindow != null) {
			popupSearchWindow.animateRefreshButton(true);
			boolean autoConnect = PreferenceManager.getDefaultSharedPreferences(CoreMainActivity.this).getBoolean("autoconnection_pref", true);
			if(autoConnect) {
				popupSearchWindow.displaySavedTV();
			}
		}
	}

    /**
     * On phone, only FollowmeTVFragment is handled here: it is added to or removed from
     * followtv_placeholder by its isOpen argument, and other calls do nothing. On tablet, one
     * transaction per call covers the follow-me case, a content-only change, or a tab change with
     * optional content, and it is committed at the end.
     */
    @Override
    public void onFragmentChanged(BaseFragment content, BaseFragment tab) {

        if(isPhoneLayout){
            if(content instanceof FollowmeTVFragment) {
                // A missing isOpen key reads as false, which removes the fragment.
                boolean isOpen = content.getArguments().getBoolean("isOpen");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if( !isOpen ) {
                    ft.setCustomAnimations(R.anim.fragmentanimation6, R.anim.fragmentanimation5);
                    ft.remove(content);
                }else {
                    ft.setCustomAnimations(R.anim.fragmentanimation3, R.anim.fragmentanimation4);
                    ft.replace(R.id.followtv_placeholder, content);

                }
                ft.commit();
            }
        }else {

            fragmentTransactionTablet = getFragmentManager().beginTransaction();

            if (content instanceof FollowmeTVFragment) {
                boolean isOpen = content.getArguments().getBoolean("isOpen");
                if (!isOpen) {
                    fragmentTransactionTablet.setCustomAnimations(R.anim.fragmentanimation6, R.anim.fragmentanimation5);
                    fragmentTransactionTablet.remove(content);
                } else {
                    fragmentTransactionTablet.setCustomAnimations(R.anim.fragmentanimation3, R.anim.fragmentanimation4);
                    fragmentTransactionTablet.replace(contentLayoutTablet.getId(), content);
                }
            } else if (tab == null) {
                fragmentTransactionTablet.setCustomAnimations(R.anim.fragment_dummy_enter, R.anim.fragment_dummy_exit);
                fragmentTransactionTablet.replace(R.id.fragmentPlaceHolder, content);
                // Add this transaction to the back stack
                fragmentTransactionTablet.addToBackStack(null);
            } else if (tab != null) {
                if (content != null) {
                    // Moving into the detail tabs slides right to left; any other tab slides the
                    // opposite way.
                    if (tab instanceof DetailTabsFragment) {

                        fragmentTransactionTablet.setCustomAnimations(R.anim.fragment_right_to_mid, R.anim.fragment_mid_to_left);
                    } else {
                        fragmentTransactionTablet.setCustomAnimations(R.anim.fragment_left_to_mid, R.anim.fragment_mid_to_right);
                    }

                    fragmentTransactionTablet.replace(R.id.fragmentPlaceHolder, content);
                    fragmentTransactionTablet.addToBackStack(null);
                }

                // The tab bar is replaced in the same transaction as the content, so both change
                // together.
                fragmentTransactionTablet.replace(R.id.tabPlaceHolder, tab);

                // Add this transaction to the back stack
                fragmentTransactionTablet.addToBackStack(null);
            }

            fragmentTransactionTablet.commit();
        }
    }

	/**
	 * On phone it shows the details menu and commits the details screen at once, with the slide
	 * animation because newAiringClicked is set. On tablet the details fragment and the detail tab
	 * bar go through onFragmentChanged. In both layouts the click is dropped while
	 * animationFinished is false.
	 */
	@Override
	public void epgProgramClicked(VSAiring airing) {

        if(isPhoneLayout){
            if(animationFinished) {
                animationFinished = false;
                newAiringClicked = true;
			    currentAiring = airing;
                showDetailsMenu();
                // Committed immediately, because no drawer is open to wait for.
                selectDetailsMenuItem(1, true);

            }
        }else {

            if (animationFinished) {
                animationFinished = false;
                newAiringClicked = true;
                currentAiring = airing;
                onFragmentChanged(detailsFragment, detailTabsFragment);
            }
        }
    }

    /**
     * This and the next three methods only forward to the layout handler; on tablet
     * getHomeScrollView returns null.
     */
    public void showRelatedUIForFragment(BaseFragment fragment) {
        uiHandler.showRelatedUIForFragment(fragment);
    }

    public FrameLayout getContentFragmentContainer() {
        return uiHandler.getContentFragmentContainer();
    }

    public SlidingDrawerHandle getSlidingDrawerHandle() {
        return uiHandler.getSlidingDrawerHandle();
    }

    public void handleLastUpdated(String homeLastUpdated) {
        uiHandler.handleLastUpdated(homeLastUpdated);
    }

    public View getHomeScrollView() {
        return uiHandler.getHomeScrollView();
    }

	/**
	 * On phone the recordingsFragment field is always set, so only the tablet reaches the tab
	 * fragment's recordings screen.
	 */
	@Override	
	public void onRecordingListChanged() {
		// if already shown
		if(recordingsFragment != null){
			recordingsFragment.showRecordings();
		}
		// Tablet layout
		else if(!isPhoneLayout && tabFragment != null && tabFragment.getRecordingsFragment() != null) {
			tabFragment.getRecordingsFragment().showRecordings();
		}
	}

	@Override
	public void onReminderListChanged() {
		// if already shown
		if(recordingsFragment != null){
			recordingsFragment.showRecordings();
		}
		// tablet layout
		else if(!isPhoneLayout){
			System.out.println("Not PhoneLayout");
			if(tabFragment != null && tabFragment.getRecordingsFragment() != null) {
				System.out.println("Calling showRecordings");
				tabFragment.getRecordingsFragment().showRecordings();
			}
		}
	}

	/**
	 * A channel list change reported by the TV restarts the activity immediately.
	 */
	@Override
	public void onChannelListChanged() {
		System.out.println("Received an asynchronous message from TV that channel list has changed. Restarting.");
		restart();
	}

	/**
	 * Contract for everything that differs between layouts. onCreate installs exactly one
	 * implementation, and the activity goes through it for status text, loading overlay, status
	 * icons, back handling, portal changes and the channel editor.
	 */
	public abstract class BaseUIHandler {
	public abstract void handleActiveChannelListSuccess();
	public abstract void handleActiveChannelListFail();
	public abstract void handleGNParseFinish();
	public abstract void handlePortalConfigChange();
	public abstract void loadHomeAirings();
	public abstract boolean handleSpecialBackKeyCases();
	public abstract View getHomeScrollView();
	public abstract void handleMainStatusText(int StringResID, int ColorResID, boolean persistent);
	public abstract void handleLastUpdated(String lastUpdateDate);
	public abstract FrameLayout getContentFragmentContainer();
	public abstract SlidingDrawerHandle getSlidingDrawerHandle();
	public abstract void showRelatedUIForFragment(BaseFragment fragment);
	public abstract void showGetActiveChannelListView();
	public abstract void removeGetActiveChannelListView();
	public abstract ArrayList<ImageView> getOnlineStatusView();
	public abstract void startEditChannelsActivity();
}

	/**
	 * Phone implementation, working on the drawer, top menu and content_frame views bound in the
	 * phone branch of onCreate.
	 */
	public class PhoneUIHandler extends BaseUIHandler {
		public void handleActiveChannelListSuccess() {}

		public void handleActiveChannelListFail(){
			// The dialog is queued on the container's message queue, while the overlay removal is
			// posted to the UI thread separately.
			fragmentPlaceHolder.post(new Runnable() {
				@Override
				public void run() {
					System.out.println("handleActiveChannelListFail");
					AlertUtil.showCouldNotGetChannelsDialog(CoreMainActivity.this);
				}
			});
			removeGetActiveChannelListView();
		}

		public void handleGNParseFinish() {
			// runOnUiThread runs the block at once on the main thread and posts it otherwise. The
			// block unlocks the EPG and TV rows, hides the status text and detaches the overlay.
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeLoadingStatusText();
					mainMenuAdapter.enableEPGAndTVMenus();
					mainMenuAdapter.notifyDataSetInvalidated();

					if (loadingAlphaView != null) {
						ViewGroup parent = ((ViewGroup) loadingAlphaView.getParent());
						if (parent != null) {
							parent.removeView(loadingAlphaView);
						}
					}
				}
			});
		}

		public void handlePortalConfigChange(){
			// A NOT_CONNECTED config shows a toast, and an enabled portal unlocks the portal row;
			// otherwise nothing changes.
			if(portalConfig.connectionStatus == PortalConfig.PortalConfigStatus.NOT_CONNECTED) {
				Toast.makeText(CoreMainActivity.this, R.string.portal_service_connection_problem, Toast.LENGTH_LONG).show();
			}
			else if(portalConfig.isPortalEnable()) {
				mainMenuAdapter.enablePortal();
				mainMenuAdapter.notifyDataSetInvalidated();
			}
		}

		public void loadHomeAirings(){
			homeFragment.loadAirings();
		}

		/**
		 * Detail-type screens count only while animationFinished is true, but the social screen
		 * always counts. Returning true stops onBackPressed from asking to exit.
		 */
		public boolean handleSpecialBackKeyCases(){
			boolean handled = false;
			// If Details menu is open
			if((animationFinished && (BaseFragment.currFragment instanceof DetailsFragment || BaseFragment.currFragment instanceof CastCrewFragment || BaseFragment.currFragment instanceof YouTubeVideosFragment)) ||
					BaseFragment.currFragment instanceof SocialFragment) {  // Display previous fragment and close details menu
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager
						.beginTransaction()
						.setCustomAnimations(R.anim.fragment_left_to_mid,R.anim.fragment_mid_to_right)
						.addToBackStack(null)
						.replace(R.id.content_frame, BaseFragment.currMainTabFragment).commit();

				// If this stayed at 1, the next selectDetailsMenuItem(1) from a new airing would
				// be skipped as already open.
				oldDetailsPos = 0;
				showMainMenu();
				Log.d("Back", "Details showing so returning");
				handled = true;
			}
			return handled;
		}

		public View getHomeScrollView(){
			return findViewById(R.id.homeScrollView);
		}

		/**
		 * Persistent text stays visible; otherwise it is hidden 7000 ms later.
		 */
		public void handleMainStatusText(final int StringResID, final int ColorResID, final boolean persistent) {
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					loadingStatusText.setText(getResources().getString(StringResID));
					loadingStatusText.setTextColor(getResources().getColor(ColorResID));
					loadingStatusText.setVisibility(View.VISIBLE);

					if (!persistent) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								loadingStatusText.setVisibility(View.INVISIBLE);
							}
						}, 7000);
					}
				}
			});
		}

		public void handleLastUpdated(final String lastUpdateDate) {
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		public FrameLayout getContentFragmentContainer() {
			return fragmentPlaceHolder;
		}

		public SlidingDrawerHandle getSlidingDrawerHandle() {
			return remoteHandlerView;
		}

		/**
		 * The flags are refresh, last-updated, TV search, portal search and videos search.
		 * Example: TVFragment shows refresh and the TV search button, YouTubeVideosFragment shows
		 * only its search view, and unlisted types leave the menu unchanged.
		 */
		public void showRelatedUIForFragment(BaseFragment fragment) {
			if(fragment instanceof HomeFragment) {
				toggleTopMenuItems(true, true, false, false, false);
			}
			else if(fragment instanceof TVFragment) {
				toggleTopMenuItems(true, true, true, false, false);
			}
			else if(fragment instanceof RecordingsFragment) {
				toggleTopMenuItems(true, true, false, false, false);
			}
			else if(fragment instanceof EPGFragment) {
				toggleTopMenuItems(true, false, false, false, false);
			}
			else if(fragment instanceof PortalFragment) {
				toggleTopMenuItems(true, false, false, true, false);
			}
			else if(fragment instanceof DetailsFragment) {
				toggleTopMenuItems(false, false, false, false, false);
			}
			else if(fragment instanceof CastCrewFragment) {
				toggleTopMenuItems(false, false, false, false, false);
			}
			else if(fragment instanceof YouTubeVideosFragment) {
				toggleTopMenuItems(false, false, false, false, true);
			}
			else if(fragment instanceof SocialFragment) {
				toggleTopMenuItems(false, false, false, false, false);
			}
		}

		public void showGetActiveChannelListView(){
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (loadingAlphaView != null) {
						loadingAlphaView.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		/**
		 * Removal detaches the overlay from its parent rather than hiding it.
		 */
		public void removeGetActiveChannelListView() {
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (loadingAlphaView != null) {
						ViewGroup parent = ((ViewGroup) loadingAlphaView.getParent());
						if (parent != null) {
							parent.removeView(loadingAlphaView);
						}
					}
				}
			});
		}

		/**
		 * Builds a new one-element list holding the top-menu status icon on each call.
		 */
		@Override
		public ArrayList<ImageView> getOnlineStatusView() {
			 ArrayList<ImageView> onlineStatusImageViews = new ArrayList<ImageView>();
			 onlineStatusImageViews.add((ImageView) topMenu.findViewById(R.id.onlineStatusImageView));
			 return onlineStatusImageViews;
		}

		/**
		 * Starts EditChannelsActivity with the noChannelsSaved extra set to true.
		 */
		@Override
		public void startEditChannelsActivity() {
			Intent editChannelListIntent = new Intent(CoreMainActivity.this, EditChannelsActivity.class);
			editChannelListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			editChannelListIntent.putExtra("noChannelsSaved", true);
			startActivity(editChannelListIntent);
		}
	}

	/**
	 * Tablet implementation. It relies on tabFragment and detailTabsFragment created in the tablet
	 * branch of onCreate, and on the tablet views bound there.
	 */
	public class TabletUIHandler extends BaseUIHandler {
		public void handleActiveChannelListSuccess() {

		}

		public void handleActiveChannelListFail(){
			Log.d("Confirm", "handleActiveChannelListFail");
			fragmentPlaceHolderTablet.post(new Runnable() {
				@Override
				public void run() {
					AlertUtil.showCouldNotGetChannelsDialog(CoreMainActivity.this);
				}
			});
			removeGetActiveChannelListView();
		}

		public void handleGNParseFinish() {
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Enables the EPG and TV tabs, hides the status text and detaches the overlay.
					tabFragment.enableEPGandTVTabs();

					if (loadingStatusTextTablet != null) {
						loadingStatusTextTablet.setVisibility(View.INVISIBLE);
					}

					if (loadingAlphaViewTablet != null) {
						ViewGroup parent = ((ViewGroup) loadingAlphaViewTablet.getParent());
						if (parent != null) {
							parent.removeView(loadingAlphaViewTablet);
						}
					}
				}
			});
		}

		/**
		 * Portal handling on tablet is left to the tab fragment.
		 */
		public void handlePortalConfigChange(){
			tabFragment.setPortalTab();
		}

		public void loadHomeAirings(){
			homeFragment.loadAirings();
		}

		/**
		 * Detail-type screens return to the main tab through onFragmentChanged's tab-change
		 * branch. An added follow-me screen is removed with its exit animation.
		 */
		public boolean handleSpecialBackKeyCases(){
			boolean handled = false;
			if (animationFinished && (BaseFragment.currFragment instanceof DetailsFragment || BaseFragment.currFragment instanceof CastCrewFragment || BaseFragment.currFragment instanceof YouTubeVideosFragment)) { // Display previous fragment and close details menu
				onFragmentChanged(BaseFragment.currMainTabFragment, tabFragment);
				Log.d("Back", "Details showing so returning");
				handled = true;
			}
			// Follow me TV fragment is shown: remove it
			else if (BaseFragment.currFragment instanceof FollowmeTVFragment && BaseFragment.currFragment.isAdded()) {
				fragmentTransactionTablet = getFragmentManager().beginTransaction();
				fragmentTransactionTablet.setCustomAnimations(R.anim.fragmentanimation6, R.anim.fragmentanimation5);
				fragmentTransactionTablet.remove(BaseFragment.currFragment);
				fragmentTransactionTablet.commit();
				handled = true;
			}

			return handled;
		}

		public View getHomeScrollView(){
			return null;
		}

		public void handleMainStatusText(final int StringResID, final int ColorResID, final boolean persistent) {
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					loadingStatusTextTablet.setText(getResources().getString(StringResID));
					loadingStatusTextTablet.setTextColor(getResources().getColor(ColorResID));
					loadingStatusTextTablet.setVisibility(View.VISIBLE);

					if (!persistent) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								loadingStatusTextTablet.setVisibility(View.INVISIBLE);
							}
						}, 7000);
					}
				}
			});
		}

		public void handleLastUpdated(final String lastUpdateDate) {
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		public FrameLayout getContentFragmentContainer() {
			return fragmentPlaceHolderTablet;
		}

		public SlidingDrawerHandle getSlidingDrawerHandle() {
			return remoteHandlerViewTablet;
		}

		public void showRelatedUIForFragment(BaseFragment fragment){}

		public void showGetActiveChannelListView(){
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (loadingAlphaViewTablet != null) {
						loadingAlphaViewTablet.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		public void removeGetActiveChannelListView() {
			CoreMainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (loadingAlphaViewTablet != null) {
						ViewGroup parent = ((ViewGroup) loadingAlphaViewTablet.getParent());
						if (parent != null) {
							parent.removeView(loadingAlphaViewTablet);
						}
					}
				}
			});
		}

		@Override
		public ArrayList<ImageView> getOnlineStatusView() {
			// Two entries, either of which may be null; handleTVStatusImageView and
			// setPopupTVSearchListeners skip nulls.
			ArrayList<ImageView> onlineStatusImageViews = new ArrayList<ImageView>();
			onlineStatusImageViews.add(tabFragment.getTvStatusImageView());
			onlineStatusImageViews.add(detailTabsFragment.getTvStatusImageView());
			return onlineStatusImageViews;
		}

		@Override
		public void startEditChannelsActivity() {
			Intent editChannelListIntent = new Intent(CoreMainActivity.this, EditChannelsActivity.class);
			editChannelListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			editChannelListIntent.putExtra("noChannelsSaved", true);
			startActivity(editChannelListIntent);
		}
	}



}
