/*
 * Lets the user reorder the TV channel list, by dragging rows or by typing a target channel number
 * for the checked row, and sends the changes to the TV only when leaving the screen. Each move
 * rotates the rows between two positions so that each position keeps its channel number, and it
 * queues one ChangeChannelInfoRunnable holding the moved channel's old and new number. On back
 * with a non-empty queue the user chooses to save or discard. Saving runs the queue on a
 * single-thread executor behind a progress bar. The last success returns to CoreMainActivity, and
 * any failure shows an error dialog that does the same. The queue, the checked-row state and
 * loadFinished are shared by the UI callbacks and the command callbacks.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.dslv.DragSortController;
import com.milatia.core.dslv.DragSortListView;
import com.milatia.core.ui.EditTVChannelsAdapter;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ChangeChannelInfoCommand;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.vox.milatia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditTVChannelsActivity extends Activity {

	private DragSortListView dslv;
	private DragSortController dslvController;

	private EditTVChannelsAdapter editTVChannelsAdapter;
	private List<VSChannel> copyList;

	private int actionBarHeight;

	public int dragStartMode = 0;
	public int removeMode = 1;

	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	public boolean removeEnabled = false;

	private ProgressBar changeTVChannelsProgressBar;
	private View changeTVChannelsProgressBarContainer;

	private ExecutorService executorService;
	private Handler handler = new Handler();

	/**
	 * Pending channel changes in the order they were made. Each runnable's id is its index here,
	 * which updateProgress and the last-command check rely on.
	 */
	private List<ChangeChannelInfoRunnable> commandsQueue = new ArrayList<EditTVChannelsActivity.ChangeChannelInfoRunnable>();

	private MenuItem moveToIndexMenuItem;

	/**
	 * Position of the single checked row, or -1 when none. checkedItemCount is only ever 0 or 1,
	 * and it decides whether the move menu item shows.
	 */
	private int checkedItemPos = -1;
	private int checkedItemCount = 0;

	/**
	 * False while queued commands are being sent. onBackPressed ignores back presses until
	 * stopSendingCommands sets it true again.
	 */
	private boolean loadFinished = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tv_channels);

		getActionBar().setTitle(R.string.channel_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		dslv = (DragSortListView)findViewById(R.id.edit_tv_channels_dslv);

		dslvController = buildController(dslv);
		dslv.setFloatViewManager(dslvController);
		dslv.setOnTouchListener(dslvController);
		dslv.setDragEnabled(dragEnabled);

		dslv.setDropListener(onDrop);
		dslv.setRemoveListener(onRemove);

		changeTVChannelsProgressBar = (ProgressBar)findViewById(R.id.change_tv_channels_progress_bar);
		changeTVChannelsProgressBarContainer = findViewById(R.id.change_tv_channels_progress_bar_container);

		// The adapter edits this copy of the list and of each channel, not those held by ChannelSourceHandler.
		copyList = new VSChannelArray(ChannelSourceHandler.channelArray).getChannelList();
		editTVChannelsAdapter = new EditTVChannelsAdapter(this, R.layout.activity_edit_tv_channels_list_item, copyList);
		dslv.setAdapter(editTVChannelsAdapter);

		dslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Keeps at most one row checked. Tapping the checked row clears the selection, and
				// tapping another row unchecks the old one before taking its place.
				if (checkedItemPos == position) {
					checkedItemCount = 0;
					checkedItemPos = -1;
				} else if (checkedItemCount == 1) {
					dslv.setItemChecked(checkedItemPos, false);
					checkedItemPos = position;
				} else {
					checkedItemPos = position;
					checkedItemCount = 1;
				}

				setMenuItemState();
			}
		});

		// Resolves the theme's action bar height in pixels, so the move popup can be placed just
		// below the action bar.
		TypedValue typeValue = new TypedValue();

		getTheme().resolveAttribute(android.R.attr.actionBarSize, typeValue, true);

		actionBarHeight = TypedValue.complexToDimensionPixelSize(typeValue.data, getResources().getDisplayMetrics());

		// One thread, so the queued runnables start one at a time, in queue order.
		executorService = Executors.newSingleThreadExecutor();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_tv_channels, menu);

		moveToIndexMenuItem = menu.findItem(R.id.move_tv_channel);

		// Hides the move item until a row is checked.
		setMenuItemState();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// While commands are being sent, back does nothing. With no pending changes, the screen
		// closes normally.
		if (loadFinished) {
			if (commandsQueue.size() != 0) {
				showSaveAlertBeforeLeaving();
			} else {
				super.onBackPressed();
			}
		}
	}

	private void showSaveAlertBeforeLeaving() {
		// Yes sends the queue and stays here until the commands finish. No leaves, discarding
		// edits that exist only in the copied list. Cancelling the dialog keeps the user on this
		// screen.
		new AlertDialog.Builder(this)
		.setMessage(R.string.save_changes)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendUpdateCommandsInQueue();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).setCancelable(true).show();
	}

	protected void sendUpdateCommandsInQueue() {
		changeTVChannelsProgressBarContainer.setVisibility(View.VISIBLE);

		// Blocks back presses for the rest of the send.
		loadFinished = false;

		for (ChangeChannelInfoRunnable command : commandsQueue) {
			// Once the executor has been shut down after a failure or a completed send, commands
			// are only logged, not run.
			if (!executorService.isShutdown()) {
				executorService.execute(command);
			} else {
				Log.d("Error", "Not executing");
			}
		}
	}

	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);

		controller.setDragHandleId(R.id.edit_tv_channels_drag_handle);
		controller.setClickRemoveId(R.id.edit_tv_channels_click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);

		return controller;
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Dropping a row where it started changes nothing and queues nothing.
			if (from != to) {
				VSChannel item = editTVChannelsAdapter.getItem(from);
				VSChannel toItem = editTVChannelsAdapter.getItem(to);

				// Both channel numbers are read before the rows move, because afterwards
				// getItem(to) would return the moved item. The name is sent unchanged as both old
				// and new name.
				commandsQueue.add(new ChangeChannelInfoRunnable(commandsQueue.size(), item.getChannelNo(), item.getName(), toItem.getChannelNo(), item.getName()));

				editTVChannelsAdapter.remove(item);
				editTVChannelsAdapter.insert(item, to);

				// Moves the check mark with the dragged row, then refreshes the tracked position
				// only if a row was checked.
				dslv.moveCheckState(from, to);
				if (checkedItemPos != -1) checkedItemPos = dslv.getCheckedItemPosition();

				// Must run after remove and insert, since adjustRsnNumbers expects the item to
				// already be at position to.
				adjustRsnNumbers(item, from, to);
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
			System.out.println("onRemove");
			// Drops the row from the list without queuing any command for the TV.
			editTVChannelsAdapter.remove(editTVChannelsAdapter.getItem(which));
		}
	};

	/**
	 * Returns the first position whose channel number equals rsn, or -1 if there is none.
	 */
	private int getItemPositionByRsn(int rsn) {
		for (int i = 0; i < copyList.size(); ++i) {
			if (copyList.get(i).getChannelNo() == rsn) {
				return i;
			}
		}

		return -1;
	}

	private void setMenuItemState() {
		System.out.println("checkedItemCount = " + checkedItemCount);
		moveToIndexMenuItem.setVisible(checkedItemCount != 0);
	}

	private void showNeutralAlert() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.invalid_index)
		.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
	}    

	public synchronized void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	}

	public void moveChannelToIndex(MenuItem item) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.activity_edit_move_item, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_moveEditTextView);
		final Button okButton = (Button) view.findViewById(R.id.edit_moveOkButton);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean result = false;

				// Lets the keyboard's Done key submit, just like tapping OK.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					okButton.performClick();
					result = true;
				}

				return result;
			}
		});

		final PopupWindow popUpWindow = new PopupWindow(this);
		popUpWindow.setContentView(view);
		popUpWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popUpWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popUpWindow.setFocusable(true);
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored at the top right of the screen, offset down by the action bar height.
		popUpWindow.showAtLocation(dslv, Gravity.TOP | Gravity.RIGHT, 0, actionBarHeight);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popUpWindow.dismiss();
				hideKeyboard(dslv);

				int toRsn = 0;

				// Non-numeric input and 0 both end in the invalid-index alert.
				try {
					toRsn = Integer.parseInt(editText.getText().toString());
					if (toRsn == 0) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException ex) {
					showNeutralAlert();
					return;
				}

				// Moving a channel onto its own number is rejected, as is any number not already
				// in the list.
				if (toRsn == editTVChannelsAdapter.getItem(checkedItemPos).getChannelNo()) {
					showNeutralAlert();
					return;
				}

				if (!isValidChannelNo(toRsn)) { 
					showNeutralAlert();
					return;
				}

				VSChannel channelToBeMoved = copyList.get(checkedItemPos);
				// Queued with the numbers as they were before the move, like a drag.
				EditTVChannelsActivity.this.commandsQueue.add(new ChangeChannelInfoRunnable(commandsQueue.size(), channelToBeMoved.getChannelNo(), channelToBeMoved.getName(), toRsn, channelToBeMoved.getName()));

				dslv.setItemChecked(checkedItemPos, false);

				// Looked up before the removal, so toIndex is the target's original position,
				// matching the drop position a drag would give.
				int toIndex = getItemPositionByRsn(toRsn);
				editTVChannelsAdapter.remove(channelToBeMoved);
				editTVChannelsAdapter.insert(channelToBeMoved, toIndex);
				// Clears the selection afterward, since the moved row no longer sits at
				// checkedItemPos.
				adjustRsnNumbers(channelToBeMoved, checkedItemPos, toIndex);

				checkedItemCount = 0;
				checkedItemPos = -1;
				setMenuItemState();
			}
		});
	}

	/**
	 * Rewrites channel numbers after the item has already moved from from to to, so that each
	 * position keeps the number it had before. Example: numbers 1,2,3,4,5, and channel 2 is
	 * dragged from 1 to 3. The rows become 1,3,4,2,5. The else branch sets position 3 to 4 and
	 * position 2 to 3, then sets position 1 to temp 2, giving 1,2,3,4,5. The moved channel now
	 * holds 4, the number of the slot it landed in.
	 */
	private void adjustRsnNumbers(VSChannel fromItem, int from, int to) {
		System.out.println("TEST fromItem = " + fromItem.toString() + " from = " + from + " to = " + to);
		if (to < from) {
			System.out.println("from = " + from + " to = " + to);
			int temp = fromItem.getChannelNo();

			// Moving up: each row from to up to from-1 takes the number of the row below it, and
			// position from gets the moved item's old number.
			for (int i = to; i < from; ++i) {
				editTVChannelsAdapter.getItem(i).setChannelNo(editTVChannelsAdapter.getItem(i + 1).getChannelNo());
			}

			editTVChannelsAdapter.getItem(from).setChannelNo(temp);
		} else {
			System.out.println("from = " + from + " to = " + to);
			int temp = fromItem.getChannelNo();
			System.out.println("temp = " + temp);
			// Moving down: rows run from to back toward from, each taking the number of the row
			// above. When to equals from, only the final line runs, and it rewrites the same
			// number.
			for (int i = to; i > from; --i) {
				editTVChannelsAdapter.getItem(i).setChannelNo(editTVChannelsAdapter.getItem(i - 1).getChannelNo());
			}

			editTVChannelsAdapter.getItem(from).setChannelNo(temp);
		}

		editTVChannelsAdapter.notifyDataSetChanged();
	}

	private boolean isValidChannelNo(int channelNo) {
		for (VSChannel channel : copyList) {
			if (channelNo == channel.getChannelNo())
				return true;
		}

		return false;
	}

	private void restart() {
		// Returns to CoreMainActivity, clearing any activities above it in the task, and closes
		// this screen.
		Intent intent = new Intent(this, CoreMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void updateProgress(final int id) {
		// Posted to the main thread, because the command callbacks that call this need not run on
		// it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (commandsQueue.size() != 0)
				{
					// Integer percent from a zero-based id. With 4 queued commands, id 1 gives 25
					// and the last id, 3, gives 75. The size check matters because
					// stopSendingCommands may empty the queue before this runs.
					final int percent = 100 * id /commandsQueue.size();
					System.out.println("Percent = " + percent);
					changeTVChannelsProgressBar.setProgress(percent);
				}
			}
		});
	}

	private void stopSendingCommands() {
		// The shutdown check makes only the first failure report act, even if several commands
		// fail.
		if (!executorService.isShutdown()) {
			// Stops the executor so no queued commands remain to run, then drops the queue and
			// re-enables back.
			executorService.shutdownNow();
			commandsQueue.clear();
			loadFinished = true;

			handler.post(new Runnable() {
				@Override
				public void run() {
					changeTVChannelsProgressBar.setProgress(0);
					changeTVChannelsProgressBarContainer.setVisibility(View.GONE);

					// Skips the dialog if the activity is already closing. Its OK button restarts
					// the app's main screen.
					if (!isFinishing()) {
						new AlertDialog.Builder(EditTVChannelsActivity.this).setMessage(R.string.edit_tv_channels_error).setTitle(R.string.edit_tv_channels_error_title)
						.setNeutralButton(R.string.ok,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								restart();
							}
						}).setCancelable(false).show();
					}
				}
			});
		}
	}

	/**
	 * Sends one queued change to the TV. id is its index in commandsQueue, used for progress and
	 * for detecting the last command.
	 */
	class ChangeChannelInfoRunnable implements Runnable{

		private int id;
		private int oldRsn;
		private String oldName;
		private int newRsn;
		private String newName;

		public ChangeChannelInfoRunnable(int id, int oldRsn, String oldName, int newRsn, String newName) {
			this.id = id;
			this.oldRsn = oldRsn;
			this.oldName = oldName;
			this.newRsn = newRsn;
			this.newName = newName;
		}

		@Override
		public void run() {
			new ChangeChannelInfoCommand(oldRsn, oldName, newRsn, newName) {

				@Override
				public void onResponseReady(String result) {
					// Only this exact response string counts as success. Anything else, including
					// null, stops the whole send.
					if (result!= null && result.equals("<channel_information_is_changed='2'/>")){
						updateProgress(id);
						System.out.println(result);
						System.out.println("Index = " + id);
						// The last command's success ends the send by shutting down the executor
						// and returning to CoreMainActivity.
						if (id == commandsQueue.size() - 1) {
							executorService.shutdown();
							restart();
						}
					} 
					else {
						Log.d("Error", "Failed changing tv channel");
						stopSendingCommands();
					}
				}

				@Override
				public void onFailure(BaseCommand.StatusCode statusCode) {
					stopSendingCommands();
				}
			}.sendToTV();
		}
	}
}
