/*
 * Shared base for parsed works, holding title, synopsis, production type and contributors.
 * Subclasses call parseProperties before checking their own tags, and it in turn defers to
 * VSGNBase first.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class VSBaseWork extends VSGNBase {
	protected String title;
	protected String synopsis;
	protected CopyOnWriteArrayList<VSContributer> contributers = new CopyOnWriteArrayList<>();
	protected String epgProductionType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEpgProductionType() {
		return epgProductionType;
	}

	public void setEpgProductionType(String epgProductionType) {
		this.epgProductionType = epgProductionType;
	}
	
	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public CopyOnWriteArrayList<VSContributer> getContributers() {
		return contributers;
	}

	@Override
	boolean parseProperties(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		boolean handled = true;

		if (!super.parseProperties(parser)) {
			// Title, production type and synopsis keep the first value seen. Once one is set, a
			// later element with the same name is reported unhandled, so the caller skips it.
			if (title == null && parser.getName().equals("TITLE")) {
				title = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, "TITLE");
			} else if (epgProductionType == null
					&& parser.getName().equals("EPGPRODUCTION_TYPE")) {
				epgProductionType = readText(parser);
				parser.require(XmlPullParser.END_TAG, null,
						"EPGPRODUCTION_TYPE");
			} else if (synopsis == null && parser.getName().equals("SYNOPSIS")) {
				synopsis = readText(parser);
				parser.require(XmlPullParser.END_TAG, null, "SYNOPSIS");
			} else if (parser.getName().equals("CONTRIBUTOR")) {
				VSContributer tempContributer = new VSContributer();
				tempContributer.parseHeader(parser);
				contributers.add(tempContributer);
			} else {
				handled = false;
			}
		}

		return handled;
	}

}
