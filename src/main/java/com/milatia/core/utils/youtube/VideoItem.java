package com.milatia.core.utils.youtube;

/**
 * One video found by YoutubeConnector: its id (played by PlayerActivity), title and thumbnail address.
 */
public class VideoItem {

	private String id;
	private String title;
	private String thumbnailURL;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
}
