package com.welderia.supertvcommunicator;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the XML the TV answers with. A channel list is
 * {@code <channels><channel rsn="1" name="..." handle="1001" onid="1" tsid="1051" sid="28106" type="1" network="..."/>...</channels>};
 * the same form serves the demo list and the satellite lists. Element and attribute names are matched ignoring case;
 * a missing number reads as 0.
 */
public class VSMessageParser {

	public VSMessageParser() {
	}

	/** The channels in document order; after a parse error, those read before it. */
	public ArrayList<VSChannelFromTV> getActiveChannelList(StringReader xml) {
		ArrayList<VSChannelFromTV> channels = new ArrayList<VSChannelFromTV>();
		for (HashMap<String, String> a : getElements(xml, "channel")) {
			channels.add(new VSChannelFromTV(number(a, "rsn"), a.get("name"), number(a, "handle"), number(a, "onid"),
					number(a, "tsid"), number(a, "sid"), number(a, "type"), a.get("network")));
		}
		return channels;
	}

	/** The records or reminders (elements named tag: id, name, start and end in epoch milliseconds) of a list. */
	<T extends VSTimedObject> ArrayList<T> getTimedObjects(StringReader xml, String tag, java.util.function.Supplier<T> creator) {
		ArrayList<T> objects = new ArrayList<T>();
		for (HashMap<String, String> a : getElements(xml, tag)) {
			T object = creator.get();
			object.setId(number(a, "id"));
			object.setName(a.get("name"));
			object.setStartDateTime(new java.util.Date(millis(a, "start")));
			object.setEndDateTime(new java.util.Date(millis(a, "end")));
			objects.add(object);
		}
		return objects;
	}

	/** The attributes (names in lower case) of every element named tag, in document order. */
	ArrayList<HashMap<String, String>> getElements(StringReader xml, String tag) {
		ArrayList<HashMap<String, String>> elements = new ArrayList<HashMap<String, String>>();
		try {
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(xml);
			int eventType;
			while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase(tag)) {
					HashMap<String, String> attributes = new HashMap<String, String>();
					for (int i = 0; i < xpp.getAttributeCount(); i++) {
						attributes.put(xpp.getAttributeName(i).toLowerCase(), xpp.getAttributeValue(i));
					}
					elements.add(attributes);
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return elements;
	}

	static int number(HashMap<String, String> attributes, String name) {
		String value = attributes.get(name);
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value.trim());
	}

	private static long millis(HashMap<String, String> attributes, String name) {
		String value = attributes.get(name);
		return value == null || value.length() == 0 ? 0L : Long.parseLong(value.trim());
	}
}
