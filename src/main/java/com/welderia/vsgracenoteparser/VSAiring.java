/*
 * Represents one scheduled airing of a program, holding its program, its owning channel and two
 * pairs of start and end dates. parseHeader fills both pairs from the START and END attributes of
 * a TVAIRING element, calling VSGNBase.getDateFromUTCString once with each flag value. The
 * duration methods and toString use the pair built with true.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSAiring {
	private VSProgram program;
	private VSChannel ownerChannel;

	private Date startDateUTC;
	private Date endDateUTC;

	private Date startDate;
	private Date endDate;

	public Date getStartDateUTC() {
		return startDateUTC;
	}

	public void setStartDateUTC(Date startDateUTC) {
		this.startDateUTC = startDateUTC;
	}

	public Date getEndDateUTC() {
		return endDateUTC;
	}

	public void setEndDateUTC(Date endDateUTC) {
		this.endDateUTC = endDateUTC;
	}

	public VSChannel getOwnerChannel() {
		return ownerChannel;
	}

	public void setOwnerChannel(VSChannel ownerChannel) {
		this.ownerChannel = ownerChannel;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public VSProgram getProgram() {
		return program;
	}

	public void setProgram(VSProgram program) {
		this.program = program;
	}

	/**
	 * The copy shares the same program and date objects but leaves ownerChannel null. This lets
	 * VSChannel.addToAiringList give the copy to another channel without changing the owner of the
	 * original.
	 */
	VSAiring copyAiring() {
		VSAiring airing = new VSAiring();
		airing.program = program;
		airing.startDate = startDate;
		airing.endDate = endDate;
		airing.startDateUTC = startDateUTC;
		airing.endDateUTC = endDateUTC;

		return airing;
	}

	void parseHeader(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Only the start tag's attributes are read, and the parser is left on the TVAIRING start
		// tag.
		parser.require(XmlPullParser.START_TAG, null, "TVAIRING");

		String startDateText = parser.getAttributeValue(null, "START");
		String endDateText = parser.getAttributeValue(null, "END");

		startDateUTC = VSGNBase.getDateFromUTCString(startDateText, false);
		endDateUTC = VSGNBase.getDateFromUTCString(endDateText, false);

		startDate = VSGNBase.getDateFromUTCString(startDateText, true);
		endDate = VSGNBase.getDateFromUTCString(endDateText, true);
	}

	public long getDurationInMinutes() {
		// The absolute difference makes the result independent of date order, and toMinutes
		// truncates, so 90,000 ms gives 1 minute. Both dates must be non-null.
		long timeDiff = Math.abs(endDate.getTime() - startDate.getTime());
		return TimeUnit.MILLISECONDS.toMinutes(timeDiff);
	}

	public long getDurationInMinutesSinceDate(Date beginningTime) {
		long timeDiff = Math.abs(endDate.getTime() - beginningTime.getTime());
		return TimeUnit.MILLISECONDS.toMinutes(timeDiff);
	}

	@Override
	public String toString() {
		// Throws if program is null.
		return program.getTitle() + " " + startDate + " - " + endDate;
	}
}
