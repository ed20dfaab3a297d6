/*
 * Robolectric tests of app launch, where the splash screen picks the next screen. Each test starts
 * with the host's services and Wi-Fi on; tests that need a TV make and start a TVStandIn
 * themselves, which tearDown stops only if one was made. The inputs varied are whether a TV
 * answers, whether one is saved, the autoconnection preference and the network. Each test then
 * checks which screen ended on top (host.top(), or every activity in host.shown) and what TV the
 * communicator holds.
 */
package com.milatia.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.vox.milatia.R;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import stubs.TVStandIn;
import testing.AppHost;

/** Launching the app: the splash detects TVs for two seconds and picks the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final AppHost host = new AppHost();
	/**
	 * Null unless a test starts one; tearDown checks before stopping it.
	 */
	private TVStandIn tv;

	@Before
	public void setUp() throws Exception {
		host.services();
		host.wifi(true);
	}

	@After
	public void tearDown() {
		host.close();
		if (tv != null) {
			tv.stop();
		}
	}

	/**
	 * The communicator singleton's current TV, which the splash and later screens set.
	 */
	private TV current() {
		return VSSuperTVCommunicator.getInstance().getTV();
	}

	@Test
	public void withNoTVFoundTheMainScreenRunsInDemoMode() throws Exception {
		// Nothing answers detection, so the main screen falls back to a DemoTV.
		AppHost.noTV();
		host.launch();
		host.mainReady();
		assertTrue(current() instanceof DemoTV);
	}

	@Test
	public void aTVFoundIsListedAndTheTVPickedIsSavedAndConnected() throws Exception {
		tv = new TVStandIn();
		tv.start();
		host.launch();
		// 8000 ms covers the splash's detection time plus the switch to the search list.
		host.runUntil(() -> host.top() instanceof SearchActivity, 8000);
		final ListView list = (ListView) host.top().findViewById(R.id.tvSearchList);
		host.runUntil(() -> list.getCount() == 1, 15000);
		// Picking the row opens a save dialog; its positive button saves the TV and goes on to the
		// main screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.mainReady();
		// The TVStandIn reporting a session proves the connection reached the TV itself, not only
		// the communicator.
		host.runUntil(tv::hasSession, 15000);
		assertEquals("Salon TV", current().getName());
		// The saved preference "tvAddress" holds the current TV's MAC.
		assertEquals(current().getMacAddress(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("tvAddress", null));
	}

	/**
	 * Saves the TVStandIn's reply unchanged, so the saved MAC is the one that will answer
	 * detection.
	 */
	private void saveStandInTV() throws Exception {
		VSSuperTVCommunicator.getInstance().createTVFromResponse(tv.detectionReply(), "127.0.0.1")
				.saveTV(RuntimeEnvironment.getApplication());
	}

	@Test
	public void withTheSavedTVAndAutoConnectionTheMainScreenOpensAtOnce() throws Exception {
		tv = new TVStandIn();
		tv.start();
		saveStandInTV();
		host.launch();
		host.mainReady();
		// No activity shown during the launch was a search list, so auto connection went straight
		// to the main screen.
		assertFalse(host.shown.stream().anyMatch(a -> a instanceof SearchActivity));
		assertEquals("00:1a:2b:3c:4d:5e", current().getMacAddress());
	}

	@Test
	public void withoutANetworkTheSearchListOpens() throws Exception {
		tv = new TVStandIn();
		tv.start();
		// Wi-Fi is turned off while the TV is running, so the search list opens even though a TV
		// would answer.
		host.wifi(false);
		host.launch();
		host.runUntil(() -> host.top() instanceof SearchActivity, 8000);
	}

	@Test
	public void withAutoConnectionOffTheSearchListOpensEvenForTheSavedTV() throws Exception {
		tv = new TVStandIn();
		tv.start();
		saveStandInTV();
		// commit() writes synchronously, so the preference is stored before the splash reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("autoconnection_pref", false).commit();
		host.launch();
		host.runUntil(() -> host.top() instanceof SearchActivity, 8000);
	}
}
