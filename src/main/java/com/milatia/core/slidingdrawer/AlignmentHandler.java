package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

/**
 * Common state of a drawer side: the slide view, its handle and the open/close animation. Each
 * side (left, right, top, bottom) moves the slider its own way.
 */
public abstract class AlignmentHandler {

	/** A drag released within 1/3 of the slider size from an end snaps to that end. */
	protected int fractionOfScreenTreshold = 3;

	protected View slider;
	protected ImageButton handle;
	protected Animation animation;
	protected int defaultAnimDuration;

	/** Slider edge at touch down and touch up, to tell a tap from a drag. */
	protected int downSliderPos;
	protected int upSliderPos;

	public boolean isClosed = false;
	public boolean isAnimating = false;

	/**
	 * Handles a touch on the handle.
	 * 
	 * @return true while the gesture is kept by the handle.
	 */
	public abstract boolean setSliderPosition(MotionEvent event);

	public abstract void openSlider();

	public abstract void closeSlider();

	public abstract int getRestDistancetoOpen();

	public abstract int getRestDistancetoClose();

	public abstract void setLayoutOpened();

	public abstract void setLayoutClosed();
}
