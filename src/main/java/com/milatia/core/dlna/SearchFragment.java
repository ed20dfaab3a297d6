/*
 * Lets the user search the device's music and pick songs for the shared selection list.
 * getAllSongsWithSearch queries the media store for MP3 music tracks longer than 20 seconds. It
 * turns each row into a VSMediaItem, marked selected if it is already in
 * MusicPlayerFragment.selectedPlayList, and installs a new SongsAdapter with no select-all box.
 * Typing filters that adapter by title; clearing the text reloads the full list with a new query.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.welderia.entity.VSMediaItem;
import com.vox.milatia.R;

import java.util.ArrayList;

import org.jupnp.model.ModelUtil;

public class SearchFragment extends Fragment {
	
	/**
	 * Keeps only rows flagged as music, with MIME type audio/mpeg and a DURATION over 20000 ms (20
	 * seconds), since the store keeps durations in milliseconds.
	 */
	private String defaultSqlSelection = MediaStore.Audio.Media.IS_MUSIC + "=1 AND "+ MediaStore.Audio.Media.MIME_TYPE  + "=\"audio/mpeg\" AND " + MediaStore.Audio.Media.DURATION + ">"+20000+" ";

	private ListView songsListView;
	public SearchView searchSongsView;
	private InputMethodManager imm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Log.d("PICKER","selected size : " + MusicPlayerFragment.selectedPlayList.size());
		View rootView = inflater.inflate(R.layout.fragment_music_picker_search, container, false);
		songsListView = (ListView) rootView.findViewById(R.id.fragment_music_picker_songs_listView);
		searchSongsView =  (SearchView)rootView.findViewById(R.id.search_songs_view);
		searchSongsView.setOnQueryTextListener(searchListener);
		
		//change search view color to white
		int searchEditId = searchSongsView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView editText = (TextView)searchSongsView.findViewById(searchEditId);
		editText.setTextColor(Color.WHITE);
		
	    getAllSongsWithSearch();
		return rootView;
	}
	
	public SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
        	// Filtering runs in the background on the current adapter. An empty query instead
        	// rebuilds the adapter from a new query, which also refreshes the selection marks.
        	if (newText.length() > 0) {
        		Log.d("TEXTCHANGE", "newtext : " + newText);
                ((SongsAdapter) songsListView.getAdapter()).getFilter().filter(newText);
            }
            else {
                getAllSongsWithSearch();
            }
            return true;
        }
		@Override
		public boolean onQueryTextSubmit(String query) {
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchSongsView.getWindowToken(), 0);
			searchSongsView.clearFocus();
			// Returning false leaves the SearchView's default submit handling in place after the
			// keyboard is hidden.
			return false;
		}

    };
    
	public void getAllSongsWithSearch() {
		// getMusicsByCategory reads these columns by position: 0 title, 2 data path, 4 duration, 5
		// size, 6 id.
		String[] projSong = {MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media._ID};
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projSong, defaultSqlSelection, null, null);
		SongsAdapter songsAdapter;
		// The whole list is copied out of the cursor while the adapter is built, so the cursor can
		// be closed right away, even when building fails.
		try {
			songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), getActivity(), null);
		} finally {
			cursor.close();
		}
		searchSongsView.setVisibility(View.VISIBLE);
		songsListView.setAdapter(songsAdapter);
	}
	
	public ArrayList<VSMediaItem> getMusicsByCategory(Cursor cur){
		ArrayList<VSMediaItem> audios = new ArrayList<VSMediaItem>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			// Keeps the text after the last "/". When the title has no "/", lastIndexOf returns
			// -1, the start becomes 0 and the whole title is kept.
			String mediaName = ((cur.getString(0)).substring(cur.getString(0).lastIndexOf("/") + 1,cur.getString(0).length()));
			String ID = cur.getString(6);
			// Duration is converted from milliseconds to whole seconds before formatting, so
			// 245300 becomes 245.
			VSMediaItem item = new VSMediaItem(Long.parseLong(cur.getString(6)), cur.getString(6), mediaName,null, "audio", ModelUtil.toTimeString(Long.parseLong(cur.getString(4)) / 1000), null);
			item.setSize(cur.getString(5));// in bytes
			item.setLocalPath(cur.getString(2));// data
			// Marks songs that were already picked so their checkboxes start checked.
			item.setSelected(isAlreadyAddedSelectedList(ID));
			audios.add(item);
			cur.moveToNext();
		}
		return audios;
	}


	public boolean isAlreadyAddedSelectedList(String ID) {
		long mID = Long.parseLong(ID);
		boolean contains = false;
        // Scans the shared selection list in order, comparing the parsed numeric id and stopping
        // at the first match.
        for (VSMediaItem vsmItem : MusicPlayerFragment.selectedPlayList) {
        	if (vsmItem.getId() == mID)
        	{
        		contains = true;
        		break;
        	}
        }
        return contains;

	}
}
