/*
 * Holds two portal flags read from text plus a connection status that stays NOT_CONNECTED until a
 * caller sets it to CONNECTED.
 */
package com.welderia.parser;

public class PortalConfig
{
	private boolean portalEnable;
	private boolean portalSearchEnable;

	public static enum PortalConfigStatus
	{
		NOT_CONNECTED, CONNECTED
	};

	public PortalConfigStatus connectionStatus = PortalConfigStatus.NOT_CONNECTED;

	public boolean isPortalEnable()
	{
		return portalEnable;
	}

	/**
	 * Only "False", in any letter case, clears the flag; "true", "yes" and "" all set it, and a
	 * null argument throws NullPointerException because equalsIgnoreCase is called on it.
	 */
	public void setPortalEnable(String portalEnableString)
	{
		if (portalEnableString.equalsIgnoreCase("False"))
			this.portalEnable = false;
		else
			this.portalEnable = true;
	}

	public boolean isPortalSearchEnable()
	{
		return portalSearchEnable;
	}

	public void setPortalSearchEnable(String portalSearchEnableString)
	{
		if (portalSearchEnableString.equalsIgnoreCase("False"))
			this.portalSearchEnable = false;
		else
			this.portalSearchEnable = true;
	}

	/**
	 * Element names that parsePortalConfig looks up inside the Config element.
	 */
	static final String TAG_ISVESTEKPORTAL = "IsVestekPortal";
	static final String TAG_ISSEARCHACTIVE = "IsSearchActive";

}
