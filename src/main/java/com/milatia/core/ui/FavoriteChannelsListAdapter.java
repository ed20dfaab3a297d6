/*
 * Shows channels in a list so the user can pick new favorites, one row per entry in channelList.
 * getView reuses row views through a ViewHolder kept in the view tag, fills in number, name and
 * status text, and takes the logo from CoreMainActivity.channelImagesCache or queues a
 * DownloadGracenoteImagesTask on the shared image pool. Rows for channels already in favorites, or
 * with no getGnID value, are dimmed and their clicks ignored; other clicks go to the listener from
 * setFavoriteChangeListener. setChannelList swaps the data and addItem triggers the redraw.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.listener.FavoriteChannelListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.welderia.vsgracenoteparser.VSChannel;
import com.vox.milatia.R;

import java.util.List;

public class FavoriteChannelsListAdapter extends BaseAdapter {
	
	/**
	 * Keeps the row's child views so a recycled row skips findViewById and the text-size setup.
	 */
	static class ViewHolder {
		TextView favChannelNo;
		TextView favChannelName;
		TextView favChannelInfo;
		ImageView favChannelImage;
	}
	
	/**
	 * Rows to show; getCount, getItem and getView all index into this list.
	 */
	private List<VSChannel> channelList;
	/**
	 * Channels already chosen, read only to test membership by service handle.
	 */
	private List<VSChannel> favorites;
	private LayoutInflater inflater;
	private FavoriteChannelListener favoriteChangeListener;
	private Context ctx;
	
	//constructor
	public FavoriteChannelsListAdapter(Context cxt, List<VSChannel> channelList, List<VSChannel> favorites){
		super();
		inflater = (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.channelList = channelList;
		this.favorites = favorites;
		this.ctx = cxt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VSChannel channel;
		final ViewHolder holder;
		
		channel = channelList.get(position);
		final int channelNo = channel.getChannelNo();
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_home_favorites_list_item, null);
			holder = new ViewHolder();
			holder.favChannelNo = (TextView)convertView.findViewById(R.id.favChannelNoTextView);
			// Each text size is the real screen height divided by a number held in a string
			// resource, so a height of 1080 with "20" gives 54 px. A resource that is not a number
			// throws NumberFormatException.
			float favChNoTextSize = Float.parseFloat(ctx.getResources().getString(R.string.home_popup_channel_no_text_size_multiplier));
			holder.favChannelNo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / favChNoTextSize));
			
			holder.favChannelName = (TextView) convertView.findViewById(R.id.favChannelNameTextView);
			float favChNameTextSize = Float.parseFloat(ctx.getResources().getString(R.string.home_popup_channel_name_text_size_multiplier));
			holder.favChannelName.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / favChNameTextSize));
			
			holder.favChannelInfo = (TextView) convertView.findViewById(R.id.favInfoTextView);
			float favChInfoTextSize = Float.parseFloat(ctx.getResources().getString(R.string.home_popup_channel_info_text_size_multiplier));
			holder.favChannelInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / favChInfoTextSize));
			
			holder.favChannelImage = (ImageView) convertView.findViewById(R.id.favChannelImageView);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Status text and logo are reset on every bind because a recycled row still shows the
		// previous channel's state.
		holder.favChannelNo.setText(channelNo + "");
		holder.favChannelName.setText(channelList.get(position).getName());
		holder.favChannelInfo.setVisibility(View.VISIBLE);
		holder.favChannelImage.setVisibility(View.INVISIBLE);
		
		String channelMenuIconURL = channelList.get(position).getImgURL();
		// A download still running for the row's earlier channel leaves a view tagged with
		// another URL alone.
		holder.favChannelImage.setTag(channelMenuIconURL);
		// With no image URL the logo is cleared and stays invisible.
		if (channelMenuIconURL != null) {
			// The cache is keyed by getGnID, not by the image URL.
			Bitmap im = CoreMainActivity.channelImagesCache.get(channelList.get(position).getGnID());
			
			if (im  != null) {
				holder.favChannelImage.setImageBitmap(im);
				holder.favChannelImage.setVisibility(View.VISIBLE);
			}
			else {
				// Clears the old bitmap so a recycled row does not show another channel's logo
				// while the download runs.
				holder.favChannelImage.setImageDrawable(null);
				ImageThreadPoolExecutor ip = ImageThreadPoolExecutor.getInstance();
				DownloadGracenoteImagesTask dtask = new DownloadGracenoteImagesTask(channelList.get(position), holder.favChannelImage);
				ip.getThreadPool().execute(dtask);
				holder.favChannelImage.setVisibility(View.VISIBLE);
			}
		}
		else {
			holder.favChannelImage.setImageDrawable(null);
		}
		
		// An existing favorite takes precedence over a missing ID, and both dim the row to 40%
		// alpha. Only an eligible row hides the status text and gets full opacity.
		if (favoritesContains(channel)) {
			holder.favChannelInfo.setText(R.string.home_fav_already_fav);			
			convertView.setAlpha(0.4f);
		}
		else if (channel.getGnID() == null || channel.getGnID().equalsIgnoreCase("")) {
			holder.favChannelInfo.setText(R.string.home_fav_no_epg_info);
			convertView.setAlpha(0.4f);
		}
		else {
			holder.favChannelInfo.setVisibility(View.GONE);
			convertView.setAlpha(1f);
		}
		
		// A new listener is attached on every bind because it captures this row's channel and
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// only channels that are not favorites yet and have EPG data can be added
				if (!favoritesContains(channel)) {
					if ((channel.getGnID() != null && !channel.getGnID().equalsIgnoreCase(""))) {
						// favoriteChangeListener stays null until setFavoriteChangeListener is
						// called, so it must be set before a click reaches here.
						favoriteChangeListener.onFavoriteChannelChanged(channelList.get(position));
					}
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Linear scan that matches by getServiceHandle, not by object identity; an empty favorites
	 * list gives false.
	 */
	private boolean favoritesContains(VSChannel ch) {
		boolean result = false;
		for (VSChannel temp : favorites) {
			if (temp.getServiceHandle() == ch.getServiceHandle()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void setFavoriteChangeListener(FavoriteChannelListener listener){
		this.favoriteChangeListener = listener;
	}
	
	/**
	 * Only asks the list to redraw from the current channelList, for example after setChannelList
	 * or after favorites change.
	 */
	public void addItem() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public String getItem(int position) {
		return channelList.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Replaces the backing list without notifying the view; call addItem afterwards to refresh.
	 */
	public void setChannelList(List<VSChannel> list) {
		channelList = list;
	}
}
