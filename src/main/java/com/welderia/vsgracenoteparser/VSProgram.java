/*
 * Fetches one TV program by its GN_ID and fills this object from the XML reply, building nested
 * work, season, series and category objects along the way. tryParse formats the ID into a query,
 * posts it, and reads each returned string with a pull parser until a RESPONSE carries a STATUS it
 * recognises. Inside TVPROGRAM, each start tag goes first to parseProperties (base fields, then
 * program fields), then to parseChildWorks, and is skipped if neither claims it. Every handler
 * must leave the parser on the matching end tag so that the shared while loop stays aligned.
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

public class VSProgram extends VSBaseWork {

	private String subTitle;
	private String originalTitle;
	private String origin;
	private String productionEndDate;
	private String categoryImageURL;
	private String listing;
	private int seasonNum;
	private int episodeCount;
	private int episodeNum;
	private int rank;
	private VSSeason season;
	private VSSeries series;
	private VSAVWork work;
	private ArrayList<VSIPGCategory> categories;
	
	public VSAVWork getWork() {
		return work;
	}
	public void setWork(VSAVWork work) {
		this.work = work;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getOriginalTitle() {
		return originalTitle;
	}
	public void setOriginalTitle(String originalTitle) {
		this.originalTitle = originalTitle;
	}
	
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getProductionEndDate() {
		return productionEndDate;
	}
	public void setProductionEndDate(String productionEndDate) {
		this.productionEndDate = productionEndDate;
	}
	
	public String getListing() {
		return listing;
	}
	public void setListing(String listing) {
		this.listing = listing;
	}
	public int getEpisodeCount() {
		return episodeCount;
	}
	public void setEpisodeCount(int episodeCount) {
		this.episodeCount = episodeCount;
	}
	public int getEpisodeNum() {
		return episodeNum;
	}
	public void setEpisodeNum(int episodeNum) {
		this.episodeNum = episodeNum;
	}
	
	public int getSeasonNum() {
		return seasonNum;
	}
	public void setSeasonNum(int seasonNum) {
		this.seasonNum = seasonNum;
	}
	public VSSeason getSeason() {
		return season;
	}
	public void setSeason(VSSeason season) {
		this.season = season;
	}
	public String getCategoryImageURL() {
		return categoryImageURL;
	}
	public void setCategoryImageURL(String categoryImageURL) {
		this.categoryImageURL = categoryImageURL;
	}
	public ArrayList<VSIPGCategory> getCategories() {
		return categories;
	}
	public VSSeries getSeries() {
		return series;
	}
	public void setSeries(VSSeries series) {
		this.series = series;
	}
	
	public VSProgram() {
		// Created here so that parseProperties can call isEmpty without a null check, and so that
		// getCategories returns this list rather than null.
		categories = new ArrayList<VSIPGCategory>(4);
	}

	@Override
	protected String getCommand() {
		return "TVPROGRAM_FETCH";
	}
	
	@Override
	protected String getExtendedText() {
		// The base extended text is used as a format pattern, with this list of image types as its
		// argument; IPGCATEGORY_IMAGE later comes back as the URL tag that parseProperties stores
		// in categoryImageURL.
		return String.format(Locale.ENGLISH, super.getExtendedText(), "IMAGE,CONTRIBUTOR_IMAGE,IPGCATEGORY_IMAGE");
	}
	
	/**
	 * Reads the children of a TVPROGRAM element through parseProperties only, so AV_WORK, SEASON
	 * and SERIES children are skipped here, unlike in tryParse. It ends with the parser on the
	 * TVPROGRAM end tag.
	 */
	void parseHeader (XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, null, "TVPROGRAM");
	    while (parser.next() != XmlPullParser.END_TAG) {
	         if (parser.getEventType() != XmlPullParser.START_TAG) {
	             continue;
	         }
	         
	         if (!parseProperties(parser)) 
	         {
	        	 // An unclaimed element is consumed whole, so its inner end tags cannot stop the
	        	 // loop early.
	        	 skip(parser);
	         }
	    }
	}
	
	@Override
	boolean parseProperties(XmlPullParser parser) throws IOException, XmlPullParserException {

		boolean ret = true;
		// Base-class fields take priority: a tag the superclass claims never reaches the branches
		// below, and true is returned at once.
		if (!super.parseProperties(parser)) {
			
			if (parser.getName().equals("TITLE_SUB")) {
				subTitle = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "TITLE_SUB");
            }
			else if (parser.getName().equals("TITLE_ORIGINAL")) {
				originalTitle = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "TITLE_ORIGINAL");
            }
			else if (parser.getName().equals("ORIGIN")) {
				origin = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "ORIGIN");
            }
			else if (parser.getName().equals("DATE") && "PRODUCTIONEND".equals(parser.getAttributeValue(null, "TYPE"))) {
				productionEndDate = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "DATE");
            }
			else if (parser.getName().equals("URL") && "IPGCATEGORY_IMAGE".equals(parser.getAttributeValue(null, "TYPE"))) {
				categoryImageURL = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "URL");
            }
			else if (parser.getName().equals("LISTING")) {
				listing = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "LISTING");
            }
			else if (parser.getName().equals("RANK")) {
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
				// tryParse does not catch it, so it reaches the caller.
				rank = Integer.parseInt(readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "RANK");
            }
			else if (parser.getName().equals("SEASON_NUM")) {
				seasonNum = Integer.parseInt(readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "SEASON_NUM");
            }
			else if (parser.getName().equals("EPISODE_CNT")) {
				episodeCount = Integer.parseInt(readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "EPISODE_CNT");
            }
			else if (parser.getName().equals("EPISODE_NUM")) {
				episodeNum = Integer.parseInt(readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "EPISODE_NUM");
            }
			else if (categories.isEmpty() && parser.getName().equals("IPGCATEGORY")) {
				VSIPGCategory ipgCategory = new VSIPGCategory();
				ipgCategory.parseHeader(parser);
				categories.add(ipgCategory);
            }
			else 
				ret = false;					
		}
		else
			return true;
		
		return ret;
	}
	
	/**
	 * Handles the nested AV_WORK, SEASON and SERIES elements, each parsed by its own class. A
	 * repeated tag replaces the earlier object, so the last one wins. Any other tag returns false,
	 * and the caller then skips it.
	 */
	private boolean parseChildWorks(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean ret = true;
		
		if (parser.getName().equals("AV_WORK")) {
			VSAVWork tempWork = new VSAVWork();
			tempWork.parseHeader(parser);
			work = tempWork;
        }
        else if (parser.getName().equals("SEASON")) {
        	VSSeason tempSeason = new VSSeason();
			tempSeason.parseHeader(parser);
            season = tempSeason;
        }
        else if (parser.getName().equals("SERIES")) {
        	VSSeries tempSeries = new VSSeries();
			tempSeries.parseHeader(parser);
			series = tempSeries;
        }
        else
        	ret = false;
		
		return ret;
	}

	@Override
	StatusCode tryParse(Context context) {
		// Without an ID, no request is made and GNID_NOT_PRESENT is returned.
		if (gnID != null) {
			
			String query = "<GN_ID>%s</GN_ID>";
			// For a gnID of "12345", this gives "<GN_ID>12345</GN_ID>", which passes through
			// calculateQuery before it is posted.
			query = String.format(Locale.ENGLISH, query, gnID);
			
			try {
				query = calculateQuery(context, query);	
				ArrayList<String> strResultList = postHTTPRequest(query, VSGNBase.getServiceURL());
				// A null list is treated as a failed connection; an empty list skips the loop and
				// ends in OTHER.
				if (strResultList == null) {
					return StatusCode.CONNECTION_ERROR;
				}
					
				// Strings are tried in order. The first one whose RESPONSE STATUS is OK, NO_MATCH
				// or ERROR decides the result, and any other status moves on to the next string.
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
						Log.i("VSProgram Status", String.valueOf(gcStatus));
						if ("OK".equals(gcStatus)) {	
							parser.nextTag();
								parser.require(XmlPullParser.START_TAG, null, "TVPROGRAM");
							// Each direct child of TVPROGRAM is tried as a property, then as a
							// child work, and is otherwise skipped. The loop stops at the
							// TVPROGRAM end tag.
							while (parser.next() != XmlPullParser.END_TAG) {
								if (parser.getEventType() != XmlPullParser.START_TAG) {
								    continue;
								}
								 
								if (!parseProperties(parser)) 
								{
									if (!parseChildWorks(parser))
										skip(parser);
								}
								    
							}
								// Later strings in the list are not read once one has been parsed
								// as OK.
								return StatusCode.OK;
						}
						if ("NO_MATCH".equals(gcStatus)) {
							Log.w("VSProgram","NO Match at Gracenote");
							return StatusCode.NO_MATCH;
						}
						if ("ERROR".equals(gcStatus)) {
							Log.w("VSProgram", "Error at Gracenote");
							return StatusCode.GRACENOTE_ERROR;
						}
					} catch (final XmlPullParserException e) {
						e.printStackTrace();
						Log.w("VSProgram", "XML Parsing Exception");
						return StatusCode.PARSING_NOT_POSSIBLE;
					}
					finally {
						// Runs on every exit from the try, including the returns above.
						reader.close();
					}
				}
			}
			catch (IDNotExistException e) {
				e.printStackTrace();
				Log.w("VSProgram tryParse", "User id or client id does not exist");
				return StatusCode.OTHER;
			} catch (IOException e) {
				e.printStackTrace();
				Log.w("VSProgram tryParse", "HTTP Connection exception");
				return StatusCode.CONNECTION_ERROR;
			}
				
			// Reached when no string had a recognised status, including when the list is empty.
			return StatusCode.OTHER;		
		}
		
		return StatusCode.GNID_NOT_PRESENT;
	}
}
