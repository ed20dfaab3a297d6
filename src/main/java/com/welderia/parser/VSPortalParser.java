package com.welderia.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the portal's application list and video search results from the services named in the
 * service list. Both calls block on the network, so they run off the UI thread.
 *
 * Application list (service URL + TV MAC):
 * <Applications><Application><Id/><Name/><Url/><LogoUrl/></Application>...</Applications>
 * Search results (service URL + query):
 * <SearchResults><Result><ResultId/><Name/><Video><Title/><ImageUrl/><Url/></Video>...</Result>...</SearchResults>
 */
public class VSPortalParser
{
	static final String TAG_APPLICATION = "Application";
	static final String TAG_ID = "Id";
	static final String TAG_NAME = "Name";
	static final String TAG_URL = "Url";
	static final String TAG_LOGOURL = "LogoUrl";
	static final String TAG_RESULT = "Result";
	static final String TAG_RESULTID = "ResultId";
	static final String TAG_VIDEO = "Video";
	static final String TAG_TITLE = "Title";
	static final String TAG_IMAGEURL = "ImageUrl";

	/**
	 * The applications offered to the TV with this MAC, in the service's order. An empty list when
	 * the service cannot be read.
	 */
	public List<VSApplication> getApplications(String mac)
	{
		ArrayList<VSApplication> applications = new ArrayList<VSApplication>();
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(VSPortalServiceListParser.getInstance().getApplicationServiceUrl() + mac);
		if (doc != null)
		{
			NodeList items = doc.getElementsByTagName(TAG_APPLICATION);
			for (int i = 0; i < items.getLength(); i++)
			{
				Element e = (Element) items.item(i);
				VSApplication application = new VSApplication();
				application.setId(Integer.parseInt(parser.getValue(e, TAG_ID)));
				application.setName(parser.getValue(e, TAG_NAME));
				application.setUrl(parser.getValue(e, TAG_URL));
				application.setLogoUrl(parser.getValue(e, TAG_LOGOURL));
				applications.add(application);
			}
		}
		return applications;
	}

	/**
	 * One result per application that found videos for the query. Never null: empty when nothing
	 * was found or the service cannot be read.
	 */
	public ArrayList<VSPortalSearchResult> getSearchResults(String query)
	{
		ArrayList<VSPortalSearchResult> results = new ArrayList<VSPortalSearchResult>();
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(VSPortalServiceListParser.getInstance().getVideoSearchServiceUrl() + encodeQuery(query));
		if (doc != null)
		{
			NodeList items = doc.getElementsByTagName(TAG_RESULT);
			for (int i = 0; i < items.getLength(); i++)
			{
				Element e = (Element) items.item(i);
				VSPortalSearchResult result = new VSPortalSearchResult();
				result.setResultId(parser.getValue(e, TAG_RESULTID));
				result.setName(parser.getValue(e, TAG_NAME));
				NodeList videos = e.getElementsByTagName(TAG_VIDEO);
				for (int j = 0; j < videos.getLength(); j++)
				{
					Element v = (Element) videos.item(j);
					VSPortalVideoObject video = new VSPortalVideoObject();
					video.setVideoTitle(parser.getValue(v, TAG_TITLE));
					video.setVideoImgUrl(parser.getValue(v, TAG_IMAGEURL));
					video.setVideoUrl(parser.getValue(v, TAG_URL));
					result.getItemsArray().add(video);
				}
				results.add(result);
			}
		}
		return results;
	}

	private static String encodeQuery(String query)
	{
		try
		{
			// Spaces go as %20, as the search service has always received them.
			return URLEncoder.encode(query, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			return query;
		}
	}
}
