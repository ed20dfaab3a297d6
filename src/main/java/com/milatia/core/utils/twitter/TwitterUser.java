/*
 * Holds one displayed tweet as a mutable record: author name, @-prefixed screen name, tweet text,
 * relative time string, title, id and a decoded profile bitmap. TwitterUtils fills it through the
 * no-arg constructor and setters, and UserListAdapter reads it to bind a list row. setThumbURL is
 * the only member that does I/O, downloading and decoding the image on the calling thread.
 */
package com.milatia.core.utils.twitter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;

public class TwitterUser
{
    private long id;
    private String mediaId;
    private String title;
    private String URI;
    private String tweets;
    private String mediatype;
    private Bitmap thumbImage;
    private String name;
    private String screenName;
    private String relativeTime;
    /**
     * java.sql.Date, not java.util.Date; only the eight-argument constructor and setDate assign
     * it.
     */
    private Date   date;

    public TwitterUser(long id, String mediaId, String title, String uRI, String tweets, String mediatype, Bitmap thumbBitmap, Date date)
    {
        this.id = id;
        this.mediaId = mediaId;
        this.title = title;
        URI = uRI;
        this.tweets = tweets;
        this.mediatype = mediatype;
        thumbImage = thumbBitmap;
        this.date  = date;
    }
    
    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public Bitmap getThumbImage() 
    {
        return thumbImage;
    }

    /**
     * Opens an HTTP connection and decodes the response body into a bitmap, then releases the
     * stream and the connection in nested finally blocks, so each is closed even if decoding
     * throws. A null URL clears the image, and a body that BitmapFactory cannot decode stores
     * null. Any exception, including Android's rejection of network access on the main thread,
     * leaves thumbImage as it was.
     */
    public void setThumbURL(String imgURL) 
    {
        if (imgURL != null) {
            try {
                URL url = new URL(imgURL);
                
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                
                try {
                    InputStream is = con.getInputStream();
                
                    try {
                        thumbImage = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                } finally {
                    con.disconnect();
                }
            } catch (Exception e) {
               
            }    
        }
        else {
            thumbImage = null;
        }
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getRelativeTime() {
		return relativeTime;
	}

	public void setRelativeTime(String relativeTime) {
		this.relativeTime = relativeTime;
	}

	
    public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Used by TwitterUtils when converting statuses; every field starts as null, or 0 for id,
	 * until a setter runs.
	 */
	public TwitterUser(){}
    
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

    public void setURI(String uRI) {
        URI = uRI;
    }

    public String getTweets() {
        return tweets;
    }

    public void setTweets(String tweets) {
        this.tweets = tweets;
    }

    /**
     * Reads the same field as getMediatype; both spellings of the getter and setter share
     * mediatype.
     */
    public String getMediaType() {
        return mediatype;
    }

    public void setMediaType(String mediaType) {
        this.mediatype = mediaType;
    }


}
