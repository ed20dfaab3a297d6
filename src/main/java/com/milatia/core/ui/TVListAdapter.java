/*
 * Adapts a list of TVs to two-line rows showing the name and IP address, colored by each TV's
 * selected and online flags. A TV is added only when its MAC address is not already listed. The
 * first slot is treated as the saved TV, which the updateSavedTV methods replace or mark online or
 * offline. The methods that change the list call notifyDataSetChanged so the rows redraw.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welderia.supertvcommunicator.TV;
import com.vox.milatia.R;

import java.util.List;

public class TVListAdapter extends BaseAdapter {

	private Context context;
	private List<TV> items;

	TextView topText;
	TextView bottomText;

	public TVListAdapter(List<TV> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.activity_search_row, parent, false);

		}

		TV tv = items.get(position);

		if (tv != null) {
			topText = (TextView) v.findViewById(R.id.toptext);
			bottomText = (TextView) v.findViewById(R.id.bottomtext);
			topText.setText(tv.getName());
			bottomText.setText(tv.getIpAddress());
		}
		// Selected rows get a gray background with black text; other rows get a transparent
		// background with white and gray text. The online check below may then override the top
		// line.
		if (getItem(position).isSelected()) {
			v.setBackgroundColor(context.getResources().getColor(R.color.gray));
			topText.setTextColor(Color.BLACK);
			bottomText.setTextColor(Color.BLACK);
		} else if (getItem(position).isSelected() == false) {
			v.setBackgroundColor(Color.TRANSPARENT);
			topText.setTextColor(Color.WHITE);
			bottomText.setTextColor(Color.GRAY);
		}
		// Offline rows show the name in gray with a suffix. The suffix does not build up across
		// rebinds, because the name is set fresh above.
		if (getItem(position).isOnline() == false) {
			topText.setTextColor(Color.GRAY);
			topText.setText(topText.getText() + " (Offline)");
		} else {
			if (getItem(position).isSelected())
				topText.setTextColor(Color.BLACK);
			else topText.setTextColor(Color.WHITE);
			topText.getText().toString().replace("(Offline)", "");
			// Online rows show a suffix only for the auto-connect TV.
			if (getItem(position).isAutoConnect())
				topText.setText(topText.getText() + " (Online)");
		}
		return v;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public TV getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A TV whose MAC address is already listed, compared ignoring case, is dropped silently, with
	 * no refresh.
	 */
	public void add(TV item) {
		if (isTVUnique(item)) {
			items.add(item);
			notifyDataSetChanged();
		}
	}

	public void addAtPosition(TV item, int position) {
		if (isTVUnique(item)) {
			// position must lie between 0 and the current size, or the list throws.
			items.add(position, item);
			notifyDataSetChanged();
		}
	}

	private boolean isTVUnique(TV tv) {
		for (TV item : items) {
			if (item.getMacAddress() != null) {
				if (item.getMacAddress().equalsIgnoreCase(tv.getMacAddress())) {
					return false;
				}
			} else
				return false;
		}
		return true;
	}

	/**
	 * Overwrites slot 0 instead of adding, and marks the new TV as auto-connect and online. An
	 * empty list is left unchanged.
	 */
	public void updateSavedTV(TV tv) {
		if (getCount() > 0) {
			items.remove(0);
			items.add(0, tv);
			tv.setAutoConnect(true);
			tv.setOnline(true);
			notifyDataSetChanged();
		}
	}

	/**
	 * Only changes the online flag of slot 0, which decides the suffix shown in getView.
	 */
	public void updateSavedTV(boolean b) {
		if (getCount() > 0) {
			getItem(0).setOnline(b);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the adapter's own list, so changes made through it need a notifyDataSetChanged call
	 * to show.
	 */
	public List<TV> getItemList() {
		return items;
	}

	public void clearItemList() {
		this.items.clear();
		notifyDataSetChanged();
	}

}
