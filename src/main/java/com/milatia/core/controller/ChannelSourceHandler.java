/*
 * Chooses between the TV's active channel list and a stored satellite channel list, parses the
 * chosen list into the shared static channelArray, and reports each stage through an optional
 * ChannelSourceListener. initializeChannelSource reads preferences and loads the stored satellite
 * channels and favorites. It then either follows the remembered source or asks the user in a
 * dialog. The TV list comes from a command callback when the TV is online, from a worker thread in
 * demo mode, and otherwise from the database by MAC address. The selection state sits in static
 * fields shared by every instance, and most changes to it are written to the default
 * SharedPreferences. After a parse, default favorites are filled in and results are saved on
 * background threads. getUpdatedActiveChannelList later checks a fresh TV list against
 * channelArray.
 */
package com.milatia.core.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.GetActiveChannelListCommand;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *Handles the channel source selection (TV or satellite channels) and
 *loads the resulting channel list.
 */
public class ChannelSourceHandler {

	private final String				TAG						= ChannelSourceHandler.class.getSimpleName();

	/**
	 * The current source: true means the satellite list is parsed. setupPreferences and
	 * checkChannelSourceChange assign it directly without writing it back, while
	 * setUsingSatelliteChannels also persists it.
	 */
	public static boolean				usingSatelliteChannels	= false;

	/**
	 * When true, initializeChannelSource skips the source dialog. Demo mode and the restart extra
	 * force it true in memory only, without writing the preference.
	 */
	public static boolean				rememberMe				= false;

	/**
	 * Replaced by each command response or the demo list, and may become null.
	 * mergeDemoWithSatelliteChannels and showTVChannels read this field, not a parameter.
	 */
	public static ArrayList<VSChannelFromTV>	activeChannelList		= new ArrayList<VSChannelFromTV>();

	/**
	 * Reloaded from the provider on every initializeChannelSource. Demo mode fills it only while
	 * it is empty.
	 */
	public static ArrayList<VSChannelFromSatellite>	satelliteChannelList			= new ArrayList<VSChannelFromSatellite>();

	/**
	 * Replaced wholesale by the parse task or the offline database load. Default favorites and the
	 * TV change check read it.
	 */
	public static VSChannelArray			channelArray			= new VSChannelArray();

	/**
	 * Null until getFavoriteChannels runs. useDefaultFavoritesIfNoneSaved dereferences it, so
	 * favorites must be loaded before any parse or database load finishes.
	 */
	public static VSChannelArray			favoritesChannelArray;

	
	public static int						channelCount;

	/**
	 * The raw list last handed to the parse task. It is kept so the save thread can parse it
	 * again.
	 */
	private ArrayList<VSChannelFromTV>	selectedChanneList;

	/**
	 * An AsyncTask instance can execute only once, so initializeChannelSource creates a fresh one
	 * each time and only one start should follow it.
	 */
	private ParseVSChannelArrayWithChannelsFromTVTask parseVSChannelArrayWithChannelsFromTVTask;
	
	private ChannelSourceListener			channelSourceListener;

	private VSSuperTVCommunicator			tvCommunicator			= VSSuperTVCommunicator.getInstance();
	private ChannelArrayProvider			dataSourceProvider;
	private Context						context;
	private Activity					activity;

	/**
	 * Shared command for the initial fetch. Its response callback decides between TV parsing,
	 * satellite fallback and the no-channels dialogs.
	 */
	protected GetActiveChannelListCommand		getActiveChannelListCommand;

	/**
	 * ctx is cast to Activity, so passing any other Context throws ClassCastException. The
	 * Activity is needed for runOnUiThread, intents and dialogs.
	 */
	public ChannelSourceHandler(ChannelArrayProvider dataSourceProvider, Context ctx)
	{
		this.dataSourceProvider = dataSourceProvider;
		this.context = ctx;
		this.activity = (Activity) ctx;

		getActiveChannelListCommand = new GetActiveChannelListCommand()
		{
			// Only reports the failure. No source is chosen and no parse starts.
			@Override
			public void onFailure(BaseCommand.StatusCode statusCode)
			{
				System.out.println("ChannelError onFailure1");
				if(channelSourceListener != null)
				{
					channelSourceListener.onGetActiveChannelListFailure();
				}
			}

			@Override
			public void onResponseReady(ArrayList<VSChannelFromTV> activeChannelList)
			{
				// Stored before anything else because the merge and the parse read the static
				// field.
				ChannelSourceHandler.activeChannelList = activeChannelList;
				// In demo mode the demo channels also seed the satellite list, but only when that
				// list is empty.
				if(activeChannelList != null && tvCommunicator.getTV().isInDemoMode())
				{
					/**
					 * Merge demo channels into the satellite channels.
					 */
					mergeDemoWithSatelliteChannels();
				}
				if(activeChannelList != null)
				{
					int tvChannelsCount = activeChannelList.size();
					// A non-empty list is parsed as TV channels. An empty one falls back: for
					// example, zero TV channels with 12 stored satellite channels switches the
					// source to satellite and persists that choice.
					if(tvChannelsCount > 0){
						showTVChannels();
					}
					else{
						checkSatelliteChannels();
					}
					// Parsing is asynchronous, so success here means the list arrived.
					// onChannelArrayReady later marks channelArray as ready.
					if(channelSourceListener != null)
					{
						channelSourceListener.onGetActiveChannelListSuccess();
					}
				}
				else
				{
					System.out.println("ChannelError activeChannelList == null");
					if(channelSourceListener != null)
					{
						channelSourceListener.onGetActiveChannelListFailure();
					}
				}
			}
		};
	}

	public ChannelSourceHandler(ChannelArrayProvider dataSourceProvider, Context ctx,
		ChannelSourceListener channelSourceListener)
	{
		this(dataSourceProvider, ctx);
		this.channelSourceListener = channelSourceListener;
	}

	/**
	 * Order matters here. Preferences are read first so the restart extra can override them. The
	 * satellite list is loaded before the emptiness checks. Favorites are loaded after the source
	 * is settled, because their key depends on it, and before any parse can finish.
	 */
	public void initializeChannelSource()
	{
		setupPreferences();

		satelliteChannelList = dataSourceProvider.getVSChannelsFromSatellite();

		parseVSChannelArrayWithChannelsFromTVTask = new ParseVSChannelArrayWithChannelsFromTVTask();
		
		checkChannelSourceChange();
		getFavoriteChannels();
		
		if(rememberMe)
			handleRememberMe();
		else
			handleNotRememberMe();
		
	}
	/**
	 * With the satellite source this only logs. Otherwise it sends a fresh command on its own
	 * thread and reports on the UI thread whether the TV list differs from channelArray. A failed
	 * command produces no listener call.
	 */
	public void getUpdatedActiveChannelList()
	{
		if(usingSatelliteChannels)
		{
			Log.d("Change", "returning");
		}
		else
		{
			// shutdown right after execute still lets the submitted runnable finish, and it frees
			// the executor's thread afterwards.
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new Runnable()
			{
				@Override
				public void run()
				{
					// A local command is used so its callback neither replaces activeChannelList
					// nor starts a parse.
					GetActiveChannelListCommand getActiveChannelListCommand = new GetActiveChannelListCommand()
					{
						@Override
						public void onFailure(BaseCommand.StatusCode statusCode)
						{ 
						}

						@Override
						public void onResponseReady(ArrayList<VSChannelFromTV> activeChannelList)
						{
							Log.d(TAG, "channelArray size before TV channels check control: "
								+ ChannelSourceHandler.channelArray.getChannelList().size());
							final boolean tvChannelsChanged;
							tvChannelsChanged = areTVChannelsChanged(activeChannelList);
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if(channelSourceListener != null)
									{
										channelSourceListener.onTVChannelsCheckFinished(tvChannelsChanged);
									}
								}
							});

						}
					};
					getActiveChannelListCommand.sendToTV();
				}
			});
			executorService.shutdown();
		}
	}
	
	/**
	 * Compares size first, then the service handle at each position. Examples: old [5,7,9] against
	 * new [5,8,9] returns true at index 1. [5,7] against [7,5] also returns true, because order
	 * counts. [5,7] against [5,7,9] returns true on size. A null list returns false.
	 */
	private boolean areTVChannelsChanged(ArrayList<VSChannelFromTV> updatedTVList)
	{
		boolean result = true;
		if(updatedTVList == null)
		{
			Log.d("Change", "newActiveChannelList is null");
			result = false;
		}
		else
		{
			if(channelArray.getChannelList() != null)
				Log.d("Change", "old ch size = " + channelArray.getChannelList().size());

			Log.d("Change", "updated ch list size = " + updatedTVList.size());
			if(updatedTVList.size() == channelArray.getChannelList().size())
			{
				for(int i = 0; i < updatedTVList.size(); i++)
				{
					if(updatedTVList.get(i).getServiceHandle() != ((VSChannel) channelArray.getChannelList().get(i))
						.getServiceHandle())
					{
						Log.d("Change", "Ser handle changed, return true");
						return true;
					}
				}
				Log.d("Change", "return false");
				result = false;
			}
			else
			{
				Log.d("Change", "Sizes are not equal returning true");
				result = true;
			}
		}
		return result;
	}

	/**
	 * A remembered satellite source is used only when stored satellite channels exist; otherwise
	 * the TV list is fetched. This is also called from a worker thread after the source dialog.
	 */
	private void handleRememberMe()
	{
		if(usingSatelliteChannels && !isSatelliteChannelListEmpty())
		{
			showSatelliteChannels();
		}
		else
		{
			getActiveChannelList();
		}
	}

	/**
	 * The dialog is offered only when a satellite alternative exists. Otherwise the TV list is
	 * fetched directly.
	 */
	private void handleNotRememberMe()
	{
		if(isSatelliteChannelListEmpty())
		{
			getActiveChannelList();
		}
		else
		{
			showChannelSourceSelection();
		}
	}

	private boolean isSatelliteChannelListEmpty()
	{
		return (satelliteChannelList.size()==0);
	}

	/**
	 * Three paths. When the TV is online, the shared command fetches the list asynchronously. In
	 * demo mode, a worker thread reads the demo list. Otherwise the list is loaded from the
	 * database by MAC, and that path skips onPreGetActiveChannelList.
	 */
	private void getActiveChannelList(){
		if(tvCommunicator.getTV().isOnline()){
			System.out.println("tv online");
			if(channelSourceListener != null)
			{
				channelSourceListener.onPreGetActiveChannelList();
			}
			getActiveChannelListCommand.sendToTV();
		}else if(tvCommunicator.getTV().isInDemoMode()){
			System.out.println("tv demo");
			if(channelSourceListener != null)
			{
				channelSourceListener.onPreGetActiveChannelList();
			}
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Listener calls on this path arrive on this worker thread. Unlike the online
					// callback, an empty demo list is still parsed as TV channels rather than
					// falling back to satellite.
					activeChannelList = VSSuperTVCommunicator.getInstance().getDemoList();

					if(activeChannelList != null){
						mergeDemoWithSatelliteChannels();
						showTVChannels();
						if(channelSourceListener != null)
						{
							channelSourceListener.onGetActiveChannelListSuccess();
						}
					}
					else{
						System.out.println("ChannelError failure");
						if(channelSourceListener != null)
						{
							channelSourceListener.onGetActiveChannelListFailure();
						}
					}
				}
			}).start();
		}else{
			getTVChannelsFromDatabase();
		}
	}

	/**
	 * Offline path: channelArray is read from what saveAllChannelsToDatabaseUsingMac stored. No
	 * parse task runs, and nothing is saved again.
	 */
	private void getTVChannelsFromDatabase() {
		channelArray = dataSourceProvider.getAllChannels(tvCommunicator.getTV().getMacAddress());

		channelCount = channelArray.getChannelList().size();
		if(channelSourceListener!=null){
			channelSourceListener.onChannelArrayReady();
		}
		useDefaultFavoritesIfNoneSaved();
	}

	/**
	 * Default favorites are picked only when none were saved under the current key, after a parse
	 * or an offline load from the database, and onReadyToLoadHome then fires from here. For
	 * example, with gnIDs [null, a, b, null, c, d, e] the favorites become a, b, c, d.
	 */
	private void useDefaultFavoritesIfNoneSaved() {
		if(ChannelSourceHandler.favoritesChannelArray.getChannelList().size()==0){
            /* use the first 4 channels with a gnID as default favorites*/
			for(VSChannel currentChannel:ChannelSourceHandler.channelArray.getChannelList()){
				// The count is checked before each add, so the list stops at four. It holds fewer
				// when not enough channels have a gnID. Defaults are kept in memory until
				// saveFavoriteChannels runs.
				if(favoritesChannelArray.getChannelList().size()==4){
					break;
				}else{
					if(currentChannel.getGnID() != null){
						favoritesChannelArray.getChannelList().add(currentChannel);
					}
				}

			}
			/*the default list of favorites is now loaded*/
			if(channelSourceListener != null){
				channelSourceListener.onReadyToLoadHome();
			}

		}
	}

	/**
	 * The alert is only informative: parsing starts at once without waiting for it, and its OK
	 * persists the satellite source and reloads favorites.
	 */
	private void showSatelliteChannels() {
		if(isRememberMeTVChannels()){
			showRememberTVButNoActChannelListAlert();
		}
		startParseTask(satelliteChannelList);
	}

	private void showTVChannels() {
		// Demo mode forces a remembered satellite source in setupPreferences, so the alert is
		// suppressed there.
		if(isRememberMeSatelliteChannels() && !tvCommunicator.getTV().isInDemoMode()){
			showRememberSatButNoSavedChannelsAlert();			
		}
		startParseTask(activeChannelList); //this line must be run only one time in the lifecycle
	}

	/**
	 * Both channel sources are reached from worker threads too (the channel source dialog, the
	 * demo list), so the parse task is started on the UI thread.
	 */
	private void startParseTask(final ArrayList<?> channels) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				parseVSChannelArrayWithChannelsFromTVTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channels);
			}
		});
	}
	
	/**
	 * Reached when the TV returned an empty list. With no stored satellite channels, one of two
	 * dialogs ends the flow; otherwise the source switches to satellite.
	 */
	private void checkSatelliteChannels() {
		if(isSatelliteChannelListEmpty()){
			startEditChannelsActivity();
		}else{
			if(isRememberMeTVChannels()){
				showRememberTVButNoActChannelListAlert();
			}
			// Persisting first makes isRememberMeTVChannels false inside showSatelliteChannels, so
			// the alert shown just above is not shown a second time.
			setUsingSatelliteChannels(true);		
			showSatelliteChannels();
		}
	}
	
	/**
	 * Shows one of two non-cancelable dialogs that differ only in title. Both report
	 * onNoChannelsOnTVAndNoSavedChannels on OK.
	 */
	private void startEditChannelsActivity() {
		if(isRememberMeTVChannels()){
			showNoActNoSavedChnsRememberTVAlert();
		}else{
			showNoSavedChannelsDialog();
		}
	}
	
	/**
	 * Both keys are written as complements. commit writes synchronously, on whatever thread calls
	 * this.
	 */
	private void setUsingSatelliteChannels(boolean usingSatellite){
		ChannelSourceHandler.usingSatelliteChannels = usingSatellite;
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = myPref.edit();
		editor.putBoolean("useSatelliteChannels", usingSatellite);
		editor.putBoolean("useTVChannels", !usingSatellite);
		editor.commit();
	}
	
	private void setRememberMe(boolean remember){
		ChannelSourceHandler.rememberMe = remember;
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = myPref.edit();
		editor.putBoolean("rememberMe", remember);
		editor.commit();
	}
	
	private boolean isRememberMeSatelliteChannels(){
		return rememberMe && usingSatelliteChannels;
	}
	
	private boolean isRememberMeTVChannels(){
		return rememberMe && !usingSatelliteChannels;
	}
	
	/**
	 * On a new thread, parses selectedChanneList again with the flag false and saves the result.
	 * Exceptions from the save are logged and dropped.
	 */
	private void saveUpToDateChannelsToDatabaseUsingDVBIDs() {
		new Thread(new Runnable() {
			@Override
			public void run(){
				/* Parse the selected channels again and save the up to date
				channel array list to the database.*/
				VSChannelArray upToDateChannelArray = new VSChannelArray();
				upToDateChannelArray.parseGNIDsWithChannels(context, selectedChanneList, false);
				try{
					dataSourceProvider.saveAllChannels(upToDateChannelArray.getChannelList());
					Log.d(TAG, "Saved the result of new GraceNote query to database for next use.");
				}catch(Exception e){
					Log.d(TAG, "Error while saving new GraceNote query: " + e);
				}
			}
		}).start();
	}

	/**
	 * Stores channelArray under the TV's MAC address, which getTVChannelsFromDatabase reads when
	 * the TV is offline.
	 */
	private void saveAllChannelsToDatabaseUsingMac() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				/* save all channels to the database according to the TV's mac address*/
				dataSourceProvider.saveAllChannelsMac(channelArray, tvCommunicator.getTV().getMacAddress());
				Log.d(TAG, "Saved all channels with mac address to database for use during offline connection.");
			}
		}).start();


	}
	
	
	/**
	 * TV is preselected and persisted before the user chooses. The checkbox persists rememberMe on
	 * every change. Favorites were loaded under the TV key during initialization, so on OK only a
	 * satellite choice needs a reload.
	 */
	private void showChannelSourceSelection(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run(){
				LayoutInflater inflater = activity.getLayoutInflater();
				View alertDialogView = inflater.inflate(R.layout.activity_settings_channel_source, null);
				CheckBox rememberMeButton = (CheckBox)alertDialogView.findViewById(R.id.rememberMeCheckBox);
				rememberMeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setRememberMe(isChecked);
					}
				});
				RadioButton tvButton = (RadioButton)alertDialogView.findViewById(R.id.radiobutton_tv_list);
				tvButton.setChecked(true);
				setUsingSatelliteChannels(false);
				final RadioButton satelliteButton = (RadioButton) alertDialogView.findViewById(R.id.radiobutton_satellite_list);
				AlertDialog dialog = new AlertDialog.Builder(context).setView(alertDialogView).setTitle(R.string.channel_source_title)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id){
								setUsingSatelliteChannels(satelliteButton.isChecked());
								if(satelliteButton.isChecked()){
									getFavoriteChannels();									
								}
								
								// Runs off the UI thread and follows the chosen source whether or
								// not the checkbox is ticked. UI steps inside go back through
								// runOnUiThread.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										handleRememberMe();
									}
								}).start();
								
							}
						}).setCancelable(false).create();
				dialog.show();
			}
		});
	}

	/**
	 * Runs only while the satellite list is empty: each TV channel is wrapped and the list is
	 * saved. A non-empty list is left as it is.
	 */
	private void mergeDemoWithSatelliteChannels() {

		/*If satellite list is empty, fill it with demo list and save the new list to the db.*/
		if(satelliteChannelList.size() == 0){
			VSChannelFromSatellite demoChannel;
			for(VSChannelFromTV channelFromTV:activeChannelList){
				demoChannel = new VSChannelFromSatellite(channelFromTV);

				satelliteChannelList.add(demoChannel);
				System.out.println(channelFromTV.getNetworkName());
			}
			dataSourceProvider.saveVSChannelsFromSatellite(satelliteChannelList);
		}
	}
	
	/**
	 * A "restart" extra of true restores the saved source and forces rememberMe. An absent key
	 * reads as false and changes nothing.
	 */
	private void checkChannelSourceChange() {
		Bundle changeBundle = activity.getIntent().getExtras();
		if(changeBundle!=null){
			boolean resetMyChannels = changeBundle.getBoolean("restart");
			if(resetMyChannels){
				rememberMe = true;
				usingSatelliteChannels = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useSatelliteChannels", false);
			}
		}
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread. doInBackground replaces channelArray
	 * with a fresh parse of the given list.
	 */
	protected class ParseVSChannelArrayWithChannelsFromTVTask extends AsyncTask<ArrayList, Void, Boolean>{
		
		public ParseVSChannelArrayWithChannelsFromTVTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(channelSourceListener != null){
				channelSourceListener.onChannelArrayPreParse();
			}
		}
		
		@Override
		protected Boolean doInBackground(ArrayList... channels) {
			selectedChanneList = channels[0];
			
			// A fresh array, so channels from an earlier source are dropped.
			channelArray = new VSChannelArray();
			channelArray.parseGNIDsWithChannels(context, selectedChanneList, true);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Order: count, ready notice, default favorites, then background saves.
			channelCount = ChannelSourceHandler.channelArray.getChannelList().size();
			if(channelSourceListener!=null){
				channelSourceListener.onChannelArrayReady();
			}
			
			useDefaultFavoritesIfNoneSaved();
			
			saveUpToDateChannelsToDatabaseUsingDVBIDs();
			// Only an online TV list is saved by MAC, since only the offline TV path reads that
			// key.
			if(tvCommunicator.getTV().isOnline() && !usingSatelliteChannels){
				saveAllChannelsToDatabaseUsingMac();
			}

		}
	}
	
	/**
	 * Demo mode forces a remembered satellite source and persists that source. Otherwise the saved
	 * source counts only when rememberMe was saved true, so a fresh install starts with TV and no
	 * remembering.
	 */
	private void setupPreferences() {
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
		if(tvCommunicator.getTV().isInDemoMode()){
			rememberMe = true;
			setUsingSatelliteChannels(true);
		}else{
			rememberMe = myPref.getBoolean("rememberMe", false);
			usingSatelliteChannels = rememberMe?myPref.getBoolean("useSatelliteChannels", false):false;
		}
	}
	public void getFavoriteChannels(){
		// Satellite favorites share one "sat" key across TVs; TV favorites are kept per MAC
		// address.
		String favoritesIdentifier = usingSatelliteChannels?"sat":tvCommunicator.getTV().getMacAddress();
		favoritesChannelArray = dataSourceProvider.getVSChannelArray(favoritesIdentifier);
		// When no favorites are saved, onReadyToLoadHome is left to the parse task or the offline
		// load from the database, which fill in defaults.
		if(favoritesChannelArray.getChannelList().size() != 0 &&  channelSourceListener != null){
			channelSourceListener.onReadyToLoadHome();
		}
	}
	/**
	 * Saves under the key for the current source, so the source must not change between loading
	 * favorites and saving them.
	 */
	public void saveFavoriteChannels(){
		String favoritesIdentifier = usingSatelliteChannels?"sat":tvCommunicator.getTV().getMacAddress();
		dataSourceProvider.saveVSChannelArray(favoritesChannelArray, favoritesIdentifier);
	}
	
	private void showNoSavedChannelsDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(R.string.no_saved_channels_on_app_start_title)
						.setMessage(R.string.no_saved_channels_on_app_start_message)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(channelSourceListener != null)
									channelSourceListener.onNoChannelsOnTVAndNoSavedChannels();
							}
						}).setCancelable(false).show();
			}
		});
	}
	
	private void showNoActNoSavedChnsRememberTVAlert(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(R.string.remember_tv_but_no_saved_channels_no_act_chns_title)
						.setMessage(R.string.no_saved_channels_on_app_start_message)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(channelSourceListener != null) {
									channelSourceListener.onNoChannelsOnTVAndNoSavedChannels();
								}
							}
						}).setCancelable(false).show();
			}
		});
	}
	
	/**
	 * OK switches to the TV source and reloads favorites under the MAC key. Unlike the no-channels
	 * dialogs, this one is cancelable.
	 */
	private void showRememberSatButNoSavedChannelsAlert(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(R.string.no_saved_channels_on_app_start_title)
						.setMessage(R.string.remember_sat_but_no_saved_channels_message)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setUsingSatelliteChannels(false);
								getFavoriteChannels();
							}
						}).show();
			}
		});
	}

	/**
	 * OK switches to the satellite source and reloads favorites under the "sat" key.
	 */
	private void showRememberTVButNoActChannelListAlert(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(R.string.no_saved_channels_on_app_start_title)
						.setMessage(R.string.remember_tv_but_no_act_channels_message)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setUsingSatelliteChannels(true);
								getFavoriteChannels();
							}
						}).show();
			}
		});
	}

	/**
	 * Callbacks from the demo path arrive off the UI thread. Task callbacks, dialog callbacks and
	 * onTVChannelsCheckFinished arrive on the UI thread. onReadyToLoadHome follows either a saved
	 * favorites load or a default fill.
	 */
	public interface ChannelSourceListener{
		void onPreGetActiveChannelList();
		void onGetActiveChannelListSuccess();
		void onGetActiveChannelListFailure();
		void onChannelArrayPreParse();
		void onChannelArrayReady();
		void  onReadyToLoadHome();
		void onTVChannelsCheckFinished(boolean tvChannelsChanged);
		void onNoChannelsOnTVAndNoSavedChannels();
	}


    
}
