/*
 * Downloads an XML list of named services once, through a lazily created shared instance, and
 * answers URL lookups from a name-to-URL map built from that list. The constructor sets up a
 * namespace-aware SAX reader with this object as its content handler. It then parses the list from
 * the URL in the system property "milatia.portal.url", or from the default, and copies each parsed
 * service into the map. The SAX callbacks buffer element text and build one PortalService per
 * Service element. getPortalConfig separately fetches a DOM document from the config service URL
 * with the MAC appended and turns its first Config element into a PortalConfig.
 */
package com.welderia.parser;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VSPortalServiceListParser extends DefaultHandler
{

	private XMLReader xmlR;
	private SAXParserFactory saxPF;
	private SAXParser saxP;
	private StringBuffer stringBuffer;
	private String elementValue = null;
	private Boolean elementOn = false;
	public final static String GET_SERVICE_LIST_URL = "https://service.media-hub.example/mobile/webservice.asmx/GetMobileServiceDetails";
	private ArrayList<PortalService> portalServiceList = null;
	/**
	 * Created by the first getInstance call; reset clears it, so the next getInstance builds a new
	 * instance and downloads the list again.
	 */
	private static VSPortalServiceListParser serviceListParserInstance = null;
	/**
	 * Filled once in the constructor; when a name appears twice, the later URL replaces the
	 * earlier one.
	 */
	private HashMap<String, String> mappedServiceUrl = new HashMap<String, String>();
	private PortalService portalService;

	private VSPortalServiceListParser()
	{
		saxPF = SAXParserFactory.newInstance();
		saxPF.setNamespaceAware(true);

		try
		{
			saxP = saxPF.newSAXParser();
			xmlR = saxP.getXMLReader();
			stringBuffer = new StringBuffer();
			// Do not resolve external entities from the downloaded document
			xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		// The handler must be registered before parseServiceList runs, because the callbacks below
		// are what fill portalServiceList.
		xmlR.setContentHandler(this);

		// When the system property is set, its value replaces the default list URL.
		parseServiceList(System.getProperty("milatia.portal.url", GET_SERVICE_LIST_URL));
		for(PortalService service : portalServiceList)
		{
			mappedServiceUrl.put(service.getName(), service.getUrl());
		}

	}

	public static VSPortalServiceListParser getInstance()
	{
		// The first call blocks while the list is downloaded and parsed.
		if (serviceListParserInstance == null)
		{
			serviceListParserInstance = new VSPortalServiceListParser();
		}
		return serviceListParserInstance;
	}

	public void reset()
	{
		serviceListParserInstance = null;
	}

	public PortalConfig getPortalConfig(String mac)
	{
		return parsePortalConfig(mac);
	}

	/**
	 * Starts a fresh list, so the result is never null. An IOException ends the attempts at once,
	 * and a SAXException leads to up to two more parses. Services added before an error stay in
	 * the list.
	 */
	private ArrayList<PortalService> parseServiceList(String urlS)
	{
		portalServiceList = new ArrayList<PortalService>();
		try
		{
			InputSource is = new InputSource(urlS);
			xmlR.parse(is);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			Log.d("VSPARSER", "Sax parser get Exception. It will try to parse one more time.");

			InputSource is = new InputSource(urlS);
			try
			{
				xmlR.parse(is);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{

				e1.printStackTrace();
				Log.d("VSPARSER", "Sax parser get Exception. It will try to parse one more time.");
				try
				{
					xmlR.parse(is);
				}
				catch (IOException e2)
				{

					e2.printStackTrace();
				}
				catch (SAXException e2)
				{
					e2.printStackTrace();
				}
			}

		}

		return portalServiceList;
	}

	// Service -> Id, Name, Url
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{

		elementOn = true;
		// Each Service start tag begins a new PortalService, which the following Name, Id and Url
		// end tags fill in.
		if (localName.equals("Service"))
		{
			portalService = new PortalService();
		}

	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		elementOn = false;
		// Text is buffered across characters calls because SAX may deliver one element's text in
		// pieces. Trimming here and clearing the buffer give each end tag only the text seen since
		// the latest start tag.
		elementValue = stringBuffer.toString().trim();
		stringBuffer.setLength(0);

		// Tag names match in any letter case. Id text must parse as an int, or
		// NumberFormatException ends the parse.
		if (localName.equalsIgnoreCase("Name"))
			portalService.setName(elementValue);
		else if (localName.equalsIgnoreCase("Id"))
			portalService.setId(Integer.parseInt(elementValue));
		else if (localName.equalsIgnoreCase("Url"))
		{
			portalService.setUrl(elementValue);
		}
		else if (localName.equalsIgnoreCase("Service"))
		{
			// The service is added on its closing tag, after its Name, Id and Url children have
			// been set.
			portalServiceList.add(portalService);
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// elementOn limits buffering to text after a start tag, so whitespace between an end tag
		// and the next start tag is dropped.
		if (elementOn)
		{
			stringBuffer.append(new String(ch, start, length));
		}
	}

	private PortalConfig parsePortalConfig(String mac)
	{
		PortalConfig portalConfig = new PortalConfig();
		XMLParser parser = new XMLParser();
		// The MAC is appended straight to the config service URL. If no document comes back, the
		// returned PortalConfig stays NOT_CONNECTED with both flags false.
		Document doc = parser.getDomElement(getPortalConfigServiceUrl() + mac);
		System.out.println("getPortalConfigServiceUrl()+mac  : " + getPortalConfigServiceUrl() + mac);
		if (doc != null)
		{
			NodeList items = doc.getElementsByTagName("Config");
			// Only the first Config element is read.
			Element e = (Element) items.item(0);
			String portalSearchEnable = parser.getValue(e, PortalConfig.TAG_ISSEARCHACTIVE);
			String portalEnable = parser.getValue(e, PortalConfig.TAG_ISVESTEKPORTAL);

			portalConfig.setPortalSearchEnable(portalSearchEnable);
			portalConfig.setPortalEnable(portalEnable);
			// Set only when a document was fetched, which is how callers tell a live config from
			// the default one.
			portalConfig.connectionStatus = PortalConfig.PortalConfigStatus.CONNECTED;
			Log.d("Portal Configuration Service", "setIsSearchActive : "+portalSearchEnable);
			Log.d("Portal Configuration Service", "setIsVestekPortal : "+portalEnable);
		}
		return portalConfig;
	}

	public String getApplicationServiceUrl()
	{
		boolean betaPortal = false;
		System.out.println("getApplicationServiceUrl");
		// Returns null when the downloaded list had no "PortalApplicationService" entry.
		String portalUrl = mappedServiceUrl.get("PortalApplicationService");
		if (betaPortal && portalUrl.contains("media-hub.example"))
		{
			System.out.println("alpha contains");
			portalUrl = portalUrl.replace("media-hub.example", "alpha.media-hub.example");
		}
		System.out.println("portal url = " + portalUrl);
		return portalUrl;
	}

	public String getVideoSearchServiceUrl()
	{
		// Each of these getters returns null for a service name that the downloaded list lacked.
		return mappedServiceUrl.get("PortalVideoSearchService");
	}
	
	public String getMarketServiceUrl()
	{
		return mappedServiceUrl.get("WelderiaMarketService");
	}
	
	public String getSatelliteServiceUrl()
	{
		return mappedServiceUrl.get("SatelliteChannelService");
	}
	
	public String getChannelDetailsServiceUrl()
	{
		return mappedServiceUrl.get("ChannelDetailsService");
	}
	
	public String getPortalConfigServiceUrl()
	{
		return mappedServiceUrl.get("PortalConfigService");
	}
	
}
