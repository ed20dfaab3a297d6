/*
 * Fetches one series by its GN_ID, or reads one nested in another reply, and fills in its release
 * date, genres and seasons. tryParse posts the ID query and reads the first reply string whose
 * RESPONSE status it recognises. parseHeader handles a SERIES element met inside a program or a
 * season. Both route each child start tag through parseProperties, which tries the base-class
 * fields first, then the tags of this class, and otherwise skips the element whole.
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

public class VSSeries extends VSBaseWork {

	private String releaseDate;
	private ArrayList<String> genres;
	private ArrayList<VSSeason> seasons;
	
	public String getReleaseDate() {
		return releaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public ArrayList<String> getGenres() {
		return genres;
	}
	public ArrayList<VSSeason> getSeasons() {
		return seasons;
	}
	
	public VSSeries() {
		genres = new ArrayList<String>(4);
		seasons = new ArrayList<VSSeason>();
	}
	
	@Override
	protected String getCommand() {
		return "SERIES_FETCH";
	}
	
	@Override
	protected String getExtendedText() {
		// Follows the same pattern as VSProgram, but the image list requested here leaves out
		// IPGCATEGORY_IMAGE.
		return String.format(Locale.ENGLISH, super.getExtendedText(), "IMAGE,CONTRIBUTOR_IMAGE");
	}
	
	void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, null, "SERIES");
	    while (parser.next() != XmlPullParser.END_TAG) {
	    	if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	         
	        if (!parseProperties(parser)) 
	        {
	        	skip(parser);
	        }                
	    }
	}

	@Override
	boolean parseProperties(XmlPullParser parser) throws IOException, XmlPullParserException {

		boolean ret = true;
		if (!super.parseProperties(parser)) 
		{
			// Only a DATE whose TYPE is ORIGINALRELEASE sets releaseDate; any other DATE tag falls
			// through and is skipped.
			if (parser.getName().equals("DATE") && "ORIGINALRELEASE".equals(parser.getAttributeValue(null, "TYPE"))) {
				releaseDate = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "DATE");
            }
			else if (parser.getName().equals("SEASON")) {
				// Nested seasons are appended in order. Each VSSeason can hold its own SERIES,
				// which is parsed into a new object rather than linked back to this one.
				VSSeason tempSeason = new VSSeason();
				tempSeason.parseHeader(parser);
				seasons.add(tempSeason);
            }
			else if (parser.getName().equals("GENRE")) {
				String tempGenre = readText(parser);
				genres.add(tempGenre);
				parser.require(XmlPullParser.END_TAG, null, "GENRE");
            }
			else 
				ret = false;
			
		}
		else
			return true;
		
		return ret;
	}
	
	@Override
	StatusCode tryParse(Context context) {
		
		// With no ID, no request is made.
		if (gnID != null) {
			
			String query = "<GN_ID>%s</GN_ID>";
			query = String.format(Locale.ENGLISH, query, gnID);
			
			try {
				query = calculateQuery(context, query);	
				ArrayList<String> strResultList = postHTTPRequest(query, VSGNBase.getServiceURL());
				// A null list means the request failed; an empty list falls through to OTHER.
				if (strResultList == null) {
					return StatusCode.CONNECTION_ERROR;
				}
				
				// The first string whose status is OK, NO_MATCH or ERROR ends the call, and any
				// other status moves on to the next string.
				for (String strResult : strResultList)
				{
					StringReader reader = new StringReader(strResult);
					try {
						XmlPullParser parser = Xml.newPullParser();
						parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
						parser.setInput(reader);
						parser.nextTag();
						    
						parser.require(XmlPullParser.START_TAG, null, "RESPONSES");
						parser.nextTag();
						parser.require(XmlPullParser.START_TAG, null, "RESPONSE");
						String gcStatus = parser.getAttributeValue(null, "STATUS");
						Log.i("Series Status", String.valueOf(gcStatus));
						if ("OK".equals(gcStatus)) {
						
							parser.nextTag();
								parser.require(XmlPullParser.START_TAG, null, "SERIES");
							// Children go only through parseProperties, where SEASON, GENRE and
							// the release DATE are handled. Anything else is skipped, so the loop
							// ends on the SERIES end tag.
							while (parser.next() != XmlPullParser.END_TAG) {
								if (parser.getEventType() != XmlPullParser.START_TAG) {
								    continue;
								}
								    
								if (!parseProperties(parser)) 
								{
									skip(parser);
								}
								    
							}
							return StatusCode.OK;
						}
						if ("NO_MATCH".equals(gcStatus)) {
							Log.w("Series","NO Match at Gracenote");
							return StatusCode.NO_MATCH;
						}
						if ("ERROR".equals(gcStatus)) {
							Log.w("Series", "Error at Gracenote");
							return StatusCode.GRACENOTE_ERROR;
						}
					} catch (final XmlPullParserException e) {
						e.printStackTrace();
						Log.w("Series", "XML Parsing Exception");
						return StatusCode.PARSING_NOT_POSSIBLE;
					}
					finally {
						reader.close();
					}
				}
			}
			catch (IDNotExistException e) {
				e.printStackTrace();
				Log.w("Series tryParse", "User id or client id does not exist");
				return StatusCode.OTHER;
			} catch (IOException e) {
				e.printStackTrace();
				Log.w("Series tryParse", "HTTP Connection exception");
				return StatusCode.CONNECTION_ERROR;
			}
				
			// Reached when no string had a recognised status, including when the list is empty.
			return StatusCode.OTHER;		
		}
		
		return StatusCode.GNID_NOT_PRESENT;
	}
}
