/*
 * Drives a view that slides down from the top edge and leaves a handle strip showing when closed.
 * Touch events passed to setSliderPosition move the slider with the finger. On release it picks
 * open or close and runs a translate animation, and onAnimationEnd then sets the final layout. The
 * isClosed and isAnimating flags are shared between the touch path and the animation listener, and
 * touch input is ignored while an animation runs.
 */
package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

/**
 * Capsulates slider's desired behavior during movements.
 */
public class TopHandler extends AlignmentHandler {

	/**
	 * Fill is disabled, so the slider would jump back when its animation ends; this listener lays
	 * it out at the target position instead. Open means top 0 and bottom sliderHeight. Closed
	 * leaves only handle-height pixels showing: height 600 and handle 60 give top -540 and bottom
	 * 60.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {
						
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			if (!isClosed)
				slider.layout(slider.getLeft(), 0, slider.getRight(), sliderHeight);
			else
				slider.layout(slider.getLeft(), handle.getHeight() - sliderHeight, slider.getRight(),
					handle.getHeight());
			slider.clearAnimation();
			// Lets setSliderPosition handle touches again.
			isAnimating = false;
		}
	};

	private float startY;
	private float lastY;
	/**
	 * Threshold distance: if the remaining distance to close is below this
	 * value after a drag, the drawer gets closed.
	 */
	private int fractionScreenHeight;

	private int sliderHeight;

	public TopHandler(View slider, ImageButton handle, int defaultAnimDuration) {
		System.out.println("TOP SLIDER CREATED");
		this.slider = slider;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;
		// Height is read once here, so later size changes are not picked up.
		this.sliderHeight = slider.getHeight();
		this.fractionScreenHeight = sliderHeight / fractionOfScreenTreshold;
	}

	/** {@inheritDoc} */
	public boolean setSliderPosition(MotionEvent event) {

		int xDiff;
		if (!isAnimating) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("ACTION_DOWN");
					startY = event.getY();
					downSliderPos = slider.getTop();
					slider.bringToFront();
					return true;

				case MotionEvent.ACTION_MOVE:
					lastY = event.getY();
					// The new top is the current top plus the finger's offset from the DOWN point.
					int newX = (int) (slider.getTop() + lastY - startY);
					// The strict bounds keep dragging between the closed top and 0, so the
					// animation reaches the exact end positions.
					if (newX < 0 && newX > handle.getHeight() - sliderHeight)
						slider.layout(slider.getLeft(), newX, slider.getRight(), newX + sliderHeight);
					return false;

				case MotionEvent.ACTION_UP:
					upSliderPos = slider.getTop();
					xDiff = Math.abs(upSliderPos - downSliderPos);

					// A tap without movement just toggles the drawer.
					if (xDiff == 0) {
						if (isClosed)
							openSlider();
						else
							closeSlider();
						return true;
					}

					// open the right way
					if (getRestDistancetoClose() < fractionScreenHeight) {
						// A slider left close to the closed position snaps shut; otherwise it
						// toggles from the current isClosed state.
						closeSlider();
					} else {
						if (isClosed)
							openSlider();
						else closeSlider();
					}

					return false;
			}
			return false;
		}
		// Touch events are consumed while an animation runs.
		return true;
	}

	/** {@inheritDoc} */
	public void setLayoutOpened() {
			
	}

	/** {@inheritDoc} */
	public void setLayoutClosed() {
		
	}

	/** {@inheritDoc} */
	public void closeSlider() {
		// Moves up by bottom minus handle height: bottom 300 and handle 60 give a 240-pixel move.
		startAnimation(0, 0, 0, -getRestDistancetoClose(), defaultAnimDuration);
		isClosed = true;
		
	}

	/** {@inheritDoc} */
	public void openSlider() {
		startAnimation(0, 0, 0, getRestDistancetoOpen(), defaultAnimDuration);
		isClosed = false;
	}

	/**
	 * Actually triggers the TranslateAnimation that handles the drawer.
	 * 
	 * @param fromXDelta
	 *            float
	 * @param toXDelta
	 *            float
	 * @param fromYDelta
	 *            float
	 * @param toYDelta
	 *            float
	 * @param duration
	 *            long
	 */
	private void startAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(duration);
		animation.setFillEnabled(false);
		animation.setInterpolator(new ExpoInterpolator(ExpoInterpolator.Type.OUT));
		animation.setAnimationListener(animationListener);
		slider.startAnimation(animation);
		isAnimating = true;
	}

	/** {@inheritDoc} */
	public int getRestDistancetoOpen() {
		// Distance still to travel down: with height 600 and bottom 300 this is 300.
		return Math.abs(sliderHeight - Math.abs(slider.getBottom()));
	}

	/** {@inheritDoc} */
	public int getRestDistancetoClose() {
		return Math.abs(slider.getBottom() - handle.getHeight());
	}

}
