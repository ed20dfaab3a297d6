package com.milatia.core.scroller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.milatia.core.listener.EPGScrollViewListener;

/**
 * Two-way paged scroller holding the EPG grid. A drag moves the grid, and when the finger lifts the
 * grid snaps to whole pages (one page is this view's size) and the listener is told the page
 * reached. Every scroll change is forwarded to the listener, so the channel and time scrollers
 * can follow.
 */
public class VSEPGScroller extends FrameLayout {

	/** True from a touch until the snap that follows it has ended. */
	public boolean isClicked = false;
	/** False while a snap or smoothScrollTo animates. */
	public boolean scrollDone = true;
	public EPGScrollViewListener epgScrollViewListener;

	private VSChannelScroller channelScroller;
	private final Scroller scroller;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private int downScrollX, downScrollY;
	private boolean dragging = false;
	private boolean reportPage = false;

	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every frame until the scroller finishes.
			scroller.computeScrollOffset();
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				scrollDone = true;
				if (reportPage) {
					reportPage = false;
					isClicked = false;
					if (epgScrollViewListener != null)
						epgScrollViewListener.epgPageChanged(getScrollX(), getScrollY());
				}
			}
		}
	};

	public VSEPGScroller(Context context) {
		super(context);
		scroller = new Scroller(context, null);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEPGScrollViewPageListener(EPGScrollViewListener epgScrollViewListener) {
		this.epgScrollViewListener = epgScrollViewListener;
	}

	public void setChannelScroller(VSChannelScroller channelScroller) {
		this.channelScroller = channelScroller;
	}

	/**
	 * An x coordinate inside the page shown now: the middle of the visible part of the grid.
	 */
	public int getCurrScrollMiddleX() {
		return getScrollX() + getWidth() / 2;
	}

	/**
	 * Animates the grid to (x, y). The listener is not told a page; callers do that.
	 */
	public void smoothScrollTo(int x, int y) {
		stopAnimation();
		if (reportPage) {
			reportPage = false;
			isClicked = false;
		}
		scrollDone = false;
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), 500);
		postOnAnimation(task);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (epgScrollViewListener != null)
			epgScrollViewListener.onEPGScrollerChanged(this, l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the channel column is dragged, the grid only follows it.
		if (channelScroller != null && channelScroller.isClicked)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			// Taps go to the program cells; a move past the touch slop becomes a drag of the grid.
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)
				dragging = true;
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging)
				isClicked = false;
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX()), maxScrollX()),
					clamp(getScrollY() + (int) (lastY - ev.getY()), maxScrollY()));
			lastX = ev.getX();
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			snapToPage();
			return true;
		default:
			return true;
		}
	}

	private void startTouch(MotionEvent ev) {
		stopAnimation();
		isClicked = true;
		dragging = false;
		downX = lastX = ev.getX();
		downY = lastY = ev.getY();
		downScrollX = getScrollX();
		downScrollY = getScrollY();
	}

	private void stopAnimation() {
		scroller.forceFinished(true);
		removeCallbacks(task);
		scrollDone = true;
	}

	/**
	 * Moves to the page the drag points at: a drag of more than 13% of a page (37% swipe bias, as
	 * in the channel scroller) goes on to the next page in that direction.
	 */
	private void snapToPage() {
		int pageWidth = getWidth();
		int pageHeight = getHeight();
		if (pageWidth <= 0 || pageHeight <= 0) {
			isClicked = false;
			return;
		}
		int targetX = clamp(page(getScrollX(), downScrollX, pageWidth) * pageWidth, maxScrollX());
		int targetY = clamp(page(getScrollY(), downScrollY, pageHeight) * pageHeight, maxScrollY());
		reportPage = true;
		scrollDone = false;
		scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY(), 500);
		postOnAnimation(task);
	}

	private static int page(int scroll, int startScroll, int size) {
		int bias = size * 37 / 100;
		int middle = scroll + size / 2 + (scroll > startScroll ? bias : scroll < startScroll ? -bias : 0);
		return Math.max(0, middle / size);
	}

	private int maxScrollX() {
		View contents = getChildAt(0);
		return contents == null ? 0 : Math.max(0, contents.getWidth() - getWidth());
	}

	private int maxScrollY() {
		View contents = getChildAt(0);
		return contents == null ? 0 : Math.max(0, contents.getHeight() - getHeight());
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, max));
	}
}
