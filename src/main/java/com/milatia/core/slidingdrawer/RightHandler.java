/*
 * Drives a slide view that comes in from the right edge of its parent. It places the view through
 * both its left and right margins, so the view keeps its width while it extends past the parent.
 * The constructor reads the view width and the parent width, so it must run after layout. Drags
 * move the view between the open and closed positions. Release either toggles the view on a tap or
 * snaps it to an end using a fraction of the view width. The translate animations hand off to an
 * end listener, which commits the margins and clears the animating flag; touches are ignored while
 * that flag is set.
 */
package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class RightHandler extends AlignmentHandler {

	private float startX;
	private float lastX;
	private int sliderWidth;
	private int fractionScreenWidth;
	private int parentWidth;

	public RightHandler(View slideView, ImageButton handle,
			int defaultAnimDuration) {
		System.out.println("RIGHTSLIDER CREATED");
		this.slider = slideView;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;
		this.sliderWidth = slideView.getWidth();
		this.fractionScreenWidth = sliderWidth / fractionOfScreenTreshold;
		View parent = (View) slideView.getParent();
		parentWidth = parent.getWidth();
	}

	@Override
	public boolean setSliderPosition(MotionEvent event) {
		boolean downDetected = true;
		if (!isAnimating) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("ACTION_DOWN");
				startX = event.getX();
				// The right edge at touch-down is compared on release, so a view that has not
				// moved counts as a tap.
				downSliderPos = slider.getRight();
				slider.bringToFront();
				break;

			case MotionEvent.ACTION_UP:
				upSliderPos = slider.getRight();
				int xDiff = Math.abs(upSliderPos - downSliderPos);
				// released without dragging: toggle the slider
				if (event.getX() > 0 && xDiff == 0) {
					System.out.println("clickkk");
					if (isClosed) {
						openSlider();
					} else {
						closeSlider();
					}

					return downDetected;
				}

				downDetected = false;
				// A right edge at the parent's right edge means the view is fully open, so no snap
				// runs.
				if (slider.getRight() == parentWidth) {
					break;
				}
				// Example: parent 1000, handle 40 and left edge 900 give a close distance of 60,
				// so a threshold of 75 closes the view.
				if (getRestDistancetoClose() < fractionScreenWidth) {
					System.out.println("getRestDistancetoClose: "
							+ getRestDistancetoClose() + "fraction width : "
							+ fractionScreenWidth);
					closeSlider();
				} else {
					System.out.println("getRestDistancetoClose: "
							+ getRestDistancetoClose() + "fraction width : "
							+ fractionScreenWidth);
					if (isClosed) {
						openSlider();
					} else {
						if (getRestDistancetoOpen() < fractionScreenWidth) {
							System.out.println("getRestDistancetoopen: "
									+ getRestDistancetoOpen()
									+ "fraction width : "
									+ fractionScreenWidth);
							System.out.println("getRestDistancetoClose: "
									+ getRestDistancetoClose()
									+ "fraction width : "
									+ fractionScreenWidth);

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
				// The open left edge is parentWidth - sliderWidth and the closed one is
				// parentWidth minus the handle width; only positions strictly between the two are
				// applied.
				if (left > parentWidth - sliderWidth
						&& left < parentWidth - handle.getWidth()) {
					RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider
							.getLayoutParams();
					// The right margin keeps the width fixed: parent 1000, view 300 and left 800
					// give -100.
					parms.rightMargin = parentWidth - left - sliderWidth;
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

	@Override
	public void closeSlider() {
		// A positive delta moves the view right until only the handle width is left inside the
		// parent.
		startAnimation(0, getRestDistancetoClose(), 0, 0, defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void openSlider() {
		startAnimation(0, -getRestDistancetoOpen(), 0, 0, defaultAnimDuration);
		isClosed = false;
	}

	private void startAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long animationDuration) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,
				toYDelta);
		animation.setDuration(animationDuration);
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
	public void setLayoutClosed() {
		final RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		// Example: parent 1000, view 300 and handle 40 give a left margin of 960 and a right
		// margin of -260, so 40 pixels stay visible.
		parms.leftMargin = parentWidth - handle.getWidth();
		parms.rightMargin = -(sliderWidth - handle.getWidth());
		slider.setLayoutParams(parms);
	}

	@Override
	public int getRestDistancetoOpen() {
		return Math.abs(parentWidth - slider.getRight());
	}

	@Override
	public int getRestDistancetoClose() {
		return Math.abs(parentWidth - slider.getLeft() - handle.getWidth());
	}

	@Override
	public void setLayoutOpened() {
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		parms.leftMargin = parentWidth - sliderWidth;
		parms.rightMargin = 0;
		slider.setLayoutParams(parms);
	}

}
