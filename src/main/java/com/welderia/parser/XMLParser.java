package com.welderia.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Downloads an XML document and reads element texts from it. Blocking: call it off the UI thread.
 */
public class XMLParser
{

	/**
	 * Fetches the URL and parses the reply. Returns null when the download or the parse fails.
	 */
	public Document getDomElement(String url)
	{
		Document doc = null;
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setReadTimeout(10000);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream in = connection.getInputStream();
			doc = db.parse(in);
			in.close();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		return doc;
	}

	/**
	 * The text of the first element named tagName below item, or "" when there is none.
	 */
	public String getValue(Element item, String tagName)
	{
		NodeList n = item.getElementsByTagName(tagName);
		return getElementValue(n.item(0));
	}

	private String getElementValue(Node elem)
	{
		if (elem == null)
			return "";
		StringBuilder text = new StringBuilder();
		for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		}
		return text.toString().trim();
	}
}
