package com.milatia.core.ui;

import android.content.Context;

import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSIPGCategory;
import com.welderia.vsgracenoteparser.VSProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps its own synchronized copy of the airings, rebuilt from a full list each time filterArray
 * runs.
 */
public class FilteredTVGridAdapter extends TvGridAdapter {
    public static final int ALL_CATEGORY = -1;

    /**
     * -1 equals ALL_CATEGORY and the empty text disables the text filter, so by default nothing is
     * filtered out.
     */
    private int categoryID = -1;
    private String text = "";

    public FilteredTVGridAdapter(Context context, List<VSAiring> airings) {
        // Copying means clearing the list in filterArray never empties the caller's list.
        super(context, Collections.synchronizedList(new ArrayList<VSAiring>(airings)));
    }

    /**
     * Gets the id of the category to filter for.
     *
     * @return The id of the category.
     */
    public int getCategory() {
        return categoryID;
    }

    /**
     * Sets category to filter.
     *
     * @param category The id of the category to set.
     */
    public void setCategory(int category) {
        categoryID = category;
    }

    /**
     * Gets the text to filter for.
     *
     * @return The text to be filtered.
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text to be used for filtering.
     *
     * @param text The text to set.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Filters the airing list according to selected category and text and sets it on the adapter.
     */
    public void filterArray(List<VSAiring> fullArray) {
        // Cleared first, so an empty fullArray leaves the adapter empty. This method does not
        // notify; the caller must.
        vsAiringList.clear();

        VSAiring tempAiring;
        for (int i = 0; i < fullArray.size(); i++) {
            tempAiring = fullArray.get(i);
            VSProgram tempProgram = tempAiring.getProgram();
            // An airing is kept only if it passes both the category and the text filter.
            if (hasSelectedL1Category(tempProgram)) {
                if (containsSelectedText(tempAiring)) {
                    vsAiringList.add(tempAiring);
                }
            }
        }
    }

    /**
     * Checks if a program has a category. If no category is given then it always returns true.
     *
     * @param program The program to be checked.
     * @return True if program contains the given category.
     */
    private boolean hasSelectedL1Category(VSProgram program) {
        boolean result = true;

        if (categoryID != ALL_CATEGORY) {
            // Only level-1 category IDs are compared. When a category is set, a program with no
            // categories is excluded.
            List<VSIPGCategory> categories = program.getCategories();
            int size = categories.size();
            if (size == 0) {
                result = false;
            } else {
                result = false;
                for (VSIPGCategory category : categories) {
                    if (category.getL1ID() == categoryID) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks if parameter text is contained in channel name or program title.
     * Text is case insensitive.
     *
     * @param vsAiring The airing to be checked.
     * @return True if no text is set or the text is found.
     */
    private boolean containsSelectedText(VSAiring vsAiring) {
        boolean result = true;

        // Case-insensitive substring match on the program title or the channel name, e.g. "news"
        // matches "Evening News".
        if (!"".equals(text)) {
            VSProgram program = vsAiring.getProgram();
            String query = text.toLowerCase();
            String title = program.getTitle().toLowerCase();
            String channelName = vsAiring.getOwnerChannel().getName().toLowerCase();
            if (title.contains(query) || channelName.contains(query)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

}
