/*
 * Fills grid cells for a list of VSAiring items with the program title, start–end time, channel
 * logo and program image. Images come from the static caches on CoreMainActivity; on a cache miss
 * a DownloadGracenoteImagesTask is run on the shared ImageThreadPoolExecutor for the target
 * ImageView, whose tag is set to the expected URL. The adapter holds the caller's list by
 * reference. addMoreAirings appends to that list without calling notifyDataSetChanged.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.welderia.vsgracenoteparser.VSAiring;
import com.vox.milatia.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A grid adapter for TV airings.
 */
public class TvGridAdapter extends BaseAdapter {
    private Context context;
    protected List<VSAiring> vsAiringList;
    /**
     * Records list positions for which a program image download was already submitted, so
     * rebinding a cell does not submit it again. Keys are positions, not programs.
     */
    private HashMap<Integer, Boolean> downloadedPositions = new HashMap<Integer, Boolean>();

    public TvGridAdapter(Context context, List<VSAiring> vsAiringList) {
        super();
        this.context = context;
        this.vsAiringList = vsAiringList;
    }

    /**
     * A view is inflated and sized only when none is recycled. Every call rebinds text and images
     * from vsAiringList at the given position.
     */
    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = new View(context);
            view = inflater.inflate(R.layout.fragment_tv_item, null);

            // Text size in pixels is REAL_SCREEN_HEIGHT divided by the multiplier resource. With a
            // height of 1920 and a multiplier of 40, the size is 48 px. Both dividers read the
            // same resource string.
            float atnt_divider = Float.parseFloat(context
                    .getResources().getString(R.string.tv_airing_time_text_size_multiplier));
            float ate_divider = Float.parseFloat(context
                    .getResources().getString(R.string.tv_airing_time_text_size_multiplier));
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.programName = (TextView) view.findViewById(R.id.tvgriditemprogramname);
            viewHolder.programTime = (TextView) view.findViewById(R.id.tvgriditemprogramtime);
            viewHolder.channelImage = (ImageView) view.findViewById(R.id.tvgriditemchannelimage);
            viewHolder.programImage = (ImageView) view.findViewById(R.id.tvgriditemprogramimage);

            viewHolder.programName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / atnt_divider));
            viewHolder.programTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / ate_divider));

            view.setTag(viewHolder);
            convertView = view;
        }

        // The holder saved with setTag on inflation avoids repeating findViewById on recycled
        // views.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // PROGRAM INFO
        holder.programImage.setImageBitmap(null);
        holder.programName.setText(vsAiringList.get(position).getProgram().getTitle());
        holder.programTime.setText(DateUtil.getTimeFromDate(vsAiringList.get(position).getStartDate()) + " - "
                + DateUtil.getTimeFromDate(vsAiringList.get(position).getEndDate()));

        // CHANNEL IMAGE
        String channelGNID = vsAiringList.get(position).getOwnerChannel().getGnID();
        // Images are cleared before rebinding so a recycled view does not show the previous item's
        // picture while loading.
        holder.channelImage.setImageBitmap(null);
        // The tag records which image URL this view currently expects.
        holder.channelImage.setTag(vsAiringList.get(position).getOwnerChannel().getImgURL());
        // Airings whose channel has no gnID get no logo lookup or download.
        if (channelGNID != null) {
            Bitmap channelPic = CoreMainActivity.channelImagesCache.get(channelGNID);
            if (channelPic != null) {
                holder.channelImage.setImageBitmap(channelPic);
            } else {
                ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
                Runnable runnable = new DownloadGracenoteImagesTask(vsAiringList.get(position).getOwnerChannel(),
                        holder.channelImage);
                executor.getThreadPool().execute(runnable);
            }
        }

        // PROGRAM IMAGE
        String programImgURL = vsAiringList.get(position).getProgram().getImgURL();
        String channelImageURL = vsAiringList.get(position).getOwnerChannel().getImgURL();
        if (programImgURL != null) {
            holder.programImage.setTag(programImgURL);

            Bitmap programImage = CoreMainActivity.programImagesCache.get(vsAiringList.get(position).getProgram().getGnID());
            // A download is submitted only when the program image is not cached and this position
            // has not already submitted one. In every other case the cached value is set, which
            // stays null while an earlier download is pending.
            if (programImage == null && downloadedPositions.get(position) == null) {
                downloadedPositions.put(position, true); // For not calling Task unnecessarily
                ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
                Runnable runnable = new DownloadGracenoteImagesTask(vsAiringList.get(position).getProgram(), holder.programImage);
                executor.getThreadPool().execute(runnable);
            } else {
                holder.programImage.setImageBitmap(programImage);
            }
        } else if (channelImageURL != null) {
            holder.programImage.setTag(channelImageURL);

            Bitmap channelImage = CoreMainActivity.channelImagesCache.get(vsAiringList.get(position).getOwnerChannel().getGnID());
            if (channelImage == null) {
                ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
                Runnable runnable = new DownloadGracenoteImagesTask(vsAiringList.get(position).getOwnerChannel(), holder.programImage);
                executor.getThreadPool().execute(runnable);
            } else {
                holder.programImage.setImageBitmap(channelImage);
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // The count follows the shared list, so items added through addMoreAirings count once
        // notifyDataSetChanged is called.
        return vsAiringList.size();
    }

    @Override
    public VSAiring getItem(int position) {
        return vsAiringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * Downloads and decodes the URL on a background thread, then sets the bitmap on the UI thread.
     * A null URL, a failed request or an undecodable stream leaves the image null.
     */
    private void setImageAsync(ImageView imgView, String url) {
        final String imageURL = url;
        new AsyncTask<Void, Void, Void>() {
            private Bitmap image;

            @Override
            protected Void doInBackground(Void... arg0) {
                if (imageURL != null) {
                    try {

                        URL ulrn = new URL(imageURL);
                        HttpURLConnection con = (HttpURLConnection) ulrn.openConnection();
                        InputStream is = con.getInputStream();
                        image = BitmapFactory.decodeStream(is);
                        if (null == image) {
                            Log.d("LoadImageOperation", "thumbImage is null");
                        } else {
                            Log.d("LoadImageOperation", "thumbImage is not null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    image = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void arg) {
                // onPostExecute runs on the UI thread, so the ImageView can be updated here.
                imgView.setImageBitmap(image);
            }
        }.execute();
    }

    /**
     * Holder for UI elements of TV item. We must hold these objects as fields
     * for recycling, in order to prevent unnecessary heap allocation and
     * garbage collection.
     */
    static class ViewHolder {
        TextView programName;
        TextView programTime;
        ImageView programImage;
        ImageView channelImage;
    }

    /**
     * Appends in place to the list given to the constructor, so the caller's list grows too. The
     * grid changes only after notifyDataSetChanged.
     */
    public void addMoreAirings(ArrayList<VSAiring> airings) {
        this.vsAiringList.addAll(airings);
    }

    /**
     * @return an {@link List} of {@link VSAiring} items for this adapter.
     */
    public List<VSAiring> getVsAiringList() {
        // Returns the same list the adapter uses, so changes made through it affect the grid.
        return vsAiringList;
    }
}
