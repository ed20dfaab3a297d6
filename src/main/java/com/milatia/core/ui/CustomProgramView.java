package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSIPGCategory;
import com.vox.milatia.R;

/**
 * Class for making the program view colorful.
 * 
 */
public class CustomProgramView extends TextView {

	/** The ctx. */
	private Context ctx;

	/** The Constant programSeparatorRightLength. */
	private static final int programSeparatorRightLength = 1;

	/** The default color. */
	private int defaultColor;


	private int defaultTextColor;

	private VSAiring airing;
	
	/**
	 * Instantiates a new custom program view.
	 * 
	 * @param context
	 *            the context
	 * @param time
	 *            the time string that will be written on top of the program.
	 * @param title
	 *            the title string that will be written at the bottom of the
	 *            program.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 * @param colorCode
	 *            the background color.
	 * @param textColor
	 *            the text color.
	 * @param leftMargin
	 *            left margin
	 * @param topMargin
	 *            top margin
	 * @param resizeThreshold
	 *            minimum width needed to draw the text
	 * @param currentAiring
	 *            The VSAiring object that the program view belongs to
	 */
	public CustomProgramView(Context context, String time, String title, int width, int height, int colorCode,
			int textColor, int leftMargin, int topMargin, int resizeThreshold, VSAiring currentAiring) {

		super(context);
		ctx = context;
		airing = currentAiring;

		// use a mutated copy of the layered background so colors are per view
		LayerDrawable bg = (LayerDrawable) context.getResources().getDrawable(R.drawable.program_view);
		// Must run before changeBackgroundColor, which reads this LayerDrawable back through
		// getBackground().
		setBackgroundDrawable(bg.mutate());

		// The AttributeSet constructors do not set this background. On those views, the color
		// methods need a LayerDrawable background with the same layer ids.
		changeBackgroundColor(colorCode);

		// One pixel is taken off the width to leave a gap between neighbouring programs, e.g.
		// width 120 gives 119.
		RelativeLayout.LayoutParams programViewParams = new RelativeLayout.LayoutParams(width - programSeparatorRightLength, height);
		programViewParams.leftMargin = leftMargin;
		programViewParams.topMargin = topMargin;
		setLayoutParams(programViewParams);

		// For example, a height of 60 gives 10px of left and top padding.
		setPadding(height / 6, height / 6, 0, 0);
		setTextColor(textColor);

		SpannableString spanString = new SpannableString(time + "\n" + title);
		int strButtonTimeLength = spanString.length();
		// Bold covers the whole text, time and title alike.
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, strButtonTimeLength, 0);
		// Views narrower than resizeThreshold get no text at all.
		if (width >= resizeThreshold) {
			setText(spanString);
			setLines(2);
			setLineSpacing(0, 1.1f);
			setEllipsize(TextUtils.TruncateAt.END);
			// The text is a quarter of the view height, e.g. 60 gives 15px, drawn on two lines at
			// 1.1 spacing.
			int textSize = (int) (height / 4);

			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			setGravity(Gravity.LEFT);
		}

		/*
		 * Decide background color of the separator view at the bottom of the
		 * program
		 */

		int programSeparatorBottomColor = Color.rgb(0,0,0);
		// Only the first category is used. An empty list or a null first entry gives black.
		if (currentAiring.getProgram().getCategories().size() == 0 || currentAiring.getProgram().getCategories().get(0) == null) {
			programSeparatorBottomColor = Color.rgb(0, 0, 0);
		}
		else {
			int currentAiringCategory = 0;
			// L1ID is read only when the L1 category is present. Otherwise the value stays 0,
			// which maps to black below.
			if (((VSIPGCategory)currentAiring.getProgram().getCategories().get(0)).getIpgCategoryL1() != null) {
				currentAiringCategory = ((VSIPGCategory)currentAiring.getProgram().getCategories().get(0)).getL1ID();	
			}
			
			// Fixed category IDs map to fixed separator colors, and any other ID is black.
			if (currentAiringCategory == 67860) {
				programSeparatorBottomColor = Color.rgb(241, 117, 36);
			}
			else if (currentAiringCategory == 67861) {
				programSeparatorBottomColor = Color.rgb(255, 130, 156);
			}
			else if (currentAiringCategory == 67856) {
				programSeparatorBottomColor = Color.rgb(0, 130, 212);

			}
			else if (currentAiringCategory == 67862) {
				programSeparatorBottomColor = Color.rgb(201, 41, 64);
			}
			else if (currentAiringCategory == 67859) {
				programSeparatorBottomColor = Color.rgb(255, 189, 0);
			}
			else if (currentAiringCategory == 67858) {
				programSeparatorBottomColor = Color.rgb(140, 138, 63);
			}
			else if (currentAiringCategory == 67863) {
				programSeparatorBottomColor = Color.rgb(147, 39, 143);
			}
			else if (currentAiringCategory == 67857) {
				programSeparatorBottomColor = Color.rgb(128, 206, 224);
			}
			// Black for else
			else {
				programSeparatorBottomColor = Color.BLACK;
			}	
		}

		// The color is applied to the categoryDrawable layer of the background.
		changeCategoryColor(programSeparatorBottomColor);

	}

	/**
	 * Instantiates a new custom program view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CustomProgramView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	/**
	 * Instantiates a new custom program view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public CustomProgramView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}
	
	public VSAiring getAiring() {
		return airing;
	}

	
	
	/**
	 * Sets the default text color of the program view.
	 * 
	 * @param defaultTextColor
	 *            the new default text color.
	 */
	public void setDefaultTextColor(int defaultTextColor) {

		this.defaultTextColor = defaultTextColor;
	}

	/**
	 * Gets the default color.
	 * 
	 * @return the default color.
	 */
	public int getDefaultColor() {

		return defaultColor;
	}

	/**
	 * Sets the default color.
	 * 
	 * @param defaultColor
	 *            the new default color.
	 */
	public void setDefaultColor(int defaultColor) {

		this.defaultColor = defaultColor;
	}

	/**
	 * Sets the background color to default color.
	 */
	public void setBackgroundDefaultColor() {

		// defaultColor is 0 until set, and 0 as an ARGB color is fully transparent.
		changeBackgroundColor(defaultColor);
	}

	/**
	 * Change category color.
	 * 
	 * @param color
	 *            the new category color with the given integer value.
	 */
	public void changeCategoryColor(int color) {

		// The background must be a LayerDrawable with a categoryDrawable layer, or this throws.
		LayerDrawable bg = (LayerDrawable) this.getBackground();

		GradientDrawable cat = (GradientDrawable) bg
				.findDrawableByLayerId(R.id.categoryDrawable);

		((GradientDrawable) cat.mutate()).setColor(color);
		
		// The layer is mutated before coloring so other views are not affected. Setting the
		// background again makes it redraw.
		setBackgroundDrawable(bg);
	}

	/**
	 * Change background color.
	 * 
	 * @param color
	 *            the new background color with the given integer value.
	 */
	public void changeBackgroundColor(int color) {

		// The background must be a LayerDrawable with a backgroundColor layer, or this throws.
		LayerDrawable bg = (LayerDrawable) this.getBackground();
		GradientDrawable progcolor = (GradientDrawable) bg
				.findDrawableByLayerId(R.id.backgroundColor);

		((GradientDrawable) progcolor.mutate()).setColor(color);
		setBackgroundDrawable(bg);
	}
}
