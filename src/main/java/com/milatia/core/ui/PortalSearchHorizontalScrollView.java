/*
 * Builds a horizontally scrolling strip of video thumbnails with titles, sized from a width the
 * caller passes in, and reports taps on a thumbnail to a SearchItemClickListener. addVideoObjects
 * inflates one item layout per video, tags each item view with its VSPortalVideoObject, and gives
 * every item the same click listener, which reads that tag back. onTouchEvent lets a mostly
 * horizontal drag take the gesture from an enclosing vertical scroller. Thumbnails are loaded
 * through the shared ImageLoader instance.
 */
package com.milatia.core.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.milatia.core.listener.SearchItemClickListener;
import com.welderia.parser.VSPortalVideoObject;
import com.vox.milatia.R;

import java.util.ArrayList;

public class PortalSearchHorizontalScrollView extends HorizontalScrollView
{

    private Context context;

    /**
     * Touch-down coordinates. Moves are compared against these, not against the previous move,
     * because only ACTION_DOWN updates them.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * Receives the tapped video. It must be set before any item is clicked, because
     * videoClickListener calls it without a null check.
     */
    private SearchItemClickListener searchItemClickListener;

    public void setSearchItemClickListener(
            SearchItemClickListener searchItemClickListener)
    {
        this.searchItemClickListener = searchItemClickListener;
    }

    public PortalSearchHorizontalScrollView(Context context)
    {
        super(context);
        this.context = context;
    }

    public PortalSearchHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public PortalSearchHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        final int action = ev.getAction();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                mLastMotionY = ev.getY();
                mLastMotionX = ev.getX();
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                final float x = ev.getX();
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final float y = ev.getY();
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                // Example: a touch down at (100, 50) followed by a move to (130, 60) gives xDiff
                // 30 and yDiff 10, so the grandparent is told not to intercept for the rest of
                // this gesture. Equal differences leave interception allowed. Because the
                // grandparent is used, this view has to sit two levels below the vertical
                // scroller.
                if (xDiff > yDiff)
                {
                    // horizontal scroller
                    // disallow parent vertical scroller
                    getParent().getParent()
                            .requestDisallowInterceptTouchEvent(true);
                }

                break;
            }
        }

        // Events handled above still reach the superclass, so normal horizontal scrolling
        // continues.
        return super.onTouchEvent(ev);
    }

    private OnClickListener videoClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // addVideoObjects sets each item view's tag to its video, so this cast holds for views
            // wired there.
            VSPortalVideoObject video = (VSPortalVideoObject) v.getTag();
            searchItemClickListener.onSearchedItemClicked(video);
        }

    };

    /**
     * A HorizontalScrollView accepts only one direct child, so this can be called only once per
     * instance: a second call adds a second child and the framework throws. Returns this so the
     * call can be chained after construction.
     */
    public PortalSearchHorizontalScrollView addVideoObjects(
            ArrayList<VSPortalVideoObject> videos, int searchViewWidth)
    {
        LinearLayout linearHorizontalHost = new LinearLayout(context);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels and are not scaled for screen density.
        param.setMargins(3, 3, 3, 0);

        linearHorizontalHost.setLayoutParams(param);

        this.addView(linearHorizontalHost);

        // Example: a searchViewWidth of 1000 gives 200 by 160 px thumbnails and a 70 px title
        // area, with a text size of 70 / 3 = 23 px after integer division.
        int vidWidth = (int) (searchViewWidth * 0.2f);
        int vidHeight = (int) (searchViewWidth * 0.16f);
        int textHeight = (int) (vidWidth * 0.35f);

        for (int i = 0; i < videos.size(); ++i)
        {

            // Declared final so the Runnable below captures this iteration's video.
            final VSPortalVideoObject vid = videos.get(i);

            View appView;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appView = (LinearLayout) inflater.inflate(
                    R.layout.fragment_portal_searched_item, null);

            final ImageView appImage = (ImageView) appView
                    .findViewById(R.id.appImage);
            TextView appName = (TextView) appView.findViewById(R.id.appName);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(vidWidth, vidHeight);
            layoutParams.setMargins(8, 20, 8, 0);

            appImage.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(vidWidth, textHeight);
            layoutParams1.setMargins(8, 0, 8, 0);

            appName.setLayoutParams(layoutParams1);
            appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight / 3);
            appName.setGravity(Gravity.CENTER);
            appName.setText(vid.getVideoTitle());

            appView.setTag(vid);

            appView.setOnClickListener(videoClickListener);
            linearHorizontalHost.addView(appView);

            ((Activity) context).runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // This runs inside runOnUiThread, which needs context to be an Activity or the
                    // cast fails. On the UI thread the runnable runs at once; otherwise it is
                    // posted to that thread.
                    ImageLoader.getInstance().displayImage(
                            vid.getVideoImgUrl(), appImage);
                }
            });
        }

        return this;
    }
}
