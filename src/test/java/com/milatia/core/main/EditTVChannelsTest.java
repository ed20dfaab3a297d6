/*
 * Checks EditTVChannelsActivity, which renumbers the TV's own channels, against a running
 * TVStandIn. setUp connects the VSSuperTVCommunicator singleton to the TVStandIn and copies the
 * TV's list, read with GetActiveChannelListCommand, into ChannelSourceHandler.channelArray, the
 * list mainScreen reads. The first test drags and moves rows, confirms on back and reads the TV's
 * list again; the second answers no and expects channelArray unchanged. rows reads only the first
 * four visible rows.
 */
package com.milatia.core.main;

import static com.milatia.core.fragment.GuideApp.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.dslv.DragSortListView;
import com.vox.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.GetActiveChannelListCommand;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.TVStandIn;

/** Renumbering the TV's channels: moves are queued, then sent one by one on leaving, then the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class EditTVChannelsTest {

	private TVStandIn tv;
	private ActivityController<EditTVChannelsActivity> controller;

	@Before
	public void setUp() throws Exception {
		tv = new TVStandIn();
		// Started before anything talks to it, since tvChannels below sends it a command.
		tv.start();
		VSSuperTVCommunicator communicator = VSSuperTVCommunicator.getInstance();
		communicator.init(RuntimeEnvironment.getApplication());
		// The TV is built from the TVStandIn's detection reply at the loopback address.
		communicator.setTV(communicator.createTVFromResponse(tv.detectionReply(), "127.0.0.1"));
		// A fresh array for each test, filled with each TV channel's service RSN as its number,
		// plus its name.
		ChannelSourceHandler.channelArray = new VSChannelArray();
		for (VSChannelFromTV fromTV : tvChannels()) {
			VSChannel channel = new VSChannel();
			channel.setChannelNo(fromTV.getServiceRSN());
			channel.setName(fromTV.getName());
			ChannelSourceHandler.channelArray.getChannelList().add(channel);
		}
	}

	@After
	public void tearDown() {
		// Relies on each test having built controller.
		controller.pause().stop().destroy();
		testing.AppHost.finishBackgroundTasks();
		VSSuperTVCommunicator.getInstance().setTV(null);
		tv.stop();
	}

	/** The TV's channel list as GetActiveChannelListCommand reads it. */
	private static List<VSChannelFromTV> tvChannels() throws InterruptedException {
		final List<VSChannelFromTV> list = new ArrayList<VSChannelFromTV>();
		// The command answers through callbacks: onResponseReady adds the channels, while the
		// empty onFailure leaves the list empty, so await keeps waiting.
		new GetActiveChannelListCommand() {
			@Override
			public void onResponseReady(ArrayList<VSChannelFromTV> channels) {
				list.addAll(channels);
			}

			@Override
			public void onFailure(BaseCommand.StatusCode statusCode) {
			}
		}.sendToTV();
		await(() -> !list.isEmpty());
		return list;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Exactly four rows are read; with fewer rows laid out, getChildAt returns null and this
		// throws.
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.edit_tv_channels_channel_no)).getText() + " "
					+ ((TextView) row.findViewById(R.id.edit_tv_channels_channel_name)).getText());
		}
		return rows;
	}

	/** Drags the row at from by its handle onto the row at to. */
	private static void drag(ListView list, int from, int to) {
		// x is the centre of the from row's handle; each touch is 5 pixels below the top of its
		// row, so the drop lands on row to.
		float x = list.getChildAt(from).findViewById(R.id.edit_tv_channels_drag_handle).getWidth() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(from).getTop() + 5);
		touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(to).getTop() + 5);
		touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(to).getTop() + 5);
	}

	private static void touch(ListView list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
		// Idling after each event lets the list act on it before the next one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void movesAreSentOneByOneThenTheAppRestarts() throws Exception {
		controller = Robolectric.buildActivity(EditTVChannelsActivity.class).setup();
		EditTVChannelsActivity activity = controller.get();
		// Runs work posted during setup before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		DragSortListView list = (DragSortListView) activity.findViewById(R.id.edit_tv_channels_dslv);
		assertEquals(Arrays.asList("1 TRT 1", "2 Kanal D", "3 Das Erste", "4 ZDF"), rows(list));

		// drag TRT 1 by its handle onto Das Erste: the rows keep their numbers
		drag(list, 0, 2);
		// Numbers belong to the places, not the channels: moving row 0 onto place 2 turns A B C D
		// into B C A D, still numbered 1 to 4.
		assertEquals(Arrays.asList("1 Kanal D", "2 Das Erste", "3 TRT 1", "4 ZDF"), rows(list));

		// pick ZDF and move it to number 1
		list.performItemClick(list.getChildAt(3), 3, 3);
		// Runs the options item as if picked from the menu, with flags 0.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.move_tv_channel, 0);
		View move = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) move.findViewById(R.id.edit_moveEditTextView)).setText("1");
		move.findViewById(R.id.edit_moveOkButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Moving the picked fourth row to number 1 turns B C A D into D B C A.
		assertEquals(Arrays.asList("1 ZDF", "2 Kanal D", "3 Das Erste", "4 TRT 1"), rows(list));

		// pick Kanal D, drag TRT 1 from below it onto the top, then move Kanal D (now a row lower) to number 4
		list.performItemClick(list.getChildAt(1), 1, 1);
		drag(list, 3, 0);
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.move_tv_channel, 0);
		move = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) move.findViewById(R.id.edit_moveEditTextView)).setText("4");
		move.findViewById(R.id.edit_moveOkButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Trace: after picking B, dragging row 3 onto row 0 gives A D B C, so B now sits at place
		// 3, and moving it to 4 gives A D C B; the selection follows the channel, not the row.
		List<String> shown = rows(list);
		assertEquals(Arrays.asList("1 TRT 1", "2 ZDF", "3 Das Erste", "4 Kanal D"), shown);
		// The TV still lists the original first channel first, so nothing is sent while editing.
		assertEquals("TRT 1", tvChannels().get(0).getName());

		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The progress container shows while the queued moves go to the TV.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.change_tv_channels_progress_bar_container).getVisibility());
		await(() -> activity.isFinishing());
		// Leaving ends with this activity finishing and CoreMainActivity being started.
		assertEquals(CoreMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		List<String> onTV = new ArrayList<String>();
		for (VSChannelFromTV c : tvChannels()) onTV.add(c.getServiceRSN() + " " + c.getName());
		// After the restart, the TV's first four channels match the last screen, number and name.
		assertEquals(shown, onTV.subList(0, 4));
	}

	@Test
	public void noLeavesTheMainScreensChannelNumbersAsTheyWere() throws Exception {
		// Snapshot of the main screen's list before any edit.
		List<String> before = mainScreen();
		controller = Robolectric.buildActivity(EditTVChannelsActivity.class).setup();
		EditTVChannelsActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		DragSortListView list = (DragSortListView) activity.findViewById(R.id.edit_tv_channels_dslv);
		drag(list, 0, 2);

		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No at the back dialog discards the queued drag, so channelArray is as it was.
		assertEquals(before, mainScreen());
	}

	/** The main screen's channels (ChannelSourceHandler's list) as "number name". */
	private static List<String> mainScreen() {
		List<String> channels = new ArrayList<String>();
		for (VSChannel c : ChannelSourceHandler.channelArray.getChannelList()) channels.add(c.getChannelNo() + " " + c.getName());
		return channels;
	}
}
