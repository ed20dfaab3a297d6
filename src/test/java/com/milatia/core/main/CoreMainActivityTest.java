/*
 * Drives CoreMainActivity under Robolectric against a TVStandIn served through AppHost, covering
 * the navigation drawer, the details menu, the sliding remote, the TV-driven keyboard and
 * touchpad, standby, Wi-Fi loss and the demo-mode switch to a found TV. Each test opens the screen
 * through openWith, which puts the chosen TV into the VSSuperTVCommunicator singleton before the
 * activity is created and then waits on host.mainReady. Most waits are host.runUntil polls with a
 * 15000 limit, because sessions, channel loads and drawer animations finish asynchronously. What
 * the app sent is checked on the TVStandIn itself, through keysPressed, typedText, pointer and
 * hasSession.
 */
package com.milatia.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.milatia.core.fragment.CastCrewFragment;
import com.milatia.core.fragment.DetailsFragment;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.fragment.HomeFragment;
import com.milatia.core.fragment.PortalFragment;
import com.milatia.core.fragment.RecordingsFragment;
import com.milatia.core.fragment.SocialFragment;
import com.milatia.core.fragment.TVFragment;
import com.milatia.core.fragment.YouTubeVideosFragment;
import com.milatia.core.slidingdrawer.SlidingDrawerHandle;
import com.milatia.core.ui.LongClickRepeatPeriod;
import com.vox.milatia.R;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import stubs.TVStandIn;
import testing.AppHost;

/** The main screen (phone layout) with the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class CoreMainActivityTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own AppHost and
	 * TVStandIn.
	 */
	private final AppHost host = new AppHost();
	private final TVStandIn tv = new TVStandIn();
	private CoreMainActivity main;

	@Before
	public void setUp() throws Exception {
		host.withTV(tv);
	}

	@After
	public void tearDown() {
		// Runs after failing tests too, so the host is closed whatever the outcome.
		host.close();
	}

	/**
	 * Read from the singleton on every call rather than kept, because a test may replace the
	 * communicator's TV, as the demo-mode test does when a found TV is picked.
	 */
	private TV current() {
		return VSSuperTVCommunicator.getInstance().getTV();
	}

	/** The main screen with the TV picked (as the search list leaves it), once its channels are loaded. */
	private void openWith(TV picked) {
		// Set before host.open so the activity has this TV from its creation onward.
		VSSuperTVCommunicator.getInstance().setTV(picked);
		main = (CoreMainActivity) host.open(CoreMainActivity.class);
		host.mainReady();
	}

	private void openConnected() throws Exception {
		// Builds the TV from the TVStandIn's detection reply at the loopback address, then waits
		// for the TVStandIn to report a session, so tests start connected.
		openWith(VSSuperTVCommunicator.getInstance().createTVFromResponse(tv.detectionReply(), "127.0.0.1"));
		host.runUntil(tv::hasSession, 15000);
	}

	private Fragment content() {
		// Null while no fragment sits in content_frame; showing treats that as not yet there,
		// since isInstance(null) is false.
		return main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the drawer with its menu button and picks the item at position. */
	private void pick(int position) {
		final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		final ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		// The drawer opens with an animation, so after clicking the menu button the test polls
		// until the drawer reports the menu open.
		main.findViewById(R.id.menu_top_drawer).performClick();
		host.runUntil(() -> drawer.isDrawerOpen(menu), 15000);
		// Fails at once if the row is disabled, rather than clicking a row that would do nothing.
		assertTrue(menu.getAdapter().isEnabled(position));
		// getChildAt(position) is that row only while the list is at its top, since children are
		// numbered from the first visible row.
		menu.performItemClick(menu.getChildAt(position), position, position);
	}

	private void showing(final Class<?> screen) {
		host.runUntil(() -> screen.isInstance(content()), 15000);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private int pressed(String key) {
		// Counts every occurrence of the key in the TV's log, so repeated sends from a long press
		// add up.
		return Collections.frequency(tv.keysPressed(), key);
	}

	@Test
	public void theDrawerOpensEachScreenSettingsAndTheRemote() throws Exception {
		openConnected();
		// the top bar's menu button shows its word
		assertEquals("Menu", ((TextView) main.findViewById(R.id.menu_top_drawer)).getText().toString());
		final ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		// Row 4 is the last screen row; it must be enabled before the rows below are picked.
		host.runUntil(() -> menu.getAdapter().isEnabled(4), 15000);
		Class<?>[] screens = { HomeFragment.class, TVFragment.class, RecordingsFragment.class, EPGFragment.class,
				PortalFragment.class };
		// Going from the last screen back to the first makes each pick replace the screen before
		// it, ending on HomeFragment, which the end of the test expects still shown.
		for (int i = screens.length - 1; i >= 0; i--) {
			pick(i);
			showing(screens[i]);
		}
		// Row 5 opens SettingsActivity on top; back on it returns to this activity.
		pick(5);
		host.runUntil(() -> host.top() instanceof SettingsActivity, 15000);
		host.top().onBackPressed();
		host.runUntil(() -> host.top() == main, 15000);
		View remote = main.findViewById(R.id.bottomdrawer);
		// Row 6 toggles the remote: the first pick hides it, the second shows it again, and
		// neither changes the content fragment.
		pick(6);
		assertEquals(View.INVISIBLE, remote.getVisibility());
		pick(6);
		assertEquals(View.VISIBLE, remote.getVisibility());
		assertTrue(content() instanceof HomeFragment);
	}

	@Test
	public void anAiringOpensTheDetailsMenu() throws Exception {
		openConnected();
		// The airing's view may not exist yet, and host.tap finds it by its text, so the wait also
		// needs that text to be non-empty.
		host.runUntil(() -> main.findViewById(R.id.hourAndTitleTextView) != null
				&& ((TextView) main.findViewById(R.id.hourAndTitleTextView)).getText().length() > 0, 15000);
		host.tap(((TextView) main.findViewById(R.id.hourAndTitleTextView)).getText().toString());
		showing(DetailsFragment.class);
		// Indexes follow the drawer rows shown with details; slot 0 is null because row 0 goes
		// back home and is checked after the loop, and the loop starts at 2 because row 1's
		// DetailsFragment is already showing.
		Class<?>[] screens = { null, DetailsFragment.class, CastCrewFragment.class, YouTubeVideosFragment.class,
				SocialFragment.class };
		for (int i = 2; i < screens.length; i++) {
			// Each pick waits for the static CoreMainActivity.animationFinished, so a click never
			// lands while the previous screen change is still animating.
			host.runUntil(() -> CoreMainActivity.animationFinished, 15000);
			pick(i);
			showing(screens[i]);
		}
		host.runUntil(() -> CoreMainActivity.animationFinished, 15000);
		pick(0);
		showing(HomeFragment.class);
	}

	@Test
	public void theRemoteOpensByItsHandleAndSendsItsKeysRepeatingOnALongPress() throws Exception {
		openConnected();
		final SlidingDrawerHandle handle = (SlidingDrawerHandle) main.findViewById(R.id.remotehandlerview);
		// A down and an up at the same point (10, 5) make a tap on the handle, which opens the
		// remote.
		touch(handle, MotionEvent.ACTION_DOWN, 10, 5);
		touch(handle, MotionEvent.ACTION_UP, 10, 5);
		host.runUntil(() -> handle.isOpen() && !handle.isAnimating(), 15000);
		View remote = main.findViewById(R.id.bottomdrawer);
		// Fully open means the remote's bottom edge reaches the bottom of the drawer layout.
		assertEquals(main.findViewById(R.id.drawer_layout).getHeight(), remote.getBottom());
		remote.findViewWithTag("BUTTON_1").performClick();
		host.runUntil(() -> pressed("BUTTON_1") == 1, 15000);
		View volumeUp = remote.findViewWithTag("BUTTON_VOL_UP");
		// A long press must make the key repeat: at least three BUTTON_VOL_UP sends arrive before
		// the release.
		volumeUp.performLongClick();
		host.runUntil(() -> pressed("BUTTON_VOL_UP") >= 3, 15000);
		touch(volumeUp, MotionEvent.ACTION_UP, 5, 5);
		// The first 300 lets a send already under way arrive; the count taken then must not grow
		// over the next 500, showing the release stopped the repeat.
		host.run(300);
		int sent = pressed("BUTTON_VOL_UP");
		host.run(500);
		assertEquals(sent, pressed("BUTTON_VOL_UP"));
	}

	@Test
	public void theTVsKeyboardOpensTheKeyboardAndTypedTextReachesTheTV() throws Exception {
		openConnected();
		// The TV reports its keyboard widget open, and the app answers by showing
		// keyboard_place_holder.
		tv.setKeyboard("OPEN_WIDGET");
		final View keyboard = main.findViewById(R.id.keyboard_place_holder);
		host.runUntil(() -> keyboard.getVisibility() == View.VISIBLE, 15000);
		EditText input = (EditText) main.findViewById(R.id.txtInput);
		// Two separate appends are two text changes, and the TV must end up with both letters,
		// "hi".
		input.append("h");
		input.append("i");
		host.runUntil(() -> tv.typedText().equals("hi"), 15000);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.INVISIBLE, keyboard.getVisibility());
	}

	@Test
	public void theTVsBrowserOpensTheTouchpadAndMovesReachTheTV() throws Exception {
		openConnected();
		tv.setBrowserOpen(true);
		final View pad = main.findViewById(R.id.touchpadLayout);
		host.runUntil(() -> pad.getVisibility() == View.VISIBLE, 15000);
		// The finger moves from (100, 100) to (130, 110), a shift of (30, 10), which is exactly
		// what the TV's pointer must show.
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 130, 110);
		touch(pad, MotionEvent.ACTION_UP, 130, 110);
		host.runUntil(() -> tv.pointer()[0] == 30 && tv.pointer()[1] == 10, 15000);
		// With the TV's browser open, the remote's long-click repeat period is 150.
		assertEquals(150, LongClickRepeatPeriod.getInstance().getLongClickperiod());
		tv.setBrowserOpen(false);
		host.runUntil(() -> pad.getVisibility() != View.VISIBLE, 15000);
		// the remote's arrows repeat slowly again once the browser is closed
		assertEquals(600, LongClickRepeatPeriod.getInstance().getLongClickperiod());
	}

	@Test
	public void standbyTurnsTheTVOffAndTheScreenSaysTheConnectionIsLost() throws Exception {
		openConnected();
		// One click on standby sends BUTTON_POWER once; the TV then goes offline and load_status
		// shows the connection-error title.
		main.findViewById(R.id.standbyButton).performClick();
		host.runUntil(() -> !current().isOnline(), 15000);
		assertEquals(1, pressed("BUTTON_POWER"));
		assertEquals(main.getString(R.string.tvcommunicator_connectionerror_title),
				((TextView) main.findViewById(R.id.load_status)).getText().toString());
	}

	@Test
	public void wifiLostDisconnectsAndWifiBackOffersToReconnect() throws Exception {
		openConnected();
		// mobile data going away leaves the TV on Wi-Fi connected
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.DISCONNECTED)));
		// Each network change gets 100 of run time before the online state is checked.
		host.run(100);
		assertTrue(current().isOnline());
		// Losing Wi-Fi takes the TV offline; Wi-Fi coming back does not reconnect by itself but
		// raises a dialog with the reconnection message, and only its positive button brings the
		// TV back online.
		host.wifi(false);
		host.run(100);
		assertFalse(current().isOnline());
		host.wifi(true);
		host.run(100);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.tvcommunicator_reconnection_message), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> current().isOnline(), 15000);
	}

	@Test
	public void inDemoModeTheTVFoundIsOfferedAndPickingItSwitchesToIt() throws Exception {
		// With a DemoTV the screen shows a popup listing the TVs found, and the wait below expects
		// exactly one.
		openWith(new DemoTV());
		host.runUntil(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null, 15000);
		final ListView found = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.activity_main_popup_tv_search_listview);
		host.runUntil(() -> found.getCount() == 1, 15000);
		found.performItemClick(found.getChildAt(0), 0, 0);
		// Confirming the pick opens another activity; the test then waits for the main screen
		// again and for a session on the TVStandIn, whose name the communicator now reports.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> host.top() != main, 15000);
		host.mainReady();
		host.runUntil(tv::hasSession, 15000);
		assertEquals("Salon TV", current().getName());
	}
}
