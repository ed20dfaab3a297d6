package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vox.milatia.R;

/**
 * View to be displayed in epg program cells when there is no programs in corresponding time interval for that channel
 *
 */
public class NoInfoView extends TextView {
	private TextView noInfoTextView;
	private static final int programSeparatorLength = 2;
	private View separatorBottomView;

	public NoInfoView(Context context) {
		super(context);
	}
	
	public NoInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Instantiates a NoInfoView instance
	 * @param context
	 * @param w		width of the view
	 * @param h		height of the view
	 * @param x		left margin of the view
	 * @param y		top margin of the view
	 * @param bgColor	background color of the view
	 */
	public NoInfoView(Context context, int w, int h, int x, int y, int bgColor) {
		super(context);
		// The height is reduced by programSeparatorLength (2 px) to leave a separator gap, e.g. h
		// 60 gives 58. x and y only take effect as margins inside a RelativeLayout.
		RelativeLayout.LayoutParams noInfoTextViewParams = new RelativeLayout.LayoutParams(w, h-programSeparatorLength);
		noInfoTextViewParams.leftMargin = x;
		noInfoTextViewParams.topMargin = y;
		setLayoutParams(noInfoTextViewParams);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(bgColor);
		String viewText = getResources().getString(R.string.informatin_not_found);
		SpannableString spanString = new SpannableString(viewText);
		spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);
		setText(spanString); 
		// setTextSize(float) is in sp, so the size scales with the user's font setting.
		setTextSize(15f);		
		setSingleLine();
		setTextColor(Color.GRAY);

	}

}
