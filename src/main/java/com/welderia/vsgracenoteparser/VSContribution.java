/*
 * Reads one CONTRIBUTION element into a contribution type name, its numeric type ID and a
 * character name. VSContributer calls parseHeader for each CONTRIBUTION it meets.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSContribution extends VSParsedObject
{
    private String contributionType;
    private String characterName;
    private int contributionTypeID;
    
    
    public String getContributionType()
    {
        return contributionType;
    }
    
    public void setContributionType(final String contributionType)
    {
        this.contributionType = contributionType;
    }
    
    public String getCharacterName()
    {
        return characterName;
    }
    
    public void setCharacterName(final String characterName)
    {
        this.characterName = characterName;
    }
    
    public int getContributionTypeID()
    {
        return contributionTypeID;
    }
    
    public void setContributionTypeID(int contributionTypeID)
    {
        this.contributionTypeID = contributionTypeID;
    }

    /**
     * The parser must be on the CONTRIBUTION start tag, and the method returns on its end tag.
     * Unknown children are skipped, and a repeated tag overwrites the earlier value.
     */
    void parseHeader(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "CONTRIBUTION");
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            if (parser.getName().equals("CONTRIBUTION_TYPE"))
            {
                // The attribute is read before readText because XmlPullParser gives attribute
                // values only while the parser is on the start tag. Without an ID the value stays
                // 0; a non-numeric ID makes Integer.parseInt throw NumberFormatException.
                String contributionIDText = parser.getAttributeValue(null, "ID");
                if (contributionIDText != null) contributionTypeID = Integer.parseInt(contributionIDText);
                contributionType = readText(parser);
            }else if(parser.getName().equals("CHARACTER"))
            {
                characterName = readText(parser);
            }
            else
            {
                this.skip(parser);
            }
        }
    }
}
