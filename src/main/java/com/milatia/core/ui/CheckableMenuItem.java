/*
 * Keeps a checked flag and adds state_checked to the drawable state while it is set, so the
 * background selector can show the checked look.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * Root of a menu row (activity_main_menu_item). The list's choice mode checks it, and its background
 * shows the checked state through state_checked.
 */
public class CheckableMenuItem extends FrameLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked;

	public CheckableMenuItem(Context context) {
		super(context);
	}

	public CheckableMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Only a real change refreshes the drawable state; setting the value it already has does
		// no redraw work.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is asked for so mergeDrawableStates has room to add state_checked.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
