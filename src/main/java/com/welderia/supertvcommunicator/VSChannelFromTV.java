/*
 * Holds one channel's numbers and names in mutable fields, filled either by the full constructor
 * or by the setters; nothing here checks or converts a value. The add-record and add-reminder
 * commands read the RSN and handle from it to build their requests.
 */
package com.welderia.supertvcommunicator;

/**
 * One channel of a channel list (the TV's active list, the demo list or a satellite list), as read by VSMessageParser.
 */
public class VSChannelFromTV {

	/**
	 * Sent as the rsn attribute of add_record and add_reminder.
	 */
	private int serviceRSN;
	private String name;
	/**
	 * Sent as the handle attribute of add_record and add_reminder.
	 */
	private int serviceHandle;
	private int onID;
	private int tsID;
	private int sID;
	private int type;
	private String networkName;

	/**
	 * Leaves every number 0 and both names null; GetProgramCommand hands out such a channel when
	 * the TV's answer holds none.
	 */
	public VSChannelFromTV() {
	}

	public VSChannelFromTV(int serviceRSN, String name, int serviceHandle, int onID, int tsID, int sID, int type, String networkName) {
		this.serviceRSN = serviceRSN;
		this.name = name;
		this.serviceHandle = serviceHandle;
		this.onID = onID;
		this.tsID = tsID;
		this.sID = sID;
		this.type = type;
		this.networkName = networkName;
	}

	public int getServiceRSN() {
		return serviceRSN;
	}

	public void setServiceRSN(int serviceRSN) {
		this.serviceRSN = serviceRSN;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getServiceHandle() {
		return serviceHandle;
	}

	public void setServiceHandle(int serviceHandle) {
		this.serviceHandle = serviceHandle;
	}

	public int getOnID() {
		return onID;
	}

	public void setOnID(int onID) {
		this.onID = onID;
	}

	public int getTsID() {
		return tsID;
	}

	public void setTsID(int tsID) {
		this.tsID = tsID;
	}

	public int getsID() {
		return sID;
	}

	public void setsID(int sID) {
		this.sID = sID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}
}
