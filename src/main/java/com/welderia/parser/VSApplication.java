package com.welderia.parser;

/**
 * One portal application: its id (the key of the saved grid order and of search results), its name
 * (matched against the apps the TV reports), the URL sent to the TV browser and its logo.
 */
public class VSApplication
{
	private int id;
	private String name;
	private String url;
	private String logoUrl;

	public int getId()
	{
		return id;
	}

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

	public String getLogoUrl()
	{
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl)
	{
		this.logoUrl = logoUrl;
	}
}
