/*
 * Pages through a list of VSAiring entries, showing one ImageView per airing with its program
 * image. Every view is built once in the constructor, so paging only attaches and detaches views
 * that already exist. Images come from CoreMainActivity.programImagesCache or, on a cache miss,
 * from a DownloadGracenoteImagesTask that targets the view and runs on the shared image thread
 * pool. airingList must be non-null at construction because its size is read at once.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.welderia.vsgracenoteparser.VSAiring;

import java.util.ArrayList;
import java.util.List;

public class EPGCategoryPagerAdapter extends PagerAdapter {

    private Context ctx;
    /**
     * Filled once by initializeViewList with one view per airing, in the same order, so
     * viewList.get(position) lines up with airingList.get(position).
     */
    private List<View> viewList = new ArrayList<View>();
    private List<VSAiring> airingList;

    public EPGCategoryPagerAdapter(List<VSAiring> airingList, Context ctx) {
        this.airingList = airingList;
        this.ctx = ctx;

        System.out.println("Adapter is created with " + airingList.size() + " items");

        initializeViewList();
    }

    @Override
    public int getCount() {
        return airingList.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The same prebuilt view comes back each time a page is shown again, and it also serves as
        // the page key that isViewFromObject compares by identity.
        View view = viewList.get(position);
        ((ViewPager) container).addView(view, 0);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    private void initializeViewList() {
        for (VSAiring airing : airingList) {
            ImageView imageView = new ImageView(ctx);

            String airingImageURL = airing.getProgram().getImgURL();
            // An airing whose program has no image URL keeps an empty ImageView; otherwise the
            // cache, keyed by the program's gnID, is tried first, and a download is queued only on
            // a miss.
            if (airingImageURL != null) {
                Bitmap programIcon = CoreMainActivity.programImagesCache.get(airing.getProgram().getGnID());
                if (programIcon == null) {
                    ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
                    DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(airing.getProgram(), imageView);
                    executor.getThreadPool().execute(task);
                } else {
                    imageView.setImageBitmap(programIcon);
                }
            }

            viewList.add(imageView);
        }
    }

    public VSAiring getItem(int pos) {
        return airingList.get(pos);
    }
}
