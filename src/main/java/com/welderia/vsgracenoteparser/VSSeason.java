/*
 * Holds one season read from a SEASON element: its number, genres, episode list and parent series.
 * parseHeader loops over the children and passes each start tag to parseProperties, which tries
 * the base-class fields first, then the tags of this class, and skips the rest.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSSeason extends VSBaseWork {

	private int seasonNum;
	private VSSeries series;
	private ArrayList<String> genres;
	private ArrayList<VSAVWork> episodes;
	
	public VSSeries getSeries() {
		return series;
	}
	public void setSeries(VSSeries series) {
		this.series = series;
	}
	public int getSeasonNum() {
		return seasonNum;
	}
	public void setSeasonNum(int seasonNum) {
		this.seasonNum = seasonNum;
	}
	public ArrayList<String> getGenres() {
		return genres;
	}
	public ArrayList<VSAVWork> getEpisodes() {
		return episodes;
	}
	
	public VSSeason() {
		genres = new ArrayList<String>(4);
		episodes = new ArrayList<VSAVWork>();
	}

	@Override
	protected String getCommand() {
		return "SEASON_FETCH";
	}
	
	@Override
	protected String getExtendedText() {
		// Returns an empty string rather than filling the base pattern, as VSProgram and VSSeries
		// do.
		return "";
	}
	
	void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, null, "SEASON");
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
			if (parser.getName().equals("SEASON_NUM")) {
				// Empty or non-numeric text throws NumberFormatException from here.
				seasonNum = Integer.parseInt(readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "SEASON_NUM");
            }
			else if (parser.getName().equals("AV_WORK")) {
				// Each AV_WORK child is appended in document order, so episodes keeps both the
				// source order and any duplicates.
				VSAVWork tempWork = new VSAVWork();
				tempWork.parseHeader(parser);
				episodes.add(tempWork);
            }
			else if (parser.getName().equals("SERIES")) {
				// Only one series is kept, and a later SERIES element replaces the earlier one.
				VSSeries tempSeries = new VSSeries();
				tempSeries.parseHeader(parser);
				series = tempSeries;
            }
			else if (parser.getName().equals("GENRE")) {
				// Each GENRE adds an entry, so a repeated genre appears more than once.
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
}
