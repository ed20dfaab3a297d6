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

import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.scroller.VSEPGScroller;
import com.welderia.vsgracenoteparser.VSChannel;
import com.vox.milatia.R;

import java.util.ArrayList;

/**
 * Adapter for the list view in channel list UI.
 * 
 * 
 */
public class ChannelsListAdapter extends BaseAdapter {

	/** The inflater. */
	private LayoutInflater inflater;

	/** The channel list. */
	private ArrayList<VSChannel> channelList;

	static class ViewHolder {
		TextView channelNo;
		TextView channelName;
		ImageView channelImage;
	}

	/** The epg page drawer. */
	private EPGPageDrawer epgPageDrawer;

	/** The epg scroller. */
	private VSEPGScroller epgScroller;

	/**
	 * Instantiates a new channels list adapter.
	 * 
	 * @param context
	 *            the page drawer that the adapter will operate on.
	 * @param channels 
	 * 				the channel list that the adapter will populate the list view with.
	 */
	public ChannelsListAdapter(EPGPageDrawer context,
			ArrayList<VSChannel> channels) {

		super();
		inflater = (LayoutInflater) context.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		channelList = channels;
		epgPageDrawer = context;
		epgScroller = context.getVSEPGScroller();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		// ViewHolder pattern: child views are looked up once and cached in the tag
		ViewHolder holder;
		final int channelNo = this.channelList.get(position).getChannelNo();
		
		// first execution inflate the view
		if (convertView == null) {
			// No parent is passed, so the root's layout params are not applied. Row height comes
			// from the minimum height set next.
			convertView = this.inflater.inflate(R.layout.fragment_epg_channels_list_item, null);
			// This fits 6.5 rows per scroller height, e.g. a scroller height of 650 gives a 100px
			// minimum.
			convertView.setMinimumHeight((int) (EPGPageDrawer.channelScrollerHeight / 6.5));

			holder = new ViewHolder();
			holder.channelNo = (TextView) convertView.findViewById(R.id.channelNoTextView);
			// The resource string must parse as a float or this throws. It divides the real screen
			// height, e.g. 1080 / 30 gives a 36px text size.
			float channelNoTextSize = Float.parseFloat(epgPageDrawer.getContext().getResources().getString(R.string.epg_popup_channel_no_text_size_multiplier));
			holder.channelNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / channelNoTextSize));	
			holder.channelName = (TextView) convertView.findViewById(R.id.channelNameTextView);
			float channelNameTextSize = Float.parseFloat(epgPageDrawer.getContext().getResources().getString(R.string.epg_popup_channel_name_text_size_multiplier));
			holder.channelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / channelNameTextSize));
			holder.channelImage = (ImageView) convertView.findViewById(R.id.channelImageView);
		 
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.channelNo.setText("" + channelNo);
		holder.channelName.setText((this.channelList.get(position).getName()));

		// Hidden first so a recycled row never shows the previous channel's icon.
		holder.channelImage.setVisibility(View.INVISIBLE);
		String channelImageURL = this.channelList.get(position).getImgURL();
		// A download still running for the row's earlier channel leaves a view tagged with
		// another URL alone.
		holder.channelImage.setTag(channelImageURL);
		if (channelImageURL != null) {
			// Icons are cached by getGnID, not by channel number.
			final Bitmap channelIcon = CoreMainActivity.channelImagesCache.get(this.channelList.get(position).getGnID());
			if (channelIcon != null) {
				holder.channelImage.setImageBitmap(channelIcon);
				holder.channelImage.setVisibility(View.VISIBLE);
			}
			else { // if image is not downloaded yet, download it

				holder.channelImage.setImageDrawable(null);
				ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
				final DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(
						this.channelList.get(position), holder.channelImage);
				// The task receives the row's ImageView and fills it when the download completes.
				executor.getThreadPool().execute(task);
				holder.channelImage.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Without a URL the image is cleared and the view stays invisible.
			holder.channelImage.setImageDrawable(null);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Scroll to correct position
				if (epgScroller.scrollDone) {
					// Close PopupWindow
					epgPageDrawer.getPopUpWindow().dismiss();


					// Keeps the current horizontal page and only moves vertically.
					int xCoord = epgPageDrawer.getCurrentPageX() * EPGPageDrawer.epgScrollerWidth;
					int channelIndex = CoreMainActivity.currentChannelIndexInChannelArray(channelList.get(position).getChannelNo());
					// The channel index is treated as 1-based. With 8 channels per page, index 8
					// gives page 0 and index 9 gives page 1.
					int page = (channelIndex - 1) / EPGFragment.CHANNELS_PER_PAGE;
					int yCoord = page * EPGPageDrawer.epgScrollerHeight;
					// The listener is told about the target page before the scroll starts.
					epgScroller.epgScrollViewListener.epgPageChanged(xCoord, yCoord);
					epgScroller.smoothScrollTo(xCoord, yCoord);
				}

			}
		});

		return convertView;
	}

	/**
	 * Adds the item.
	 */
	public void addItem() {

		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		return channelList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public String getItem(int position) {

		// Returns the channel name, not the channel object.
		return this.channelList.get(position).getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {

		// Every row reports the same id, 0.
		return 0;
	}
}
