/*
 * Exercises EditChannelsActivity, the editor for the satellite favourites list: start saves
 * favourites through ChannelArrayProvider before the activity is built, and the tests then act
 * through the options menu, row clicks, confirmation dialogs and touch drags on the
 * DragSortListView. The menu is reached by reflection on the activity's own menu field. Every
 * action idles the main looper, so posted work runs before the adapter or the saved list is
 * checked. setUp resets GuideHelper, the portal parser and a ChannelSourceHandler flag, installs
 * PortalStandIn on a WebStandIn and sets a DemoTV; tearDown undoes the TV, the web server and the
 * statics.
 */
package com.milatia.core.main;

import static com.milatia.core.fragment.GuideApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.dslv.DragSortListView;
import com.vox.milatia.R;
import com.welderia.parser.VSPortalServiceListParser;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.GuideHelper;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowDialog;

import stubs.PortalStandIn;
import stubs.WebStandIn;

/** Editing the satellite favourites list, with the satellite and channel lists from the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditChannelsTest {

	private WebStandIn web;
	private ActivityController<EditChannelsActivity> controller;
	private EditChannelsActivity activity;
	private DragSortListView favourites;

	@Before
	public void setUp() throws Exception {
		GuideHelper.reset();
		ChannelSourceHandler.usingSatelliteChannels = false;
		web = new WebStandIn();
		PortalStandIn.install(web);
		VSPortalServiceListParser.getInstance().reset();
		VSSuperTVCommunicator.getInstance().setTV(new DemoTV());
		// Fixed values for CoreMainActivity's static screen size, so any code reading them sees
		// the same numbers in every test.
		CoreMainActivity.REAL_SCREEN_WIDTH = 320;
		CoreMainActivity.REAL_SCREEN_HEIGHT = 470;
	}

	@After
	public void tearDown() {
		// Relies on each test having called start, which assigns controller.
		controller.pause().stop().destroy();
		// Background tasks are finished before the TV is cleared and the web server stopped, so no
		// task still running sees them gone.
		testing.AppHost.finishBackgroundTasks();
		VSSuperTVCommunicator.getInstance().setTV(null);
		web.stop();
		// the channel source statics outlive the test: leave them as a fresh start has them
		ChannelSourceHandler.satelliteChannelList = new ArrayList<VSChannelFromSatellite>();
		ChannelSourceHandler.usingSatelliteChannels = false;
		ChannelSourceHandler.rememberMe = false;
	}

	/** Starts the editor with these saved favourites (name/satellite pairs). */
	private void start(String... saved) {
		ArrayList<VSChannelFromSatellite> list = new ArrayList<VSChannelFromSatellite>();
		// Arguments come in name/satellite pairs: pair n (from 0) becomes id n + 1, with third
		// constructor argument 100 + 2n, so three pairs give ids 1, 2, 3 and values 100, 102, 104.
		// An odd count fails on saved[i + 1].
		for (int i = 0; i < saved.length; i += 2) {
			list.add(new VSChannelFromSatellite(i / 2 + 1, saved[i], 100 + i, 1, 1, i, 1, saved[i + 1]));
		}
		// Saved before the activity exists, so it loads them when created.
		ChannelArrayProvider.getInstance(RuntimeEnvironment.getApplication()).saveVSChannelsFromSatellite(list);
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(EditChannelsActivity.class).setup();
		activity = controller.get();
		favourites = (DragSortListView) activity.findViewById(R.id.myChannelsListView);
		// the options menu is made on the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The action bar's menu, as the activity keeps it (ShadowActivity only sees menus made by Activity itself). */
	private Menu optionsMenu() {
		try {
			// Reads the private field named menu and fails with an AssertionError if it is gone.
			Field field = EditChannelsActivity.class.getDeclaredField("menu");
			field.setAccessible(true);
			return (Menu) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks a menu item: its android:onClick handler runs. */
	private void menu(int id) {
		// Flags are 0; the idle lets whatever the handler posts, such as dialogs or list updates,
		// run before the caller checks.
		optionsMenu().performIdentifierAction(id, 0);
		idle();
	}

	private boolean menuShows(int id) {
		// Throws if the id is not in the menu, since findItem then returns null.
		return optionsMenu().findItem(id).isVisible();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Walks the adapter rather than the child views, so rows scrolled off screen count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((VSChannelFromSatellite) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static void click(ListView list, int position) {
		// Children are numbered from the first visible row: position 2 with first visible 0 is
		// child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	/**
	 * The newest dialog must be an AlertDialog; the looper is idled so its button's effects are
	 * done on return.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private static List<String> saved() {
		List<String> names = new ArrayList<String>();
		// Reads back what the provider stores, not what the screen shows.
		for (VSChannelFromSatellite c : ChannelArrayProvider.getInstance(RuntimeEnvironment.getApplication()).getVSChannelsFromSatellite()) {
			names.add(c.getName());
		}
		return names;
	}

	@Test
	public void channelsOfASatelliteAreFilteredCheckedAddedAtTheTopAndSaved() throws Exception {
		start("BBC One", "demo-eu");
		menu(R.id.edit_add);
		Dialog popup = ShadowDialog.getLatestDialog();
		final ListView channels = (ListView) popup.findViewById(R.id.newChannelsListView);
		// The add popup fills its list asynchronously, so the test waits for an adapter and a
		// first row.
		await(() -> channels.getAdapter() != null && channels.getChildCount() > 0);
		// BBC One is already a favourite
		assertEquals(Arrays.asList("Das Erste", "ZDF", "Arte", "Euronews"), names(channels));

		((EditText) popup.findViewById(R.id.edit_channel_popup_searchbox)).setText("e");
		// Typing "e" drops the one offered channel without an e, leaving three.
		await(() -> names(channels).size() == 3);
		assertEquals(Arrays.asList("Das Erste", "Arte", "Euronews"), names(channels));
		// Positions 1 and 2 of the filtered list are checked, its second and third rows.
		click(channels, 1);
		click(channels, 2);
		popup.findViewById(R.id.edit_dialog_add).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(popup.isShowing());
		// The two picked channels go before the existing favourite, in the order they had in the
		// popup.
		assertEquals(Arrays.asList("Arte", "Euronews", "BBC One"), names(favourites));

		// Back asks whether to save; yes finishes the activity, and the provider then holds the
		// same order as the screen.
		activity.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("Arte", "Euronews", "BBC One"), saved());
	}

	@Test
	public void checkAllClearSelectionAndRemove() {
		start("ZDF", "demo-eu", "Arte", "demo-eu", "Sat Eins", "Astra-19E");
		menu(R.id.edit_checkAll);
		// With all three rows checked, Check all is hidden and Remove shown; clearing the
		// selection unchecks all and hides Remove again.
		assertEquals(3, favourites.getCheckedItemCount());
		assertFalse(menuShows(R.id.edit_checkAll));
		assertTrue(menuShows(R.id.edit_remove));
		menu(R.id.edit_clearSelection);
		assertEquals(0, favourites.getCheckedItemCount());
		assertFalse(menuShows(R.id.edit_remove));

		click(favourites, 0);
		click(favourites, 2);
		// The row's text view is itself the Checkable that shows the tick.
		assertTrue(((Checkable) favourites.getChildAt(2).findViewById(R.id.text)).isChecked());
		assertFalse(((Checkable) favourites.getChildAt(1).findViewById(R.id.text)).isChecked());
		menu(R.id.edit_remove);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Removing rows 0 and 2 after one yes leaves only the middle one.
		assertEquals(Arrays.asList("Arte"), names(favourites));
	}

	@Test
	public void backOnTheSecondConfirmationKeepsTheWholeList() {
		start("ZDF", "demo-eu", "Arte", "demo-eu");
		menu(R.id.edit_checkAll);
		menu(R.id.edit_remove);
		answer(DialogInterface.BUTTON_POSITIVE);
		// every channel is checked, so the list is emptied only after a second yes
		ShadowAlertDialog.getLatestDialog().onBackPressed();
		idle();
		assertEquals(Arrays.asList("ZDF", "Arte"), names(favourites));
	}

	@Test
	public void sortByChannelOrSatellite() {
		start("ZDF", "demo-eu", "Sat Eins", "Astra-19E", "Arte", "demo-eu");
		menu(R.id.edit_sortChannel);
		// Sorting by channel orders the rows by name.
		assertEquals(Arrays.asList("Arte", "Sat Eins", "ZDF"), names(favourites));
		menu(R.id.edit_sortSatellite);
		// Sorting by satellite puts the one row on the other satellite first and keeps the two
		// rows sharing a satellite in the name order left by the previous sort; the two sort items
		// act as a radio pair.
		assertEquals(Arrays.asList("Sat Eins", "Arte", "ZDF"), names(favourites));
		assertTrue(optionsMenu().findItem(R.id.edit_sortSatellite).isChecked());
		assertFalse(optionsMenu().findItem(R.id.edit_sortChannel).isChecked());
	}

	@Test
	public void channelsMoveToAnIndexOrAreDragged() {
		start("ZDF", "demo-eu", "Arte", "demo-eu", "Euronews", "demo-eu", "BBC One", "demo-eu");
		// ZDF stays picked; the last tap unpicks Euronews
		click(favourites, 0);
		click(favourites, 2);
		click(favourites, 2);
		assertTrue(menuShows(R.id.edit_moveto));
		menu(R.id.edit_moveto);
		View move = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) move.findViewById(R.id.edit_moveEditTextView)).setText("3");
		// The number is 1-based: the picked first row goes to place 3, so rows 1 2 3 4 become 2 3
		// 1 4.
		move.findViewById(R.id.edit_moveOkButton).performClick();
		idle();
		assertEquals(Arrays.asList("Arte", "Euronews", "ZDF", "BBC One"), names(favourites));

		// drag the last row by its handle onto the first
		View handle = favourites.getChildAt(3).findViewById(R.id.drag_handle);
		// The press starts at the handle's midpoint on the last row; the move and the release land
		// 2 pixels below the first row's top, and the dragged row drops into first place.
		touch(MotionEvent.ACTION_DOWN, handle.getWidth() / 2, favourites.getChildAt(3).getTop() + handle.getHeight() / 2);
		touch(MotionEvent.ACTION_MOVE, handle.getWidth() / 2, favourites.getChildAt(0).getTop() + 2);
		touch(MotionEvent.ACTION_UP, handle.getWidth() / 2, favourites.getChildAt(0).getTop() + 2);
		assertEquals(Arrays.asList("BBC One", "Arte", "Euronews", "ZDF"), names(favourites));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// Events go to the list itself; each is recycled after dispatch and the looper idled, so
		// the drag's effects reach the adapter before the next event.
		favourites.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}
}
