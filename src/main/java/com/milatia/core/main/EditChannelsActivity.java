/*
 * Lets the user build, order and save a favourite channel list for the connected TV. onCreate
 * seeds EditChannelController with the list saved in ChannelArrayProvider, and the menu actions
 * (check, sort, move, remove, add) all edit that controller list through favorChannelAdapter.
 * Adding goes through a dialog that loads satellites and their channel lists in AsyncTasks and
 * records per satellite whether it has any channels. Two pieces of state are shared:
 * checkedFavorChannelCount must follow every check toggle because setMenuItemState decides menu
 * visibility from it, and dialogReturn carries the button chosen in a getDialog dialog into that
 * dialog's OnCancelListener. On back or Up, the list is compared with the database copy and the
 * user is offered a save, which may restart CoreMainActivity.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.controller.EditChannelController;
import com.milatia.core.dslv.DragSortController;
import com.milatia.core.dslv.DragSortListView;
import com.milatia.core.ui.ChannelListArrayAdapter;
import com.welderia.parser.VSPortalServiceListParser;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;
import com.vox.milatia.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class EditChannelsActivity extends Activity {

	//Comparator for sortBy Satellite
	public static final Comparator<VSChannelFromSatellite> SATELLITENAMECOMPARATOR = new Comparator<VSChannelFromSatellite>() {
		@Override
		public int compare(VSChannelFromSatellite c1, VSChannelFromSatellite c2) {
			return c1.getNetworkName().compareToIgnoreCase(c2.getNetworkName());
		}
	};

	//Comparator for sortBy Channel
	public static final Comparator<VSChannelFromSatellite> CHANNELNAMECOMPARATOR = new Comparator<VSChannelFromSatellite>() {
		@Override
		public int compare(VSChannelFromSatellite c1, VSChannelFromSatellite c2) {
			return c1.getName().compareToIgnoreCase(c2.getName());
		}
	};

	//Drag Styles
	public int dragStartMode = 0;
	public int removeMode = 1;

	//Checks if sort controller is enabled
	public boolean sortEnabled = true;
	//Checks if sort controller is drag enabled
	public boolean dragEnabled = true;
	//Checks if sort controller is remove enabled
	public boolean removeEnabled = false;

	//Selected satellite index
	private int selectedSatellitePosition = -1;
	//Selected channel index
	private int selectedChannelPosition = -1;
	//Number of checked channels in the ListView for later use
	private int checkedFavorChannelCount = 0;
	//Workaround flag for dismissing dialog on onCancel for dialog return
	private boolean dialogReturn = false;

	//ActionBar
	private int actionBarHeight = 0;

	//List View for the main view
	private DragSortListView favorChannelDSLV;
	// List View for the pop up window
	private DragSortListView channelDSLV;
	//Drag Controller for the main view drag sort list
	private DragSortController favorChannelDSLVController;
	//Drag Controller for the pop up window drag sort list
	private DragSortController mController;
	//Menu items
	private MenuItem clearSelectionMenuItem, checkAllMenuItem, removeMenuItem, sortByMenuItem, otherItem, moveToMenuItem, addMenuItem;
	//Options menu
	private Menu menu;
	//Adapter for the main view favourite list
	private ChannelListArrayAdapter favorChannelAdapter;
	//Adapter for the popup channel list
	private ChannelListArrayAdapter channelsAdapter;
	//Listview left side list satellite elements
	private ListView sateliteListView;
	//Adapter for satellite list items
	private SatelliteListAdapter satelliteAdapter;
	//Dialog for adding channels
	private Dialog addChannelDialog;
	//Tip popup shown when the favourite list is empty
	private PopupWindow tipPopup;
	//Controller for channel data
	private EditChannelController dataController;
	//Local sqlite database provider
	private ChannelArrayProvider dataSourceProvider;
	//Satelliite Availability Hash Map
	private HashMap<String, Boolean> satalletiStateMap = new HashMap<String, Boolean>();
	//Input manager for keyboard manipulation in the pop up window
	private InputMethodManager imm;

	/**
	 * Default life cycle of an activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("EditChannelsActivity onCreate");
		// With no TV connected, the user is sent to SearchActivity and this activity finishes, so
		// none of the fields below are initialised.
		if(VSSuperTVCommunicator.getInstance().getTV() == null) {
			Intent myIntent = new Intent(this, SearchActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			finish();
		} else {

			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			//Data controller to get the favourite channels
			dataController = new EditChannelController(this);
			//Data provider
			dataSourceProvider = ChannelArrayProvider.getInstance(this);

			System.out.println("Customs size = " + ChannelSourceHandler.satelliteChannelList.size());
			// The saved list seeds the controller. isListModified later rereads the database and
			// compares it with this working list to decide whether to offer a save.
			dataController.setFavouriteArrayList(dataSourceProvider.getVSChannelsFromSatellite());
			//Set the layout
			setContentView(R.layout.activity_edit_channels);
			//Get Actionbar Height
			TypedValue typeValue = new TypedValue();
			// Resolves the theme's actionBarSize attribute and converts its complex dimension
			// value to pixels for the current display metrics.
			getTheme().resolveAttribute(android.R.attr.actionBarSize, typeValue, true);
			actionBarHeight = TypedValue.complexToDimensionPixelSize(typeValue.data, getResources().getDisplayMetrics());

			//Change the action bar title and show up button
			getActionBar().setTitle(R.string.channel_list);
			getActionBar().setDisplayHomeAsUpEnabled(true);

			//Drag drop layout for the favourite channels
			favorChannelDSLV = (DragSortListView) findViewById(R.id.myChannelsListView);
			//Activate the drag drop controller
			favorChannelDSLVController = buildController(favorChannelDSLV);
			//Attach controller to fling and onTouch listeners
			favorChannelDSLV.setFloatViewManager(favorChannelDSLVController);
			// One controller serves as both float view manager and touch listener, so drags start
			// from the view with id drag_handle in each row.
			favorChannelDSLV.setOnTouchListener(favorChannelDSLVController);
			favorChannelDSLV.setDragEnabled(dragEnabled);
			favorChannelDSLV.setDropListener(favorChannelOnDrop);
			favorChannelDSLV.setRemoveListener(onRemove);
			
			//Init tip popup shown when the favourite list is empty
			tipPopup = new PopupWindow(this);
			// Fixed 200 by 150 pixel bubble. The empty BitmapDrawable background lets the
			// PopupWindow react to outside touches and dismiss itself.
			tipPopup.setOutsideTouchable(true);
			tipPopup.setWidth(200);
			tipPopup.setHeight(150);
			tipPopup.setBackgroundDrawable(new BitmapDrawable());
			
			TextView text = new TextView(this);
			text.setBackgroundResource(R.drawable.channel_list_sett_tip_bg);
			text.setPadding(25, 25, 25, 25);
			text.setText(getResources().getString(R.string.create_favorite_list));
			text.setGravity(Gravity.CENTER);
			
			tipPopup.setContentView(text);
			
			// Runs last in the success path, once the action bar is set up.
			getOverflowMenu();
		}
	}

	/**
	 * Uses reflection to set ViewConfiguration's private static sHasPermanentMenuKey to false, so
	 * the action bar shows an overflow button even on devices with a hardware menu key. Any
	 * exception, such as the field not existing, is printed and ignored, leaving the default
	 * behaviour.
	 */
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onBackPressed() {
		handleBackPressed();
	}
	
	@Override
	protected void onPause() {
		Log.d("Modified","onPause");
		System.out.println("EditChannelsActivity onPause");
		super.onPause();
	}
	
	/**
	 * Shared by the back key and the Up button. When the screen was opened with the
	 * noChannelsSaved extra or satellite channels are in use, an empty list blocks leaving, and a
	 * changed list offers a save followed by a restart of CoreMainActivity. Otherwise a changed
	 * list offers a save and a plain back, and an unchanged list just goes back.
	 */
	private void handleBackPressed() {
		
		if(tipPopup != null){
			tipPopup.dismiss();
		}
		if(isStartedByDefaultOrUsingSatellite()) {
			if(dataController.getFavouriteArrayList().size() == 0) {
				preventUserFromLeaving();
			}
			else if(isListModified()) { 
				showSaveAlertBeforeLeaving(true);
			} else {
				super.onBackPressed();
			}
		} else {
			if(isListModified()) { 
				showSaveAlertBeforeLeaving(false);
			} else {
				super.onBackPressed();
			}
		}
	}

	private void saveCustomChannels() {
		// Check flags are cleared before persisting, so the saved channels come back unchecked and
		// checkedFavorChannelCount can start at 0 next time.
		ArrayList<VSChannelFromSatellite> temp = dataController.getFavouriteArrayList();
		for(VSChannelFromSatellite vsChannelFromSatellite : temp) {
			if(vsChannelFromSatellite.isChecked()) {
				vsChannelFromSatellite.setChecked(false);
			}
		}
		dataSourceProvider.saveVSChannelsFromSatellite(dataController.getFavouriteArrayList());
		// Publishes the saved list to ChannelSourceHandler so other screens read the new
		// favourites without reopening the database.
		ChannelSourceHandler.satelliteChannelList = dataController.getFavouriteArrayList();
	}

	/**
	 * Not cancelable, so the user must choose a button. Yes saves, then either restarts the main
	 * screen (updateChannelsAfterSaving true) or leaves normally. No leaves without saving.
	 */
	private void showSaveAlertBeforeLeaving(boolean updateChannelsAfterSaving) {
		new AlertDialog.Builder(this)
		.setMessage(R.string.save_changes)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
				saveCustomChannels();
				if(updateChannelsAfterSaving) {
					updateChannelsAndRestart();
				} else {
					// Qualified super call, because a plain onBackPressed here would re-enter
					// handleBackPressed and show this dialog again.
					EditChannelsActivity.super.onBackPressed();
				}
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
				EditChannelsActivity.super.onBackPressed();
			}
		})
		.setCancelable(false).show();
	}



	/**
	 * Shows a non-cancelable notice whose only button closes it. The activity stays open until at
	 * least one favourite exists.
	 */
	private void preventUserFromLeaving() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.no_saved_channels_on_app_start_title)
		.setMessage(R.string.no_saved_channels_on_app_start_message)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
			}
		})
		.setCancelable(false)
		.show();
	}

	/**
	 * Treats the lists as different when their sizes differ or any index holds a different channel
	 * name, so a pure reorder counts as a change. For example, current [A, B] against saved [B, A]
	 * returns true at i = 0. Changes that keep the same names in the same order, such as check
	 * flags, are not detected.
	 */
	private boolean isListModified() {

		ArrayList<VSChannelFromSatellite> currentList = dataController.getFavouriteArrayList();
		// Reads a fresh copy from the database on every call rather than a value cached at
		// onCreate.
		ArrayList<VSChannelFromSatellite> dbList = dataSourceProvider.getVSChannelsFromSatellite();

		Log.d("Modified","Current list size = " + currentList.size());
		Log.d("Modified","DB list size = " + dbList.size());
		
		if(currentList.size() != dbList.size()) {
			Log.d("Modified","Sizes are equal. Returning false");
			return true;
		}
		else if(currentList.size() == 0 && dbList.size() == 0) {
			return false;
		} else {
			for(int i = 0 ; i < currentList.size() ; i++) {
				if(!currentList.get(i).getName().equals(dbList.get(i).getName())) {
					return true;
				}
			}
		}
		return false;
	}

	public synchronized void hideKeyboard(View rootView){    	
		// Flag 0 hides the soft keyboard unconditionally for the window that holds rootView.
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		System.out.println("EditChannelsActivity onResume");
		// Guards against a null controller list so that the adapter and later size checks always
		// have a list to work with.
		if(dataController.getFavouriteArrayList() == null){
			dataController.setFavouriteArrayList(new ArrayList<VSChannelFromSatellite>());
		}
		// A new adapter is built on every resume over the controller's current list, so changes
		// made elsewhere to that list appear after returning.
		favorChannelAdapter = new ChannelListArrayAdapter(this,
				R.layout.activity_settings_favor_channel_item, dataController.getFavouriteArrayList(), favorChannelDSLV);

		favorChannelDSLV.setAdapter(favorChannelAdapter);
		favorChannelDSLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				VSChannelFromSatellite chan = (VSChannelFromSatellite) parent.getAdapter().getItem(position);
				// Each tap flips the channel's own checked flag; the list view's choice state is
				// not used for this.
				chan.setChecked(!chan.isChecked());
				// checkedFavorChannelCount is kept in step with each toggle because
				// setMenuItemState relies on it. moveChannelToIndex moves the checked channel,
				// wherever the last tap was.
				if(chan.isChecked())
					checkedFavorChannelCount++;
				else
					checkedFavorChannelCount--;
				setMenuItemState();
			}
		});
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("EditChannelsActivity onDestroy");
	}

	/**
	 * Caches the menu items that setMenuItemState and the dismiss listener touch. setMenuItemState
	 * can only run safely after this method has filled those fields.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_actions, menu);
		this.menu = menu;
		clearSelectionMenuItem = menu.findItem(R.id.edit_clearSelection);
		checkAllMenuItem = menu.findItem(R.id.edit_checkAll);
		removeMenuItem = menu.findItem(R.id.edit_remove);
		sortByMenuItem = menu.findItem(R.id.edit_sortBy);
		moveToMenuItem = menu.findItem(R.id.edit_moveto);
		addMenuItem = menu.findItem(R.id.edit_add);
		// Sort and check-all are shown only when there is something to act on; setMenuItemState
		// then refines every item from the current checked count.
		if(dataController.getFavouriteArrayList().size() > 0 ) {
			sortByMenuItem.setVisible(true);
			checkAllMenuItem.setVisible(true);
		}
		setMenuItemState();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up follows the same save and leave checks as the back key; the result of super is still
		// returned.
		if(item.getItemId() == android.R.id.home)
			handleBackPressed();
		return super.onOptionsItemSelected(item);
	}


	/**
	 * OptionSelected for sortBy satellite
	 * @param item MenuItem for selected item
	 */
	public void sortBySatellite(MenuItem item) {
		// Sorts in place. Collections.sort is stable, so channels with equal network names keep
		// their current relative order. The two sort options then act like radio items: this one
		// is checked and the other is cleared.
		Collections.sort(dataController.getFavouriteArrayList(), SATELLITENAMECOMPARATOR);
		favorChannelAdapter.notifyDataSetChanged();
		otherItem = menu.findItem(R.id.edit_sortChannel);
		otherItem.setChecked(false);
		item.setChecked(true);
	}


	/**
	 * OptionSelected for move channel
	 * @param item MenuItem for selected item
	 */
	public void moveChannelToIndex(MenuItem item) { 
		// Builds a small popup with a number field. The keyboard's Done action clicks OK, so both
		// paths run the same validation.
		View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_edit_move_item, null);  
		final EditText editText = (EditText) view.findViewById(R.id.edit_moveEditTextView);
		final Button okButton = (Button) view.findViewById(R.id.edit_moveOkButton);
		editText.setOnEditorActionListener(new OnEditorActionListener() {                 
			@Override  
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {   
				if (actionId == EditorInfo.IME_ACTION_DONE) {  
					okButton.performClick();
					return true;  
				} 
				return false;
			}
		});

		final PopupWindow popUpWindow = new PopupWindow(this);  
		popUpWindow.setContentView(view);   
		popUpWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);  
		popUpWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);  
		popUpWindow.setFocusable(true);
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored to the top-right corner under the action bar. Focusable, so the EditText can
		// receive keyboard input.
		popUpWindow.showAtLocation(favorChannelDSLV, Gravity.TOP|Gravity.RIGHT, 0, actionBarHeight);  
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 

				// The popup and keyboard are dismissed before validation, so an invalid entry
				// shows an alert and the user has to reopen the move option.
				popUpWindow.dismiss();
				hideKeyboard(favorChannelDSLV);
				int toIndex;
				try {
					// The entry is a 1-based position. Empty, non-numeric, zero or negative text
					// all go through the NumberFormatException path to the invalid index alert.
					toIndex = Integer.parseInt(editText.getText().toString());
					if(toIndex <= 0)
						throw new NumberFormatException();
				}
				catch(NumberFormatException e) {
					AlertDialog dialog = getDialog(R.string.invalid_index,R.string.ok, -1);
					dialog.show();
					return;
				}
				// Positions above the list size are rejected. With 5 favourites, entry 6 fails and
				// entry 5 moves the channel to the end.
				if(toIndex > dataController.getFavouriteArrayList().size()) {
					AlertDialog dialog = getDialog(R.string.invalid_index,R.string.ok, -1);
					dialog.show();
				}
				else {
					ArrayList<VSChannelFromSatellite> favorChannels = dataController.getFavouriteArrayList();
					// Takes the last checked index. setMenuItemState shows this option only when
					// exactly one channel is checked, so normally this is that channel.
					for (int i = 0; i < favorChannels.size(); i++)
						if (favorChannels.get(i).isChecked()) selectedChannelPosition = i;
					VSChannelFromSatellite tempChan = favorChannels.get(selectedChannelPosition);
					// Removing first means toIndex - 1 is an index into the shortened list. With 5
					// items, moving index 0 to entry 5 removes it (size 4) and then add(4, …)
					// appends it.
					favorChannels.remove(selectedChannelPosition);
					favorChannels.add(toIndex-1,tempChan);
					tempChan.setChecked(false);
					// The only checked channel has just been unchecked, so the count drops to 0
					// and the menu returns to its no-selection state.
					checkedFavorChannelCount = 0;
					favorChannelAdapter.notifyDataSetChanged();
					setMenuItemState();
				}
			}
		});
	}


	/**
	 * OptionSelected for sortBy channel
	 * @param item MenuItem for selected item
	 */
	public void sortByChannel(MenuItem item) {
		// Same in-place stable sort as sortBySatellite, keyed on channel name ignoring case, and
		// the satellite sort option is cleared.
		Collections.sort(dataController.getFavouriteArrayList(), CHANNELNAMECOMPARATOR);
		favorChannelAdapter.notifyDataSetChanged();
		otherItem = menu.findItem(R.id.edit_sortSatellite);
		otherItem.setChecked(false);
		item.setChecked(true);
	}


	/**
	 * OptionSelected for add channel
	 * @param item MenuItem for selected item
	 */
	public void addChannel(MenuItem item) {
		showEditPopUp();
	}


	/**
	 * OptionSelected for remove channels
	 * @param item MenuItem for selected item
	 */
	public void removeChannels(MenuItem item) { 

		// The Yes and No buttons both end in dialog.cancel(), so the decision arrives in the
		// OnCancelListener through dialogReturn. setCancelable(false) stops the back key from
		// cancelling with a stale flag.
		AlertDialog dialog =  getDialog(R.string.delete_selected_channels,R.string.yes, R.string.no);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if(dialogReturn) {
					System.out.println("0");
					//All channels are checked, ask once more
					if(checkedFavorChannelCount == dataController.getFavouriteArrayList().size()) {
						AlertDialog adDialog = getDialog(R.string.delete_selected_channels_confirm,R.string.yes, R.string.no);
						// Reset before the second dialog so that only its Yes button can set the
						// flag again.
						dialogReturn = false;
						adDialog.show();
						adDialog.setOnCancelListener(new OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								if(dialogReturn) {
									dialogReturn = false;
									deleteCheckedChannels();
								}
							}
						});
					} else {
						dialogReturn = false;
						deleteCheckedChannels();
					}
				}
			}
		});
	}

	/**
	 * OptionSelected for select all channels
	 * @param item MenuItem for selected item
	 */
	public void checkAll(MenuItem item) { 
		// Uses the adapter count, so the count set here matches the controller list size only when
		// the adapter shows the whole list.
		int size = favorChannelAdapter.getCount();
		for(int i =0; i < size; i ++) {
			favorChannelAdapter.getItem(i).setChecked(true);
		}
		favorChannelAdapter.notifyDataSetChanged();
		// Assigned outright rather than incremented, so channels that were already checked are not
		// counted twice.
		checkedFavorChannelCount = size;
		setMenuItemState();
	}


	/**
	 * OptionSelected for clear selection
	 * @param item MenuItem for selected item
	 */
	public void clearSelection(MenuItem item) {
		int size = favorChannelAdapter.getCount();
		for(int i =0; i < size; i ++) {
			VSChannelFromSatellite channel = favorChannelAdapter.getItem(i);
			channel.setChecked(false);

		}
		favorChannelAdapter.notifyDataSetChanged();
		checkedFavorChannelCount = 0;
		setMenuItemState();
	}

	/**
	 * On Click for popup settings clear
	 * @param v view in popup window
	 */
	public void dialogClearSelection(View v) {
		// channelsAdapter is null until a satellite's channels have loaded, so the button does
		// nothing before then. The controller's checked list is unflagged and emptied so the next
		// add starts with no selection.
		if(channelsAdapter != null) {
			ArrayList<VSChannelFromSatellite> checkedList = dataController.getCheckedChannelList();
			for(VSChannelFromSatellite satellite : checkedList) {
				satellite.setChecked(false);
			}
			dataController.getCheckedChannelList().clear();
			channelsAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * On Click for settings popup check all
	 * @param v view in popup window
	 */
	public void dialogCheckAll(View v) {
		if(channelsAdapter != null) {
			int size = channelsAdapter.getCount();
			for(int i =0; i < size; i ++) { 
				// Marks each row through the controller, keyed by the selected satellite index and
				// the row position, instead of on the adapter items directly.
				dataController.setItemChecked(selectedSatellitePosition , i, true);
			}
			channelsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On Click for settings popup add
	 * @param v view in popup window
	 */
	public void dialogAddChannel(View v) {
		// With nothing checked, the button does nothing. Otherwise a Top/Bottom dialog asks where
		// to add the checked channels: Top sets dialogReturn true and Bottom sets it false.
		if(dataController.getCheckedChannelList().size() != 0) {        
			AlertDialog dialog = getDialog(R.string.add_favor_channel,R.string.top, R.string.bottom);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
					// Back dismisses instead of cancelling. Dismissal does not fire the
					// OnCancelListener, so backing out adds nothing.
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						d.dismiss();
						return true;
					}
					return false;
				}
			});
			dialog.show();
			dialog.setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					// The flag tells the controller whether to add at the top or the bottom.
					// Closing addChannelDialog then fires dismissListener, and both sort options
					// are unchecked because the list is no longer sorted.
					dataController.setFavouriteChannels(dialogReturn);
					favorChannelAdapter.notifyDataSetChanged();
					addChannelDialog.dismiss();
					MenuItem item = menu.findItem(R.id.edit_sortChannel);
					item.setChecked(false);
					item = menu.findItem(R.id.edit_sortSatellite);
					item.setChecked(false);
				}
			});
		}
	}
	/**
	 * Loads the channel list of a satellite in the background, shows it in the popup
	 * channel list and updates the satellite's enabled state
	 * @param satelite satellite name corresponding to the channel list
	 * @param index index of data selected in satellite list
	 */
	public void loadChannelList(final String satelite,final int index) {
		// Fetches one satellite's channels off the UI thread. onPostExecute runs on the UI thread,
		// replaces channelsAdapter (so the search filter and the check actions use the new list),
		// and refreshes the satellite's entry in satalletiStateMap.
		new AsyncTask<Void, Void, Void>() {
			ArrayList<VSChannelFromSatellite> channelList;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				Log.d("XML","Loadchannellist");
				// The request string is the channel details service URL with the satellite name
				// appended directly.
				String query = VSPortalServiceListParser.getInstance().getChannelDetailsServiceUrl()+ satelite ;
				channelList = dataController.getChannelList(query, index);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.d("XML","onPostExecute");
				channelsAdapter = new ChannelListArrayAdapter(EditChannelsActivity.this,
						R.layout.activity_settings_channel_item, channelList, channelDSLV);
				channelDSLV.setAdapter(channelsAdapter);
				satalletiStateMap.put(satelite, channelList.size() > 0 ? true : false);
			}
		} .execute();
	}

	/**
	 * Loads the satellite list in the background in order to 
	 * fill the satellite view for satellite choices
	 */
	public void loadSateliteList() {

		// onPreExecute shows an overlay and spinner while satellites load. doInBackground fetches
		// the satellite list and then every satellite's channel list, one request per satellite,
		// only to fill satalletiStateMap. onPostExecute runs on the UI thread after that, so the
		// adapter created there sees a map entry for every name.
		new AsyncTask<Void, Void, Void>() {
			ArrayList<String> sateliteList;
			@Override
			protected void onPreExecute() {
				addChannelDialog.findViewById(R.id.edit_dialog_alpha_layout).setVisibility(View.VISIBLE);
				addChannelDialog.findViewById(R.id.edit_dialog_satellite_progressBar).setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) { 
				// Runs inside doInBackground, so these network calls stay off the UI thread.
				sateliteList = dataController.getSateliteList(VSPortalServiceListParser.getInstance().getSatelliteServiceUrl());
				for(int i = 0;i<sateliteList.size();i++) {
					String satalliteName = sateliteList.get(i);
					String query = VSPortalServiceListParser.getInstance().getChannelDetailsServiceUrl()+ satalliteName;
					// The fetched channels are discarded here; only whether the list was non-empty
					// is kept. Index i is passed so the controller can associate the result with
					// that satellite position.
					boolean hasChannels = dataController.getChannelList(query, i).size() > 0 ? true : false;
					satalletiStateMap.put(satalliteName, hasChannels);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				addChannelDialog.findViewById(R.id.edit_dialog_alpha_layout).setVisibility(View.INVISIBLE);
				addChannelDialog.findViewById(R.id.edit_dialog_satellite_progressBar).setVisibility(View.INVISIBLE);
				satelliteAdapter = new SatelliteListAdapter(EditChannelsActivity.this,
						R.layout.activity_settings_satellite_item,
						sateliteList);
				sateliteListView.setAdapter(satelliteAdapter);
				sateliteListView.setOnItemClickListener( new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
						// Tapping a satellite records its position for the popup's check calls and
						// loads its channels by the row's displayed text.
						selectedSatellitePosition = position;
						TextView textView = (TextView) view;
						System.out.println(textView.getText().toString());
						loadChannelList(textView.getText().toString(), position);
					}
				});
				//Select the first satellite which has channel list data
				String sName ;
				// Auto-selects and loads the first satellite that has channels. If none has any,
				// nothing is selected and channelsAdapter keeps its previous value.
				for(int i = 0; i < sateliteList.size(); i++) {
					sName = sateliteList.get(i);
					if(satalletiStateMap.get(sName)) {
						loadChannelList(sName, i);
						sateliteListView.setItemChecked(i, true);
						selectedSatellitePosition = i;
						break;
					}
				}
			}
		}.execute();
	}

	/**
	 * popup setting initializer settings
	 * binds all views and data
	 */
	public void showEditPopUp() {

		// A new dialog is built on every add. It can be closed with the back key but not by
		// touching outside it.
		addChannelDialog = new Dialog(this); 
		addChannelDialog.setCanceledOnTouchOutside(false);
		addChannelDialog.setCancelable(true);
		addChannelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_edit_channels_popup, null);
		
		final View searchBox = layout.findViewById(R.id.search_layout);
		
		// The layout first gets the full real screen size; the dialog window is then resized below
		// using multipliers read from string resources.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CoreMainActivity.REAL_SCREEN_WIDTH, CoreMainActivity.REAL_SCREEN_HEIGHT);
		layout.setLayoutParams(params);
		
		addChannelDialog.setContentView(layout);
		

		
		channelDSLV = (DragSortListView) layout.findViewById(R.id.newChannelsListView);
		sateliteListView = (ListView) layout.findViewById(R.id.listViewNetworks);
		//drag controller setting for drag sort list view
		mController = buildController(channelDSLV);
		channelDSLV.setFloatViewManager(mController);
		channelDSLV.setOnTouchListener(mController);
		channelDSLV.setDragEnabled(dragEnabled);

		
		EditText editText = (EditText) layout.findViewById(R.id.edit_channel_popup_searchbox);
		editText.addTextChangedListener(popupSearchTextWatcher);
		
		layout.findViewById(R.id.edit_dialog_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggleSearchBar(searchBox);
			}
		});

		// Popup taps flip the channel's flag and record the new state in the controller under the
		// current satellite index and row position, which is where dialogAddChannel and
		// dialogClearSelection find the checked channels.
		channelDSLV.setOnItemClickListener( new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3) {
				VSChannelFromSatellite chan = (VSChannelFromSatellite) parent.getAdapter().getItem(position);
				chan.setChecked(!chan.isChecked());
				dataController.setItemChecked(selectedSatellitePosition,position, chan.isChecked());
			}
		});

		//drop and remove listeners for the popup list
		channelDSLV.setDropListener(channelOnDrop);
		channelDSLV.setRemoveListener(onRemove);


		addChannelDialog.show();
		// Applies to every way the dialog can close, including the back key and the close done by
		// dialogAddChannel.
		addChannelDialog.setOnDismissListener(dismissListener);

		Context ctx = channelDSLV.getContext();
		float w = Float.parseFloat(ctx.getResources().getString(R.string.add_channel_popup_width_multiplier));
		float h = Float.parseFloat(ctx.getResources().getString(R.string.add_channel_popup_height_multiplier));
		Window window = addChannelDialog.getWindow(); 
		// Cast to int truncates. For example, a width of 1080 and a multiplier of 0.8 give 864
		// pixels.
		window.setLayout((int)(CoreMainActivity.REAL_SCREEN_WIDTH * w), (int)(CoreMainActivity.REAL_SCREEN_HEIGHT * h));  
		
		// Started last, because its onPreExecute looks up views inside addChannelDialog, which
		// must already have its content set.
		loadSateliteList();
	}
	
	private void toggleSearchBar(View view) {
		// INVISIBLE also counts as not visible here, so it becomes VISIBLE on the next tap.
		view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	//add channel dialog dismiss listener
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			//reset checkedList array
			dataController.getCheckedChannelList().clear(); 
			if(dataController.getFavouriteArrayList().size() > 0) {
				sortByMenuItem.setVisible(true);
				checkAllMenuItem.setVisible(true);
			} else {
				tipPopup.showAtLocation(favorChannelDSLV, Gravity.TOP|Gravity.RIGHT, 0, actionBarHeight);
			}
		}
	};

	//drag controller init for drag sortlist
	public DragSortController buildController(DragSortListView dslv) {
		// Both list views get a controller built from the same activity flags, with the drag
		// handle and click-remove view ids used in the row layouts.
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}


	//drop define drop method to change item positions and checked positions
	private DragSortListView.DropListener favorChannelOnDrop =
			new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// A drop onto the same slot does nothing. Otherwise the item is taken out and
			// reinserted at to, and moveCheckState moves the list view's check state with it so
			// checks stay on the same channel.
			if (from != to) {
				VSChannelFromSatellite item = favorChannelAdapter.getItem(from);
				favorChannelAdapter.remove(item);
				favorChannelAdapter.insert(item, to);
				favorChannelDSLV.moveCheckState(from, to);
			}
		}
	};

	//drop define drop method to change item positions and checked positions
	private DragSortListView.DropListener channelOnDrop =
			new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Same reorder for the popup channel list, using channelsAdapter and channelDSLV.
			if (from != to) {
				VSChannelFromSatellite item = channelsAdapter.getItem(from);
				channelsAdapter.remove(item);
				channelsAdapter.insert(item, to);

				channelDSLV.moveCheckState(from, to);
			}
		}
	};
	
	//remove define remove listener method for remove item from dragsortcontroller
	private DragSortListView.RemoveListener onRemove = 
			new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			channelsAdapter.remove(channelsAdapter.getItem(which));
			channelDSLV.removeCheckState(which);
		}
	};

	/**
	 * return customized alert dialog by given arguments
	 * @param msg message string id
	 * @param positiveButtonId positive button name string id
	 * @param negativeButtonId negative button name string id  
	 * @return AlertDialog 
	 */
	public AlertDialog getDialog(int msg,int positiveButtonId ,int negativeButtonId) {

		// Builds the dialog without showing it. A negativeButtonId of -1 gives a single neutral
		// button; otherwise there is a Yes/No pair. Every button records its answer in
		// dialogReturn and then calls cancel, so callers read the answer in an OnCancelListener.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		if(negativeButtonId == -1) {
			alert.setMessage(msg).setNeutralButton(positiveButtonId,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialogReturn = true;
					dialog.cancel();
				}
			});
		} else {
			alert.setMessage(msg).setPositiveButton(positiveButtonId,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialogReturn = true;
					dialog.cancel();
				}
			}).setNegativeButton(negativeButtonId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialogReturn = false;
					dialog.cancel();
				}
			});
		}
		return alert.create();
	}

	//delete checked channels and update favorChannelAdapter
	private void deleteCheckedChannels() {
		// The size is reread on every pass and i is decremented after a removal, so the item that
		// shifts into slot i is checked next. For [A*, B*, C], A is removed at 0, B is then
		// removed at 0, C stays at 0, and the loop ends at i = 1.
		for(int i = 0 ; i < dataController.getFavouriteArrayList().size() ; i++) {
			VSChannelFromSatellite channel = favorChannelAdapter.getItem(i);
			if(channel.isChecked()) {
				dataController.removeChanFromFavor(favorChannelAdapter.getItem(i));
				i--;
			}
		}
		// All checked channels are gone, so the count restarts at 0.
		checkedFavorChannelCount = 0;
		favorChannelAdapter.notifyDataSetChanged();
		setMenuItemState();
	}
	
	//based on selected item count configures main view menu items
	private void setMenuItemState() {
		//CheckAll item control
		if(checkedFavorChannelCount == dataController.getFavouriteArrayList().size()) {
			checkAllMenuItem.setVisible(false);
		} else {
			checkAllMenuItem.setVisible(true);
		}
		//If a selection exists, clear selection and remove are visible
		if(checkedFavorChannelCount > 0) {
			clearSelectionMenuItem.setVisible(true);
			removeMenuItem.setVisible(true);
		}
		//If no selection exists, clear selection and remove are invisible
		if(checkedFavorChannelCount == 0) {
			clearSelectionMenuItem.setVisible(false);
			removeMenuItem.setVisible(false);
			sortByMenuItem.setVisible(true);
			addMenuItem.setVisible(true);
		} else {
			addMenuItem.setVisible(false);
			sortByMenuItem.setVisible(false);
		}
		//Show or hide move to menu item
		if(checkedFavorChannelCount == 1 && dataController.getFavouriteArrayList().size() >= 2) {
			moveToMenuItem.setVisible(true);
		} else {
			moveToMenuItem.setVisible(false);
		}
		//If there is no item on the list hide sort by and show the tip
		if(favorChannelAdapter.getCount() == 0) {
			// Runs last, so an empty list hides sort-by even though the no-selection branch above
			// just showed it.
			sortByMenuItem.setVisible(false);
			tipPopup.showAtLocation(favorChannelDSLV, Gravity.TOP|Gravity.RIGHT, 0, actionBarHeight);
		} else {
			if(tipPopup != null){
				tipPopup.dismiss();
			}
		}
	}
		
	/**
	 * Custom Array Adapter for create satellite view
	 * we use because of isEnabled value setting for each data
	 */
	private class SatelliteListAdapter extends ArrayAdapter<String> {
		List<String> items;
		public SatelliteListAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}
		//dim disabled elements
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view  = super.getView(position, convertView, parent);
			if(isEnabled(position)) {
				view.setAlpha(1f);
			} else {
				view.setAlpha(0.4f);				
			}
			return view;
		}
		//specify enablity of item element at pos
		@Override
		public boolean isEnabled(int position) {
			// Unboxes the stored Boolean for the row's name; loadSateliteList puts an entry for
			// every name before this adapter is created.
			return satalletiStateMap.get(items.get(position));
		}
	}

	
	/**
	 * Filters the popup channel list on each text change through the adapter's filter. Before any
	 * satellite has loaded there is no adapter, and typing has no effect.
	 */
	private TextWatcher popupSearchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void afterTextChanged(Editable s) { 
			if(channelsAdapter != null) {
				channelsAdapter.getFilter().filter(s.toString());
			}
		}	
	};

	/**
	 * Yes marks satellite channels as in use and shows a hint before restarting; No only closes
	 * the dialog.
	 */
	private void showExitBeforeSavingConfirmation() {	
		new AlertDialog.Builder(this)
		.setTitle(R.string.no_channels_added_title)
		.setMessage(R.string.no_channels_added_message)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				updateChannelsAndRestartWithHint();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		})
		.show();
	}

	/**
	 * commit writes the preference synchronously, so it is stored before the hint dialog leads to
	 * the restart.
	 */
	private void updateChannelsAndRestartWithHint() {
		SharedPreferences myPref =  PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = myPref.edit();
		editor.putBoolean("useSatelliteChannels", true);
		editor.commit();
		showHintDialogBeforeExit();
	}

	/**
	 * Sets useSatelliteChannels, then starts CoreMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
	 * finishes the activities above it in the task, including this one. The restart extra is
	 * passed along to it.
	 */
	private void updateChannelsAndRestart() {
		SharedPreferences myPref =  PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = myPref.edit();
		editor.putBoolean("useSatelliteChannels", true);
		editor.commit();
		Intent intent = new Intent(this, CoreMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("restart", true);
		startActivity(intent);
	}

	private void showHintDialogBeforeExit() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.no_channels_added_hint_title)
		.setMessage(R.string.no_channels_added_hint_message)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			// Restarts CoreMainActivity in the same way as updateChannelsAndRestart, once the user
			// has acknowledged the hint.
			public void onClick(DialogInterface dialog, int which) { 
				Intent intent = new Intent(EditChannelsActivity.this, CoreMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("restart", true);
				startActivity(intent);
			}
		})
		.setCancelable(false).show();
	}
	
	private boolean isStartedByDefaultOrUsingSatellite() {
		// && binds tighter than ||, so this is true when the launch extras carry noChannelsSaved =
		// true, or when ChannelSourceHandler.usingSatelliteChannels is set.
		return getIntent().getExtras() != null && getIntent().getExtras().getBoolean("noChannelsSaved") || ChannelSourceHandler.usingSatelliteChannels;
	}

}
