package com.welderia.vsgracenoteparser.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;
import com.welderia.vsgracenoteparser.VSDVBIDs;

import java.util.ArrayList;
import java.util.List;

/**
 * The ChannelArrayProvider provides channel informations for Grace Note by
 * using an SQLite database to store informations.
 */
public class ChannelArrayProvider {

	private static ChannelArrayProvider instance = null;
	private SQLiteDatabase database;
	private GNSQLiteHelper dbHelper;
	private static final String[] allColumnsChannel = { GNSQLiteHelper.SERVICE_HANDLE, GNSQLiteHelper.VSCHANNELARRAY_ID, GNSQLiteHelper.CHANNEL_NO, GNSQLiteHelper.GN_ID, GNSQLiteHelper.IMAGE_URL,
		GNSQLiteHelper.NAME, GNSQLiteHelper.SHORT_NAME, GNSQLiteHelper.ON_ID, GNSQLiteHelper.S_ID, GNSQLiteHelper.TS_ID };

	private ChannelArrayProvider(Context context){
		// Only the application context is kept, so this long-lived singleton does not hold on to
		// the caller's activity. Opening the writable database runs GNSQLiteHelper.onCreate or
		// onUpgrade when needed.
		dbHelper = new GNSQLiteHelper(context.getApplicationContext());
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Provide the only instance of ChannelArrayProvider.
	 * 
	 * @param context
	 *            The current Android context
	 * @return the instance of ChannelArrayProvider
	 */
	public static ChannelArrayProvider getInstance(Context context) {
		// The context is used only on the first call; later calls return the existing instance and
		// ignore their argument.
		if (instance == null) {
			instance = new ChannelArrayProvider(context);
		}

		return instance;
	}

	/**
	 * Save channels to SQLite database. If there is a channels in the database
	 * they are deleted and the new ones are added.
	 * 
	 * @param vsChannelsFromSatellite
	 *            The channels received from channel scan
	 * @return If the process is successful returns true, otherwise false.
	 */
	public boolean saveVSChannelsFromSatellite(ArrayList<VSChannelFromSatellite> vsChannelsFromSatellite) {
		// The delete commits in its own transaction before the inserts begin. If an insert then
		// fails and the insert transaction rolls back, the table is left empty rather than holding
		// the previous channels.
		deleteVSChannelsFromSatellite();

		boolean successfull = true;
		database.beginTransaction();
		for (int i = 0; i < vsChannelsFromSatellite.size(); i++) {
			VSChannelFromSatellite channel = vsChannelsFromSatellite.get(i);

			ContentValues valuesChannel = new ContentValues();
			valuesChannel.put(GNSQLiteHelper.SERVICE_HANDLE, channel.getServiceHandle());
			valuesChannel.put(GNSQLiteHelper.SATELLITE_NAME, channel.getNetworkName());
			// The stored number is the 1-based position in the given list, so the third channel
			// gets 3.
			valuesChannel.put(GNSQLiteHelper.SERVICE_RSN, i + 1);
			valuesChannel.put(GNSQLiteHelper.NAME, channel.getName());
			valuesChannel.put(GNSQLiteHelper.ON_ID, channel.getOnID());
			valuesChannel.put(GNSQLiteHelper.S_ID, channel.getsID());
			valuesChannel.put(GNSQLiteHelper.TS_ID, channel.getTsID());
			long resultID = database.insert(GNSQLiteHelper.TABLE_SATELLITE_CHANNELS, null, valuesChannel);
			// This table has no primary key, so duplicates are accepted. An insert fails here only
			// on a constraint such as a null network name in the NOT NULL satellitename column.
			if (resultID == -1) {
				Log.d("SQL", "not Successful");
				successfull = false;
				break;
			}
		}
		if (successfull) {
			database.setTransactionSuccessful();
		}
		database.endTransaction();
		return successfull;
	}

	private void deleteVSChannelsFromSatellite() {
		database.beginTransaction();
		database.delete(GNSQLiteHelper.TABLE_SATELLITE_CHANNELS, null, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	private VSChannelFromSatellite cursorToVSChannelFromSatellite(Cursor cursor) {
		VSChannelFromSatellite channel = new VSChannelFromSatellite();

		// These literal column names must stay equal to the GNSQLiteHelper constants;
		// getColumnIndexOrThrow throws IllegalArgumentException if one is renamed.
		int serviceHandle = cursor.getInt(cursor.getColumnIndexOrThrow("servicehandle"));
		channel.setServiceHandle(serviceHandle);
		
		String satelliteName = cursor.getString(cursor.getColumnIndexOrThrow("satellitename"));
		channel.setNetworkName(satelliteName);

		String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		channel.setName(name);

		int serviceRSN = cursor.getInt(cursor.getColumnIndexOrThrow("servicersn"));
		channel.setServiceRSN(serviceRSN);

		int onID = cursor.getInt(cursor.getColumnIndexOrThrow("onid"));
		channel.setOnID(onID);

		int tsID = cursor.getInt(cursor.getColumnIndexOrThrow("tsid"));
		channel.setTsID(tsID);

		int sID = cursor.getInt(cursor.getColumnIndexOrThrow("sid"));
		channel.setsID(sID);

		return channel;
	}

	/**
	 * Gets all VSChannels in the SQL database.
	 * 
	 * @return channel list.
	 */
	public ArrayList<VSChannelFromSatellite> getVSChannelsFromSatellite() {
		ArrayList<VSChannelFromSatellite> channelList = new ArrayList<VSChannelFromSatellite>();
		Cursor cursor = database.query(GNSQLiteHelper.TABLE_SATELLITE_CHANNELS, null, null, null, null, null, null);

		// On an empty table moveToFirst fails and isAfterLast is true, so an empty list is
		// returned. There is no ORDER BY, so the order of rows is not tied to servicersn.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			VSChannelFromSatellite channel = cursorToVSChannelFromSatellite(cursor);
			channelList.add(channel);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return channelList;
	}
	
	/**
	 * Replaces all stored channels with the given ones. Rows that fail to
	 * insert are logged and skipped.
	 * 
	 * @param channels
	 *            The channels
	 * @return always true.
	 */
	public boolean saveAllChannels(List<VSChannel> channels){
		deleteChannels();
		boolean result = true;
		database.beginTransaction();
		try {
			for (int i = 0; i < channels.size(); i++) {
				VSChannel channel = channels.get(i);
				ContentValues valuesChannel = new ContentValues();
				// Every channel must carry a DVB id here; unlike saveVSChannelArray, no -1 placeholder
				// is used for a null one.
				valuesChannel.put(GNSQLiteHelper.DVB_ID, channel.getDvbID().toString());
				valuesChannel.put(GNSQLiteHelper.SERVICE_HANDLE, channel.getServiceHandle());
				valuesChannel.put(GNSQLiteHelper.CHANNEL_NO, channel.getChannelNo());
				valuesChannel.put(GNSQLiteHelper.GN_ID, channel.getGnID());
				valuesChannel.put(GNSQLiteHelper.IMAGE_URL, channel.getImgURL());
				valuesChannel.put(GNSQLiteHelper.NAME, channel.getName());
				valuesChannel.put(GNSQLiteHelper.SHORT_NAME, channel.getShortName());
				valuesChannel.put(GNSQLiteHelper.ON_ID, channel.getDvbID().getOnID());
				valuesChannel.put(GNSQLiteHelper.S_ID, channel.getDvbID().getsID());
				valuesChannel.put(GNSQLiteHelper.TS_ID, channel.getDvbID().getTsID());
				long id = database.insert(GNSQLiteHelper.TABLE_DVBIDS, null, valuesChannel);
				// A failed row does not stop the loop or block the commit below, so all other rows are
				// still saved.
				if (id == -1) {
					Log.d("SQL", "Insert failed. There is already a row with this primary key.");
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return result;
	}
	
	/**
	 * Save channel to SQLite database. If there is a channel in the database
	 * it is deleted and the new one is added. In the save process, VSDVBIDs object is splitted.
	 * 
	 * @param channel
	 *            The channel
	 * @return If the process is successful returns true, otherwise false.
	 */
	public boolean saveChannel(VSChannel channel) {
		// The delete matches on dvbid alone, while the key is (dvbid, name, servicehandle). Every
		// stored row with this dvbid is removed, including rows with a different name or handle.
		deleteChannel(channel.getDvbID().toString());

		boolean successfull = true;
		database.beginTransaction();

		ContentValues valuesChannel = new ContentValues();
		valuesChannel.put(GNSQLiteHelper.DVB_ID, channel.getDvbID().toString());
		valuesChannel.put(GNSQLiteHelper.SERVICE_HANDLE, channel.getServiceHandle());
		valuesChannel.put(GNSQLiteHelper.CHANNEL_NO, channel.getChannelNo());
		valuesChannel.put(GNSQLiteHelper.GN_ID, channel.getGnID());
		valuesChannel.put(GNSQLiteHelper.IMAGE_URL, channel.getImgURL());
		valuesChannel.put(GNSQLiteHelper.NAME, channel.getName());
		valuesChannel.put(GNSQLiteHelper.SHORT_NAME, channel.getShortName());
		valuesChannel.put(GNSQLiteHelper.ON_ID, channel.getDvbID().getOnID());
		valuesChannel.put(GNSQLiteHelper.S_ID, channel.getDvbID().getsID());
		valuesChannel.put(GNSQLiteHelper.TS_ID, channel.getDvbID().getTsID());
		long id = database.insert(GNSQLiteHelper.TABLE_DVBIDS, null, valuesChannel);
		if (id == -1) {
			Log.d("SQL", "not Successful");
			successfull = false;
		}

		if (successfull) {
			database.setTransactionSuccessful();
		}
		database.endTransaction();

		return successfull;
	}
	
	private boolean deleteChannel(String dvbid) {
		database.beginTransaction();
		database.delete(GNSQLiteHelper.TABLE_DVBIDS, GNSQLiteHelper.DVB_ID + " = ?", new String[] { String.valueOf(dvbid) });
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}
	
	private void deleteChannels() {
		database.beginTransaction();
		database.delete(GNSQLiteHelper.TABLE_DVBIDS, null, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * Return channel by dvbid, name and servicehandle. In the getting process,
	 * VSDVBIDs object is created from the stored id columns.
	 * 
	 * @param dvbid
	 *            The channel's dvbid
	 * @param chName
	 *            The channel's name
	 * @param serHandle
	 *            The channel's service handle
	 * @return the vs channel
	 */
	public VSChannel getVSChannelByDVBID(String dvbid, String chName, int serHandle) {
		String arguments = GNSQLiteHelper.DVB_ID + " = ? and " + GNSQLiteHelper.NAME + " = ? and " + GNSQLiteHelper.SERVICE_HANDLE + " = ?";
		// String.valueOf turns a null name or dvbid into the text "null", so a null argument
		// matches only a row that stores that literal text.
		String[] argumentValues = { String.valueOf(dvbid), String.valueOf(chName), String.valueOf(serHandle) };
		Cursor cursor = database.query(GNSQLiteHelper.TABLE_DVBIDS, null, arguments, argumentValues, null, null, null);
		VSChannel channel = null;

		// All three primary-key columns must match. When no row matches, null is returned.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			channel = new VSChannel();
			int serviceHandle = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SERVICE_HANDLE));
			channel.setServiceHandle(serviceHandle);

			int channelNo = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.CHANNEL_NO));
			channel.setChannelNo(channelNo);

			String imageURL = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.IMAGE_URL));
			channel.setImgURL(imageURL);

			String gnID = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.GN_ID));
			channel.setGnID(gnID);

			String name = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.NAME));
			channel.setName(name);

			String shortName = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SHORT_NAME));
			channel.setShortName(shortName);

			int onID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.ON_ID));
			int tsID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.TS_ID));
			int sID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.S_ID));
			
			VSDVBIDs tempDVBIds = new VSDVBIDs(onID, tsID, sID);
			channel.setDvbID(tempDVBIds);
		}
		cursor.close();

		return channel;
	}

	/**
	 * Save a VSChannelArray to SQLite database. If there is a VSChannelArray
	 * with same name it is deleted and the new one is added. In the save
	 * process, VSDVBIDs objects are splitted.
	 * 
	 * @param modelArray
	 *            The VSChannelArray
	 * @return If the process is successful returns true, otherwise false.
	 */
	public boolean saveVSChannelArray(VSChannelArray modelArray, String modelName) {
		deleteVSChannelArray(modelName);

		boolean successfull = true;
		database.beginTransaction();

		List<VSChannel> cList = modelArray.getChannelList();

		for (VSChannel model : cList) {
			VSDVBIDs tempDVBIDs = model.getDvbID();
			// A channel without DVB ids is stored as -1, -1, -1 and is read back as VSDVBIDs(-1,
			// -1, -1), not as null.
			if(tempDVBIDs == null){
				tempDVBIDs = new VSDVBIDs(-1, -1, -1);
			}

			ContentValues valuesChannel = new ContentValues();
			valuesChannel.put(GNSQLiteHelper.VSCHANNELARRAY_ID, modelName);
			valuesChannel.put(GNSQLiteHelper.SERVICE_HANDLE, model.getServiceHandle());
			valuesChannel.put(GNSQLiteHelper.CHANNEL_NO, model.getChannelNo());
			valuesChannel.put(GNSQLiteHelper.GN_ID, model.getGnID());
			valuesChannel.put(GNSQLiteHelper.IMAGE_URL, model.getImgURL());
			valuesChannel.put(GNSQLiteHelper.NAME, model.getName());
			valuesChannel.put(GNSQLiteHelper.SHORT_NAME, model.getShortName());
			valuesChannel.put(GNSQLiteHelper.ON_ID, tempDVBIDs.getOnID());
			valuesChannel.put(GNSQLiteHelper.S_ID, tempDVBIDs.getsID());
			valuesChannel.put(GNSQLiteHelper.TS_ID, tempDVBIDs.getTsID());
			// The key is (servicehandle, modelname), so two channels in one array with the same
			// service handle make this insert fail. The whole array insert then rolls back, and
			// because the delete has already committed, no array with this name remains.
			long id = database.insert(GNSQLiteHelper.TABLE_VSCHANNEL, null, valuesChannel);
			if (id == -1) {
				Log.d("SQL", "not Successful");
				successfull = false;
				break;
			}
		}
		if (successfull) {
			database.setTransactionSuccessful();
		}
		database.endTransaction();
		return successfull;
	}

	private boolean deleteVSChannelArray(String modelName) {
		database.beginTransaction();
		database.delete(GNSQLiteHelper.TABLE_VSCHANNEL, GNSQLiteHelper.VSCHANNELARRAY_ID + " = ?", new String[] { String.valueOf(modelName) });
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}

	/**
	 * Gets the VSChannelArray with given name.
	 * 
	 * @param modelName
	 *            The VSChannelArray name
	 * @return VSChannelArray.
	 */
	public VSChannelArray getVSChannelArray(String modelName) {
		List<VSChannel> array = new ArrayList<VSChannel>();
		// The projection must contain every column read by cursorToChannelModel, or
		// getColumnIndexOrThrow throws.
		Cursor cursor = database.query(GNSQLiteHelper.TABLE_VSCHANNEL, allColumnsChannel, GNSQLiteHelper.VSCHANNELARRAY_ID + " = ?", new String[] { String.valueOf(modelName) }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			VSChannel channel = cursorToChannelModel(cursor);
			array.add(channel);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		// An unknown name gives an empty VSChannelArray, never null.
		return new VSChannelArray(array);
	}

	private VSChannel cursorToChannelModel(Cursor cursor) {
		VSChannel channel = new VSChannel();

		int serviceHandle = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SERVICE_HANDLE));
		channel.setServiceHandle(serviceHandle);

		int channelNo = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.CHANNEL_NO));
		channel.setChannelNo(channelNo);

		String imageURL = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.IMAGE_URL));
		channel.setImgURL(imageURL);

		String gnID = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.GN_ID));
		channel.setGnID(gnID);

		String name = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.NAME));
		channel.setName(name);

		String shortName = cursor.getString(cursor.getColumnIndexOrThrow(GNSQLiteHelper.SHORT_NAME));
		channel.setShortName(shortName);

		int onID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.ON_ID));
		int tsID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.TS_ID));
		int sID = cursor.getInt(cursor.getColumnIndexOrThrow(GNSQLiteHelper.S_ID));
		
		VSDVBIDs tempDVBIds = new VSDVBIDs(onID, tsID, sID);
		channel.setDvbID(tempDVBIds);

		return channel;
	}
	
	/**
	 * Gets all channels.
	 * 
	 * @return channels.
	 */
	public VSChannelArray getAllChannels(String macAddress){
		List<VSChannel> array = new ArrayList<VSChannel>();
		// A device with no stored channels gives an empty VSChannelArray.
		Cursor cursor = database.query(GNSQLiteHelper.TABLE_ALL_CHANNELS, null, GNSQLiteHelper.MAC_ID + " = ?", new String[] { String.valueOf(macAddress) }, null , null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			VSChannel channel = cursorToChannelModel(cursor);
			array.add(channel);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return new VSChannelArray(array);
	}
	
	/**
	 * Save channels of a device to SQLite database. Channels already stored
	 * for the same MAC address are deleted and the new ones are added. In the
	 * save process, VSDVBIDs objects are splitted.
	 * 
	 * @param channelArray
	 *            The channels
	 * @param macAddress
	 *            The device's MAC address
	 * @return If the process is successful returns true, otherwise false.
	 */
	public boolean saveAllChannelsMac(VSChannelArray channelArray, String macAddress) {
		deleteChannelsMac(macAddress);

		boolean successfull = true;
		database.beginTransaction();

		List<VSChannel> cList = channelArray.getChannelList();

		for (VSChannel model : cList) {
			VSDVBIDs tempDVBIDs = model.getDvbID();
			if(tempDVBIDs == null){
				tempDVBIDs = new VSDVBIDs(-1, -1, -1);
			}

			ContentValues valuesChannel = new ContentValues();
			// macaddress is NOT NULL, so a null address makes the first insert fail and nothing is
			// saved for it.
			valuesChannel.put(GNSQLiteHelper.MAC_ID, macAddress);
			valuesChannel.put(GNSQLiteHelper.SERVICE_HANDLE, model.getServiceHandle());
			valuesChannel.put(GNSQLiteHelper.CHANNEL_NO, model.getChannelNo());
			valuesChannel.put(GNSQLiteHelper.GN_ID, model.getGnID());
			valuesChannel.put(GNSQLiteHelper.IMAGE_URL, model.getImgURL());
			valuesChannel.put(GNSQLiteHelper.NAME, model.getName());
			valuesChannel.put(GNSQLiteHelper.SHORT_NAME, model.getShortName());
			valuesChannel.put(GNSQLiteHelper.ON_ID, tempDVBIDs.getOnID());
			valuesChannel.put(GNSQLiteHelper.S_ID, tempDVBIDs.getsID());
			valuesChannel.put(GNSQLiteHelper.TS_ID, tempDVBIDs.getTsID());
			// allchannels has no primary key, so duplicate channels for the same address are all
			// stored.
			long id = database.insert(GNSQLiteHelper.TABLE_ALL_CHANNELS, null, valuesChannel);
			if (id == -1) {
				Log.d("SQL", "not Successful");
				successfull = false;
				break;
			}
		}

		if (successfull) {
			database.setTransactionSuccessful();
		}
		database.endTransaction();

		return successfull;
	}
	
	private boolean deleteChannelsMac(String macAddress) {
		database.beginTransaction();
		database.delete(GNSQLiteHelper.TABLE_ALL_CHANNELS, GNSQLiteHelper.MAC_ID + " = ?", new String[] { String.valueOf(macAddress) });
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}
}
