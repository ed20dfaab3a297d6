/*
 * Shows satellite channels in a drag-sort list and narrows them by name. The constructor keeps the
 * caller's list as the adapter's contents and clones it into a backup. Each filter pass searches
 * that backup, not the rows currently shown, and then replaces the adapter contents with the
 * matches. getView binds each row's name, its 1-based position and, when the layout has one, the
 * network name, and copies the channel's checked flag into the attached list view.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.milatia.core.dslv.DragSortListView;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The Class ChannelListArrayAdapter.
 */
public class ChannelListArrayAdapter extends ArrayAdapter<VSChannelFromSatellite> implements Filterable {

	ArrayList<VSChannelFromSatellite> items;
	ArrayList<VSChannelFromSatellite> backupItems;
	Context context;
	int resource;
	LayoutInflater inflater;
	String response;
	DragSortListView listView;

	/**
	 * Instantiates a new channel list array adapter.
	 * 
	 * @param context
	 *            the context
	 * @param textViewResourceId
	 *            the text view resource id
	 * @param objects
	 *            the objects
	 * @param listview
	 *            the drag sort list view that adapter will be connected to.
	 */
	public ChannelListArrayAdapter(Context context, int textViewResourceId,
			ArrayList<VSChannelFromSatellite> objects, DragSortListView listview) {

		super(context, textViewResourceId, objects);
		this.resource = textViewResourceId;
		this.context = context;
		listView = listview;
		this.items = objects;
		// A shallow clone holding the same channel objects, so clearing the adapter's list during
		// filtering still leaves the full set to search.
		backupItems = (ArrayList<VSChannelFromSatellite>) objects.clone();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/*
	 * The ViewHolder: used to cache the child views created from each row layout.  
	 */
	static class ViewHolder {
		CheckedTextView channelName;
		TextView indexText;
		TextView satelliteName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(this.resource, parent, false);

			holder = new ViewHolder();
			holder.channelName = (CheckedTextView) convertView.findViewById(R.id.text);
			holder.indexText = (TextView) convertView.findViewById(R.id.index);
			holder.satelliteName = (TextView) convertView.findViewById(R.id.satellite);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		VSChannelFromSatellite channel = getItem(position);
		// Only some row layouts contain R.id.satellite, so this view may be null.
		if (holder.satelliteName != null) {
			holder.satelliteName.setText(channel.getNetworkName());
		}
		// The shown index is the 1-based position in the current, possibly filtered, list:
		// position 0 shows "1".
		holder.indexText.setText(Integer.toString(position + 1));
		holder.channelName.setText(channel.getName());

		if (listView != null) {
			// The checked state lives on the channel object and is pushed to the list view on
			// every bind, so recycled rows show the correct state.
			listView.setItemChecked(position, channel.isChecked());
		}
		return convertView;
	}

	/**
	 * Gets the filtered results.
	 * 
	 * @param charSequence
	 *            the char sequence
	 * @return the filtered results
	 */
	protected ArrayList<VSChannelFromSatellite> getFilteredResults(CharSequence charSequence) {
		ArrayList<VSChannelFromSatellite> filtered = new ArrayList<VSChannelFromSatellite>();

		for (VSChannelFromSatellite vsChannelFromSatellite : items) {
			String channelName = vsChannelFromSatellite.getName().trim().toLowerCase();
			// An empty or all-blank query matches every channel, because contains("") is true.
			String filterString = charSequence.toString().trim().toLowerCase();
			if (channelName.contains(filterString)) {
				filtered.add(vsChannelFromSatellite);
			}
		}

		return filtered;

	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter calls this on the UI thread, so the adapter contents can be replaced
				// here.
				clear();
				addAll((Collection<VSChannelFromSatellite>) results.values);
				notifyDataSetChanged(); // notifies the data with new filtered
										// values
			}

			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				// Resetting to the backup makes each query search the full list, so going from
				// "bb" back to "b" widens the results again.
				items = backupItems;
				ArrayList<VSChannelFromSatellite> result = getFilteredResults(charSequence);

				FilterResults Filter_Results = new FilterResults();
				Filter_Results.values = result;
				return Filter_Results;
			}
		};
	}
}
