/*
 * Builds a horizontal strip of hourly time labels for the EPG header. All labels are created once
 * in init from the constructor, so currentTime must be set before init runs, and touch is ignored.
 */
package com.milatia.core.scroller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.main.CoreMainActivity;

public class VSTimeScroller extends HorizontalScrollView {

	private LinearLayout mBase;
	private int currentTime;

	public VSTimeScroller(Context context) {
		super(context);
		init();
	}
	public VSTimeScroller(Context context, int currentTime) {
		super(context);
		this.currentTime = currentTime;
		init();
	}

	public VSTimeScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setHorizontalScrollBarEnabled(false);
		mBase = new LinearLayout(getContext());
		ViewGroup.LayoutParams baseParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 72 hourly labels starting at the page containing the current hour
		int startHour = currentTime - currentTime % CoreMainActivity.HOURS_PER_PAGE;
		int endHour = startHour +  72;

		for(int i = startHour; i < endHour; i++){		
			TextView timeTextView = new TextView(getContext());
			timeTextView.setTextColor(Color.WHITE);

			int width = EPGPageDrawer.timeScrollerWidth / CoreMainActivity.HOURS_PER_PAGE;
			int height = EPGPageDrawer.timeScrollerHeight;
			LinearLayout.LayoutParams timeTextViewParams = new LinearLayout.LayoutParams(width, height);

			// The last column of a page takes the leftover pixels, e.g. a width of 1000 over 3
			// hours gives 333, 333 and 334, so each page exactly fills timeScrollerWidth.
			if(i % CoreMainActivity.HOURS_PER_PAGE == CoreMainActivity.HOURS_PER_PAGE-1){ // last column of a page takes the remaining width
				width = EPGPageDrawer.timeScrollerWidth - (width * (CoreMainActivity.HOURS_PER_PAGE-1));
				timeTextViewParams = new LinearLayout.LayoutParams(width, height);
			}

			// Hours wrap past midnight, e.g. 26 shows "02:00"; when currentTime is unset it is 0,
			// so the strip starts at "00:00".
			timeTextView.setText(i%24 < 10 ? ( "0" + (i%24) + ":00") : (i%24 + ":00"));

			timeTextView.setTextSize(0, (int)(height/1.9));
			timeTextView.setGravity(Gravity.TOP | Gravity.LEFT);
			timeTextView.setIncludeFontPadding(false);
			mBase.addView(timeTextView, timeTextViewParams);
		}

		addView(mBase, baseParams);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Never consumes touches, so a finger cannot drag the strip.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, leaving every event to the children.
		return false;
	}

}
