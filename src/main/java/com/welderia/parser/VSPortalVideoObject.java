package com.welderia.parser;

/**
 * One video of a portal search result: its title and picture for the result strip, and the URL
 * sent to the TV browser when it is tapped.
 */
public class VSPortalVideoObject
{
	private String videoTitle;
	private String videoImgUrl;
	private String videoUrl;

	public String getVideoTitle()
	{
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle)
	{
		this.videoTitle = videoTitle;
	}

	public String getVideoImgUrl()
	{
		return videoImgUrl;
	}

	public void setVideoImgUrl(String videoImgUrl)
	{
		this.videoImgUrl = videoImgUrl;
	}

	public String getVideoUrl()
	{
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl)
	{
		this.videoUrl = videoUrl;
	}
}
