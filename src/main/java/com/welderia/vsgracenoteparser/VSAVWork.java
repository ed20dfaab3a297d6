/*
 * Holds the metadata of an audiovisual work read from an AV_WORK XML element: original release
 * date, season and episode numbers, episode count, nested season and series objects, and a list of
 * genres. parseHeader walks the element's child start tags and hands each one to parseProperties.
 * That method first lets the superclass chain claim the tag and only then checks this class's own
 * tags. Anything no level claims is skipped. getCommand and getExtendedText supply the command
 * name and extended text to the inherited code that uses them.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSAVWork extends VSBaseWork {
	private String releaseDate;
	private int seasonNum;
	private int episodeCount;
	private int episodeNum;

	private VSSeries series;
	private VSSeason season;

	/**
	 * Genres are appended in document order, and a GENRE element repeated with the same text is
	 * added again.
	 */
	private ArrayList<String> genres = new ArrayList<>(4);

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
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

	public VSSeries getSeries() {
		return series;
	}

	public void setSeries(VSSeries series) {
		this.series = series;
	}

	public VSSeason getSeason() {
		return season;
	}

	public void setSeason(VSSeason season) {
		this.season = season;
	}

	public ArrayList<String> getGenres() {
		return genres;
	}

	@Override
	protected String getCommand() {
		return "AV_WORK_FETCH";
	}
	
	@Override
	protected String getExtendedText()
	{
		// The inherited text is used as the format pattern, and this class's image list is the
		// argument filled into it.
		return String.format(Locale.ENGLISH, super.getExtendedText(), "IMAGE,CONTRIBUTOR_IMAGE");
	}

	void parseHeader(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, null, "AV_WORK");
		// The loop stops at the first END_TAG it meets. That tag is AV_WORK's own only because
		// every nested element is fully consumed by parseProperties or skip.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (!parseProperties(parser)) {
					skip(parser);
				}
			}
		}
	}

	@Override
	boolean parseProperties(XmlPullParser parser) throws IOException,
		XmlPullParserException {
		boolean handled = true;

		if (!super.parseProperties(parser)) {
			// A DATE is claimed only when its TYPE attribute is ORIGINALRELEASE. Putting the
			// literal first keeps an absent attribute from throwing. Other DATE elements fall
			// through to handled = false and are skipped by the caller.
			if (parser.getName().equals("DATE")
					&& "ORIGINALRELEASE".equals(parser.getAttributeValue(null, "TYPE"))) {
				releaseDate = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, "DATE");
			} else if (parser.getName().equals("SEASON_NUM")) {
				// Non-numeric text makes Integer.parseInt throw NumberFormatException, which is
				// not caught here and propagates out of this method.
				seasonNum = Integer.parseInt(readText(parser));
				parser.require(XmlPullParser.END_TAG, null, "SEASON_NUM");
			} else if (parser.getName().equals("EPISODE_CNT")) {
				episodeCount = Integer.parseInt(readText(parser));
				parser.require(XmlPullParser.END_TAG, null, "EPISODE_CNT");
			} else if (parser.getName().equals("EPISODE_NUM")) {
				episodeNum = Integer.parseInt(readText(parser));
				parser.require(XmlPullParser.END_TAG, null, "EPISODE_NUM");
			} else if (parser.getName().equals("SEASON")) {
				VSSeason tempSeason = new VSSeason();
				tempSeason.parseHeader(parser);
				season = tempSeason;
			} else if (parser.getName().equals("SERIES")) {
				VSSeries tempSeries = new VSSeries();
				tempSeries.parseHeader(parser);
				series = tempSeries;
			} else if(parser.getName().equals("GENRE")) {
				String tempGenre = readText(parser);
				genres.add(tempGenre);
				parser.require(XmlPullParser.END_TAG, null, "GENRE");
			}else {
				handled = false;
			}
		}

		return handled;
	}

}
