/*
 * Reads an IPGCATEGORY element into level 1 and level 2 category names with their numeric IDs. It
 * also maps the level 1 name to a display colour. The two images are never filled by parsing and
 * change only through their setters.
 */
package com.welderia.vsgracenoteparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class provides a basic way of parsing IPGCategories from grace note in order to generalise our categories.
 */
public class VSIPGCategory extends VSParsedObject
{
    
    private String ipgCategoryL1;
    private String ipgCategoryL2;
    /**
     * Stays 0 when the IPGCATEGORY_L1 element has no ID attribute; l2ID behaves the same way for
     * level 2.
     */
    private int l1ID;
    private int l2ID;
    private Bitmap l1CategortImage;
    private Bitmap l2CategoryImage;
    
    public String getIpgCategoryL1()
    {
        return ipgCategoryL1;
    }
    
    public void setIpgCategoryL1(final String ipgCategoryL1)
    {
        this.ipgCategoryL1 = ipgCategoryL1;
    }
    
    public String getIpgCategoryL2()
    {
        return ipgCategoryL2;
    }
    
    public void setIpgCategoryL2(final String ipgCategoryL2)
    {
        this.ipgCategoryL2 = ipgCategoryL2;
    }

    public Bitmap getL1CategortImage() {
        return l1CategortImage;
    }

    public void setL1CategortImage(final Bitmap l1CategortImage) {
        this.l1CategortImage = l1CategortImage;
    }

    public Bitmap getL2CategoryImage() {
        return l2CategoryImage;
    }

    public void setL2CategoryImage(final Bitmap l2CategoryImage) {
        this.l2CategoryImage = l2CategoryImage;
    }

    public int getL1ID() {
        return l1ID;
    }

    public void setL1ID(final int l1id) {
        l1ID = l1id;
    }

    public int getL2ID() {
        return l2ID;
    }

    public void setL2ID(final int l2id) {
        l2ID = l2id;
    }
    
    /**
     * The parser must be on the IPGCATEGORY start tag, and the method returns on its matching end
     * tag. Other children are skipped, and a repeated level tag overwrites the previous name and
     * ID.
     */
    void parseHeader(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "IPGCATEGORY");
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            if (parser.getName().equals("IPGCATEGORY_L1"))
            {
                // Both IDs are read before readText, because attributes are only available while
                // the parser is on the start tag. A non-numeric ID makes Integer.parseInt throw
                // NumberFormatException.
                String l1IDText = parser.getAttributeValue(null, "ID");
                if (l1IDText != null) l1ID = Integer.parseInt(parser.getAttributeValue(null, "ID"));
                this.ipgCategoryL1 = readText(parser);
            }
            else if(parser.getName().equals("IPGCATEGORY_L2"))
            {
                String l2IDText = parser.getAttributeValue(null, "ID");
                if (l2IDText != null) l2ID = Integer.parseInt(l2IDText);
                this.ipgCategoryL2 = readText(parser);
            }
            else
            {
                this.skip(parser);
            }
        }
    }
    
    /**
     * Returns the display colour of the level 1 IPG category, or black if the category is unknown.<br>
     * @return The colour of the category
     */
    public int getColor()
    {
        // Only the level 1 name is compared, and the match is exact and case-sensitive. For
        // example, Movie gives Color.rgb(0, 130, 212), an opaque colour, while movie, a null name
        // or any unlisted name gives black. Calling equals on the literal keeps a null name from
        // throwing.
        if("Entertainment".equals(ipgCategoryL1))
        {
            return Color.rgb(241, 117, 36);
        }
        else if("Kids".equals(ipgCategoryL1))
        {
            return Color.rgb (255, 130, 156);
        }
        else if("Movie".equals(ipgCategoryL1))
        {
            return Color.rgb(0,130,212);
        }
        else if("Music".equals(ipgCategoryL1))
        {
            return Color.rgb (201, 41, 64);
        }
        else if("News / Info".equals(ipgCategoryL1))
        {
            return Color.rgb(255,189,0);
        }
        else if("Sports".equals(ipgCategoryL1))
        {
            return Color.rgb (140, 138, 63);
        }
        else if("Topics / Documentary".equals(ipgCategoryL1))
        {
            return Color.rgb(147,39,143);
        }
        else if("TV Series".equals(ipgCategoryL1))
        {
            return Color.rgb (128, 206, 224);
        }
        else
        {
            return Color.BLACK;
        }
    }
}
