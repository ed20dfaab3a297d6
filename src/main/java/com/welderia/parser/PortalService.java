package com.welderia.parser;

/**
 * One entry of the portal service list: a service name and the URL it is reached at.
 */
public class PortalService
{
	private int id;
	private String name;
	private String url;

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
