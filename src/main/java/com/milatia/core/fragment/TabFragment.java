/*
 * Builds a tab bar and swaps the main content by handing the selected tab's fragment to the host
 * activity through FragmentChangedListener. Each tab's fragment is created on its first click and
 * kept in a field, so later switches reuse the same instance. The refresh button acts on whichever
 * of them currMainTabFragment currently points to. The whole layout is inflated once in onCreate
 * by initializeUI, and onCreateView only returns it, so the host must implement
 * FragmentChangedListener and be a CoreMainActivity by then. The TV and EPG tabs start disabled
 * until enableEPGandTVTabs is called, and setPortalTab enables the portal tab when the portal
 * configuration allows it.
 */
package com.milatia.core.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.listener.FragmentChangedListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.main.SettingsActivity;
import com.welderia.parser.PortalConfig;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.vox.milatia.R;

import java.util.ArrayList;

/**
 * Fragment where buttons can be clicked and then dynamically some other fragment is added to the main activity.
 */
public class TabFragment extends BaseFragment {
	// tab button views
	private Button homeButton;
	private ImageButton standByButton;
	private Button tvButton;
	private Button recordingsButton;
	private Button epgButton;
	private Button portalButton;
	private Button settingsButton;

	/**
	 * Reapplied as the selected tab in onResume; initializeUI sets it to homeButton, so it is
	 * non-null before the first resume.
	 */
	private Button lastClicked; // this is a reference to whichever button was clicked last

	private LinearLayout tabFragmentLayout;

	private TextView tabTitle; // the title to show on the tab
	private TextView lastUpdatedLabelTextView; // the last updated label
	private ImageView tvStatusImageView;
	private ImageView gracenoteLogo;
	private SearchView searchView;

	private ImageButton tabRefreshButton; // the refresh button

	// The tab fragments are kept and reused instead of being reconstructed on every tab switch
	private HomeFragment homeFragment = null;
	private TVFragment tvFragment = null;
	private RecordingsFragment recordingsFragment = null;
	private EPGFragment epgFragment = null;
	private PortalFragment portalFragment = null;

	// a reference to the listener; it is set in onCreate from the containing activity
	private FragmentChangedListener fragmentChangedListener;

	private TextView searchBarActivationButton;
	
	// That's how we update our center frame.
	public View.OnClickListener tabClickListener = new View.OnClickListener() {
		// When the button is clicked, we simply add a new fragment to our
		// activity
		@Override
		public void onClick(View v) {
			// Clicks are ignored while the static flag CoreMainActivity.animationFinished is
			// false, so no tab switch starts during that time.
			if (CoreMainActivity.animationFinished == false)
				return;

			// The isSelected check makes a click on the tab that is already selected do nothing,
			// so the same fragment is not passed to the listener again.
			if (v == homeButton && v.isSelected() == false) {
				if (homeFragment == null)
					homeFragment = new HomeFragment();

				// Each branch adjusts the header views for its tab, then selects the button and
				// notifies the listener with the cached fragment.
				searchBarActivationButton.setVisibility(View.GONE);
				searchView.setVisibility(View.INVISIBLE);
				gracenoteLogo.setVisibility(View.VISIBLE);
				selectTab(homeButton);
				tabTitle.setText("");
				fragmentChangedListener.onFragmentChanged(homeFragment, null);
				showLastUpdated(true);
				
				tabRefreshButton.setImageResource(R.drawable.tab_fragment_refresh_button);
			}
			else if (v == tvButton && tvButton.isSelected() == false) {
				if (tvFragment == null)
					tvFragment = new TVFragment();

				// The TV tab is the only one that shows the search bar activation button, whose
				// click toggles the TV fragment's search bar.
				searchBarActivationButton.setVisibility(View.VISIBLE);
				searchView.setVisibility(View.INVISIBLE);
				gracenoteLogo.setVisibility(View.VISIBLE);
				selectTab(tvButton);
				tabTitle.setText(R.string.label_tv);

				fragmentChangedListener.onFragmentChanged(tvFragment, null);
				showLastUpdated(true);
				
				tabRefreshButton.setImageResource(R.drawable.tab_fragment_refresh_button);
			}
			else if (v == recordingsButton && recordingsButton.isSelected() == false) {
				if (recordingsFragment == null)
					recordingsFragment = new RecordingsFragment();

				searchBarActivationButton.setVisibility(View.GONE);
				searchView.setVisibility(View.INVISIBLE);
				gracenoteLogo.setVisibility(View.INVISIBLE);
				selectTab(recordingsButton);
				tabTitle.setText(R.string.label_recordings);
				fragmentChangedListener
						.onFragmentChanged(recordingsFragment, null);
				showLastUpdated(true);
				
				tabRefreshButton.setImageResource(R.drawable.tab_fragment_refresh_button);
			}
			else if (v == epgButton && epgButton.isSelected() == false) {
				if (epgFragment == null)
					epgFragment = new EPGFragment();

				searchBarActivationButton.setVisibility(View.GONE);
				searchView.setVisibility(View.INVISIBLE);
				gracenoteLogo.setVisibility(View.VISIBLE);
				selectTab(epgButton);
				tabTitle.setText("");
				fragmentChangedListener.onFragmentChanged(epgFragment, null);
				showLastUpdated(false);
				
				// The EPG tab swaps the refresh icon for a sync icon, which matches the refresh
				// listener calling epgFragment.sync() for this tab; the other tabs put the default
				// icon back.
				tabRefreshButton.setImageResource(R.drawable.epg_sync);
			}
			else if (v == portalButton && portalButton.isSelected() == false) {
				if (portalFragment == null)
					portalFragment = new PortalFragment();

				// Unlike the other tabs, this branch leaves searchView's visibility unchanged and
				// hands the view to the portal fragment after the listener has been told of the
				// switch.
				searchBarActivationButton.setVisibility(View.GONE);
				gracenoteLogo.setVisibility(View.INVISIBLE);
				selectTab(portalButton);
				tabTitle.setText("");
				fragmentChangedListener.onFragmentChanged(portalFragment, null);
				showLastUpdated(false);
				
				tabRefreshButton.setImageResource(R.drawable.tab_fragment_refresh_button);
				
				portalFragment.setSearchView(searchView);
			}
			else if (v == settingsButton && settingsButton.isSelected() == false) {
				// Settings opens a separate activity instead of a fragment and never calls
				// selectTab, so the previously selected tab stays highlighted.
				Intent myIntent = new Intent();
				myIntent.setClass(activity, SettingsActivity.class);
				startActivity(myIntent);
			}
		}
	};

	/**
	 * Acts only on the fragment that currMainTabFragment points to; every branch except EPG also
	 * requires isLoadFinished(), so a refresh is not started while that fragment's previous load
	 * is still running.
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currMainTabFragment == homeFragment && homeFragment.isLoadFinished())
				homeFragment.loadAirings();
			if (currMainTabFragment == tvFragment && tvFragment.isLoadFinished()) {
				tvFragment.clearAirings();
				tvFragment.loadGridDataItems();
			}
			if (currMainTabFragment == portalFragment && portalFragment.isLoadFinished())
				portalFragment.onRefreshButtonClicked();
			if (currMainTabFragment == recordingsFragment && recordingsFragment.isLoadFinished())
				recordingsFragment.showRecordings();
			// The EPG branch has no load-finished check, so every click calls sync().
			if (currMainTabFragment == epgFragment)
				epgFragment.sync();
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("TabFragment onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("TabFragment onCreate");

		// The host activity must implement FragmentChangedListener, or this cast throws
		// ClassCastException.
		fragmentChangedListener = (FragmentChangedListener) activity;
		// The views are built here rather than in onCreateView, so the setters and enable/disable
		// methods work on real views any time after onCreate.
		initializeUI(activity);
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("TabFragment onCreateView");
		
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		// Home is marked selected each time the view is created; onResume then reapplies
		// lastClicked, which may be a different tab.
		homeButton.setSelected(true);
		
		// Returns the layout inflated once in initializeUI, so every onCreateView hands back the
		// same view instance.
		return tabFragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		System.out.println("TabFragment onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();

		System.out.println("TabFragment onResume");

		selectTab(lastClicked);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/*
	 * Setter for EPG fragment
	 */
	public void setEPGFragment(EPGFragment epgFragment) {
		// A fragment set here replaces the cached one, so the next EPG tab click shows this
		// instance instead of creating a new one.
		this.epgFragment = epgFragment;
	}

	/*
	 * Setter for Home fragment
	 */
	public void setHomeFragment(HomeFragment homeFragment) {
		// Likewise, the next Home tab click shows this instance.
		this.homeFragment = homeFragment;
	}

	public void setFragmentChangedListener(
			FragmentChangedListener fragmentChangedListener) {
		this.fragmentChangedListener = fragmentChangedListener;
	}

	public RecordingsFragment getRecordingsFragment() {
		return recordingsFragment;
	}

	/*
	 * Initializes UI elements for this fragment
	 */
	public void initializeUI(Activity activity) {
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's layout attributes are not resolved here; they
		// apply once the fragment framework attaches the returned view.
		final View view = layoutInflater.inflate(R.layout.fragment_tab, null);

		tabTitle = (TextView) view.findViewById(R.id.tabTitle);
		// Text sizes are in raw pixels as a fraction of the screen height; for example, a height
		// of 1000 gives a 25px title and 20px tab labels.
		tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				CoreMainActivity.REAL_SCREEN_HEIGHT / 40);

		searchView = (SearchView) view.findViewById(R.id.portalSearchView);

		gracenoteLogo = (ImageView) view.findViewById(R.id.gracenoteLogo);
		
		tvStatusImageView = (ImageView) view
				.findViewById(R.id.onlineStatusImageView);

		// Grab the buttons and set their text sizes and on click listeners
		homeButton = (Button) view.findViewById(R.id.homeButton);
		homeButton.setOnClickListener(tabClickListener);

		tvButton = (Button) view.findViewById(R.id.tvButton);
		tvButton.setOnClickListener(tabClickListener);

		recordingsButton = (Button) view.findViewById(R.id.recordingsButton);
		recordingsButton.setOnClickListener(tabClickListener);

		epgButton = (Button) view.findViewById(R.id.epgButton);
		epgButton.setOnClickListener(tabClickListener);

		portalButton = (Button) view.findViewById(R.id.portalButton);
		portalButton.setOnClickListener(tabClickListener);

		settingsButton = (Button) view.findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(tabClickListener);

		homeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
		tvButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
		recordingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
		epgButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
		portalButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
		settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				CoreMainActivity.REAL_SCREEN_HEIGHT / 50);
		
		tabRefreshButton = (ImageButton) view.findViewById(R.id.tabRefreshImageButton);
		tabRefreshButton.setOnClickListener(refreshClickListener);
				
		standByButton = (ImageButton) view.findViewById(R.id.standbyButton);
		standByButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each standby click builds and sends a new command carrying the key name
				// BUTTON_POWER.
				RemoteCommand tvClientCommand = new RemoteCommand("BUTTON_POWER") {
					@Override
					public void onFailure(BaseCommand.StatusCode errorCode) {
				    } 
				};
				
				tvClientCommand.sendToTV();				
			}
		});
		
		// Increase touch area for button.
		// The refresh button's hit rectangle is enlarged by 30px on each side and handed to its parent as a TouchDelegate.
		final View parent = (View)tabRefreshButton.getParent();  // button: the view you want to enlarge hit area
		// Posted to the parent's queue so that getHitRect runs after layout, when the button has
		// real bounds; called directly during inflation it would return an empty rectangle.
		parent.post( new Runnable() {
		    public void run() {
		        final Rect r = new Rect();
		        tabRefreshButton.getHitRect(r);
		        // Example: a hit rectangle of (100,10)-(140,50) becomes (70,-20)-(170,80), a
		        // 100x100 touch area in the parent's coordinates.
		        r.left -= 30;
		        r.right += 30;
		        r.top -= 30;
		        r.bottom += 30;
		        
		        // A view holds a single TouchDelegate, so this replaces any delegate the parent
		        // already had.
		        parent.setTouchDelegate( new TouchDelegate( r , tabRefreshButton));
		    }
		});
		
		
		
		searchBarActivationButton = (TextView) view.findViewById(R.id.searchBarActivationButton);
		searchBarActivationButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 40);
		searchBarActivationButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Before the TV tab is first opened, tvFragment is null and the click does
				// nothing.
				if (tvFragment != null)
					tvFragment.toggleSearchBar();
			}
		});		
		
		// This was the last button that was clicked
		lastClicked = homeButton;
		// TV and EPG start disabled and dimmed to 40% alpha; enableEPGandTVTabs restores both the
		// enabled state and full opacity.
		disableEPGandTVTabs();

		tabFragmentLayout = (LinearLayout) view;
		
		// The activity's handler receives the status view wrapped in a list.
		ArrayList<ImageView> tvStatusImageViews = new ArrayList<ImageView>();
		tvStatusImageViews.add(tvStatusImageView);
		((CoreMainActivity) activity).handleTVStatusImageView(tvStatusImageViews);
	}

	public void enableEPGandTVTabs() {
		tvButton.setEnabled(true);
		tvButton.setAlpha(1f);
		epgButton.setEnabled(true);
		epgButton.setAlpha(1f);
	}

	/**
	 * Disabled buttons do not deliver clicks, so tabClickListener never sees the TV or EPG tab
	 * while they are in this state.
	 */
	public void disableEPGandTVTabs() {
		tvButton.setEnabled(false);
		tvButton.setAlpha(0.4f);
		epgButton.setEnabled(false);
		epgButton.setAlpha(0.4f);
	}

	private void showLastUpdated(boolean show) {
	}

	/*
	 * Marks the given tab button as selected and all the others as unselected
	 */
	private void selectTab(Button v) {
		// Clearing every button first leaves exactly one tab selected; v must be non-null.
		homeButton.setSelected(false);
		tvButton.setSelected(false);
		recordingsButton.setSelected(false);
		epgButton.setSelected(false);
		portalButton.setSelected(false);
		settingsButton.setSelected(false);
		v.setSelected(true);
		lastClicked = v;

	}

	/**
	 * if portal server is alive and if there is a connection, then set portal buttons visible and enabled
	 */
	public void setPortalTab() {
		// The toast appears when the configuration is missing or not connected; a connected
		// configuration with the portal disabled leaves the button unchanged and shows no message.
		if( CoreMainActivity.portalConfig != null && CoreMainActivity.portalConfig.connectionStatus != PortalConfig.PortalConfigStatus.NOT_CONNECTED) {
			if( CoreMainActivity.portalConfig.isPortalEnable() ) {
				portalButton.setEnabled(true);
				portalButton.setAlpha(1f);				
			}
		} else {
			Toast.makeText(getActivity(), R.string.portal_service_connection_problem, Toast.LENGTH_LONG).show();
		}					
	}

	public ImageView getTvStatusImageView() {
		return tvStatusImageView;
	}
	
	/**
	 * Returns the same view as getTvStatusImageView.
	 */
	public View getTVListPopupOpenerView() {
		return tvStatusImageView;
	}
}
