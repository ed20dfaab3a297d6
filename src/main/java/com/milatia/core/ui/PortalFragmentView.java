/*
 * Relative layout that stores the y coordinate of each touch event passing through it, in its own
 * coordinates, in the public yCoord field. Dispatch is otherwise unchanged.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PortalFragmentView extends RelativeLayout {
	
	public int yCoord;

	public PortalFragmentView(Context context) {
		super(context);
	}
	
	public PortalFragmentView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		yCoord = (int) ev.getY();
		System.out.println("Intercepted! y = " + yCoord);
		return super.onInterceptTouchEvent(ev);
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

}
