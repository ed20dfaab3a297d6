/*
 * Creates and versions the SQLite database "medias.db", which holds one "medias" table of media
 * entries. Title, media id, URI, type and location are required; duration and MIME type may be
 * null; _id autoincrements. SQLiteOpenHelper calls onCreate when the database file is new and
 * onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.welderia.vsdlna;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
* Helper class for creating media database 
*/
public class VSMediaDBHelper extends SQLiteOpenHelper 
	{

	public static final String TABLE_MEDIAS = "medias";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MEDIA_ID = "media_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MEDIA_URI = "media_uri";
	public static final String COLUMN_MEDIA_DURATION = "media_duration";
	public static final String COLUMN_MEDIA_TYPE = "media_type";
	public static final String COLUMN_MEDIA_LOCATION = "media_location";
	public static final String COLUMN_MEDIA_MIMETYPE = "mime_type";

	private static final String DATABASE_NAME = "medias.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops the table with all stored
	 * rows before recreating it.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_MEDIAS
	        + "( " + COLUMN_ID + " integer primary key autoincrement , " + COLUMN_TITLE + " text not null, " + COLUMN_MEDIA_ID
	        + " text not null, " + COLUMN_MEDIA_URI + " text not null, " + COLUMN_MEDIA_DURATION + " text, "+ COLUMN_MEDIA_TYPE + " text not null,"
	        + COLUMN_MEDIA_LOCATION + " text not null," + COLUMN_MEDIA_MIMETYPE + " text );";


	public VSMediaDBHelper(Context context)
		{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

	@Override
	public void onCreate(SQLiteDatabase database)
		{
			database.execSQL(DATABASE_CREATE);
			Log.i("DEBUG", "Media DB created on Device");
		}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
		{
		Log.w(VSMediaDBHelper.class.getName(), "Upgrading database from version " + oldVersion + " to "
		        + newVersion + ", which will destroy all old data");
		// Dropping first and then calling onCreate leaves the schema exactly as DATABASE_CREATE
		// defines it, with no old data kept.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDIAS);
		onCreate(database);
		}
	}
