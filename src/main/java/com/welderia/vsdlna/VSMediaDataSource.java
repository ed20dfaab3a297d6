/*
 * Stores media entries in the SQLite table "medias" and reads them back as VSMediaItem objects.
 * open() must run before any other call, since every query and write goes through the db it sets.
 * refreshDataSource reads all rows and sorts them by media_type into image, video and audio lists,
 * and the three getAllX getters then return those cached lists without querying again.
 * getAllMedias queries the table directly instead. Each row becomes an item through cursorToMedia,
 * which reads columns by position in the columns array.
 */
package com.welderia.vsdlna;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;
import java.util.List;

public class VSMediaDataSource {

	/**
	 * Set only by open(); null until then.
	 */
	private SQLiteDatabase db;
	private VSMediaDBHelper dbHelper;
	/**
	 * Built by refreshDataSource; each refresh makes new lists, so a list returned earlier keeps
	 * its old rows.
	 */
	private List<VSMediaItem> videos;
	private List<VSMediaItem> images;
	private List<VSMediaItem> audios;
	/**
	 * Shared by refreshDataSource and getAllMedias, and each of them closes it after its loop.
	 */
	private Cursor cursor;
	/**
	 * The order here is the index order cursorToMedia reads: _id is 0, title 1, media_id 2,
	 * media_uri 3, media_duration 4, media_type 5; media_location and mime_type are queried but
	 * not copied onto the item.
	 */
	private String[] columns = new String[] { "_id",
			"title", "media_id",
			"media_uri",
			"media_duration", "media_type",
			"media_location", "mime_type" };

	private String tag = "videoDataSource";

	/******************************************
	 *  Constructor
	 *****************************************/
	public VSMediaDataSource(Context context) {
		dbHelper = new VSMediaDBHelper(context);
	}

	/******************************************
	 *  Opens database
	 *****************************************/
	public void open() throws SQLException {
		db = dbHelper.getWritableDatabase();
	}

	/******************************************
	 *  Refresh in data source
	 *****************************************/
	public void refreshDataSource() {

		Log.i("DS", "######### RESFRESH ################ ");

		images = new ArrayList<VSMediaItem>();
		videos = new ArrayList<VSMediaItem>();
		audios = new ArrayList<VSMediaItem>();

		// No selection or ordering, so every row comes back in whatever order SQLite returns.
		cursor = db.query("medias", columns, null, null, null, null, null);
		// On an empty table this leaves the cursor after the last row, so the loop runs zero times
		// and all three lists stay empty rather than null.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			// The type match ignores case, so "Image" and "IMAGE" both go to images; a row whose
			// type is none of image, video or audio is skipped here but still shows up in
			// getAllMedias.
			if (cursor.getString(5).equalsIgnoreCase("image")) {
				VSMediaItem item = cursorToMedia(cursor);
				Log.i("tag", "** IMAGE's written 2 db" + item.getTitle());
				images.add(item);
			}

			if (cursor.getString(5).equalsIgnoreCase("video")) {

				VSMediaItem item = cursorToMedia(cursor);
				Log.i("tag", "** VIDEO's written 2 db" + item.getTitle());
				videos.add(item);

			}

			if (cursor.getString(5).equalsIgnoreCase("audio")) {

				VSMediaItem item = cursorToMedia(cursor);
				Log.i("tag", "** MUSIC written 2 db" + item.getTitle());
				audios.add(item);

			}

			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

	}

	/******************************************
	 * Closes database
	 *****************************************/
	public void close() {
		dbHelper.close();
	}

	/******************************************
	 * Adds a Media to database
	 *****************************************/
	public boolean addMedia(String mediaID, String mediaTitle, String mediaURI,
			String mediaDuration, String mediaType, String mediaLoc, String mediaMime) {
		boolean check = false;
		ContentValues values = new ContentValues();
		values.put("media_id", mediaID);
		values.put("title", mediaTitle);
		values.put("media_uri", mediaURI);
		values.put("media_duration", mediaDuration);
		values.put("media_type", mediaType);
		values.put("media_location", mediaLoc);
		values.put("mime_type", mediaMime);

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long insertId = db.insert("medias", null, values);

		Cursor cursor = db.query("medias", columns,
				"_id=" + insertId, null, null, null,
				null);
		cursor.moveToFirst();
		cursor.close();

		Log.i(tag, "- VS dataSource addin ########################");
		Log.i(tag, "url -> " + mediaURI);
		Log.i(tag, "title -> " + mediaTitle);
		Log.i(tag, "loc -> " + mediaLoc);
		Log.i(tag, "mime ->" + mediaMime);

		Log.i(tag, "##############################");

		// A failed insert gives -1 and so false; the first row in a new table gets id 1 and gives
		// true.
		if (insertId > 0)
			check = true; // written 2 db
		return check;
	}

	/******************************************
	 * updates a Media
	 *****************************************/
	public void updateMedia(long id, String URI) {

		ContentValues values = new ContentValues();

		values.put("media_uri", URI);

		// Only the URI changes; if no row has this id, nothing is updated and nothing reports it.
		db.update("medias", values,
				"_id=" + id, null);

	}

	/******************************************
	 * Deletes a Media from database
	 *****************************************/
	public void deleteMedia(VSMediaItem hlsMedia) {

		long id = hlsMedia.getId();

		// Deletes by the item's _id alone, so the item must come from a row read out of this
		// table.
		db.delete("medias", "_id"
				+ " = " + id, null);
		Log.i("DEBUG", "Video Deleted on SQL");

	}

	/******************************************
	 * Converts cursor value to Media object
	 *****************************************/
	private VSMediaItem cursorToMedia(Cursor cursor) {
		// Location and mime type are left unset on the item because they are not read here.
		VSMediaItem media = new VSMediaItem();
		media.setId(cursor.getLong(0));
		media.setTitle(cursor.getString(1));
		media.setMediaId(cursor.getString(2));
		media.setURI(cursor.getString(3));
		media.setDuration(cursor.getString(4));
		media.setMediatype(cursor.getString(5));


		return media;
	}

	/******************************************
	 * List of All Video Media in database 
	 *****************************************/
	public List<VSMediaItem> getAllVideos() {
		// Returns what the last refreshDataSource built, or null if it has never run.
		return videos;
	}

	/******************************************
	 * List of All Image Media in database 
	 *****************************************/
	public List<VSMediaItem> getAllImages() {
		return images;
	}

	/******************************************
	 * List of All Music Media in database 
	 *****************************************/
	public List<VSMediaItem> getAllAudios() {
		return audios;
	}
	// returns all medias regardless of content type
	public ArrayList<VSMediaItem> getAllMedias() {

        // Builds a new list on each call from its own query, so it sees rows added since the last
        // refresh.
        ArrayList<VSMediaItem> medias=new ArrayList<VSMediaItem>();
		cursor = db.query("medias", columns, null, null, null, null, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			VSMediaItem item = cursorToMedia(cursor);
			medias.add(item);
			cursor.moveToNext();
		}

		cursor.close();

		return medias;
	}

}
