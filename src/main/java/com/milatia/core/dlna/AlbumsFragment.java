/*
 * Lists the device's audio albums and, when one is tapped, asks the hosting
 * MusicPickerFragmentActivity to show that album's songs. onCreate queries the media store once
 * into a cursor that lives as long as the fragment, onCreateView turns it into VSMediaAlbum
 * objects for AlbumsAdapter, and onDestroy closes it. The click listener builds a SQL condition on
 * the album column and passes it on with source index 1.
 */
package com.milatia.core.dlna;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welderia.entity.VSMediaAlbum;
import com.vox.milatia.R;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] proj = {
                MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ALBUM_KEY};

        // The projection order fixes the indices getAlbums reads: 0 is the album name and 1 the
        // artist.
        cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                proj,
                null,
                null,
                null);

    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_music_picker_albums, container, false);
        // getAlbums rewinds the cursor itself, so a view recreated later reads the full list again
        // from the same cursor.
        AlbumsAdapter albumsAdapter = new AlbumsAdapter(getAlbums(cursor), getActivity());
        ListView albumsListView = (ListView) rootView.findViewById(R.id.fragment_music_picker_albums_listView);
        albumsListView.setOnItemClickListener(listItemOnClickListener);
        albumsListView.setAdapter(albumsAdapter);
        return rootView;
    }

    public AdapterView.OnItemClickListener listItemOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            VSMediaAlbum mediaAlbum = (VSMediaAlbum) parent.getAdapter().getItem(position);
            String itemName = mediaAlbum.getTitle();
            Log.d("ITEM", "itemName : " + itemName);

            // Double embedded quotes so the name stays a single quoted SQL token
            String escapedName = itemName != null ? itemName.replace("\"", "\"\"") : null;
            // A title such as Best "Hits" gives album="Best ""Hits""", and a null title becomes
            // the text null inside the quotes; index 1 makes changeFragment load album songs and
            // return to this tab on back.
            String sqlWhere = MediaStore.Audio.AlbumColumns.ALBUM + "=\"" + escapedName + "\"";
            ((MusicPickerFragmentActivity) getActivity()).changeFragment(1, 2, sqlWhere, itemName);
        }
    };


    public static ArrayList<VSMediaAlbum> getAlbums(Cursor cursor) {
        ArrayList<VSMediaAlbum> albums = new ArrayList<VSMediaAlbum>();
        // The cursor must not be null; for an empty cursor isAfterLast is already true, so the
        // loop is skipped and an empty list comes back.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Log.d("ALBUMS", "name: " + cursor.getString(0) + " artist : " + cursor.getString(1));
            VSMediaAlbum mediaAlbum = new VSMediaAlbum();
            mediaAlbum.setTitle(cursor.getString(0));
            mediaAlbum.setArtistName(cursor.getString(1));
            albums.add(mediaAlbum);
            cursor.moveToNext();
        }
        return albums;
    }
}
