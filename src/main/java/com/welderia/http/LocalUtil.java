/*
 * Queries Android's MediaStore for audio, video and image rows and turns each row into a
 * VSMediaItem. Each item's URI is localIp followed by the row id and a file extension, so the file
 * can be requested from this device's HTTP server. Each method reads columns by their position in
 * its own projection array, so every getString index must match that array's order.
 */
package com.welderia.http;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;

import org.jupnp.model.ModelUtil;

public class LocalUtil {

    Activity act;
    String localIp;
    public LocalUtil (Activity act, String localIp) {
	this.act = act;
	this.localIp = localIp;
    }

    /**
     * Builds one item per external audio row with a ".mpeg" URI; the row _ID serves as both the
     * numeric id and the media id.
     */
    public  ArrayList<VSMediaItem> getAllAudios() {

	ArrayList<VSMediaItem> audios = new ArrayList<VSMediaItem>();

	String [] proj = new String [] {
	    MediaStore.Audio.Media.TITLE,
	    MediaStore.Audio.Media.ARTIST,
	    MediaStore.Audio.Media.DATA,
	    MediaStore.Audio.Media.MIME_TYPE,
	    MediaStore.Audio.Media.DURATION,
	    MediaStore.Audio.Media.SIZE,
	    MediaStore.Audio.Media._ID

	};
	Cursor c = act.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				    proj, 
				    null, 
				    null,
				    null);

	// On an empty cursor isAfterLast is already true, so the loop body never runs and an empty
	// list is returned.
	c.moveToFirst();

	while (!c.isAfterLast()) {



	    // DURATION is in milliseconds and is divided by 1000 before formatting, so 185000 becomes
	    // 185 seconds; a null duration is taken as 0.
	    VSMediaItem vs = new VSMediaItem (
		Long.parseLong(c.getString(6)),	
		c.getString(6),
		c.getString(0),
		localIp + c.getString(6)  + ".mpeg", 
		"audio",  
		ModelUtil.toTimeString(c.isNull(4) ? 0 : Integer.parseInt(c.getString(4)) / 1000),
		null);

	    vs.setSize(c.getString(5));
	    vs.setLocalPath(c.getString(2));
	    vs.setLocation("local");

	    audios.add(vs);
	    c.moveToNext();
	}
	return audios; 
    }


    /**
     * Lists videos from external storage and keeps only rows whose MIME type is video/mp4, each
     * with a ".mp4" URI.
     */
    public  ArrayList<VSMediaItem> getAllLocalVideos() {

	String[] proj = new String[] { 
	    MediaStore.Video.Media._ID, 
	    MediaStore.Video.Media.DATA,
	    MediaStore.Video.Media.DISPLAY_NAME,
	    MediaStore.Video.Media.TITLE,
	    MediaStore.Video.Media.MIME_TYPE,
	    MediaStore.Video.Media.DURATION,
	    MediaStore.Video.Media.SIZE
	};


	ArrayList<VSMediaItem> videos = new ArrayList<VSMediaItem>();


	Cursor cur = act.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,null);

	cur.moveToFirst();

	while (!cur.isAfterLast()) {


	    VSMediaItem vs = new VSMediaItem (
		Long. parseLong(cur.getString(0)),	
		cur.getString(0),
		cur.getString(3),
		localIp +  cur.getString(0)  + ".mp4", 
		"video",  
		ModelUtil.toTimeString(cur.isNull(5) ? 0 : Integer.parseInt(cur.getString(5))/ 1000),
		null);
	    vs.setSize(cur.getString(6));
	    vs.setLocalPath(cur.getString(1));
	    vs.setLocation("local");

	    Log.d("MEDIA","0: " + cur.getString(0) + " 1: " + cur.getString(1) + " 2: " + cur.getString(2) + " 3: " + cur.getString(3) + " 4: " + cur.getString(4) + " 5: " + cur.getString(5));
	    if (cur.getString(4).equals("video/mp4")) 
		videos.add(vs);

	    cur.moveToNext();
	} 


	// The cursor is released from the activity's management before it is closed.
	act.stopManagingCursor(cur);
	cur.close();

	return videos;

    }

    /**
     * Reads images from the internal MediaStore table. Images have no duration, so every item gets
     * "00:00:00", and only image/jpeg rows are returned, matching the ".jpg" URI.
     */
    public ArrayList<VSMediaItem> getAllImages() { 
	ArrayList<VSMediaItem> images = new ArrayList<VSMediaItem>(); 

	String [] proj = new String[] {
	    MediaStore.Images.ImageColumns.TITLE,
	    MediaStore.Images.ImageColumns.MIME_TYPE,
	    MediaStore.Images.ImageColumns.DATA,
	    MediaStore.Images.ImageColumns._ID,
	    MediaStore.Images.ImageColumns.SIZE
	};  
	Cursor c = act.getContentResolver().query(
	    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
	    proj,
	    null,
	    null,
	    null);   

	c.moveToFirst();

	while (!c.isAfterLast()) {

	    VSMediaItem vs = new VSMediaItem (
		Long.parseLong(c.getString(3)),	
		c.getString(3),
		c.getString(0),
		localIp + c.getString(3)  + ".jpg", 
		"image",  
		"00:00:00",
		null);
	    vs.setSize(c.getString(4));
	    vs.setLocalPath(c.getString(2));
	    vs.setLocation("local");
	    vs.setMimeType(c.getString(1));

	    // Only jpeg images are served


	    if (c.getString(1).equals("image/jpeg")) {

		images.add(vs);
	    }

	    c.moveToNext();
	}
	c.close();
	return images;
    }
}
