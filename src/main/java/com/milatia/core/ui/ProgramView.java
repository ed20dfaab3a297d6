/*
 * Draws one program cell of a timed grid as a RelativeLayout placed by its left and top margins.
 * The cell has a background color, a two-line bold text of time and title, and a colored strip
 * along its bottom edge chosen from the airing's first category. Only the full constructor builds
 * the child views, so the text-color methods need a cell made that way. The default colors stored
 * at construction let callers highlight a cell with changeBackgroundColor or changeTextColor and
 * later restore it with setBackgroundDefaultColor and setTextDefaultColor.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSIPGCategory;

public class ProgramView extends RelativeLayout
{

    private TextView timeTextView;
    private TextView titleTextView;
    private View programSeparatorBottom;

    /**
     * The airing this cell shows, kept so callers can look it up from the view. setAiring does not
     * change the text or colors already displayed.
     */
    private VSAiring airing;

    /**
     * Restore targets for the highlight methods. Changing them through the setters repaints
     * nothing until the matching restore method is called.
     */
    private int defaultColor;
    private int defaultTextColor;

    /**
     * Pixel sizes: the bottom strip is 2 px high, and each cell is 1 px narrower than its slot so
     * neighbouring cells show a 1 px gap.
     */
    private static final int programSeparatorBottomLength = 2, programSeparatorRightLength = 1;

    public ProgramView(Context context)
    {
        super(context);
    }

    public ProgramView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * coord_X and coord_Y become the left and top margins inside the parent. Text is set only when
     * width reaches minLengthNeededForDraw; narrower cells still get a text view, but it stays
     * empty and only the colored strip shows.
     */
    public ProgramView(Context context, String time, String title, int width,
            int height, int color, int textColor, int coord_X, int coord_Y,
            int minLengthNeededForDraw, VSAiring currentAiring)
    {
        super(context);
        defaultColor = color;
        defaultTextColor = textColor;
        airing = currentAiring;

        RelativeLayout.LayoutParams programViewParams = new RelativeLayout.LayoutParams(
                width - programSeparatorRightLength, height);
        programViewParams.leftMargin = coord_X;
        programViewParams.topMargin = coord_Y;

        this.setBackgroundColor(color);
        this.setLayoutParams(programViewParams);

        timeTextView = new TextView(context);

        RelativeLayout.LayoutParams timeTextViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Example: a height of 60 gives a 10 px inset from the left and top, and below it a text
        // size of 60 / 4 = 15 px.
        timeTextViewParams.leftMargin = height / 6;
        timeTextViewParams.topMargin = height / 6;

        timeTextView.setBackgroundColor(Color.TRANSPARENT);

        timeTextView.setTextColor(textColor);

        SpannableString spanString = new SpannableString(time + "\n" + title);
        // The bold span runs from index 0 to the end, so it covers both lines, time and title.
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                spanString.length(), 0);

        if (width >= minLengthNeededForDraw)
        {
            timeTextView.setLines(2);
            timeTextView.setLineSpacing(0, 1.1f);
            timeTextView.setEllipsize(TextUtils.TruncateAt.END);
	
			timeTextView.setText(spanString);
            timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 4);
            timeTextView.setGravity(Gravity.LEFT);
        }

        programSeparatorBottom = new View(context);
        RelativeLayout.LayoutParams programSeparatorBottomParams = new RelativeLayout.LayoutParams(
                width - programSeparatorRightLength,
                programSeparatorBottomLength);
        programSeparatorBottomParams.leftMargin = 0;
        // Puts the strip on the last 2 px of the cell, for example top 58 for a height of 60.
        programSeparatorBottomParams.topMargin = height
                - programSeparatorBottomLength;

        // Black with an empty category is the fallback when there is no first category, when it
        // has no L1 name, or when the name matches none of the cases below.
        String currentAiringCategory = "";
        int programSeparatorBottomColor = Color.rgb(0, 0, 0);

        if (currentAiring.getProgram().getCategories().size() != 0
                && currentAiring.getProgram().getCategories().get(0) != null)
        {
            if (null != ((VSIPGCategory) currentAiring.getProgram().getCategories().get(0))
                    .getIpgCategoryL1())
            {
                currentAiringCategory = ((VSIPGCategory) currentAiring.getProgram()
                        .getCategories().get(0)).getIpgCategoryL1();
            }

            // Matching ignores case but needs the exact spelling, including the spaced slashes in
            // the combined names.
            if (currentAiringCategory.equalsIgnoreCase("Entertainment"))
                programSeparatorBottomColor = Color.rgb(241, 117, 36);
            else if (currentAiringCategory.equalsIgnoreCase("Kids"))
                programSeparatorBottomColor = Color.rgb(255, 130, 156);
            else if (currentAiringCategory.equalsIgnoreCase("Movie"))
                programSeparatorBottomColor = Color.rgb(0, 130, 212);
            else if (currentAiringCategory.equalsIgnoreCase("Music"))
                programSeparatorBottomColor = Color.rgb(201, 41, 64);
            else if (currentAiringCategory.equalsIgnoreCase("News / Info"))
                programSeparatorBottomColor = Color.rgb(255, 189, 0);
            else if (currentAiringCategory.equalsIgnoreCase("Sports"))
                programSeparatorBottomColor = Color.rgb(140, 138, 63);
            else if (currentAiringCategory
                    .equalsIgnoreCase("Topics / Documentary"))
                programSeparatorBottomColor = Color.rgb(147, 39, 143);
            else if (currentAiringCategory.equalsIgnoreCase("TV Series"))
                programSeparatorBottomColor = Color.rgb(128, 206, 224);
        }

        programSeparatorBottom.setBackgroundColor(programSeparatorBottomColor);

        // The text view is added last so it draws above the strip where the two overlap.
        this.addView(programSeparatorBottom, programSeparatorBottomParams);
        this.addView(timeTextView, timeTextViewParams);
    }

    public VSAiring getAiring()
    {
        return airing;
    }

    public void setAiring(VSAiring airing)
    {
        this.airing = airing;
    }

    public TextView getTimeTextView()
    {
        return timeTextView;
    }

    public TextView getTitleTextView()
    {
        return titleTextView;
    }

    /**
     * Restores the color given at construction, or the one last set with setDefaultColor, undoing
     * changeBackgroundColor.
     */
    public void setBackgroundDefaultColor()
    {
        this.setBackgroundColor(defaultColor);
    }

    public int getDefaultColor()
    {
        return defaultColor;
    }

    public void setDefaultColor(int defaultColor)
    {
        this.defaultColor = defaultColor;
    }

    /**
     * Only repaints the background. defaultColor is kept, so setBackgroundDefaultColor can undo
     * this.
     */
    public void changeBackgroundColor(int color)
    {
        this.setBackgroundColor(color);
    }

    public int getDefaultTextColor()
    {
        return defaultTextColor;
    }

    public void setDefaultTextColor(int defaultTextColor)
    {
        this.defaultTextColor = defaultTextColor;
    }

    /**
     * Counterpart of changeTextColor: restores the text color stored at construction or by
     * setDefaultTextColor.
     */
    public void setTextDefaultColor()
    {
        this.timeTextView.setTextColor(defaultTextColor);
        // the title is shown inside timeTextView, so no separate title view is created
        if (this.titleTextView != null)
            this.titleTextView.setTextColor(defaultTextColor);

    }

    public void changeTextColor(int color)
    {
        this.timeTextView.setTextColor(color);
        if (this.titleTextView != null)
            this.titleTextView.setTextColor(color);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

}
