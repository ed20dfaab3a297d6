/*
 * Shows songs as rows with a title, a duration and a checkbox, and keeps the picker activity's
 * selection in step with those checkboxes. mChecked mirrors each row's checked state by position.
 * The single-row and select-all listeners compare it with the new state and call
 * MusicPickerFragmentActivity to add or delete an item only when that state really changes. The
 * filter searches the list given to the constructor and swaps in the matches, rebuilding mChecked
 * from each item's selected flag so positions line up with the new list. The context must be a
 * MusicPickerFragmentActivity for the listeners' casts to work.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welderia.entity.VSMediaItem;
import com.vox.milatia.R;

import java.util.ArrayList;

public class SongsAdapter extends BaseAdapter implements Filterable{
	
	private ArrayList<VSMediaItem> items;
	private Context context;
    /**
     * Kept as the unfiltered source for getFilteredResults; setNewItems replaces items but not
     * this list.
     */
    private ArrayList<VSMediaItem> backupItems;
    /**
     * Indexed by position in items and rebuilt whenever the filter publishes a new list.
     */
    private boolean mChecked[];

    public SongsAdapter(ArrayList<VSMediaItem> songsArray, Context context, CheckBox allChecked){
		this.items = songsArray;
		this.backupItems = songsArray;
		this.context = context;
		// Without a select-all box, the adapter reacts only to the checkboxes on single rows.
		if (allChecked != null) {
			allChecked.setOnCheckedChangeListener(selectAllCheckBoxChangeListener);
		}
		mChecked = new boolean[songsArray.size()];
		for (int i = 0; i < songsArray.size(); i++){
			mChecked[i] = items.get(i).isSelected();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View v = convertView;
		// recycle existing view if passed as a parameter
		if (v == null){
			v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_music_picker_songs_row, null);
			viewHolder = new ViewHolder();
			viewHolder.leftText = (TextView)v.findViewById(R.id.lefttext);
		    viewHolder.rightText = (TextView)v.findViewById(R.id.righttext);
		    viewHolder.musicCheckBox = (CheckBox)v.findViewById(R.id.checkBoxMusics);
		    viewHolder.musicCheckBox.setOnCheckedChangeListener(checkBoxChangeListener);
		    // The tag carries the row position for checkBoxChangeListener. It is written again
		    // when a view is reused, so the listener indexes the row now shown.
		    viewHolder.musicCheckBox.setTag(position);
		    v.setTag(viewHolder);
		} else {
		    viewHolder = (ViewHolder) v.getTag();
		    ((ViewHolder) v.getTag()).musicCheckBox.setTag(position);
		}

		int temp = position % 2;
		if (temp == 0) {
			v.setBackgroundColor(context.getResources().getColor(R.color.music_picker_row_dark));
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.music_picker_row_light));
		}
	    //get an element of control list
	    VSMediaItem listItem = items.get(position);

	    if (listItem != null) {
			viewHolder.leftText.setText(listItem.getTitle());
			viewHolder.rightText.setText(context.getResources().getString(R.string.dlna_music_time) + " " + listItem.getDuration());
			if (mChecked.length > 0) {
				// If setChecked changes a recycled box, the listener fires with the value already
				// in mChecked, so neither add nor delete runs; this depends on the tag having been
				// updated first.
				viewHolder.musicCheckBox.setChecked(mChecked[position]);
			}
	    }
	    return v;
	}


	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}

	@Override
	public VSMediaItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public void setNewItems(ArrayList<VSMediaItem> items){
		// Replaces only the shown list; mChecked and backupItems keep their earlier contents.
		this.items = items;
	}

	static class ViewHolder {
		TextView leftText;
		TextView rightText;
		CheckBox musicCheckBox;
	}

	private CompoundButton.OnCheckedChangeListener selectAllCheckBoxChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking selects every shown row but adds only rows not yet marked, so items picked
			// earlier are not added twice; unchecking removes only marked rows.
			if (isChecked) {
				for (int i = 0; i < getCount(); i++) {
					VSMediaItem mediaItem = items.get(i);
					mediaItem.setSelected(isChecked);
					if (mChecked[i] == false) {
						((MusicPickerFragmentActivity) context).addMusicItemToList(items.get(i));
						mChecked[i] = isChecked;
					}
				}
			}
			else {
				for (int i = 0; i < getCount(); i++) {
					VSMediaItem mediaItem = items.get(i);
					mediaItem.setSelected(isChecked);
					if (mChecked[i] == true) {
						((MusicPickerFragmentActivity) context).deleteMusicItemToList(items.get(i));
						mChecked[i] = isChecked;
					}
				}
			}
			
			// Redraws the rows so their checkboxes show the new states. Their mChecked entries
			// already match, so the row listener makes no further add or delete calls.
			notifyDataSetChanged();
		}
	};

	private CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CheckBox.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The position comes from the tag set in getView.
			int getPosition = (Integer) buttonView.getTag();
			VSMediaItem mediaItem = items.get(getPosition);
			mediaItem.setSelected(isChecked);
			if (isChecked && !mChecked[getPosition]) {
				((MusicPickerFragmentActivity) context).addMusicItemToList(items.get((Integer) buttonView.getTag()));
			}
			else if (!isChecked && mChecked[getPosition]){
				((MusicPickerFragmentActivity) context).deleteMusicItemToList(items.get((Integer) buttonView.getTag()));
			}
			// Stored after the comparison above, so the next event for this row is compared with
			// this state.
			mChecked[getPosition] = isChecked;
		}
	};


	protected ArrayList<VSMediaItem> getFilteredResults(CharSequence constraint){
        ArrayList<VSMediaItem> filteredList = new ArrayList<VSMediaItem>();
        VSMediaItem actualItem = null;
        for(int i=0; i<backupItems.size(); i++){
            actualItem = backupItems.get(i);
            // Both sides are trimmed and lowercased before a substring match, so the constraint "
            // love " matches the title "Lovely Day".
            if(actualItem.getTitle().trim().toLowerCase().contains(constraint.toString().trim().toLowerCase())){
                filteredList.add(actualItem);
            }
        }
        Log.d("FILTERED", "getFilteredResults  :  " + filteredList.size());
        return filteredList;
    }
	
    public Filter getFilter(){
        return new Filter(){

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<VSMediaItem>) results.values;
                // Positions change with the new list, so checked states are read again from each
                // item's selected flag, which the listeners keep up to date.
                mChecked = new boolean[items.size()];
                for (int i = 0; i < items.size(); i++){
                    mChecked[i] = items.get(i).isSelected();
                }
                
                Log.d("FILTERED", "publishResults   :  " + items.size());
            	// publishResults is delivered on the UI thread, so the list can be redrawn here.
            	SongsAdapter.this.notifyDataSetChanged();
            }

			@Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filters from the full list so each filter narrows from all songs, not from the
                // previous result.
                ArrayList<VSMediaItem> FilteredArrayBaseAdapters = getFilteredResults(constraint);
                // performFiltering runs on a background thread, so it only builds the results;
                // items is swapped in publishResults.
                FilterResults results = new FilterResults();
                results.values = FilteredArrayBaseAdapters;
                Log.d("FILTERED", "FilterResults  : " +FilteredArrayBaseAdapters.size());
                return results;
            }
        };
    }
}
