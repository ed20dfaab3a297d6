/*
 * Shows a grid of current TV airings for the channels in ChannelSourceHandler.channelArray, loaded
 * in pages as the user scrolls to the end of the grid. loadGridDataItems runs each page request on
 * a worker thread against a copy of the channel array, then hands the results to queryDidFinish on
 * the UI thread. queryDidFinish advances lastQueryPoint, refreshes both adapters and re-enables
 * scroll loading. A search bar filters the same airing list by text and category through a second
 * adapter that is swapped into the grid while filtering, and the base adapter is restored when the
 * bar closes.
 */
package com.milatia.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.FilteredTVGridAdapter;
import com.milatia.core.ui.TvGridAdapter;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.VSGNBase.StatusCode;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TVFragment extends BaseFragment implements OnScrollListener {
	public RelativeLayout tvFragmentRelativeLayout;
	/**
	 * Synchronized because the UI thread reads it while it is shared with the grid adapter, which
	 * is built from this list.
	 */
	private List<VSAiring> vsAiringList = Collections.synchronizedList(new ArrayList<VSAiring>());
	private ProgressBar tvProgressBar;
	private FrameLayout tvGridProgressBar;
	private GridView tvGridView;
	private LinearLayout tvAlphaLinearLayout;
	private String tvLastUpdated = "";
	private boolean loadFinished = true;
	private TvGridAdapter adapter = null;
	private FilteredTVGridAdapter filteredAdapter = null;
	private boolean gridViewScrollFlag = true;
	/**
	 * Channel-list index of the first channel whose airings have not yet been loaded successfully;
	 * it only moves forward in queryDidFinish and returns to 0 in clearAirings.
	 */
	private int lastQueryPoint = 0;
	
	/**
	 * Upper bound on Gracenote IDs sent per request; channels without an ID do not count toward
	 * it.
	 */
	private static final int QUERY_SIZE = 36;
	private View tvNoEPGInfoFoundView;
	
	private LinearLayout searchBarLayout = null;
	private Button searchBarCancelButton;
	private EditText searchBarEditText;
	private TextView selectedSearchBarCategory = null;
	private InputMethodManager inputMethodManager;
	
    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("TVFragment onCreate");

		// save fragment
		if (tvFragmentRelativeLayout == null) {
			currMainTabFragment = this;

			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tvFragmentRelativeLayout = (RelativeLayout) vi.inflate(R.layout.fragment_tv, null);
			tvAlphaLinearLayout = (LinearLayout)tvFragmentRelativeLayout.findViewById(R.id.tvAlphaLinearLayout);
			// Semi-transparent black overlay shown over the grid during the first load; its touch
			// listener returns true, consuming touches so the grid underneath cannot be tapped.
			tvAlphaLinearLayout.setBackgroundColor(Color.argb(178, 0, 0, 0));
			tvAlphaLinearLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			tvNoEPGInfoFoundView = tvFragmentRelativeLayout.findViewById(R.id.tvNoEPGInfoFoundTextView);
			
			selectedSearchBarCategory = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchAll);
			TextView searchBarSeries = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchSeries);
			TextView searchBarSports = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchSports);
			TextView searchBarNews = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchNews);
			TextView searchBarMovies = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchMovies);
			
			ColorStateList colorStateList = getResources().getColorStateList(R.color.tv_category_buttons);
			
			selectedSearchBarCategory.setTextColor(colorStateList);
			searchBarSeries.setTextColor(colorStateList);
			searchBarSports.setTextColor(colorStateList);
			searchBarNews.setTextColor(colorStateList);
			searchBarMovies.setTextColor(colorStateList);
			
			// Every category button shares this listener, which marks the tapped button, sets its
			// category id (-1 for the All button), re-filters the full airing list and swaps the
			// filtered adapter in if it is not already showing.
			View.OnClickListener categoryOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView selectedView = (TextView)v;
					selectCategory(selectedView);

					if (selectedView.getId() == R.id.searchAll) {
						filteredAdapter.setCategory(-1);
					} 
					else if (selectedView.getId() == R.id.searchSeries) {
						filteredAdapter.setCategory(67857);
					} 
					else if (selectedView.getId() == R.id.searchSports) {
						filteredAdapter.setCategory(67858);
					} 
					else if (selectedView.getId() == R.id.searchNews) {
						filteredAdapter.setCategory(67859);
					} 
					else if (selectedView.getId() == R.id.searchMovies) {
						filteredAdapter.setCategory(67856);
					}
					else { 
						Log.d("Searchbar", "No such category" );
					}
					
					// Filtering always starts from the base adapter's full list, so changing
					// category never compounds an earlier filter.
					filteredAdapter.filterArray(adapter.getVsAiringList());
					
					if(tvGridView.getAdapter() != filteredAdapter) {
						tvGridView.setAdapter(filteredAdapter);
						Log.d("SearchBar", "setFilteredAdapter" );
					}
					else {
						filteredAdapter.notifyDataSetChanged();
					}
				}
			};
			
			selectedSearchBarCategory.setOnClickListener(categoryOnClickListener);
			searchBarSeries.setOnClickListener(categoryOnClickListener);
			searchBarSports.setOnClickListener(categoryOnClickListener);
			searchBarNews.setOnClickListener(categoryOnClickListener);
			searchBarMovies.setOnClickListener(categoryOnClickListener);
			
			searchBarLayout = (LinearLayout) tvFragmentRelativeLayout.findViewById(R.id.searchBarLayout) ;
			
			searchBarEditText = (EditText) tvFragmentRelativeLayout.findViewById(R.id.searchBarEditText);
			inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
			searchBarEditText.addTextChangedListener(new TextWatcher() {
	            public void afterTextChanged(Editable s) {
	            }
	            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	            }
	            // Each keystroke re-filters with the new text and the current category, following
	            // the same swap-or-notify step as the category buttons.
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	Log.d("SearchBar", "Text Changed" + s.toString());
	            	filteredAdapter.setText(s.toString());
	            	filteredAdapter.filterArray(adapter.getVsAiringList());
					
					if(tvGridView.getAdapter() != filteredAdapter) {
						tvGridView.setAdapter(filteredAdapter);
						Log.d("SearchBar", "setFilteredAdapter" );
					}
					else {
						filteredAdapter.notifyDataSetChanged();
					}
	            }
	        });
			
			searchBarCancelButton = (Button) tvFragmentRelativeLayout.findViewById(R.id.searchBarCancelButton); 
			// Clearing the text first re-filters with empty text; toggleSearchBar then hides the
			// bar, because a visible bar is the only way to reach this button.
			searchBarCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (searchBarEditText != null)
						searchBarEditText.setText("");
					
					toggleSearchBar();
				}
			});
			
			tvProgressBar = (ProgressBar) tvFragmentRelativeLayout
					.findViewById(R.id.tvprogressbar);

			tvGridProgressBar = (FrameLayout) tvFragmentRelativeLayout
					.findViewById(R.id.tvGridProgressbar);

			tvGridView = (GridView) tvFragmentRelativeLayout.findViewById(R.id.tvgridView);
			tvGridView.setOnItemClickListener(gridViewClickListener);
			tvGridView.setOnScrollListener(this);

			adapter = new TvGridAdapter(activity, vsAiringList);
			// Both adapters are built before the first load, since the load callback updates both
			// of them.
			filteredAdapter = new FilteredTVGridAdapter(activity, adapter.getVsAiringList());
			tvGridView.setAdapter(adapter);
			loadGridDataItems();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("TVFragment onCreateView");
		activity.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		activity.handleLastUpdated(tvLastUpdated);
		// save fragment
		currFragment = this;
		currMainTabFragment = this;

		// Returns the layout built in onCreate instead of inflating a new one, so grid content
		// survives view recreation.
		return tvFragmentRelativeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("TVFragment onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("TVFragment onResume");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the activity's last-updated text, which onCreateView sets again from
		// tvLastUpdated.
		activity.handleLastUpdated("");

		if (inputMethodManager != null)
			inputMethodManager.hideSoftInputFromWindow(searchBarEditText.getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("TVFragment onDestroy");
	}

	public void loadGridDataItems() {
		Log.d("TVFragment", "lastQueryPoint " + lastQueryPoint + "ChannelArray size " + ChannelSourceHandler.channelArray.getChannelList().size());
		// Does nothing once every channel has been requested; the first page shows the full-screen
		// overlay and later pages show only the small grid progress bar.
		if (lastQueryPoint < ChannelSourceHandler.channelArray.getChannelList().size()) {
			if (lastQueryPoint <= 0)
				showProgressBar();
			else
				showTVGridProgressBar();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// mark the load task as running
					loadFinished = false;
					
					// work on a COPY of the CHS.channelArray
					final VSChannelArray temp = new VSChannelArray(ChannelSourceHandler.channelArray);
					
					final ArrayList<String> GNIds = new ArrayList<String>();
					final List<VSChannel> channelList = temp.getChannelList();
					int lastQueriedChannelIndex;

					// Skipped channels still advance the index. Example: 40 channels, IDs empty at
					// 3 and 10, start 0: the 36th ID comes from index 37, the index becomes 38,
					// and the loop stops there.
					for (lastQueriedChannelIndex = lastQueryPoint; GNIds.size() < QUERY_SIZE &&
							lastQueriedChannelIndex < channelList.size(); lastQueriedChannelIndex++) {
						
						VSChannel channel = channelList.get(lastQueriedChannelIndex);
						if (channel.getGnID() != null && !"".equals(channel.getGnID()))
							GNIds.add(channel.getGnID());
					}

					// Stays GNID_NOT_PRESENT when no channel in the range has an ID, so no request
					// is made and queryDidFinish shows the no-EPG view.
					StatusCode returnCode = StatusCode.GNID_NOT_PRESENT;

					if (GNIds.size() > 0) {
						// parse some airings
						returnCode = temp.parseWithGNIDs(activity, GNIds,
								DateUtil.addMinutes(new Date(), -1), new Date());						
					}

					// do things on the main UI thread when the query finishes
					final StatusCode statusCode = returnCode;
					// The final index marks the exclusive end of this page's channel range and
					// becomes the next lastQueryPoint on success.
					final int lastQueriedChannelIndexFinal = lastQueriedChannelIndex;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// copy newly returned airings into our adapter
							adapter.addMoreAirings(temp.getAllAiringsBetweenIndexes(lastQueryPoint, lastQueriedChannelIndexFinal));

							// update filtered adapter to match 
							filteredAdapter.filterArray(adapter.getVsAiringList());

							// lastQueryPoint still holds this page's start when the airings above
							// are read, because it only changes inside queryDidFinish.
							queryDidFinish(statusCode, lastQueriedChannelIndexFinal);
						}
					});
				}
			}).start();
		}
	}
	
	public void queryDidFinish(StatusCode statusCode, int lastQueriedChannelIndex) {
		if (statusCode == StatusCode.OK) {
			// update last query index to point after last retrieved channel
			lastQueryPoint = lastQueriedChannelIndex;
			adapter.notifyDataSetChanged();
			filteredAdapter.notifyDataSetChanged();
			updateAndShowLastUpdated();
		}
		else {
			tvNoEPGInfoFoundView.setVisibility(View.VISIBLE);
		}
		
		// set flag true to indicated that gridview is okay to scroll
		gridViewScrollFlag = true;
		
		// query finished
		hideProgressBar();
		// loadFinished is set false on the worker thread and set true again here on the UI thread.
		loadFinished = true;
	}

	public boolean isLoadFinished() {
		return loadFinished;
	}

	private void updateAndShowLastUpdated() {
		tvLastUpdated = DateUtil.getLastUpdated(new Date());
		// A hidden fragment only stores the timestamp, and onCreateView passes it to the activity
		// later.
		if (this.isVisible())
			activity.handleLastUpdated(tvLastUpdated);
	}

	public void hideProgressBar() {
		// Posted through runOnUiThread so any thread may call it; it hides both the overlay and
		// the grid progress bar.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvProgressBar.setVisibility(View.INVISIBLE);
				tvAlphaLinearLayout.setVisibility(View.INVISIBLE);
				tvGridProgressBar.setVisibility(View.GONE);
			}
		});
	}

	public void showProgressBar() {
		tvProgressBar.setVisibility(View.VISIBLE);
		tvAlphaLinearLayout.setVisibility(View.VISIBLE);
	}
	
	public void showTVGridProgressBar() {
		tvGridProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void clearAirings() {
		Log.d("TVDebug", "clearAirings");
		// Empties the list shared with the grid adapter, and resetting lastQueryPoint makes the
		// next load start from the first channel with the full overlay.
		vsAiringList.clear();
		adapter.notifyDataSetChanged();
		lastQueryPoint = 0;
		tvNoEPGInfoFoundView.setVisibility(View.GONE);
	}
		
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("TVFragment", "OnScroll State " + scrollState);
			// 0 is SCROLL_STATE_IDLE, so loading is checked only when scrolling stops. With 36
			// items, a last visible position of 35 meets count - 1 and triggers a load.
			if(scrollState == 0) {
				Log.d("TVFragment", "lastVisible " + tvGridView.getLastVisiblePosition() + "TVGrid count " + tvGridView.getCount()); 
				if(tvGridView.getLastVisiblePosition() >= tvGridView.getCount() - 1 && gridViewScrollFlag) {
					// Cleared before loading so repeated idle events cannot start a second request
					// for the same page before queryDidFinish runs.
					gridViewScrollFlag = false;
					loadGridDataItems();
			}
		}
	}
	
	private OnItemClickListener gridViewClickListener = new OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Reads the adapter from the parent, so the position is resolved against whichever
			// list is currently displayed.
			TvGridAdapter tempAdapter = (TvGridAdapter) parent.getAdapter();
			activity.epgProgramClicked((VSAiring) tempAdapter.getVsAiringList().get(pos));
		}
	};
	
	public void toggleSearchBar() {
		// Closing resets the category to All, clears the text and hides the keyboard; opening only
		// shows the bar.
		if(searchBarLayout.getVisibility() == View.VISIBLE) {
			Log.d("SearchBar", "SearchBar visible");
			searchBarLayout.setVisibility(View.GONE);
			
			TextView defaultCategory = (TextView) tvFragmentRelativeLayout.findViewById(R.id.searchAll);
			selectCategory(defaultCategory);
			// performClick and setText both re-filter and install the filtered adapter, so the
			// base adapter must be restored after them.
			selectedSearchBarCategory.performClick();
			// clean up
			searchBarEditText.setText("");
			
			if(tvGridView.getAdapter() != adapter)
				tvGridView.setAdapter(adapter);
			inputMethodManager.hideSoftInputFromWindow(searchBarEditText.getWindowToken(),0);
		}
		else if(searchBarLayout.getVisibility() == View.GONE) {
			Log.d("SearchBar", "SearchBar invisible");
			searchBarLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Greys the previously selected button and darkens the new one; selectedSearchBarCategory
	 * starts as the All button, so it is never null here.
	 */
	private void selectCategory(TextView view) {
		selectedSearchBarCategory.setBackgroundColor(activity.getResources().getColor(R.color.gray));
		selectedSearchBarCategory = view;
		selectedSearchBarCategory.setBackgroundColor(activity.getResources().getColor(R.color.dark_gray));

	}
}
