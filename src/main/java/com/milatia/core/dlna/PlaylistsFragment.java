/*
 * Lists the device's audio playlists from the media store and passes the chosen one to the hosting
 * picker activity. onCreate opens a cursor over playlist names and ids that stays open until
 * onDestroy. Each onCreateView copies the cursor's rows into playlist objects and shows them
 * through the inner adapter. A row click reads the playlist back from the adapter and asks
 * MusicPickerFragmentActivity to switch fragments, passing the playlist's id and name.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welderia.entity.VSMediaPlaylist;
import com.vox.milatia.R;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment{
	
	/**
	 * The fragment owns this cursor: it is opened in onCreate and closed and cleared in onDestroy,
	 * so onCreateView can read it any number of times in between.
	 */
	Cursor cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Column order matters: getPlaylists reads index 0 as the name and index 1 as the id.
		String[] proj = {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};
		cursor = getActivity().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, proj, null, null, null);
	}
	
	@Override
	public void onDestroy(){
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View rootView = inflater.inflate(R.layout.fragment_music_picker_playlists, container, false);
		// A new list is built from the cursor each time the view is created.
		PlaylistsAdapter PlaylistsAdapter = new PlaylistsAdapter(getPlaylists(cursor),getActivity());
		ListView listView = (ListView) rootView.findViewById(R.id.fragment_music_picker_playlists_listView);
		listView.setOnItemClickListener(listItemOnClickListener);
		listView.setAdapter(PlaylistsAdapter);		
		return rootView;
	}

	public AdapterView.OnItemClickListener listItemOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The adapter's getItem returns the VSMediaPlaylist at that row, so the cast matches.
			VSMediaPlaylist vsplaylist = (VSMediaPlaylist)parent.getAdapter().getItem(position);
			String playlistId =vsplaylist.getID();
			((MusicPickerFragmentActivity) getActivity()).changeFragment(3,2,playlistId,vsplaylist.getName());
		}
	};
	
	public static ArrayList<VSMediaPlaylist> getPlaylists(Cursor cursor){
		ArrayList<VSMediaPlaylist> Playlists = new ArrayList<VSMediaPlaylist>();
		// Moving to the first row lets the same cursor be read again when the view is recreated;
		// with no rows isAfterLast is already true and the list comes back empty.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {	
			// Values are passed in projection order, index 0 (name) then index 1 (id).
			VSMediaPlaylist out = new VSMediaPlaylist(cursor.getString(0),cursor.getString(1));
			Playlists.add(out);
			cursor.moveToNext();
		}
		return Playlists;
	}
	
	public class PlaylistsAdapter extends BaseAdapter{

		private ArrayList<VSMediaPlaylist> items;
		private Context context;

		public PlaylistsAdapter(ArrayList<VSMediaPlaylist> playlistsArray, Context context){
			this.items = playlistsArray;
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		    // A new row is inflated on every call; convertView is not reused.
		    View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_music_picker_single_line_row, null);
		    // Even rows get the dark color and odd rows the light one, so positions 0 and 2 are
		    // dark and 1 and 3 are light.
		    int temp = position % 2;
			if (temp == 0) {
			    v.setBackgroundColor(getResources().getColor(R.color.music_picker_row_dark));
			} else {
			    v.setBackgroundColor(getResources().getColor(R.color.music_picker_row_light));
			}
		    TextView titleTextView = (TextView) v.findViewById(R.id.fragment_music_picker_single_line_title);
		    titleTextView.setText(items.get(position).getName());
		    return v;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return (items != null ? items.size() : 0);
		}

		@Override
		public VSMediaPlaylist getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		
	}
}
