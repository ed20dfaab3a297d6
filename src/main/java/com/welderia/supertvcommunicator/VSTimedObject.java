package com.welderia.supertvcommunicator;

import java.util.Date;

/**
 * A record or reminder on the TV: its id on the TV, its name and its time window, plus the options sent with a new one.
 */
public class VSTimedObject {

	private int id;
	private String name;
	private Date startDateTime;
	private Date endDateTime;
	private String playback;
	private String repeatOptions;
	private String change;

	public int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	String getPlayback() {
		return playback;
	}

	public void setPlayback(String playback) {
		this.playback = playback;
	}

	String getRepeatOptions() {
		return repeatOptions;
	}

	public void setRepeatOptions(String repeatOptions) {
		this.repeatOptions = repeatOptions;
	}

	String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}
}
