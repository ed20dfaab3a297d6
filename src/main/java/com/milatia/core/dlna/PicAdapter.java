/*
 * Supplies gallery cells for a list of media items. Each cell is a 300x200 image with an optional
 * duration label centered over it. The constructor gets a background resource from a style
 * attribute and sets up the process-wide Universal Image Loader singleton again, so the newest
 * adapter's configuration is the one every later image load uses. getView builds a cell or reuses
 * one, then asks the loader to fill the image in the background from the item's local path; videos
 * that last at least one second also show their duration as text.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;

import org.jupnp.model.ModelUtil;

public class PicAdapter extends BaseAdapter {
	  private int defaultItemBackground;
	  private ArrayList<VSMediaItem> mediaItemList;
	  private Context mContext;
	  ImageLoaderConfiguration config;
	  private static class ViewHolder {
		    ImageView imageView;
		    TextView timeTextView;
		  }
	  /**
	   * Static, so every adapter instance shares it; getView assigns it at the start of each call
	   * before reading it.
	   */
	  private static ViewHolder holder;
	  public PicAdapter(Context context, int[] styleAttribute, int defaultBackground, ArrayList<VSMediaItem> mediaItemList) {
		  this.mContext = context;
	      this.mediaItemList = mediaItemList;
	      TypedArray styleAttrs = mContext.obtainStyledAttributes(styleAttribute);
	      // defaultBackground is an index into the styleAttribute array, not a resource id; 0
	      // comes back when the theme does not define that attribute.
	      this.defaultItemBackground = styleAttrs.getResourceId(defaultBackground, 0);
	      styleAttrs.recycle();

	      // Images are cached in memory only; nothing is written to disk.
	      DisplayImageOptions options =  new DisplayImageOptions.Builder()
	        .resetViewBeforeLoading(false)
	        .cacheInMemory(true)
	        .cacheOnDisc(false)
	        .build();
	        // The 300x200 memory-cache bound matches the cell size, and denying multiple sizes
	        // keeps one decoded copy per image URI.
	        config = new ImageLoaderConfiguration.Builder((mContext))
	        .memoryCacheExtraOptions(300, 200)
	        .threadPoolSize(3)
	        .threadPriority(Thread.NORM_PRIORITY - 1)
	        .tasksProcessingOrder(QueueProcessingType.FIFO)
	        .denyCacheImageMultipleSizesInMemory()
	        .memoryCacheSizePercentage(20)
	        .defaultDisplayImageOptions(options)
	        .writeDebugLogs()
	        .build();  

	        // Calling init on a loader that is already set up keeps its earlier configuration, so
	        // the instance is destroyed first for this adapter's settings to take effect.
	        if (ImageLoader.getInstance().isInited()){
	            ImageLoader.getInstance().destroy(); // Destroy previous instance 
	        }
	        ImageLoader.getInstance().init(config);

	  }
	  @Override
	  public int getCount() {
	      return mediaItemList.size();
	  }

	  @Override
	  public Object getItem(int position) {
	      return mediaItemList.get(position);
	  }

	  @Override
	  public long getItemId(int position) {
	      return position;
	  }
	  
	  /**
	   * Only appends to the backing list; the gallery shows the new item once notifyDataSetChanged
	   * is called.
	   */
	  public void addPic(VSMediaItem m){
		  mediaItemList.add(m);
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		VSMediaItem item = mediaItemList.get(position);
		if (convertView == null) {
	      holder = new ViewHolder();
	      RelativeLayout rl = new RelativeLayout(mContext);
	      rl.setLayoutParams(new Gallery.LayoutParams(300, 200));
	      
	      ImageView imageView = new ImageView(mContext);
	      imageView.setLayoutParams(new Gallery.LayoutParams(300, 200));
	      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	      imageView.setBackgroundResource(defaultItemBackground);
	      holder.imageView = imageView;
	      
	      // time label text view properties.
	      TextView timeTextView = new TextView(mContext);
	      timeTextView.setLayoutParams(new Gallery.LayoutParams(300, 200));
	      timeTextView.setBackgroundColor(Color.argb(0, 0, 0, 0));
	      timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	      holder.timeTextView = timeTextView;
	      rl.addView(imageView);
	     
	      RelativeLayout.LayoutParams textViewLaout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	      // Centers the label over the image, since both sit in the same RelativeLayout.
	      textViewLaout.addRule(RelativeLayout.CENTER_IN_PARENT,1);
	      
	      // Alpha 100 out of 255 gives a translucent dark strip behind the text; this replaces the
	      // transparent color set above.
	      timeTextView.setBackgroundColor(Color.argb(100, 0, 0, 0));
	      rl.addView(timeTextView,textViewLaout);
	      convertView = rl;
	      // The holder tag lets a recycled cell skip rebuilding and reach its views directly.
	      convertView.setTag(holder);
		}
		else {
		      holder = (ViewHolder) convertView.getTag();
		}
		// The comparison ignores case, so "Video" or "VIDEO" also take this branch; any other type
		// is shown as a still picture.
		if(item.getMediatype().equalsIgnoreCase("video")){
			ImageLoader.getInstance().displayImage(item.getLocalPath(), holder.imageView);
			// Duration is a string of milliseconds; integer division drops anything under 1000, so
			// "650" hides the label while "65000" shows 65 seconds.
			if(item.getDuration()!=null && (Integer.parseInt(item.getDuration())/1000)!=0){
				// a recycled view may have been hidden for an item without duration
				holder.timeTextView.setVisibility(View.VISIBLE);
				holder.timeTextView.setText(ModelUtil.toTimeString(Integer.parseInt(item.getDuration())/1000));// /1000 milliseconds to seconds
			}
			else{
				// Each branch sets the visibility because a recycled cell may still show the
				// previous item's label.
				holder.timeTextView.setVisibility(View.INVISIBLE);
			}
		}
		else{
			ImageLoader.getInstance().displayImage("file:///" + item.getLocalPath(), holder.imageView);
			holder.timeTextView.setVisibility(View.INVISIBLE);
		}

		return convertView;

	  }

	}
