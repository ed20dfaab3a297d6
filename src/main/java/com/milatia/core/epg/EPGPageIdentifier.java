package com.milatia.core.epg;

/**
 * Names one EPG page: its hour window (start and end hour as unpadded numbers), its 1-based channel
 * range and its date ("yyyy-MM-dd"). dayAfter counts the days from today to the page's date.
 */
public class EPGPageIdentifier {

	private String startTime;
	private String endTime;
	private String startChannel;
	private String endChannel;
	private String date;
	private int dayAfter;

	public EPGPageIdentifier(String startTime, String endTime, String startChannel, String endChannel, String date) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.startChannel = startChannel;
		this.endChannel = endChannel;
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartChannel() {
		return startChannel;
	}

	public String getEndChannel() {
		return endChannel;
	}

	public String getDate() {
		return date;
	}

	public int getDayAfter() {
		return dayAfter;
	}

	public void setDayAfter(int dayAfter) {
		this.dayAfter = dayAfter;
	}
}
