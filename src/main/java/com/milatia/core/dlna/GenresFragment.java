/*
 * Lists the media store's audio genres and hands a tapped genre's id to
 * MusicPickerFragmentActivity, which loads that genre's songs. onCreate queries genre names and
 * ids into a cursor that is kept until onDestroy closes it, and onCreateView builds VSMediaGenre
 * objects from it for the inner GenresAdapter. Unlike the artist and album lists, the click passes
 * the genre id instead of a SQL condition.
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

import com.welderia.entity.VSMediaGenre;
import com.vox.milatia.R;

import java.util.ArrayList;

public class GenresFragment extends Fragment {

    Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Name comes first and _ID second, matching the order in which getGenres passes the two
        // columns to the VSMediaGenre constructor.
        String[] proj = {
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres._ID
        };
        cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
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
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_picker_genres, container, false);

        // getGenres moves the cursor to the first row itself, so a view rebuilt while the fragment
        // lives lists every genre again.
        GenresAdapter genresAdapter = new GenresAdapter(getGenres(cursor), getActivity());

        ListView genresListView = (ListView) rootView.findViewById(R.id.fragment_music_picker_genres_listView);
        genresListView.setOnItemClickListener(listItemOnClickListener);
        genresListView.setAdapter(genresAdapter);

        return rootView;
    }

    public AdapterView.OnItemClickListener listItemOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Source index 4 selects the genre branch of changeFragment, and the genre name goes
            // along as the selected name.
            VSMediaGenre item = (VSMediaGenre) parent.getAdapter().getItem(position);
            // For index 4 the activity parses the id with Long.parseLong, so it must be numeric.
            String genreId = item.getID();
            ((MusicPickerFragmentActivity) getActivity()).changeFragment(4, 2, genreId, item.getName());
        }
    };

    public static ArrayList<VSMediaGenre> getGenres(Cursor cursor) {
        ArrayList<VSMediaGenre> genres = new ArrayList<VSMediaGenre>();
        // The cursor must be non-null; for an empty result isAfterLast is already true after
        // moveToFirst, so an empty list comes back.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            VSMediaGenre genre = new VSMediaGenre(cursor.getString(0),cursor.getString(1));
            genres.add(genre);
            cursor.moveToNext();
        }
        return genres;
    }

    /**
     * Because this is an inner class, its calls to getResources resolve to the enclosing fragment,
     * since BaseAdapter has no such method.
     */
    public class GenresAdapter extends BaseAdapter {

        private ArrayList<VSMediaGenre> items;
        private Context context;

        public GenresAdapter(ArrayList<VSMediaGenre> items, Context context) {
            this.items = items;
            this.context = context;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = mInflater.inflate(R.layout.fragment_music_picker_single_line_row, null);
            // Colour resources alternate by position parity: positions 0, 2 and 4 are dark and 1,
            // 3 and 5 are light.
            row.setBackgroundColor(position % 2 == 0 ? getResources().getColor(R.color.music_picker_row_dark) : getResources().getColor(R.color.music_picker_row_light));
            TextView title = (TextView) row.findViewById(R.id.fragment_music_picker_single_line_title);
            title.setText(items.get(position).getName());
            return row;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public VSMediaGenre getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
