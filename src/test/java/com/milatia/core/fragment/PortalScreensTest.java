/*
 * Drives the main activity's portal screen through GuideApp and checks the app grid, its saved
 * order, search, and the keys and URLs sent to the TV. GuideApp's tv field lets tests set the TV's
 * state and read what it received. Each test starts the app and waits for the static
 * CoreMainActivity.portalConfig, then usually calls openPortal to reach a loaded grid. Grid
 * positions are kept in a SharedPreferences file named by MAC, so tests write or read that file to
 * set or check the order. Touches are built as MotionEvents at cell centres, and timed behaviour
 * is reached by advancing the app's clock with app.run.
 */
package com.milatia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.DraggableGridView;
import com.vox.milatia.R;
import com.welderia.parser.PortalConfig;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The portal's jobs, through the main screen on the stand-in TV and the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalScreensTest {

	private static final String MAC = "00:1a:2b:3c:4d:5e";
	private static final String BROWSER = "browser://open?http://www.google.com";
	private static final String YOUTUBE = "browser://open?http://portal.media-hub.example/apps/youtube";
	private final GuideApp app = new GuideApp();

	@Before
	public void setUp() throws Exception {
		app.start();
		// Every test reads this static field or needs the portal loaded, so setUp blocks until the
		// app has set it.
		GuideApp.await(() -> CoreMainActivity.portalConfig != null);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Opens the portal from the side menu and waits for its app grid. */
	private DraggableGridView openPortal() throws InterruptedException {
		// Entry 4 of the side menu is the portal; portalIsEnabledByItsConfig checks that the
		// drawer adapter enables that same position.
		app.menu(4);
		final DraggableGridView grid = (DraggableGridView) app.activity.findViewById(R.id.portalgrid);
		// The grid is looked up once and captured. The wait ends only when the grid has cells and
		// the current fragment, cast to PortalFragment, reports its load finished, so a
		// ClassCastException here means another screen is showing.
		GuideApp.await(() -> grid != null && grid.getChildCount() > 0 && ((PortalFragment) BaseFragment.currFragment).isLoadFinished());
		// The extra 100 ms lets work posted after the load run before the test touches any cell.
		app.run(100);
		return grid;
	}

	private static List<String> apps(DraggableGridView grid) {
		List<String> names = new ArrayList<String>();
		// Collects the texts of each cell in child order, so the list gives the app names in the
		// order the grid holds them.
		for (int i = 0; i < grid.getChildCount(); i++) names.addAll(GuideApp.texts(grid.getChildAt(i)));
		return names;
	}

	private static void touch(View view, int action, View cell) {
		long now = SystemClock.uptimeMillis();
		// The event sits at the centre of cell, in the grid's own coordinates taken from getLeft
		// and getTop, so the same cell is hit however the grid is laid out; the final 0 is the
		// meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		// MotionEvent.obtain takes the event from a pool, so it is handed back once it has been
		// dispatched.
		event.recycle();
	}

	private void tap(DraggableGridView grid, int index) {
		View cell = grid.getChildAt(index);
		// Down and up are sent with no clock advance between them, unlike the press-and-move in
		// rearrangedAppsKeepTheirOrder.
		touch(grid, MotionEvent.ACTION_DOWN, cell);
		touch(grid, MotionEvent.ACTION_UP, cell);
	}

	@Test
	public void aRotationWithThePortalShownBringsTheMainScreenBack() throws Exception {
		openPortal();
		// The test has no assertion: it passes as long as recreating the activity with the portal
		// shown throws nothing.
		app.recreate();
	}

	@Test
	public void portalIsEnabledByItsConfig() {
		assertEquals(PortalConfig.PortalConfigStatus.CONNECTED, CoreMainActivity.portalConfig.connectionStatus);
		assertTrue(CoreMainActivity.portalConfig.isPortalEnable());
		assertTrue(((ListView) app.activity.findViewById(R.id.left_drawer)).getAdapter().isEnabled(4));
	}

	@Test
	public void gridShowsTheTVsEnabledAppsInTheSavedOrder() throws Exception {
		// Two apps are saved at positions 0 and 1. The expected list shows Weather and YouTube put
		// first, with Browser and NewsBox following in their starting order.
		app.context.getSharedPreferences(MAC, Context.MODE_PRIVATE).edit().putInt("4", 0).putInt("2", 1).commit();
		// Netflix is offered by the portal but disabled on the TV
		assertEquals(Arrays.asList("Weather", "YouTube", "Browser", "NewsBox"), apps(openPortal()));
	}

	@Test
	public void rearrangedAppsKeepTheirOrder() throws Exception {
		DraggableGridView grid = openPortal();
		// With no saved positions, this is the order the grid starts in.
		assertEquals(Arrays.asList("Browser", "YouTube", "Weather", "NewsBox"), apps(grid));
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
		// Advancing the main looper 600 ms while the press is down lets delayed press callbacks
		// run before the move. The move to cell 2 and the release then drop Browser there, and
		// YouTube and Weather shift left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
		assertEquals(Arrays.asList("YouTube", "Weather", "Browser", "NewsBox"), apps(grid));
		// The move is also saved: key "1" now holds 2, the new index of the moved cell.
		assertEquals(2, app.context.getSharedPreferences(MAC, Context.MODE_PRIVATE).getInt("1", -1));

		((PortalFragment) BaseFragment.currFragment).onRefreshButtonClicked();
		// The refresh rebuilds the grid, so the wait needs both the finished load and all four
		// cells back before the order is read again.
		GuideApp.await(() -> ((PortalFragment) BaseFragment.currFragment).isLoadFinished() && grid.getChildCount() == 4);
		assertEquals(Arrays.asList("YouTube", "Weather", "Browser", "NewsBox"), apps(grid));
	}

	@Test
	public void tappedAppOpensOnTheTV() throws Exception {
		DraggableGridView grid = openPortal();
		tap(grid, 0);
		// the app has the TV's answer (the overlay goes 1 s after it)
		GuideApp.await(() -> BROWSER.equals(app.tv.browserUrl()) && ((PortalFragment) BaseFragment.currFragment).isLoadFinished());
		// 1100 ms passes the 1 s delay after which the progress overlay hides.
		app.run(1100);
		assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.portalProgressBar).getVisibility());

		// the browser is open now (once the TV's status reaches the app): HOME first, the URL 2 s later
		GuideApp.await(() -> VSSuperTVCommunicator.getInstance().getTV().getOpenBrowserState() == TV.OpenBrowserState.OPEN);
		tap(grid, 1);
		GuideApp.await(() -> app.tv.keysPressed().contains("BUTTON_HOME"));
		assertEquals(BROWSER, app.tv.browserUrl());
		// 2100 ms passes the 2 s gap between HOME and the second URL.
		app.run(2100);
		GuideApp.await(() -> YOUTUBE.equals(app.tv.browserUrl()));
	}

	@Test
	public void searchShowsResultsPerAppAndOpensAVideo() throws Exception {
		openPortal();
		SearchView search = (SearchView) app.activity.findViewById(R.id.portalSearchView);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setQuery("news", true);
		final ViewGroup rows = (ViewGroup) app.activity.findViewById(R.id.searchLinear);
		// The count is of rows, while GuideApp.texts reads nested views, so the expected list
		// holds five strings across the four rows.
		GuideApp.await(() -> rows.getChildCount() == 4);
		assertEquals(Arrays.asList("Evening news", "Sports news roundup", "YouTube", "Weather news for the weekend", "Weather"),
				GuideApp.texts(rows));

		// The first child of the first row holds that row's videos. Clicking its second video
		// sends that video's URL, ending in /v/102, to the TV.
		ViewGroup videos = (ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
		videos.getChildAt(1).performClick();
		GuideApp.await(() -> "browser://open?http://portal.media-hub.example/apps/youtube/v/102".equals(app.tv.browserUrl()));
	}

	@Test
	public void savedPositionsOfAppsNoLongerOfferedLeaveNoGaps() throws Exception {
		app.context.getSharedPreferences(MAC, Context.MODE_PRIVATE).edit().putInt("9", 0).putInt("5", 1).commit();
		// The saved keys belong to no app the grid shows, yet all four apps fill consecutive cells
		// with no empty cell between them.
		assertEquals(Arrays.asList("NewsBox", "Browser", "YouTube", "Weather"), apps(openPortal()));
	}

	@Test
	public void replyMarkersSendTheirKeyThenTheURLAgain() throws Exception {
		DraggableGridView grid = openPortal();
		// the portal holds the TV's screen: 9876542, HOME, the URL again 8 s later
		app.tv.setPortalOpen(true);
		tap(grid, 0);
		GuideApp.await(() -> app.tv.keysPressed().contains("BUTTON_HOME"));
		// HOME has been pressed, but no URL has been sent yet.
		assertEquals(null, app.tv.browserUrl());
		app.run(8100);
		GuideApp.await(() -> BROWSER.equals(app.tv.browserUrl()));

		// the keyboard is open: 9876543, EXIT, the URL again 8 s later
		app.tv.setKeyboard("OPEN_WIDGET");
		// Lets the keyboard state reach the app before the next tap.
		app.run(100);
		tap(grid, 1);
		app.run(2100);
		GuideApp.await(() -> app.tv.keysPressed().contains("BUTTON_EXIT"));
		assertEquals(BROWSER, app.tv.browserUrl());
		app.run(8100);
		GuideApp.await(() -> YOUTUBE.equals(app.tv.browserUrl()));
	}
}
