/*
 * Holds one album's id, name, artist and thumbnail bitmap for display. The thumbnail can be set
 * directly or fetched over HTTP by setThumbURL, and toString yields the album name.
 */
package com.welderia.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VSMediaAlbum {


    private Bitmap thumbImage;
    private String albumName;
    private String artistName;
    private String albumId;

    /**
     * The mediaId argument is stored as the album id, which getMediaId and setMediaId read and
     * write.
     */
    public VSMediaAlbum( String mediaId, String title, String artistName, Bitmap thumbBitmap) {
	super();

	this.albumId = mediaId;
	this.albumName = title;
	this.artistName = artistName;
	this.thumbImage = thumbBitmap;
    }

    public VSMediaAlbum() {
    }


    public String getMediaId() {
	return albumId;
    }

    public void setMediaId(String id) {
	this.albumId = id;
    }

    public String getTitle() {
	return albumName;
    }

    public void setTitle(String title) {
	this.albumName = title;
    }

    public String getArtistName() {
	return artistName;
    }

    public void setArtistName(String artistName) {
	this.artistName = artistName;
    }

    public void setThumbImage (Bitmap bm) {
	this.thumbImage = bm;
    }

    public Bitmap getThumbImage () {
	return thumbImage;
    }

    /**
     * Downloads the image at imgURL and decodes it into thumbImage, closing the stream and
     * disconnecting on every path. A null URL clears the thumbnail, while any exception leaves the
     * previous bitmap in place.
     */
    public void setThumbURL (String imgURL) {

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
	} else  {
	    this.thumbImage = null;
	}
    }
    public String toString () {

	return this.albumName;
    }

}
