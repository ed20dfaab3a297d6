package com.milatia.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.vox.milatia.R;

/**
 * Root of a channel row (activity_settings_channel_item, activity_settings_favor_channel_item). The
 * list's choice mode checks it, and it passes the state on to its CheckedTextView @id/text.
 */
public class CheckableChannelRow extends LinearLayout implements Checkable {

	public CheckableChannelRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Checkable text() {
		return (Checkable) findViewById(R.id.text);
	}

	@Override
	public boolean isChecked() {
		return text().isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		text().setChecked(checked);
	}

	@Override
	public void toggle() {
		text().toggle();
	}
}
