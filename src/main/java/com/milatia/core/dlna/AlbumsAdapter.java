/*
 * Backs a list of albums, inflating one row per position with the album title and artist name on
 * one of two alternating dark backgrounds. The fragment passes its list and context to the
 * constructor, and setNewItems swaps the list that getCount, getItem and getView all read from.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welderia.entity.VSMediaAlbum;
import com.vox.milatia.R;

import java.util.List;

public class AlbumsAdapter extends BaseAdapter {

    private List<VSMediaAlbum> items;
    private Context context;

    public AlbumsAdapter(List<VSMediaAlbum> items, Context context) {
        this.items = items;
        this.context = context;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.fragment_music_picker_albums_row, null);

        // Even positions get rgb(35, 38, 38) and odd ones rgb(45, 45, 45), so position 3, for
        // example, takes the lighter shade.
        row.setBackgroundColor(position % 2 == 0 ? Color.rgb(35, 38, 38) : Color.rgb(45, 45, 45));

        TextView albumName = (TextView) row.findViewById(R.id.album_row_name);
        TextView albumArtistName = (TextView) row.findViewById(R.id.album_row_artist_name);

        VSMediaAlbum mediaItem = items.get(position);
        // A null list entry leaves the row's text as the layout defines it, and a text view
        // missing from the layout is skipped the same way.
        if (mediaItem != null) {
            if (albumName != null) albumName.setText(mediaItem.getTitle());
            if (albumArtistName != null) albumArtistName.setText(mediaItem.getArtistName());
        }
        return row;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public VSMediaAlbum getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setNewItems(List<VSMediaAlbum> items) {
        this.items = items;
    }
}
