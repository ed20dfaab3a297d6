/*
 * Fetches one contributor record from the remote XML web service by its GN_ID and fills this
 * object from the response. tryParse builds a query and wraps it with client, user, language,
 * command and extended-option data through calculateQuery. It posts the query with postHTTPRequest
 * and reads each XML response in turn. parseProperties then handles each child element of
 * CONTRIBUTOR. Nested CONTRIBUTION and AV_WORK elements are handed to VSContribution and VSAVWork
 * parsers, and their results are added to lists that nothing in this class clears. A status code
 * reports the outcome to the caller.
 */
package com.welderia.vsgracenoteparser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.welderia.vsgracenoteparser.exceptions.IDNotExistException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSContributer extends VSGNBase
{
    private String name;
    /**
     * This is the raw text of the DATE element whose TYPE is BIRTH; it is stored as a string and
     * never parsed into a date.
     */
    private String birthDate;
    private String birthPlace;
    private String biography;
    
    /**
     * Holds one VSAVWork for each AV_WORK element found inside MEDIAGRAPHY, added in document
     * order.
     */
    private ArrayList<VSAVWork> works                   = new ArrayList<VSAVWork>(); 
    /**
     * The 5 is only the starting capacity; the list grows as needed and keeps duplicate
     * CONTRIBUTOR_TYPE values.
     */
    private ArrayList<String>   contributorTypes        = new ArrayList<String>(5); 
    private ArrayList<VSContribution> contributionsToProgram       = new ArrayList<VSContribution>(); 
    
    
    public String getName()
    {
        return name;
    }
    
    public void setName(final String name)
    {
        this.name = name;
    }
    
    public String getBirthDate()
    {
        return birthDate;
    }
    
    public void setBirthDate(final String birthDate)
    {
        this.birthDate = birthDate;
    }
    
    public String getBirthPlace()
    {
        return birthPlace;
    }
    
    public void setBirthPlace(final String birthPlace)
    {
        this.birthPlace = birthPlace;
    }
    
    public String getBiography()
    {
        return biography;
    }
    
    public void setBiography(final String biography)
    {
        this.biography = biography;
    }
    
    /**
     * Returns the field itself, so a caller that changes the list also changes this object.
     */
    public ArrayList<VSAVWork> getWorks()
    {
        return works;
    }

    public ArrayList<String> getContributorTypes()
    {
        return contributorTypes;
    }
    
    public ArrayList<VSContribution> getContributionsToProgram()
    {
        return contributionsToProgram;
    }

    /**
     * The parser must be on the CONTRIBUTOR start tag. The loop stops at the first END_TAG at this
     * level, which is CONTRIBUTOR's own end tag, because every child handler consumes its child's
     * closing tag.
     */
    void parseHeader(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "CONTRIBUTOR");
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            // Children that neither this class nor the base class recognises are skipped whole, so
            // their nested tags cannot end the loop too early.
            if (!this.parseProperties(parser))
            {
                this.skip(parser);
            }
        }
    }
    
    @Override
    boolean parseProperties(final XmlPullParser parser) throws IOException, XmlPullParserException
    {
        boolean parsed = true;
        // The base class handles GN_ID and IMAGE URL first; only what it rejects is matched
        // against the contributor tags here.
        if (!super.parseProperties(parser))
        {
            if (parser.getName().equals("NAME"))
            {
                this.name = readText(parser);
                // The require checks that readText left the parser on the closing tag; otherwise
                // it throws XmlPullParserException.
                parser.require(XmlPullParser.END_TAG, null, "NAME");
            }
            else if (parser.getName().equals("DATE") && "BIRTH".equals(parser.getAttributeValue(null, "TYPE")))
            {
                // This branch runs only when TYPE is BIRTH. A DATE with any other TYPE, or none,
                // falls through to parsed = false and is skipped.
                this.birthDate = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "DATE");
            }
            else if (parser.getName().equals("PLACE") && "BIRTH".equals(parser.getAttributeValue(null, "TYPE")))
            {
                this.birthPlace = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "PLACE");
            }
            else if (parser.getName().equals("BIOGRAPHY"))
            {
                this.biography = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "BIOGRAPHY");
            }
            else if (parser.getName().equals("CONTRIBUTOR_TYPE"))
            {
                String tempContributorType = readText(parser);
                contributorTypes.add(tempContributorType);
                parser.require(XmlPullParser.END_TAG, null, "CONTRIBUTOR_TYPE");
            }
            else if (parser.getName().equals("CONTRIBUTION"))
            {
                VSContribution tempContribution = new VSContribution();
                // The nested parser reads up to and including CONTRIBUTION's end tag, so the outer
                // loop continues with the next sibling.
                tempContribution.parseHeader(parser);
                contributionsToProgram.add(tempContribution);
            }
            else if (parser.getName().equals("MEDIAGRAPHY"))
            {
                // This inner loop ends on MEDIAGRAPHY's own end tag. Children other than AV_WORK
                // are skipped, so only works are collected.
                while (parser.next() != XmlPullParser.END_TAG)
                {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                    {
                        continue;
                    }
                    else if (parser.getName().equals("AV_WORK"))
                    {
                        VSAVWork tempWork = new VSAVWork();
                        tempWork.parseHeader(parser);
                        works.add(tempWork);
                    }
                    else
                    {
                        skip(parser);
                    }
                }
            }
            else
            {
                // Returning false tells parseHeader or tryParse to skip the element.
                parsed = false;
            }
        }
        return parsed;
    }
    
    @Override
    StatusCode tryParse(Context ctx)
    {
        // Without a gnID no request is sent and GNID_NOT_PRESENT is returned. Otherwise the first
        // response whose STATUS is OK, NO_MATCH or ERROR decides the result. Responses with any
        // other status are passed over, and if none decides, the result stays OTHER.
        String strQuery;
        StatusCode result = StatusCode.OTHER;
        if (gnID != null)
        {
            strQuery = "<GN_ID>%s</GN_ID>";
            // For a gnID of 123-456 this gives <GN_ID>123-456</GN_ID>, which calculateQuery places
            // inside the QUERY element.
            strQuery = String.format(Locale.ENGLISH, strQuery, gnID);
            try
            {
                // Throws IDNotExistException when the client or user ID cannot be obtained.
                strQuery = this.calculateQuery(ctx, strQuery);
                ArrayList<String> strResultList = postHTTPRequest(strQuery, getServiceURL());
                if (strResultList == null)
                {
                    result = StatusCode.CONNECTION_ERROR;
                }
                else for (String strResult : strResultList)
                {
                    // The parser and reader are created fresh for each response, so a failure in
                    // one does not carry over to the next.
                    XmlPullParser parser;
                    // Read the response
                    StringReader reader = new StringReader(strResult);
                    try
                    {
                        parser = Xml.newPullParser();
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        parser.setInput(reader);
                        // explicitly request the START_TAG event of the root
                        // element so parser.require() won't raise exceptions
                        parser.nextTag();
                        // nextTag skips whitespace between tags. Any other root or first child
                        // throws XmlPullParserException and leads to PARSING_NOT_POSSIBLE.
                        parser.require(XmlPullParser.START_TAG, null, "RESPONSES");
                        parser.nextTag();
                        parser.require(XmlPullParser.START_TAG, null, "RESPONSE");
                        
                        // STATUS can be absent; String.valueOf then logs the text null.
                        String gcStatus = parser.getAttributeValue(null, "STATUS");
                        Log.i("Contributer Status",String.valueOf(gcStatus));
                        if ("OK".equals(gcStatus)) // We parse directly
                        {
                            parser.nextTag();
                            // In an OK response the first element inside RESPONSE must be
                            // CONTRIBUTOR; its children are then read into this object.
                            parser.require(XmlPullParser.START_TAG, null, "CONTRIBUTOR");
                            while (parser.next() != XmlPullParser.END_TAG)
                            {
                                if (parser.getEventType() != XmlPullParser.START_TAG)
                                {
                                    continue;
                                }
                                if (!this.parseProperties(parser))
                                {
                                    this.skip(parser);
                                }
                            }
                            // The break stops at the first successful response, so later responses
                            // are never parsed.
                            result = StatusCode.OK;
                            break;
                        }
                        else if ("NO_MATCH".equals(gcStatus))
                        {
                            Log.w("Series", "NO Match at Gracenote");
                            result = StatusCode.NO_MATCH;
                            break;
                        }
                        else if ("ERROR".equals(gcStatus))
                        {
                            Log.w("Series", "Error at Gracenote");
                            result = StatusCode.GRACENOTE_ERROR;
                            break;
                        }
                    }
                    catch (XmlPullParserException e)
                    {
                        e.printStackTrace();
                        Log.w("Series", "XML Parsing Exception");
                        result = StatusCode.PARSING_NOT_POSSIBLE;
                        break;
                    }
                    finally
                    {
                        // This runs on every path, including each break, so the reader is closed
                        // before the loop is left.
                        reader.close();
                    }
                }

            }
            catch (IDNotExistException e)
            {
                // Raised by calculateQuery when the client ID or user ID is missing.
                e.printStackTrace();
                Log.w("Series tryParse","User id or client id does not exist");
                result = StatusCode.OTHER;
            }
            catch (IOException e)
            {
               // Covers failures during the HTTP post or while reading the body, and stops
               // processing of every response.
               e.printStackTrace();
               Log.w("Series tryParse","HTTP Connection exception");
               result = StatusCode.CONNECTION_ERROR;
            }
        }
        else
        {
            result = StatusCode.GNID_NOT_PRESENT;
        }
        return result;
    }

    @Override
    String getCommand()
    {
        // This value fills the CMD attribute of the QUERY element built by calculateQuery.
        return "CONTRIBUTOR_FETCH";
    }
    
    @Override
    protected String getExtendedText(){
        // Fills the %s in the base option template, giving
        // <OPTION><PARAMETER>SELECT_EXTENDED</PARAMETER><VALUE>IMAGE</VALUE></OPTION>. This asks
        // the service to include the image URL that the base parseProperties reads.
        return String.format(Locale.ENGLISH,super.getExtendedText(),"IMAGE");
    }
    

}
