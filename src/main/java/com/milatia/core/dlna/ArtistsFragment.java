/*
 * Lists the artist names in the device's media store and, on a tap, asks
 * MusicPickerFragmentActivity to show that artist's songs. onCreate queries once into a cursor,
 * onCreateView copies the names into the inner ArtistsAdapter, and onDestroy closes the cursor and
 * clears the field. Rows hold plain strings, so the click handler reads the name straight from the
 * adapter and builds a SQL condition on the artist column.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vox.milatia.R;

import java.util.ArrayList;

public class ArtistsFragment extends Fragment {

	Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] proj = {
				MediaStore.Audio.ArtistColumns.ARTIST,
				MediaStore.Audio.ArtistColumns.ARTIST_KEY};
		// Only column 0, the artist name, is read later by getArtists.
		cursor = getActivity().getContentResolver().query(
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
				proj,
				null,
				null,
				null
		);
	}

	@Override
	public void onDestroy() {
		if (cursor != null) {
			cursor.close();
			// Nulling the field keeps the closed cursor from being reached through it again.
			cursor = null;
		}
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_music_picker_artists, container, false);
		ArtistsAdapter artistsAdapter = new ArtistsAdapter(getArtists(cursor), getActivity());
		ListView artistsListView = (ListView) rootView.findViewById(R.id.fragment_music_picker_artists_listView);
		artistsListView.setOnItemClickListener(listItemOnClickListener);
		artistsListView.setAdapter(artistsAdapter);


		return rootView;
	}

	public AdapterView.OnItemClickListener listItemOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String itemName = (String) parent.getAdapter().getItem(position);
			Log.d("ITEM", "itemName : " + itemName);

			// Double embedded quotes so the name stays a single quoted SQL token
			String escapedName = itemName != null ? itemName.replace("\"", "\"\"") : null;
			// An artist named The "X" gives artist="The ""X""", and passing 0 makes changeFragment
			// load artist songs and return to this tab on back.
			String sqlWhere = MediaStore.Audio.ArtistColumns.ARTIST + "=\"" + escapedName + "\"";
			((MusicPickerFragmentActivity) getActivity()).changeFragment(0, 2, sqlWhere, itemName);

		}
	};



	public ArrayList<String> getArtists(Cursor cursor) {
		ArrayList<String> albums = new ArrayList<String>();
		// Rewinding before reading means each call from onCreateView sees every row; an empty
		// cursor yields an empty list.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {	
			albums.add(cursor.getString(0));
			cursor.moveToNext();
		}
		return albums;
	}

	/**
	 * It is an inner, non-static class so getView can reach the fragment's resources through
	 * ArtistsFragment.this for the two row colours.
	 */
	public class ArtistsAdapter extends BaseAdapter {

		private ArrayList<String> items;
		private Context context;

		public ArtistsAdapter(ArrayList<String> items, Context context) {
			this.items = items;
			this.context = context;

		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = mInflater
					.inflate(
							R.layout.fragment_music_picker_single_line_row, null);
			// Even positions take the dark colour resource and odd ones the light one.
			row.setBackgroundColor(position % 2 == 0?ArtistsFragment.this.getResources().getColor(R.color.music_picker_row_dark):ArtistsFragment.this.getResources().getColor(R.color.music_picker_row_light));	

			TextView title = (TextView) row
					.findViewById(R.id.fragment_music_picker_single_line_title);
			title.setText(items.get(position));


			return row;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
