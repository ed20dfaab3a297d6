/*
 * Drives a slide view that comes out from the left edge of its parent, placing it only through its
 * left margin. Dragging the handle moves that margin directly, between fully open (margin 0) and
 * closed (only a handle-wide strip visible). Releasing either toggles the view on a tap or snaps
 * it to an end by comparing the remaining distances with a fraction of the view width. Open and
 * close run a translate animation, and its end listener commits the final margin and clears the
 * animating flag; touches are ignored while that flag is set.
 */
package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class LeftHandler extends AlignmentHandler {

	private float startX;
	private float lastX;
	private int sliderWidth;
	private int fractionScreenWidth;

	public LeftHandler(View slideView, ImageButton handle,
			int defaultAnimDuration) {
		System.out.println("LEFTSLIDER CREATED");
		this.slider = slideView;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;
		this.sliderWidth = slideView.getWidth();
		// Snap threshold in pixels; the view width is read here, so construction must follow
		// layout.
		this.fractionScreenWidth = sliderWidth / fractionOfScreenTreshold;
	}

	@Override
	public boolean setSliderPosition(MotionEvent event) {
		boolean downDetected = true;
		if (!isAnimating) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("ACTION_DOWN");
				startX = event.getX();
				slider.bringToFront();
				// The right edge at touch-down is compared on release to tell a tap from a drag.
				downSliderPos = slider.getRight();
				break;

			case MotionEvent.ACTION_UP:
				upSliderPos = slider.getRight();
				int xDiff = Math.abs(upSliderPos - downSliderPos);

				System.out.println("event getx : " + event.getX());
				// released on the handle without dragging: toggle the slider
				if (event.getX() < handle.getWidth() && xDiff == 0) {
					if (isClosed) {
						openSlider();
					} else {
						System.out.println("closing with click");
						closeSlider();
					}

					return downDetected;
				}
				downDetected = false;
				// A left edge at 0 means the view is fully open, so no snap runs.
				if (slider.getLeft() == 0) {
					break;
				}

				// Example: a view 300 wide with a 40-pixel handle and its right edge at 100 gives
				// a close distance of 60 and an open distance of 200.
				if (getRestDistancetoClose() < fractionScreenWidth) {

					closeSlider();
				} else {
					if (isClosed) {
						openSlider();
					} else {
						if (getRestDistancetoOpen() < fractionScreenWidth) {

							openSlider();
						} else {
							closeSlider();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				lastX = event.getX();
				int left = (int) (slider.getLeft() + lastX - startX);
				// The strict bounds keep the margin between the open and closed positions; a move
				// that would reach or pass either end is not applied rather than clamped.
				if (left < 0 && left > handle.getWidth() - sliderWidth) {
					RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider
							.getLayoutParams();
					parms.leftMargin = left;
					slider.setLayoutParams(parms);
				}
				downDetected = false;
				break;

			default:
				downDetected = false;
				break;
			}
		}
		return downDetected;
	}

	private void startAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long animationDuration) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,
				toYDelta);
		animation.setDuration(animationDuration);
		animation.setFillEnabled(false);
		animation.setInterpolator(new ExpoInterpolator(ExpoInterpolator.Type.OUT));
		animation.setAnimationListener(animationListener);
		// Clearing first stops any running animation before the new one starts.
		slider.clearAnimation();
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
	public void closeSlider() {
		startAnimation(0, -getRestDistancetoClose(), 0, 0, defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void openSlider() {
		startAnimation(0, getRestDistancetoOpen(), 0, 0, defaultAnimDuration);
		isClosed = false;
	}

	@Override
	public int getRestDistancetoOpen() {
		return Math.abs(sliderWidth - Math.abs(slider.getRight()));
	}

	@Override
	public int getRestDistancetoClose() {
		return Math.abs(slider.getRight() - handle.getWidth());
	}

	@Override
	public void setLayoutClosed() {
		final RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		// Example: a view 300 wide with a 40-pixel handle gets a margin of -260, so 40 pixels stay
		// on screen.
		parms.leftMargin = handle.getWidth() - sliderWidth;
		slider.setLayoutParams(parms);

	}

	@Override
	public void setLayoutOpened() {
		final RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		parms.leftMargin = 0;
		slider.setLayoutParams(parms);

	}

}
