package com.welderia.parser;

import java.util.ArrayList;

/**
 * The videos one portal application found for a search. resultId is the application's id as
 * text, so the caller can find the application's logo.
 */
public class VSPortalSearchResult
{
	private String name;
	private String resultId;
	private ArrayList<VSPortalVideoObject> itemsArray = new ArrayList<VSPortalVideoObject>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getResultId()
	{
		return resultId;
	}

	public void setResultId(String resultId)
	{
		this.resultId = resultId;
	}

	public ArrayList<VSPortalVideoObject> getItemsArray()
	{
		return itemsArray;
	}
}
