package com.milatia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welderia.vsgracenoteparser.VSChannel;
import com.vox.milatia.R;

import java.util.List;

/**
 * Rows of the TV channel editor: channel number, name and drag handle. The adapter works on the
 * given list itself (ArrayAdapter keeps it), so remove/insert change the caller's list too.
 */
public class EditTVChannelsAdapter extends ArrayAdapter<VSChannel> {

	private int resource;
	private LayoutInflater inflater;

	public EditTVChannelsAdapter(Context context, int resource, List<VSChannel> objects) {
		super(context, resource, objects);
		this.resource = resource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		VSChannel channel = getItem(position);
		((TextView) convertView.findViewById(R.id.edit_tv_channels_channel_no)).setText(Integer.toString(channel.getChannelNo()));
		((TextView) convertView.findViewById(R.id.edit_tv_channels_channel_name)).setText(channel.getName());
		return convertView;
	}
}
