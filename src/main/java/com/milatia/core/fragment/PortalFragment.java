/*
 * Shows the portal apps reported for the connected TV in a draggable grid, and sends a tapped
 * app's or a search result's URL to the TV's browser. At creation the fragment inflates its own
 * layout, loads the app list on a background task, filters it against the TV's enabled apps and
 * reorders it from saved positions before filling the grid. A dark overlay and progress bar cover
 * the grid while loading or while a URL is being sent. The loadFinished flag gates overlay taps
 * and search view opening until that work ends. Drag rearrangements are saved per TV in shared
 * preferences.
 */
package com.milatia.core.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.milatia.core.listener.SearchItemClickListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.DraggableGridView;
import com.milatia.core.ui.LongClickRepeatPeriod;
import com.milatia.core.ui.OnRearrangeListener;
import com.milatia.core.ui.PortalSearchController;
import com.welderia.parser.VSApplication;
import com.welderia.parser.VSPortalParser;
import com.welderia.parser.VSPortalVideoObject;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetBrowserURLCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PortalFragment extends BaseFragment implements SearchItemClickListener {

	private final String TAG = getClass().getSimpleName();
	private VSPortalParser parser;
	private DraggableGridView portalGridView;
	private ArrayList<VSApplication> applications;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private RelativeLayout portalFragmentRelativeLayout;
	private ProgressBar portalProgressBar;
	private RelativeLayout portalSearhView;
	private InputMethodManager imm;
	private LinearLayout portalAlphaLinearLayout;
	public PortalSearchController portalSearchController;
	private SearchView searchView;
	LongClickRepeatPeriod longClickRepeatPeriod = LongClickRepeatPeriod.getInstance();
	/**
	 * Starts true so the search view can open before any load; set false while loading or sending
	 * a URL, and set true again when that ends.
	 */
	private boolean loadFinished = true;
	/**
	 * Static, so it is shared by all instances; portalStatusHandle re-sends whatever URL it holds
	 * when its delay expires.
	 */
	public static  String recentUrl;
	public PortalAppDownloaderTask portalAppLoaderTask;

	// Event Listeners for search view
	private View.OnFocusChangeListener onFocuschangedListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			System.out.println("on focuss : " + hasFocus);
			// Reopens the search panel only when an earlier search exists; a first focus does
			// nothing.
			if (hasFocus && portalSearchController != null
					&& portalSearchController.isSearched()) {
				// if a search has been done before and the view gets focus,
				// the search view is opened again
				portalFragmentRelativeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						openSearchView();
					}
				}, 100);

			}

		}
	};

	private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String query) {

			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submitting runs the search, hides the keyboard and shows the panel; returning false
			// lets the SearchView apply its default submit handling too.
			if (portalSearchController != null) {
				portalSearchController.searchOnPortal(query);
				hideKeyboard();
				openSearchView();
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("PortalFragment onCreate");
		// All views and state are built only on a fresh creation; a restored instance keeps every
		// field null and relies on being replaced by the activity.
		if (savedInstanceState == null) { // fragment is created first time.
			// Preferences are named after the TV's MAC address, so each TV keeps its own saved app
			// order.
			pref = getActivity().getSharedPreferences(
					tvCommunicator.getTV().getMacAddress(), 0);
			editor = pref.edit();
			imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);

			// The layout is inflated once here with no parent and returned by every onCreateView,
			// so it survives view destruction.
			portalFragmentRelativeLayout = (RelativeLayout) ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.fragment_portal, null);

			portalProgressBar = (ProgressBar) portalFragmentRelativeLayout
					.findViewById(R.id.portalProgressBar);
			portalSearhView = (RelativeLayout) portalFragmentRelativeLayout
					.findViewById(R.id.searchView);
			portalSearchController = new PortalSearchController(getActivity(),
					portalSearhView, this);

			portalAlphaLinearLayout = (LinearLayout) portalFragmentRelativeLayout
					.findViewById(R.id.portalAlphaLinearLayout);
			portalAlphaLinearLayout.setBackgroundColor(Color.argb(178, 0, 0, 0));
			// Tapping the dark overlay closes the search panel, but only once no load or URL send
			// is running; the touch is always consumed.
			portalAlphaLinearLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (loadFinished) {
						portalSearchController.closeSearchView();
						portalAlphaLinearLayout.setVisibility(View.INVISIBLE);
						hideKeyboard();
						searchView.clearFocus();
					}
					return true;
				}
			});
			// Consuming every touch on the search panel keeps touches from reaching the overlay
			// beneath, which would otherwise close the panel.
			portalSearhView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			portalGridView = (DraggableGridView) portalFragmentRelativeLayout
					.findViewById(R.id.portalgrid);
			parser = new VSPortalParser();
			applications = new ArrayList<VSApplication>();
			portalAppLoaderTask = new PortalAppDownloaderTask(tvCommunicator.getTV().getMacAddress());
			// The serial executor makes this load and any later refresh task run one after
			// another.
			portalAppLoaderTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			setListeners();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(false).cacheInMemory(true).build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getActivity()).memoryCacheExtraOptions(300, 150)
					.defaultDisplayImageOptions(options).build();

			// An ImageLoader that is already initialised keeps its old configuration, so it is
			// destroyed first for the new cache options to take effect.
			if (ImageLoader.getInstance().isInited())
				ImageLoader.getInstance().destroy();
			ImageLoader.getInstance().init(config);
		}

	}
	
	public void onRefreshButtonClicked(){
		// cancel(true) interrupts the running load; the fresh task waits on the serial executor until it has ended.
		portalAppLoaderTask.cancel(true);
		// The new task reads the TV's MAC address at this moment, so a refresh after switching TVs
		// loads the new TV's apps.
		portalAppLoaderTask = new PortalAppDownloaderTask(tvCommunicator.getTV().getMacAddress());
		portalAppLoaderTask.execute();
	}

	private void setListeners() {

		portalGridView.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Moves the app in the list to mirror the grid, e.g. moving index 0 to 2 in
				// [A,B,C] gives [B,C,A], then saves that order.
				VSApplication app = applications.remove(oldIndex);
				applications.add(newIndex, app);
				saveArrangedAppInSharedPref(applications);

			}
		});

		portalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					final int pos, long arg3) {

				// URLs are sent only to a TV that is online and not in demo mode; otherwise a
				// Wi-Fi error toast is shown.
				if (tvCommunicator.getTV().isOnline()
						&& !tvCommunicator.getTV().isInDemoMode()) {

					loadFinished = false;
					portalAlphaLinearLayout.setVisibility(View.VISIBLE);
					portalProgressBar.setVisibility(View.VISIBLE);
					recentUrl = applications.get(pos).getUrl();
					Log.d(TAG, "recentUrl:"+recentUrl);
					int delay = 0;
					// When the TV browser is already open, a home key is sent first and the URL is
					// set 2000 ms later; otherwise the delay stays 0.
					if (tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN) {
						new RemoteCommand("BUTTON_HOME") {
							@Override
							public void onFailure(BaseCommand.StatusCode code) {
							}
						}.sendToTV();

						delay = 2000;
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new SetBrowserURLCommand(recentUrl) {
								@Override
								public void onResponseReady(String response) {
									// Any response clears the overlay and progress bar and
									// re-enables overlay taps before the response is examined.
									removeBlackView();
									loadFinished = true;

									// A null response counts as failure; the reply is then matched
									// against fixed marker strings, each branch sending its own
									// key to the TV and re-sending the URL 8000 ms later through
									// portalStatusHandle.
									if (response == null) {// fail
										handleFailure();
									} else if (response.contains("9876543")) {
										portalStatusHandle(
												"BUTTON_EXIT", 8000);
									} else if (response.contains("9876545")) {
										// This branch sends an exit key now, then an OK key one
										// second later, followed 8000 ms after that by the URL
										// again.
										new RemoteCommand("BUTTON_EXIT") {
											@Override
											public void onFailure(BaseCommand.StatusCode code) {
											}
										}.sendToTV();

										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														portalStatusHandle(
																"BUTTON_OK",
																8000);
													}
												}, 1000);
									} else if (response.contains("9876544")) {
										portalStatusHandle("BUTTON_MENU",
												8000);

									} else if (response.contains("9876542")) {
										portalStatusHandle("BUTTON_HOME",
												8000);

									} else if (response.contains("9876549")
											|| response.contains("1876542")
											|| response.contains("1876549")) {

										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												// keep the dark overlay while the search view is open
												if (!portalSearchController.isSearchViewOpen()) {
													portalAlphaLinearLayout
															.setVisibility(View.INVISIBLE);
												}
												portalProgressBar
														.setVisibility(View.INVISIBLE);

											}
										}, 1000);
									} else {
										// A reply that contains none of the marker strings is
										// treated as a failure.
										handleFailure();
									}
								}

								@Override
								public void onFailure(BaseCommand.StatusCode code) {
									// Transport failure also re-enables interaction before showing
									// the failure toast.
									loadFinished = true;
									handleFailure();

								}

							}.sendToTV();
						}

					}, delay);

				}

				else {
					Toast.makeText(getActivity(),
							getString(R.string.message_wifiError),
							Toast.LENGTH_SHORT).show();

				}
			}

		});

	}

	
	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("PortalFragment onCreateView");
		// Low-profile mode dims the system bars each time the portal view is shown.
		activity.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		// Both shared fragment references point here so other code and the loader task know the
		// portal tab is current.
		currFragment = this;
		currMainTabFragment = this;
		
		// searchView is set through setSearchView on the activity's own instance; an instance
		// restored from saved state has none (the activity replaces it at once).
		if (searchView != null && loadFinished && CoreMainActivity.portalConfig != null
				&& CoreMainActivity.portalConfig.isPortalSearchEnable()) {
			searchView.setVisibility(View.VISIBLE);
		}
		
		return portalFragmentRelativeLayout;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(searchView != null){
			// Clears the query without submitting it, so leaving the tab does not trigger a
			// search.
			searchView.setQuery("", false);
			hideKeyboard();
		}
		
	}

	private void saveArrangedAppInSharedPref(ArrayList<VSApplication> applications) {

		// store customized position
		editor.clear();
		for (int index = 0; index < applications.size(); index++) {
			editor.putInt(Integer.toString(applications.get(index).getId()),
					index);
		}
		// commit writes synchronously, so the order is stored before the next load reads it.
		editor.commit();
	}

	private void filterOutDisabledApplications() {
		// Collect apps the TV reports as disabled.
		TV tv = VSSuperTVCommunicator.getInstance().getTV();
		// Disabled apps are gathered first and removed in a second loop, since removing while
		// iterating the same list would throw ConcurrentModificationException.
		ArrayList<VSApplication> apps = new ArrayList<VSApplication>();
		for (VSApplication application : applications) {
			if (!tv.isAppEnabledGeneric(application.getName())) {
				apps.add(application);
				Log.d(TAG, "Disabled " + application.getName());
			}
		}
		// Filter out tv unsupported apps
		for (VSApplication application : apps) {
			applications.remove(application);
		}

		// Remove the browser app when OpenBrowser is disabled on the TV.
		boolean enabled = tvCommunicator.getTV().isAppEnabled("OpenBrowser");
		VSApplication disabledApp = null;
		String storeAppURL = "browser://open?http://www.google.com";
		for (VSApplication app : applications) {
			if (!enabled && app.getUrl().equals(storeAppURL)) {
				disabledApp = app;
				break;
			}
		}
		if (disabledApp != null) {
			applications.remove(disabledApp);
		}
	}

	@Override
	public void onStop() {
		System.out.println("PortalFragment onStop");
		super.onStop();
	}

	@Override
	public void onPause() {
		// A load still running on pause is cancelled; a cancelled AsyncTask skips onPostExecute,
		// so onResume restarts it.
		if (portalAppLoaderTask.getStatus() != AsyncTask.Status.FINISHED) {
			portalAppLoaderTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("PortalFragment onResume");
		// Only a cancelled task triggers a reload; a finished one leaves the grid as it was.
		if (portalAppLoaderTask != null && portalAppLoaderTask.isCancelled()) {
			onRefreshButtonClicked();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("PortalFragment onActivityCreated");
	}

	public boolean isLoadFinished() {
		return loadFinished;
	}

	/**
	 * Sends the given key to the TV, then after time milliseconds sets the browser URL again from
	 * recentUrl; that second response is ignored and only a failure shows a toast.
	 */
	public void portalStatusHandle(String command, int time) {
		Log.d(TAG, "portalStatusHandle");
		new RemoteCommand(command) {
			@Override
			public void onFailure(BaseCommand.StatusCode code) {
		}
		}.sendToTV();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new SetBrowserURLCommand(recentUrl) {
					@Override
					public void onResponseReady(String response) {

					}

					@Override
					public void onFailure(BaseCommand.StatusCode code) {
						handleFailure();
					}
				}.sendToTV();

			}

		}, time);
	}

	public void handleFailure() {
		Log.d(TAG, "handleFailure");
		removeBlackView();
		// Without an activity the toast is skipped, but removeBlackView above already returned on
		// its own check.
		if (getActivity() == null) {
			return;
		}
		// Callers run on command callbacks, so the toast is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(),
						getString(R.string.portal_not_set_url),
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void removeBlackView() {

		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The overlay stays when the search panel is open, since it then backs the panel;
				// the progress bar is always hidden.
				if (!portalSearchController.isSearchViewOpen()
						&& portalAlphaLinearLayout != null) {
					// to remove black background
					portalAlphaLinearLayout.setVisibility(View.INVISIBLE);
					
				}
				portalProgressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Must be called before the loader task's onPreExecute, which hides this view.
	 */
	public void setSearchView(SearchView searchView) {
		this.searchView = searchView;
		this.searchView.setOnQueryTextListener(onQueryTextListener);
		this.searchView.setOnQueryTextFocusChangeListener(onFocuschangedListener);
	}

	public void openSearchView() {
		// Opening is refused during a load or send, during a panel animation, or when the panel is
		// already open, so the overlay and panel never get out of step.
		if (isLoadFinished() && portalSearchController != null
				&& !portalSearchController.isAnimating
				&& !portalSearchController.isSearchViewOpen()) {
			portalAlphaLinearLayout.setVisibility(View.VISIBLE);
			portalSearchController.openSearchView();
		}
	}

	public void closeSearchView() {
		// Mirrors openSearchView: closes only an open, idle panel and only after loading ends.
		if (isLoadFinished() && portalSearchController != null
				&& !portalSearchController.isAnimating
				&& portalSearchController.isSearchViewOpen()) {
			portalAlphaLinearLayout.setVisibility(View.INVISIBLE);
			
			portalSearchController.closeSearchView();
		}

	}

	public void hideKeyboard() {
		imm.hideSoftInputFromWindow(portalSearhView.getWindowToken(), 0);
	}

	/**
	 * Linear scan by id; returns null when the list is missing or no app has that id.
	 */
	public VSApplication getAppFromID(int id) {
		if (applications != null) {
			for (VSApplication application : applications)
				if (application.getId() == id)
					return application;
		}
		return null;

	}
	
	private ArrayList<VSApplication> organizePortalApplication(ArrayList<VSApplication> applications) {
	
		// Apps whose name matches, ignoring case, a map entry set to false are removed; i-- keeps
		// the next app from being skipped after removal.
		HashMap<String, Boolean> appMap= tvCommunicator.getTV().getPortalAppMap();

		for (int i = 0; i < applications.size(); i++) {
			VSApplication app = applications.get(i);
			for (Map.Entry<String, Boolean> entry : appMap.entrySet()) {
				String name = entry.getKey();
				Boolean enable =entry.getValue();
				if(app.getName().equalsIgnoreCase(name) && !enable){
					applications.remove(i);
					i--;
					System.out.println("app name : " +app.getName() +" map name :  " + name );
				}

		}
			
		}

		
		// Every preference entry is read as an id-to-position integer, as written by
		// saveArrangedAppInSharedPref.
		HashMap<String, Integer> map = (HashMap<String, Integer>) pref.getAll();
		if (map.size() > 0) {
			ArrayList<VSApplication> sortedApp = new ArrayList<VSApplication>();

			// Placeholders with id -1 fill one slot per saved entry so saved positions can be set
			// directly; e.g. {"7":0,"3":1} with apps [3,5,7] gives [7,3], then unsaved 5 is
			// appended, giving [7,3,5].
			for (int i = 0; i < map.size(); i++) {
				VSApplication dummy = new VSApplication();
				dummy.setId(-1);
				sortedApp.add(dummy);
			}

			Set<String> ids = map.keySet();
			int index;
			for (String id : ids) {
				
				index = map.get(id);
				
				for (int i = 0; i < applications.size(); i++) {
					VSApplication app = applications.get(i);
					if (app.getId() == Integer.parseInt(id)) {
						sortedApp.set(index, app);
						applications.remove(i);
						break;
					}
				}
			}

			// Apps without a saved position keep their parsed order after the saved ones.
			if (applications.size() > 0) {
				for (int i = 0; i < applications.size(); i++)
					sortedApp.add(applications.get(i));
			}

			// remove dummy placeholders
			for (int i = 0; i < sortedApp.size(); i++) {
				if (sortedApp.get(i).getId() == -1) {
					sortedApp.remove(i);
					i--;
				}
			}
			// Reassigns the parameter only; the caller must use the returned list.
			applications = sortedApp;
		}

		return applications;
	}


	class PortalAppDownloaderTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * The MAC address is captured at construction so the parser queries the TV chosen when the
		 * task was made.
		 */
		private String macAdress;
		
		
		public PortalAppDownloaderTask( String macAdress) {
			this.macAdress = macAdress;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work: shows the overlay and progress bar
			// and hides search while loading.
			portalAlphaLinearLayout.setVisibility(View.VISIBLE);
			portalProgressBar.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.INVISIBLE);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Set here on the background thread, so overlay taps and search opening are blocked
			// until onPostExecute.
			loadFinished = false;
			applications.clear();
			// The parser's list replaces the field, after which filtering and reordering work on
			// it in place and through the returned list.
			applications = (ArrayList<VSApplication>) parser.getApplications(macAdress);
			filterOutDisabledApplications();
			applications = organizePortalApplication(applications);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Runs on the UI thread after a load that was not cancelled, building the grid boxes
			// from the final ordered list.
			portalGridView.createApplicationBoxes(applications, getActivity()); // fill layout
			portalProgressBar.setVisibility(View.INVISIBLE);
			portalAlphaLinearLayout.setVisibility(View.INVISIBLE);
			loadFinished = true;

			// Search is shown again only when the portal is still the current fragment and portal
			// search is enabled in the config.
			if (currFragment instanceof PortalFragment && CoreMainActivity.portalConfig.isPortalSearchEnable()) {
				searchView.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(v);
		}
	
		
	}

	@Override
	public void onSearchedItemClicked(VSPortalVideoObject vo) {

		// A search result is sent only when the TV has an IP address; otherwise the click does
		// nothing.
		if (tvCommunicator.getTV().getIpAddress() != null) {

			recentUrl = vo.getVideoUrl();
			if (tvCommunicator.getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN) {
				// With the browser open, an exit key is sent and the URL follows 2000 ms later;
				// otherwise it is set at once, and only a failure is reported.
				portalStatusHandle("BUTTON_EXIT", 2000);
			} 
			else {

				new SetBrowserURLCommand(recentUrl) {
					@Override
					public void onResponseReady(String response) {
					}

					@Override
					public void onFailure(BaseCommand.StatusCode code) {
						handleFailure();
					}
				}.sendToTV();
			}

		}
	}




}
