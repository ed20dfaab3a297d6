package com.welderia.vsgracenoteparser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of every object read from a Gracenote response. It holds the two pull parser steps the
 * parsers share: reading an element's text and skipping an element with all its children.
 */
public abstract class VSParsedObject
{

    /**
     * Entered on an element's start tag. Returns the element's text ("" when it has none) and
     * leaves the parser on the element's end tag, so callers can require(END_TAG, ...) next.
     */
    String readText(final XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Entered on an element's start tag. Consumes the element with all its children and leaves the
     * parser on the element's end tag.
     */
    void skip(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        if (parser.getEventType() != XmlPullParser.START_TAG)
        {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
