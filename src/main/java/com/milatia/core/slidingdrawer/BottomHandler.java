/*
 * Drives a slide view anchored to the bottom of its parent from touches on its handle button. The
 * constructor records the view's height, its margins and the parent's height, so it must run after
 * layout while the view is in its closed place. On release, setSliderPosition either toggles the
 * view on a tap or snaps it open or closed by comparing the remaining distance with a fraction of
 * the view height. The open and close methods run a translate animation, and its end listener
 * writes the matching margins and clears the animating flag; touches are ignored while that flag
 * is set.
 */
package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.vox.milatia.R;

public class BottomHandler extends AlignmentHandler {

	private float startY;
	private float lastY;
	private int openTopMargin;
	private int openBottomMargin;
	/**
	 * The margins captured at construction are restored by setLayoutClosed as the closed position.
	 */
	private int closedTopMargin;
	private int closedBottomMargin;
	private int sliderHeight;
	/**
	 * Snap threshold in pixels: the view height divided by the inherited threshold, using integer
	 * division.
	 */
	private int fractionScreenHeight;
	private int parentHeight;
	private int xDiff;

	public BottomHandler(View slideView, ImageButton handle,
			int defaultAnimDuration) {
		this.slider = slideView;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;
		this.sliderHeight = slideView.getHeight();
		final RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slideView
				.getLayoutParams();
		this.closedBottomMargin = parms.bottomMargin;
		this.closedTopMargin = parms.topMargin;
		this.fractionScreenHeight = sliderHeight / fractionOfScreenTreshold;
		View parent = (View) slideView.getParent();
		parentHeight = parent.getHeight();
	}

	@Override
	public boolean setSliderPosition(MotionEvent event) {
		boolean downDetected = true;
		if (!isAnimating) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDiff = 0;
				System.out.println("ACTION_DOWN");
				startY = event.getY();
				downSliderPos = slider.getTop();
				slider.bringToFront();
				handle.setPressed(true);
				break;

			case MotionEvent.ACTION_UP:
				handle.setPressed(false);
				// treated as a click on the handle: toggle the slider
				if (event.getX() > 0 && xDiff < 8) {
					if (isClosed) {
						openSlider();
					} else {
						closeSlider();
					}
					// Returning true reports the tap as handled, and the snap logic below is
					// skipped.
					return downDetected;
				}
				downDetected = false;
				// A bottom edge at the parent's bottom means the view is fully open, so no snap
				// animation runs.
				if (slider.getBottom() == parentHeight) {
					break;
				}
				// Example: parent 800, top 500 and handle 60 give a close distance of 240, so a
				// threshold of 250 closes the view. Otherwise a closed view opens, and an open one
				// opens only if its open distance is also below the threshold; if not, it closes.
				if (getRestDistancetoClose() < fractionScreenHeight) {
					System.out.println("getRestDistancetoClose: "
							+ getRestDistancetoClose() + "fraction width : "
							+ fractionScreenHeight);
					closeSlider();
				} else {
					System.out.println("getRestDistancetoClose: "
							+ getRestDistancetoClose() + "fraction width : "
							+ fractionScreenHeight);
					if (isClosed) {
						openSlider();
					} else {
						if (getRestDistancetoOpen() < fractionScreenHeight) {
							System.out.println("getRestDistancetoopen: "
									+ getRestDistancetoOpen()
									+ "fraction width : "
									+ fractionScreenHeight);
							System.out.println("getRestDistancetoClose: "
									+ getRestDistancetoClose()
									+ "fraction width : "
									+ fractionScreenHeight);

							openSlider();
						} else {
							closeSlider();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				downDetected = false;
				break;

			case MotionEvent.ACTION_CANCEL:
				handle.setPressed(false);
				downDetected = false;
				break;
			default:
				downDetected = false;
				break;
			}
		}
		return downDetected;
	}

	@Override
	public void closeSlider() {
		handle.setImageResource(R.drawable.remote_tabs_up);
		// A positive Y delta moves the view down until its top plus the handle height meets the
		// parent's bottom, which leaves a handle-high strip showing.
		startAnimation(0, 0, 0, getRestDistancetoClose(), defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void openSlider() {
		handle.setImageResource(R.drawable.remote_tabs_down);
		// A negative delta lifts the view until its bottom meets the parent's bottom.
		startAnimation(0, 0, 0, -getRestDistancetoOpen(), defaultAnimDuration);
		isClosed = false;
	}

	private void startAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long animationDuration) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,
				toYDelta);
		animation.setDuration(animationDuration);
		// Fill is off, so the view jumps back to its laid-out place when the animation ends; the
		// end listener changes the margins so that this place becomes the target.
		animation.setFillEnabled(false);
		animation.setInterpolator(new ExpoInterpolator(ExpoInterpolator.Type.OUT));
		animation.setAnimationListener(animationListener);
		slider.startAnimation(animation);
		isAnimating = true;

	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			System.out.println("isclosed : " + isClosed);
			// isClosed was set when the animation started, so at this point it names the target
			// end.
			if (!isClosed) {
				setLayoutOpened();
			} else {
				setLayoutClosed();
			}
			slider.clearAnimation();
			isAnimating = false;
		}
	};

	@Override
	public int getRestDistancetoOpen() {
		return Math.abs(parentHeight - slider.getBottom());
	}

	@Override
	public int getRestDistancetoClose() {
		return Math.abs(parentHeight - slider.getTop() - handle.getHeight());
	}

	@Override
	public void setLayoutClosed() {
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		parms.topMargin = closedTopMargin;
		parms.bottomMargin = closedBottomMargin;
		slider.setLayoutParams(parms);
	}

	@Override
	public void setLayoutOpened() {
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		parms.topMargin = 0;
		parms.bottomMargin = 0;
		slider.setLayoutParams(parms);
	}

}
