/*
 * Binds a list of VideoItem rows, each showing a thumbnail and a title, and opens PlayerActivity
 * when a thumbnail is clicked. getView reuses recycled rows through a ViewHolder kept as the row's
 * tag and takes thumbnails from bitmapList; when one is missing it queues a LoadImageOperation on
 * the shared ImageThreadPoolExecutor with this adapter as the listener. onImageDownloaded then
 * stores the result for later binds. getCount and getItem treat a null list as empty.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.operation.LoadImageOperation;
import com.milatia.core.utils.youtube.PlayerActivity;
import com.milatia.core.utils.youtube.VideoItem;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailVideosAdapter extends BaseAdapter implements LoadImageOperation.OnImageDownloadedListener {

	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	protected Mapper mapper = Mapper.getInstance();

	private List<VideoItem> trailerlist;
	/**
	 * Thumbnail cache keyed by thumbnail URL; entries are only added, through onImageDownloaded,
	 * and are never removed while the adapter lives.
	 */
	private Map<String, Bitmap> bitmapList = new HashMap<String, Bitmap>();
	private Context context;



	public DetailVideosAdapter(Context activity, List<VideoItem> trailerlist) {
		this.trailerlist = trailerlist;
		context = activity;

	}

	@Override
	public int getCount() {
		return (trailerlist != null) ? trailerlist.size() : 0;
	}

	@Override
	public VideoItem getItem(int position) {
		return (trailerlist != null) ? trailerlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates the row layout only when no recycled view is passed in, and keeps the child
		// lookups in a ViewHolder tag so later calls skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = new View(context);
			convertView = inflater.inflate(R.layout.fragment_videos_item, null);
			holder = new ViewHolder();
			holder.videoView = (ImageView) convertView.findViewById(R.id.detail_videos_video);
			holder.title = (TextView) convertView.findViewById(R.id.detail_videos_title);
			holder.duration = (TextView) convertView.findViewById(R.id.detail_videos_duration);
			holder.views = (TextView) convertView.findViewById(R.id.detail_videos_views);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions past the end of the list return the row without binding any content.
		if (position < trailerlist.size()) {
			VideoItem video = trailerlist.get(position);
			
			// When the thumbnail is not cached yet, the row shows no image and a download is queued
			// for this row's ImageView, tagged with the URL so a download for the row's earlier
			// video leaves it alone. When it is cached, the bitmap is set directly.
			holder.videoView.setTag(video.getThumbnailURL());
			if (bitmapList.get(video.getThumbnailURL()) == null) {
				holder.videoView.setImageDrawable(null);
				ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
				LoadImageOperation task = new LoadImageOperation(video.getThumbnailURL(), holder.videoView, this);
				executor.getThreadPool().execute(task);
			} else {
				holder.videoView.setImageBitmap(bitmapList.get(video.getThumbnailURL()));
			}
			
			// The listener captures the final position and reads the item when the click happens,
			// passing its id as the VIDEO_ID extra; each bind of a recycled row replaces its
			// previous listener.
			holder.videoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("Found", "Click. Calling getStreamableMediaUlr");
					Intent intent = new Intent(context, PlayerActivity.class);
					intent.putExtra("VIDEO_ID",  getItem(position).getId());
					context.startActivity(intent);
				}
			});

			holder.title.setText(trailerlist.get(position).getTitle());
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView videoView;
		TextView title;
		TextView duration;
		TextView views;
		
	}

	/**
	 * Stores the bitmap under the given key; getView looks thumbnails up by URL, so an entry is
	 * reused there when its key is that URL.
	 */
	@Override
	public void onImageDownloaded(String key, Bitmap value) {
		bitmapList.put(key, value);
	}

}
