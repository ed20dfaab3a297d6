package com.welderia.entity;

/**
 * Base of every media entry: database id, media id, title, URI and the media type ("image", "video"
 * or "audio"). The selected flag is the check mark of the music picker's rows.
 */
public class VSMedia {

    private long id;
    private String mediaId;
    protected String title;
    private String URI;
    private String mediatype;
    private boolean selected;

    public VSMedia ( long id, String mediaId, String title, String URI, String mediatype ) {
	this.id = id;
	this.mediaId = mediaId;
	this.title = title;
	this.URI = URI;
	this.mediatype = mediatype;
    }

    public VSMedia(){}

    public long getId() {
	return id;
    }

    public void setId(long id) {
	this.id = id;
    }

    public String getMediaId() {
	return mediaId;
    }

    public void setMediaId(String mediaId) {
	this.mediaId = mediaId;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getURI() {
	return URI;
    }

    public void setURI(String URI) {
	this.URI = URI;
    }

    public String getMediatype() {
	return mediatype;
    }

    public void setMediatype(String mediatype) {
	this.mediatype = mediatype;
    }

    public boolean isSelected() {
	return selected;
    }

    public void setSelected(boolean selected) {
	this.selected = selected;
    }

}
