/*
 * Searches YouTube for videos and shows the results in a grid, or shows a formatted not-found
 * message when a search returns nothing. On view creation it builds a default query from the
 * current airing's program title and channel name, and loads it unless an earlier load already
 * filled the grid. The user can submit other queries through a SearchView handed in by the caller.
 * Loading calls searchOnYoutube on a background thread and posts the grid update to the UI thread,
 * with loadFinished letting only one load run at a time.
 */
package com.milatia.core.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.DetailVideosAdapter;
import com.milatia.core.utils.youtube.VideoItem;
import com.milatia.core.utils.youtube.YoutubeConnector;
import com.welderia.vsgracenoteparser.VSAiring;
import com.vox.milatia.R;

import java.util.List;

public class YouTubeVideosFragment extends BaseFragment {
	private LinearLayout youtubeLinearLayout;
	private GridView trailersGridView;
	private VSAiring currentAiring;	
	private SearchView videosSearchView;
	private TextView noVideosFoundTextView;

	// InputMethodManager for removing keyboard.
	private InputMethodManager inputMethodManager;
	
	// The text which will be searched when this fragment is loaded
	private String searchText = "";

	/**
	 * Guards loadContent: it is cleared when a load starts and set again only on the UI thread
	 * after the results are shown, so a call made in between is dropped rather than queued.
	 */
	private boolean loadFinished = true;
	/**
	 * Set after every completed load, even an empty one; onCreateView skips loading while it is
	 * true, and clearVideos resets it.
	 */
	private boolean newVideosLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("YoutubeVideosFragment onCreate");
		
		// Views are built when this instance has not built them yet, including when state is
		// being restored.
		if (youtubeLinearLayout == null) {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			youtubeLinearLayout = (LinearLayout) layoutInflater.inflate(R.layout.fragment_videos, null);
			
			trailersGridView = (GridView) youtubeLinearLayout.findViewById(R.id.fragment_tvdetail_videos_trailers);
			noVideosFoundTextView = (TextView)youtubeLinearLayout.findViewById(R.id.noVideosFoundTextView);			
		}
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("YoutubeVideosFragment onCreateView");
		
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		// The airing is read from a static field on CoreMainActivity each time the view is
		// created, so the default query follows whichever airing is current at that moment.
		currentAiring = CoreMainActivity.currentAiring;
		currFragment = this;
		
		// Videos search view handling
		if (videosSearchView != null) {
			videosSearchView.setQuery("", false);
			videosSearchView.setVisibility(View.VISIBLE);
			if (currentAiring != null)
				videosSearchView.setQueryHint(currentAiring.getProgram().getTitle() + " " + currentAiring.getOwnerChannel().getName());
		}
		// Example: a program titled "News" on channel "One" yields the query "News One"; with no
		// airing or no title, searchText keeps its old value, which onDestroyView resets to the
		// empty string.
		if (currentAiring != null && currentAiring.getProgram().getTitle() != null)
			searchText = currentAiring.getProgram().getTitle() + " " + currentAiring.getOwnerChannel().getName();
			
		// If we did not load Youtube videos before, load them here; otherwise there is no reason to load them again
		if (newVideosLoaded == false)
			loadContent(searchText);
		
		return youtubeLinearLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		System.out.println("YoutubeVideosFragment onActivityCreated");
		
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();

		System.out.println("YoutubeVideosFragment onResume");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		System.out.println("YoutubeVideosFragment onDestroyView");
		
		// Just hide the videos search view when the user exits this fragment
		if (videosSearchView != null)
			videosSearchView.setVisibility(View.INVISIBLE);
		
		searchText = "";
		
		if (inputMethodManager != null && trailersGridView != null)
			inputMethodManager.hideSoftInputFromWindow(trailersGridView.getWindowToken(), 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		System.out.println("YoutubeVideosFragment onDestroy");
	}
		
	// Search view handling
	public void setVideosSearchView(SearchView videosSearchView) {
		this.videosSearchView = videosSearchView;
		videosSearchView.setOnQueryTextListener(videosSearchOnQueryTextListener);
	}
	
	public void loadContent(final String searchText) {
		System.out.println("Search: " + searchText);
		
		if (loadFinished == true) {
			loadFinished = false;
			
			// The network search runs off the UI thread, and only the view updates below are
			// posted back to it.
			Thread loadContentThread = new Thread(new Runnable() {
				@Override
				public void run() {
					final List<VideoItem> videos = searchOnYoutube(searchText);
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(videos != null && videos.size() > 0) {
								DetailVideosAdapter dataAdapter = new DetailVideosAdapter(activity, videos);
								dataAdapter.notifyDataSetChanged();		
								if (trailersGridView != null && noVideosFoundTextView != null) {
									trailersGridView.setAdapter(dataAdapter);
									trailersGridView.setVisibility(View.VISIBLE);
									noVideosFoundTextView.setVisibility(View.GONE);
								}
							} else {
								// videos are null or there are no videos inside
								if (trailersGridView != null && noVideosFoundTextView != null) {
									trailersGridView.setVisibility(View.GONE);
									noVideosFoundTextView.setVisibility(View.VISIBLE);
									// The not-found text is the resource string formatted with the
									// query, so the message names what was searched.
									noVideosFoundTextView.setText(String.format(activity.getResources().getString(R.string.no_videos_found), searchText));
								}
							}
							
							// Both flags are written on the UI thread, where onCreateView and
							// query submissions read them.
							newVideosLoaded = true;
							loadFinished = true;
						}
					});
				}
			});
			loadContentThread.start();
		}
	}
	
	/*
	 * Listener for the query in videos search view	
	 */
	private SearchView.OnQueryTextListener videosSearchOnQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Null or empty submissions are ignored; returning false lets the SearchView carry out
			// its default submit handling.
			if (query != null && query.equalsIgnoreCase("") == false)
				searchVideos(query, videosSearchView);
			return false;
		}
	};
	
	/**
	 * Does the same as setVideosSearchView.
	 */
	public void setSearchView(SearchView searchView) {
		videosSearchView = searchView;
		videosSearchView.setOnQueryTextListener(videosSearchOnQueryTextListener);
	}
	
	public void clearVideos() {
		// Resetting the flag makes the next onCreateView run a fresh search.
		newVideosLoaded = false;
		
		if (trailersGridView != null)
			trailersGridView.setAdapter(null);
	}
	
	/**
	 * Searches given query on Youtube. Displays the results in the grid view.
	 * 
	 * @param query the text to search for
	 * @param clickedView a view whose window token is used to hide the keyboard
	 */
	public void searchVideos(final String query, final View clickedView) {
		// If a load is already running, loadContent drops this query, but the keyboard is still
		// hidden.
		loadContent(query);
		
		// Hide the keyboard (if visible).
		inputMethodManager.hideSoftInputFromWindow(clickedView.getWindowToken(), 0);
	}
	
	private List<VideoItem> searchOnYoutube(final String keywords) {
		System.out.println("searchOnYoutube");
		
		// Runs on the loader thread, so the connector's search blocks only that thread.
		YoutubeConnector yc = new YoutubeConnector(getActivity());
		return yc.search(keywords);
	}
}
