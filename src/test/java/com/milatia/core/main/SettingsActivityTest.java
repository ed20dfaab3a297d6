/*
 * Robolectric test of the settings screen, against a TVStandIn the AppHost wires in. Before each
 * test the communicator's current TV is set from that TV's detection reply, without connecting, so
 * settings that depend on the TV see what it allows. The test clicks preference rows by position
 * (0 auto connection, 1 channel source, 2 channel editing) and checks the default
 * SharedPreferences the app reads. Channel editing is exercised before the channel source because
 * the source dialog can leave another activity on top, after which the settings list is no longer
 * the screen being clicked.
 */
package com.milatia.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.vox.milatia.R;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import stubs.TVStandIn;
import testing.AppHost;

/** The settings: version, auto connection, channel source and channel editing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final AppHost host = new AppHost();
	private final TVStandIn tv = new TVStandIn();

	@Before
	public void setUp() throws Exception {
		host.withTV(tv);
		VSSuperTVCommunicator.getInstance().setTV(
				VSSuperTVCommunicator.getInstance().createTVFromResponse(tv.detectionReply(), "127.0.0.1"));
	}

	@After
	public void tearDown() {
		host.close();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void theSettingsShowTheVersionAndChangeWhatTheAppReads() {
		final SettingsActivity settings = (SettingsActivity) host.open(SettingsActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		ListView list = settings.getListView();
		// The version row shows the app version as its summary.
		assertEquals("5.8.0", settings.findPreference("version").getSummary());

		list.performItemClick(list.getChildAt(0), 0, 0); // auto connection
		// The default of true means a false result can only come from the click having written
		// false.
		assertFalse(prefs.getBoolean("autoconnection_pref", true));

		list.performItemClick(list.getChildAt(2), 2, 2); // edit channels: the TV allows it
		// Waits for the channel editor to open, closes it, and waits for settings to be on top
		// again, so the next row click reaches a live list.
		host.runUntil(() -> host.top() instanceof EditTVChannelsActivity, 15000);
		host.top().finish();
		host.runUntil(() -> host.top() == settings, 15000);

		list.performItemClick(list.getChildAt(1), 1, 1); // channel source
		// The dialog opened by the row click is the latest one Robolectric recorded.
		final Dialog source = ShadowAlertDialog.getLatestDialog();
		source.findViewById(R.id.radiobutton_satellite_list).performClick();
		source.findViewById(R.id.rememberMeCheckBox).performClick();
		((android.app.AlertDialog) source).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog closing shows the positive button's handler ran before the preferences are
		// read.
		host.runUntil(() -> !source.isShowing(), 15000);
		// Each default is the opposite of the expected value, so every assertion proves a write.
		assertTrue(prefs.getBoolean("useSatelliteChannels", false));
		assertFalse(prefs.getBoolean("useTVChannels", true));
		assertTrue(prefs.getBoolean("rememberMe", false));
		// with no satellite list saved yet the channel editor opens, else the main screen restarts with the new source
		host.runUntil(() -> host.top() instanceof EditChannelsActivity || host.top() instanceof CoreMainActivity, 15000);
		// The main screen is only waited on when it, rather than the channel editor, came to the
		// top.
		if (host.top() instanceof CoreMainActivity) {
			host.mainReady();
		}
	}
}
