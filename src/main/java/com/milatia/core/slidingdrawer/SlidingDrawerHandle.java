/*
 * An image button that acts as the handle of a slide view. It reads the alignment and the
 * animation duration from XML attributes, creates the matching alignment handler on the first
 * window focus change, and forwards its touches to that handler. setSlideView must supply the
 * slide view before that happens. It also fades the slide view in or out to enable or disable it,
 * refusing touches while the fade runs and setting the view's visibility when the fade ends.
 */
package com.milatia.core.slidingdrawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.welderia.milatia.R;

public class SlidingDrawerHandle extends ImageButton {

	private AlignmentHandler alignmentHandler;

	private View parent;
	private Alignment align;

	private boolean isEnabled = true;
	private boolean isAnimating = false;
	private int defaultAnimDuration;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	public SlidingDrawerHandle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.SlidingDrawerHandle);
		// Attribute index 0 picks the alignment through getAlignment, and index 2 gives the
		// animation duration, which is 500 when unset.
		align = Alignment.getAlignment(attributes.getInteger(0, 0));
		defaultAnimDuration = attributes.getInteger(2, 500);
		attributes.recycle();
		 fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
		 com.vox.milatia.R.anim.fade_in);
		 fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
		 com.vox.milatia.R.anim.fade_out);
		 fadeInAnimation.setAnimationListener(fadeAnimListener);
		 fadeOutAnimation.setAnimationListener(fadeAnimListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// the handler is created lazily, once the slide view has been laid out
		if (alignmentHandler == null) {
			// A NullPointerException, for example from a slide view that is not yet set, is
			// swallowed and leaves the handler null, so the next focus change tries again.
			try {
				switch (align) {
				case LEFT:
					alignmentHandler = new LeftHandler(parent, this,
							defaultAnimDuration);
					break;
				case RIGHT:
					alignmentHandler = new RightHandler(parent, this,
							defaultAnimDuration);
					break;
				case TOP:
					alignmentHandler = new TopHandler(parent, this,
							defaultAnimDuration);
					break;
				case BOTTOM:
					alignmentHandler = new BottomHandler(parent, this,
							defaultAnimDuration);
					alignmentHandler.isClosed = true;
					break;
				default:
					break;
				}
				super.onWindowFocusChanged(hasWindowFocus);
			} catch (NullPointerException e) {

			}
		} else {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}

	public void setSlideView(View slideView) {
		this.parent = slideView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a fade runs, touches are refused; otherwise the handler decides whether the event
		// is consumed.
		return isAnimating ? false : alignmentHandler.setSliderPosition(event);
	}

	public boolean isOpen() {
		return alignmentHandler.isClosed == false ? true : false;
	}

	public void openSlider() {
		if (alignmentHandler != null)
			alignmentHandler.openSlider();
	}

	public void closeSlider() {
		// Closing is skipped when the handler already reports the view closed.
		if (alignmentHandler != null && !alignmentHandler.isClosed)
			alignmentHandler.closeSlider();
	}

	public void setEnable() {

		isEnabled = true;
		parent.clearAnimation();

		// The fade listener makes the view visible once this animation ends.
		parent.startAnimation(fadeInAnimation);
		isAnimating = true;

	}

	public boolean isAnimating() {
		return alignmentHandler.isAnimating || isAnimating;
	}

	public void setDisable() {

		isEnabled = false;
		parent.clearAnimation();

		parent.startAnimation(fadeOutAnimation);
		isAnimating = true;

	}
	 private Animation.AnimationListener fadeAnimListener = new Animation.AnimationListener() {
	 
	 @Override
	 public void onAnimationStart(Animation animation) {
	
	 }
	
	 @Override
	 public void onAnimationRepeat(Animation animation) {
	
	 }
	
	 @Override
	 public void onAnimationEnd(Animation animation) {
	 // isEnabled holds the last requested state, so the view ends up visible after setEnable and
	 // invisible after setDisable.
	 if(isEnabled){
	 parent.setVisibility(View.VISIBLE);
	 } else{
	 parent.setVisibility(View.INVISIBLE);
	 }
	 parent.clearAnimation();
	 isAnimating = false;
	 }
	 };
	public static enum Alignment {
		LEFT, RIGHT, TOP, BOTTOM;
		/**
		 * Maps the XML value: 0 to LEFT, 1 to RIGHT, 2 to BOTTOM, 3 to TOP, and any other value to
		 * LEFT.
		 */
		static Alignment getAlignment(int id) {
			Alignment alignment = null;
			switch (id) {
			case 0:
				alignment = Alignment.LEFT;
				break;
			case 1:
				alignment = Alignment.RIGHT;
				break;
			case 2:
				alignment = Alignment.BOTTOM;
				break;
			case 3:
				alignment = Alignment.TOP;
				break;
			default:
				alignment = Alignment.LEFT;
				break;
			}
			return alignment;
		}
	}

	@Override
	public boolean isEnabled() {
		// Reports the flag set by setEnable and setDisable instead of the button's inherited
		// enabled state.
		return isEnabled;
	}

}
