/*
 * Lists audio files from the device's MediaStore in a song picker, either all of them or only
 * those of one genre, playlist, album or artist. Each loader builds a column projection, queries
 * the content resolver with a shared filter, turns the rows into media items through
 * getMusicsByCategory and sets a new SongsAdapter on the list. Items already in
 * MusicPlayerFragment.selectedPlayList come back marked as selected, so picks survive switching
 * between categories. The category loaders show a header with the category name and song count,
 * and its deselect button hides the header and returns to the full list. onCreateView must run
 * first, since every loader uses the views it looks up.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welderia.entity.VSMediaItem;
import com.vox.milatia.R;

import java.util.ArrayList;

import org.jupnp.model.ModelUtil;

public class SongsFragment extends Fragment {

    private ListView songsListView;
    private CheckBox selectAllCheckBox;

    private View selectedHolder;
    private View deselectButton;
    private TextView selectedCategoryName;
    private TextView selectedSongsCount;


    /**
     * Filter that every query starts from: music entries whose MIME type is audio/mpeg and whose
     * duration exceeds 20000 milliseconds, that is 20 seconds. The album and artist loaders append
     * their own condition after it with AND.
     */
    private String defaultSqlSelection = "is_music=1 AND mime_type=\"audio/mpeg\" AND duration>20000 ";


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d("PICKER", "selected size : " + MusicPlayerFragment.selectedPlayList.size());
        View rootView = inflater.inflate(
                R.layout.fragment_music_picker_songs, container, false);


        songsListView = (ListView) rootView.findViewById(R.id.fragment_music_picker_songs_listView);

        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_music_picker_songs_select_all_check_box);

        selectedHolder = rootView.findViewById(R.id.selected_holder);
        selectedCategoryName = (TextView) rootView.findViewById(R.id.selected_category_name);
        selectedSongsCount = (TextView) rootView.findViewById(R.id.selected_song_count);

        deselectButton = rootView.findViewById(R.id.deselect);
        deselectButton.setOnClickListener(deselectClickListener);


        // The full list is loaded as soon as the views exist, so the picker opens with all songs
        // and no category header.
        getAllSongs();

        return rootView;
    }





    /**
     * Loads every song on external storage that passes the default filter. It hides the category
     * header because no category is active, and it gives the adapter the activity as its context.
     */
    public void getAllSongs() {

        // Column order matters: getMusicsByCategory reads these columns by index, with 0 as title,
        // 2 as path, 4 as duration, 5 as size and 6 as id.
        String[] projSong = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media._ID
        };

        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projSong, defaultSqlSelection, null, null);

        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), getActivity(), selectAllCheckBox);

        selectedHolder.setVisibility(View.GONE);
        songsListView.setAdapter(songsAdapter);


    }


    /**
     * Uses the genre's members URI, so the provider limits rows to that genre before the default
     * filter applies. The header then shows the genre name and the adapter's row count followed by
     * the lowercased songs label.
     */
    public void getGenresSongs(Context context, Long genreId, String selectedName) {
        Log.d("getGenresSongs", "genreId :" + genreId);

        String[] projSong = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media._ID
        };

        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        Cursor cursor = getActivity().getContentResolver().query(uri, projSong, defaultSqlSelection, null, null);

        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), context, selectAllCheckBox);

        selectedCategoryName.setText("Genre :   " + selectedName);
        selectedSongsCount.setText(songsAdapter.getCount() + " " + getString(R.string.dlna_music_picker_songs).toLowerCase());
        selectedHolder.setVisibility(View.VISIBLE);
        songsListView.setAdapter(songsAdapter);

    }


    /**
     * Follows the genre loader but reads a playlist's members URI. Here index 6 is the member's
     * audio id rather than the membership row id, so the ids compared with the selection list are
     * those of the audio files themselves.
     */
    public void getPlaylistsSongs(Context context, Long playlistId, String selectedName) {
        Log.d("getGenresSongs", "playlistId :   " + playlistId);

        String[] projSong = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Playlists.Members.AUDIO_ID
        };

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        Cursor cursor = getActivity().getContentResolver().query(uri, projSong, defaultSqlSelection, null, null);

        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), context, selectAllCheckBox);


        selectedCategoryName.setText("PlayList :   " + selectedName);
        selectedSongsCount.setText(songsAdapter.getCount() + " " + getString(R.string.dlna_music_picker_songs).toLowerCase());
        selectedHolder.setVisibility(View.VISIBLE);
        songsListView.setAdapter(songsAdapter);

    }


    /**
     * Filters by album through a SQL fragment supplied by the caller. sqlWhere must be a complete
     * condition, because it is appended unchanged after " AND ". The projection adds the album
     * column at index 7, which getMusicsByCategory does not read.
     */
    public void getAlbumsSongs(Context context, String sqlWhere, String selectedName) {

        String[] projSong = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM
        };



        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projSong, defaultSqlSelection + " AND " + sqlWhere, null, null);

        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), context, selectAllCheckBox);

        selectedCategoryName.setText("Album :   " + selectedName);
        selectedSongsCount.setText(songsAdapter.getCount() + " " + getString(R.string.dlna_music_picker_songs).toLowerCase());
        selectedHolder.setVisibility(View.VISIBLE);
        songsListView.setAdapter(songsAdapter);

    }


    public void getArtistsSongs(Context context, String sqlWhere, String selectedName) {

        String[] projSong = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM
        };

        // Unlike the other loaders, this one queries through the passed context instead of
        // getActivity().
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projSong, defaultSqlSelection + " AND " + sqlWhere, null, null);

        SongsAdapter songsAdapter = new SongsAdapter(getMusicsByCategory(cursor), context, selectAllCheckBox);

        selectedCategoryName.setText("Artist :   " + selectedName);
        selectedSongsCount.setText(songsAdapter.getCount() + " " + getString(R.string.dlna_music_picker_songs).toLowerCase());
        selectedHolder.setVisibility(View.VISIBLE);
        songsListView.setAdapter(songsAdapter);

    }


    /**
     * Converts every cursor row into a VSMediaItem and then closes the cursor, so callers must not
     * reuse it. An empty cursor yields an empty list, because moveToFirst leaves it after the last
     * row and the loop never runs.
     */
    public ArrayList<VSMediaItem> getMusicsByCategory(Cursor cursor) {


        ArrayList<VSMediaItem> audios = new ArrayList<VSMediaItem>();


        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String mediaName;
            // The display name is the title text after its last slash. With no slash, lastIndexOf
            // gives -1, so the substring starts at 0 and the whole title is kept.
            mediaName = cursor.getString(0).
                    substring(cursor.getString(0).lastIndexOf("/") + 1, cursor.getString(0).length());


            String ID = cursor.getString(6);

            // The id column is parsed as a long for the item id and is also passed as text; a
            // non-numeric value throws NumberFormatException. Duration is in milliseconds and is
            // divided by 1000 before ModelUtil.toTimeString formats it, so 215000 becomes 215
            // seconds.
            VSMediaItem mediaItem = new VSMediaItem(Long.parseLong
                    (cursor.getString(6)), cursor.getString(6), mediaName, null, "audio",
                    ModelUtil.toTimeString(Long.parseLong(cursor.getString(4)) / 1000), null);

            mediaItem.setSize(cursor.getString(5));
            mediaItem.setLocalPath(cursor.getString(2));
            // Selection state comes from the shared play list, so a song picked earlier stays
            // checked when the list is rebuilt.
            mediaItem.setSelected(isAlreadyAddedSelectedList(ID));

            audios.add(mediaItem);

            cursor.moveToNext();

        }

        cursor.close();

        return audios;

    }


    /**
     * Scans MusicPlayerFragment.selectedPlayList in order, comparing numeric ids, and stops at the
     * first match. It returns false for an empty list. ID must parse as a long.
     */
    public boolean isAlreadyAddedSelectedList(String ID) {
        boolean isSelected = false;

        long id = Long.parseLong(ID);

        for (VSMediaItem item : MusicPlayerFragment.selectedPlayList) {
            if (item.getId() == id) {
                isSelected = true;
                break;
            }
        }

        return isSelected;
    }


    /**
     * Leaves the current category by hiding its header and reloading the full song list.
     */
    public View.OnClickListener deselectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            selectedHolder.setVisibility(View.GONE);
            getAllSongs();

        }
    };




}
