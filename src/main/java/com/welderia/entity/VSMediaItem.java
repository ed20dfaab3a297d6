/*
 * Describes one playable media entry. On top of the fields passed to VSMedia it adds a thumbnail,
 * duration text, local file path, size, MIME type and a location tag, and toString shows the
 * title. LocalUtil fills these from MediaStore rows.
 */
package com.welderia.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VSMediaItem extends VSMedia {

    private Bitmap thumbImage;
    private String duration;
    private String localPath;
    private String size;
    private String mimeType;
    private String location;

    /**
     * Size starts as the string "0" and the local path as empty, while MIME type and location stay
     * null until their setters fill them.
     */
    public VSMediaItem ( long id, String mediaId, String title, String URI, String mediatype, String duration, Bitmap thumbImage ) {
	super (id, mediaId, title, URI, mediatype);

	this.duration = duration;
	this.thumbImage = thumbImage;
	this.localPath = "";
	this.size = "0";
	this.mimeType = null;
	this.location = null;
    }


    public VSMediaItem(){}


    public void setLocation(String loc) {
	this.location = loc;
    }

    public String getLocation() {
	return this.location;
    }

    public void setMimeType(String mime) {
	this.mimeType = mime;
    }

    public String getMimeType() {
	return this.mimeType;
    }

    public void setLocalPath(String lp) {
	this.localPath = lp;
    }

    public void setSize(String sz) {
	this.size = sz;
    }

    public String getLocalPath() {
	return this.localPath;
    }

    public String getSize() {
	return this.size;
    }


    public Bitmap getThumbImage() {
	return thumbImage;
    }


    /**
     * Replaces thumbImage with the bitmap decoded from imgURL, and a null URL clears it. If
     * connecting or decoding throws, the old bitmap stays. A stream that is not an image makes
     * BitmapFactory return null, which is stored.
     */
    public void setThumbURL(String imgURL) {
	if (imgURL != null) {
	    try {
		URL url = new URL(imgURL);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
		    InputStream is = con.getInputStream();
		    try {
			Bitmap temp_bitmap = BitmapFactory.decodeStream(is);


			thumbImage = temp_bitmap;
		    } finally {
			is.close();
		    }
		} finally {
		    con.disconnect();
		}

	    } catch(Exception e) {}
	} else {
	    this.thumbImage = null;
	}
    }

    public String getDuration() {
	return duration;
    }

    public void setDuration(String duration) {
	this.duration = duration;
    }

    public String toString () {

	return this.title;
    }

}
