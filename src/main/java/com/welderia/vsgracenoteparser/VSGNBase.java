package com.welderia.vsgracenoteparser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.welderia.parser.R;
import com.welderia.vsgracenoteparser.exceptions.HTTPConnectionException;
import com.welderia.vsgracenoteparser.exceptions.IDNotExistException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This is the base class for all classes in this library that extend {@link VSParsedObject}. Most notably this class defines the query structure for Gracenote and
 * prepares communication between Gracenote using an http post protocol and an Xml structure. It saves the 
 * Gracenote ID as well as other attributes that are necessary to identify an object.
 *
 */
public abstract class VSGNBase extends VSParsedObject
{

    /**
     * Every query containing this text is split at it, and each piece is posted as its own
     * request, so query content must not contain it.
     */
    public static String splitCode = "VESTEK";

    private static String       clientID;
    private static String       userID;
    private static final String serviceURL              = "https://c00000000.ipg.web.cddbp.net/webapi/xml/1.0/"; //$NON-NLS-1$

    /**
     * Outcome of parse, tryParse and registerDevice. ALREADY_PARSED comes only from parse.
     * GNID_NOT_PRESENT is also returned by registerDevice when no client id is set.
     */
    public enum StatusCode
    {
        OK, 
        GRACENOTE_ERROR, 
        NO_MATCH,
        CONNECTION_ERROR,
        PARSING_NOT_POSSIBLE,
        GNID_NOT_PRESENT,
        ALREADY_PARSED,
        DVBID_NOT_EXIST,
        INTERRUPTED,
        OTHER
    }
    
    /**
     * This variable describes if the parsing was already completed or not. If {@link VSGNBase#parse(Context)} is executed and {@link VSGNBase#parsed} is already set to
     * true, it returns immediately with {@link StatusCode#ALREADY_PARSED}.
     */
    protected boolean       parsed;
    
    /**
     * This variable saves the Gracenote ID of the Object. The Gracenote ID is used to query this object.
     */
    protected String        gnID;
    
    protected String        imgURL;
    
    protected Bitmap        imgData;

    public String getGnID()
    {
        return gnID;
    }

    public void setGnID(final String gnID)
    {
        this.gnID = gnID;
    }

    public String getImgURL()
    {
        return imgURL;
    }

    public void setImgURL(final String imgURL)
    {
        this.imgURL = imgURL;
    }

    public boolean isParsed()
    {
        return this.parsed;
    }

    public void setParsed(boolean parsed)
    {
        this.parsed = parsed;
    }

    /**
     * Returns null when ctx is null; otherwise returns the gracenote_lang resource.
     */
    public static String getLang(Context ctx)
    {
    	String returnString;
    	if(ctx == null){
    		Log.d("Gracenote","Error context null");
    		returnString = null;
    	}else{
            returnString = ctx.getResources().getString(R.string.gracenote_lang);
    	}
    	return returnString;
    }

    public static String getClientID()
    {
        return clientID;
    }

    /**
     * Reads the client id from the gnClientID resource on first use.
     */
    public static String getClientID(Context ctx)
    {
        if (clientID == null && ctx != null) clientID = ctx.getString(R.string.gnClientID);
        return clientID;
    }

    /**
     * The setting milatia.gn.url, by default serviceURL.
     */
    public static String getServiceURL()
    {
        return System.getProperty("milatia.gn.url", serviceURL);
    }

    /**
     * Synchronized so concurrent first callers do not both register. Lookup order: the cached
     * static field, then the stored preference, then a fresh registration.
     */
    public static synchronized String getUserID(Context ctx)
    {
        if (userID == null || userID.length() <= 0)
        {
            SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(ctx);

            String savedUserID = myPref.getString("userIDPref2", ""); //$NON-NLS-1$ //$NON-NLS-2$
            if (savedUserID == null || !(savedUserID.length() > 0))
            {
                // Perform register
                VSChannelArray temp = new VSChannelArray();
                // The value saved below is read from the static userID field, not from the
                // registration's return value.
                temp.registerDevice();
                // Save the user id set by the registration
                SharedPreferences.Editor edit = myPref.edit();
                edit.putString("userIDPref2", userID); //$NON-NLS-1$
                edit.commit();
            }
            else
            {
                userID = savedUserID;
            }
        }
        return userID;
    }

    public static void setUserID(String userID)
    {
        VSGNBase.userID = userID;
    }

    String getExtendedText()
    {
        return "<OPTION><PARAMETER>SELECT_EXTENDED</PARAMETER><VALUE>%s</VALUE></OPTION>";
    }

    /**
     * Placeholders are filled in order: client id, user id, language, command, the caller's inner
     * query, then getExtendedText(). For a contributor this yields <QUERY
     * CMD="CONTRIBUTOR_FETCH"><GN_ID>…</GN_ID><OPTION>…IMAGE…</OPTION></QUERY>.
     */
    String calculateQuery(Context ctx, String strQueryTemp) throws IDNotExistException
    {

        String strQuery = "<QUERIES><COUNTRY>tur</COUNTRY><AUTH><CLIENT>%s</CLIENT><USER>%s</USER></AUTH><LANG>%s</LANG><QUERY CMD=\"%s\">%s%s</QUERY></QUERIES>";

        // getUserID may trigger a network registration on its first call. The second call, in the
        // format below, returns the id cached by the first.
        if (getClientID(ctx) == null || getUserID(ctx) == null) throw new IDNotExistException();
        strQuery = String.format(Locale.ENGLISH, strQuery, getClientID(), getUserID(ctx), getLang(ctx), getCommand(), strQueryTemp, getExtendedText());
        return strQuery;
    }

    /**
     * Sends one POST per splitCode piece and returns the response bodies in the same order.
     */
    ArrayList<String> postHTTPRequest(String strQuery, String serviceURL) throws IOException, MalformedURLException, ProtocolException
    {

        HttpURLConnection conn;
        BufferedReader rd;

        ArrayList<String> resFinal = new ArrayList<String>();
        String xmlBody = strQuery;
        String[] queryArray;
        if (xmlBody.contains(splitCode))
        {
            queryArray = xmlBody.split(splitCode);
        }
        else
        {
            queryArray = new String[] { xmlBody };
        }
        for (String query : queryArray)
        {
            InputStream is;
            xmlBody = query;
            conn = null;
            System.gc();

            try
            {
            	URL url = new URL(serviceURL);
                conn = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 40 s to read, 15 s to connect.
                conn.setReadTimeout(40000); // TODO Define static final constants
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                // Because Accept-Encoding is set by hand, decompression is done here when the
                // server answers with gzip.
                conn.setRequestProperty("Accept-Encoding","gzip");
                conn.setRequestProperty("Content-type", "text/xml");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(xmlBody);
                out.flush();
                out.close();
                // Any status other than 200 ends the whole batch, and bodies already read for
                // earlier pieces are dropped with it.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new HTTPConnectionException(conn.getResponseCode());
                }
                else
                {
                    System.out.println("OK"); //$NON-NLS-1$
                }
                if("gzip".equals(conn.getContentEncoding())){
                	is = new GZIPInputStream(conn.getInputStream());
                }else{
                	is = conn.getInputStream();
                }
                System.gc();
                // InputStreamReader without a charset decodes with the platform default.
                rd = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so lines are joined without separators: "a\nb"
                // becomes "ab".
                while ((line = rd.readLine()) != null)
                {
                    sb.append(line);
                }
                is.close();
                is = null;
                line = null;
                rd = null;
                System.gc();
                resFinal.add(sb.toString());
            }
            finally
            {
                // Runs on success and on exceptions alike, so each piece's connection is released.
                if (conn != null) conn.disconnect();
            }
        }
        return resFinal;
    }

    /**
     * Takes GN_ID only while gnID is unset. The id the object was queried with is kept, and later
     * GN_ID tags return false and get skipped. URL counts only with TYPE="IMAGE". Anything else
     * returns false and is left to the subclass or the caller.
     */
    boolean parseProperties(final XmlPullParser parser) throws IOException, XmlPullParserException
    {
        boolean parsed = true;
        if (parser.getName().equals("GN_ID") && this.gnID == null)
        {
            this.gnID = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "GN_ID");
        }
        else if (parser.getName().equals("URL") && "IMAGE".equals(parser.getAttributeValue(null, "TYPE")))
        {
            this.imgURL = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "URL");
        }
        else parsed = false;
        return parsed;
    }

    abstract String getCommand();

    /**
     * This method parses a date string, read as UTC if requested and as local time otherwise
     * 
     * @param str
     *        The date string
     * @param UTC
     *        Whether the string is in UTC
     * @return The parsed date, or null if it cannot be parsed
     */
    public static Date getDateFromUTCString(String str, boolean UTC)
    {
        // Only minute precision is read. parse(String) ignores text after the minutes, so a
        // trailing ":00Z" does not cause a failure. Without UTC, the device's default time zone
        // applies.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
        if(UTC)
        	simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date tempDate = null;
        try
        {
            tempDate = simpleDateFormat.parse(str);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return tempDate;
    }
    
    /**
     * This method formats a date as a UTC string
     * 
     * @param localDate
     *        The date to format
     * @return The date as a string in UTC
     */
    public static String getUTCStringFromDate(final Date localDate)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(localDate);
    }
    
    /**
     * parsed is set before the attempt, so a call arriving while one is running gets
     * ALREADY_PARSED. Any non-OK result, including NO_MATCH, is retried exactly once. On final
     * failure parsed is reset so a later call tries again.
     */
    public StatusCode parse(Context ctx)
    {
        StatusCode result;
        if (!this.parsed)
        {
            this.parsed = true;
            result = this.tryParse(ctx); // CallOnce
            if (result != StatusCode.OK)
            {
                // Try again
                result = this.tryParse(ctx);
            }
            if (result == StatusCode.OK) this.parsed = true;
            else this.parsed = false;
        }
        else
        {
            result = StatusCode.ALREADY_PARSED;
        }
        return result;
    }

    /**
     * This method registers the device at Gracenote and stores the returned user ID
     * 
     * @return The status of the registration
     */
    public StatusCode registerDevice()
    {
        StatusCode result = StatusCode.OTHER;
        if (VSGNBase.getClientID() != null)
        {
            Log.d("Register","registerDevice");
            // Does not go through calculateQuery and carries no USER, so it can run before any
            // user id exists.
            String strQuery = "<QUERIES><QUERY CMD=\"REGISTER\"><CLIENT>%s</CLIENT></QUERY></QUERIES>";
            strQuery = String.format(Locale.ENGLISH, strQuery, clientID);

            try
            {
                ArrayList<String> strResultList = postHTTPRequest(strQuery, VSGNBase.getServiceURL());
                if (strResultList == null)
                {
                    Log.w("VSGNBase registerDevice","response null");
                    result = StatusCode.CONNECTION_ERROR;
                }
                else for (String strResult : strResultList)
                {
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
                        parser.require(XmlPullParser.START_TAG, null, "RESPONSES");
                        parser.nextTag();
                        parser.require(XmlPullParser.START_TAG, null, "RESPONSE");

                        String gcStatus = parser.getAttributeValue(null, "STATUS");
                        Log.i("VSGNBase registerDevice Status", String.valueOf(gcStatus));

                        // Only OK carries a USER element, and its text becomes the shared user id
                        // for all later queries.
                        if ("OK".equals(gcStatus))
                        {
                            parser.nextTag();
                            parser.require(XmlPullParser.START_TAG, null, "USER");
                            VSGNBase.setUserID(readText(parser));
                            parser.require(XmlPullParser.END_TAG, null, "USER");
                            Log.d("Register", "registerDevice successful");
                            result = StatusCode.OK;
                            break;
                        }
                        else if ("NO_MATCH".equals(gcStatus))
                        {
                            Log.w("VSGNBase registerDevice", "NO Match at Gracenote");
                            result = StatusCode.NO_MATCH;
                            break;
                        }
                        else if ("ERROR".equals(gcStatus))
                        {
                            Log.w("VSGNBase registerDevice", "Error at Gracenote");
                            result = StatusCode.GRACENOTE_ERROR;
                            break;
                        }
                    }
                    catch (XmlPullParserException e)
                    {
                        e.printStackTrace();
                        Log.w("VSGNBase registerDevice", "XML Parsing Exception");
                        result = StatusCode.PARSING_NOT_POSSIBLE;
                        break;
                    }
                    finally
                    {
                        reader.close();
                    }
                }
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                Log.w("VSGNBase registerDevice", "HTTP Connection exception");
                result = StatusCode.CONNECTION_ERROR;
            }
        }
        else
        {
            Log.w("VSGNBase registerDevice","client id does not exist");
            result = StatusCode.GNID_NOT_PRESENT;
        }
        return result;
    }

    /**
     * This method performs the query for this object and parses the response. Subclasses override it; the base implementation returns
     * {@link StatusCode#OTHER}.
     * 
     * @param ctx
     *        Context
     * @return The status of the query
     */
    StatusCode tryParse(Context ctx)
    {
        return StatusCode.OTHER;
    }

}
