/*
 * Scroll view that snaps to the top or the bottom when the finger lifts, choosing by the last
 * scroll direction seen in onScrollChanged. setScrollDisabled(true) swallows every touch.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HomeScrollView extends ScrollView {
	
	/**
	 * Scroll steps of this many pixels or fewer leave the remembered direction unchanged.
	 */
	private final int TOUCH_THRESHOLD = 2;
	private boolean scrollingBottom = true;
	private boolean scrollDisabled = false;

	public HomeScrollView(Context context) {
		super(context);
	}
	
	public HomeScrollView(Context con, AttributeSet set) {
		super(con, set);
	}
	
	public void setScrollDisabled(boolean enable) {
		scrollDisabled = enable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (!scrollDisabled) {
			switch (ev.getAction()) {
				// The lift is consumed without calling super, so a smooth scroll to the first
				// child's bottom edge or to the top takes the place of a fling. getChildAt(0)
				// needs a child to be present.
				case MotionEvent.ACTION_UP:
					if (scrollingBottom) {
						this.smoothScrollTo(0, getChildAt(0).getHeight());
					} else {
						this.smoothScrollTo(0, 0);
					}
					break;
	
				default:
					result = super.onTouchEvent(ev);
					break;
			}
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// For example, oldt 100 to t 103 marks downward, while 100 to 101 keeps the previous
		// direction.
		if (t > oldt + TOUCH_THRESHOLD) { 
			scrollingBottom = true;
		}
		else if (t == oldt) {
		   //do nothing
		}
		else if (oldt > t + TOUCH_THRESHOLD) { 
			scrollingBottom = false;
		}
	}
}
