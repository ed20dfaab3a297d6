/*
 * Extracts network names from an XML message: every element named "network", at any depth and in
 * document order, contributes its "name" attribute to the returned list. One pull parser is
 * created per instance and reused for each input.
 */
package com.milatia.core.controller;

import com.welderia.supertvcommunicator.VSMessageParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VSNetworksMessageParser extends VSMessageParser {

    private XmlPullParserFactory factory;
    private XmlPullParser xpp;

    public VSNetworksMessageParser() {
        try {
            // Creates a namespace-aware parser; if creation fails, the error is only printed and
            // xpp stays null.
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> getActiveNetworksList(StringReader sr) {

        ArrayList<String> activeNetworksList = new ArrayList<String>();

        try {
            xpp.setInput(sr);
            int eventType = xpp.getEventType();

            // next() is called before the first test, so the initial START_DOCUMENT event is
            // skipped. On a parse or read error, the names gathered so far are returned.
            while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // parse until the actual node is reached

                    if (xpp.getName().equalsIgnoreCase("network")) {
                        String network = parseNetwork(xpp);
                        activeNetworksList.add(network);
                    }

                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return activeNetworksList;
    }

    /**
     * If several attributes are named "name", ignoring case, the last one wins; with none, the
     * initial empty string is returned and still added to the list.
     */
    private String parseNetwork(XmlPullParser xpp) {
        String name = new String();
        int acount = xpp.getAttributeCount();
        for (int i = 0; i < acount; i++) {
            if (xpp.getAttributeName(i).equalsIgnoreCase("name")) {
                name = xpp.getAttributeValue(i);
            }
        }
        return name;
    }
}
