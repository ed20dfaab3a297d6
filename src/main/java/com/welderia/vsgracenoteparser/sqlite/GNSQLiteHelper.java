/*
 * Builds the SQLite schema behind the channel store: four tables, created on first open and
 * rebuilt whenever the schema version rises. The public table and column constants are shared with
 * ChannelArrayProvider, which uses them in its inserts, deletes and queries. Several column names,
 * such as name and servicehandle, recur across tables, so one constant serves all of them.
 */
package com.welderia.vsgracenoteparser.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The SQLite database is created and tables, columns are inserted in
 * this class.
 */
public class GNSQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gracenote.db";
	/**
	 * Raising this value makes onUpgrade run on existing installs, which empties all four tables.
	 */
	private static final int DATABASE_VERSION = 4;
	
	public static final String TABLE_DVBIDS = "dvbids";
	public static final String DVB_ID = "dvbid";
	public static final String SERVICE_HANDLE = "servicehandle";
	public static final String CHANNEL_NO = "channelno";
	public static final String GN_ID = "gnid";
	public static final String IMAGE_URL = "imageurl";
	public static final String NAME = "name";
	public static final String SHORT_NAME ="shortname";
	public static final String ON_ID = "onid";
	public static final String S_ID = "sid";
	public static final String TS_ID = "tsid";
	
	public static final String TABLE_VSCHANNEL ="vschannels";
	public static final String VSCHANNELARRAY_ID ="modelname";
	
	public static final String TABLE_SATELLITE_CHANNELS ="satellitechannels";
	public static final String SERVICE_RSN ="servicersn";
	public static final String SATELLITE_NAME = "satellitename";
	
	public static final String TABLE_ALL_CHANNELS = "allchannels";
	public static final String MAC_ID = "macaddress";

	/**
	 * The key (servicehandle, modelname) allows each service handle once per model name; a
	 * duplicate makes insert return -1, which ends saveVSChannelArray's transaction without
	 * committing.
	 */
	private static final String TABLE_VSCHANNEL_CREATE = "CREATE TABLE " +
			TABLE_VSCHANNEL + "(" +
			SERVICE_HANDLE + " INTEGER NOT NULL, " + 
			VSCHANNELARRAY_ID + " TEXT NOT NULL, " +
			CHANNEL_NO + " INTEGER, " +
			GN_ID + " TEXT, " +
			IMAGE_URL + " TEXT, " +
			NAME + " TEXT, " +
			SHORT_NAME + " TEXT, " +
			ON_ID + " INTEGER, " + 
			S_ID + " INTEGER, " +
			TS_ID + " INTEGER, " +
			"PRIMARY KEY (" + SERVICE_HANDLE + "," + VSCHANNELARRAY_ID + "));";

	/**
	 * There is no primary key here, so identical rows are accepted and old rows are cleared only
	 * by an explicit delete.
	 */
	private static final String TABLE_SATELLITE_CHANNELS_CREATE = "CREATE TABLE " +
			TABLE_SATELLITE_CHANNELS + "(" +
			SERVICE_HANDLE + " INTEGER NOT NULL, " +
			SATELLITE_NAME + " TEXT NOT NULL, " + 
			SERVICE_RSN + " INTEGER, " +
			NAME + " TEXT, " +
			ON_ID + " INTEGER, " + 
			S_ID + " INTEGER, " +
			TS_ID + " INTEGER );";
	
	/**
	 * The key spans dvbid, name and servicehandle, so one dvbid may appear in several rows if the
	 * name or handle differs.
	 */
	private static final String TABLE_DVBIDS_CREATE = "CREATE TABLE " +
			TABLE_DVBIDS + "(" +
			DVB_ID + " TEXT, " +
			SERVICE_HANDLE + " INTEGER NOT NULL, " +
			CHANNEL_NO + " INTEGER, " +
			GN_ID + " TEXT, " +
			IMAGE_URL + " TEXT, " +
			NAME + " TEXT, " +
			SHORT_NAME + " TEXT, " +
			ON_ID + " INTEGER, " + 
			S_ID + " INTEGER, " +
			TS_ID + " INTEGER, " +
			"PRIMARY KEY (" + DVB_ID + "," + NAME + "," + SERVICE_HANDLE + "))";
	
	/**
	 * There is no key, so a device's rows are replaced by delete-then-insert on macaddress rather
	 * than by key conflict.
	 */
	private static final String TABLE_ALL_CHANNELS_CREATE = "CREATE TABLE " +
			TABLE_ALL_CHANNELS + "(" +
			MAC_ID + " TEXT NOT NULL, " +
			SERVICE_HANDLE + " INTEGER NOT NULL, " +
			CHANNEL_NO + " INTEGER, " +
			GN_ID + " TEXT, " +
			IMAGE_URL + " TEXT, " +
			NAME + " TEXT, " +
			SHORT_NAME + " TEXT, " +
			ON_ID + " INTEGER, " + 
			S_ID + " INTEGER, " +
			TS_ID + " INTEGER)";

	/**
	 * Instantiates a new GNSQ lite helper.
	 * 
	 * @param context
	 *            the context
	 */
	public GNSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The framework calls this only when the database file does not exist yet, on the first
	 * getWritableDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_VSCHANNEL_CREATE);
		database.execSQL(TABLE_SATELLITE_CHANNELS_CREATE);
		database.execSQL(TABLE_DVBIDS_CREATE);
		database.execSQL(TABLE_ALL_CHANNELS_CREATE);
	}

	/**
	 * oldVersion is not inspected, so every upgrade drops all data instead of migrating it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(GNSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VSCHANNEL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SATELLITE_CHANNELS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DVBIDS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALL_CHANNELS);

		// This recreates the four empty tables in the same order as a fresh install.
		onCreate(db);
	}

}
