package com.milatia.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.main.SettingsActivity;
import com.vox.milatia.R;
import com.welderia.parser.VSPortalServiceListParser;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.GuideHelper;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.VSChannelFromSatellite;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.GuideService;
import stubs.PortalStandIn;
import stubs.TVStandIn;
import stubs.WebStandIn;

/** The channel source: chosen at start (TV list or saved satellite list, remember me) and changed in Settings. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSourceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * Every activity a test starts is kept here so tearDown can pause, stop and destroy it.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private TVStandIn tv;
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network makes VSSuperTVCommunicator.checkReachability true, so
		// connecting is not refused with problem code 1.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		GuideHelper.reset();
		ChannelSourceHandler.channelArray = new VSChannelArray();
		ChannelSourceHandler.channelCount = 0;
		tv = new TVStandIn();
		tv.start();
		web = new WebStandIn();
		GuideService.install(web);
		PortalStandIn.install(web);
		VSPortalServiceListParser.getInstance().reset();
		VSSuperTVCommunicator communicator = VSSuperTVCommunicator.getInstance();
		communicator.init(context);
		// Builds the TV as detection would; createTVFromResponse throws when the reply carries no
		// command port. saveTV then stores it for later reads.
		communicator.setTV(communicator.createTVFromResponse(tv.detectionReply(), "127.0.0.1"));
		communicator.getTV().saveTV(context);
		// a satellite list saved earlier
		ArrayList<VSChannelFromSatellite> saved = new ArrayList<VSChannelFromSatellite>();
		// Arte then ZDF is the order both satellite assertions expect, and two is the count they
		// wait for.
		saved.add(new VSChannelFromSatellite(1, "Arte", 2003, 1, 1093, 28724, 1, "demo-eu"));
		saved.add(new VSChannelFromSatellite(2, "ZDF", 2002, 1, 1079, 28006, 1, "demo-eu"));
		ChannelArrayProvider.getInstance(context).saveVSChannelsFromSatellite(saved);
	}

	@After
	public void tearDown() {
		// Activities go down before the background tasks finish and the servers stop, so nothing
		// still running reaches a stopped server.
		for (ActivityController<?> controller : started) controller.pause().stop().destroy();
		testing.AppHost.finishBackgroundTasks();
		VSSuperTVCommunicator.getInstance().setTV(null);
		web.stop();
		tv.stop();
		// the channel source statics outlive the test: leave them as a fresh start has them
		ChannelSourceHandler.satelliteChannelList = new ArrayList<VSChannelFromSatellite>();
		ChannelSourceHandler.usingSatelliteChannels = false;
		ChannelSourceHandler.rememberMe = false;
	}

	/**
	 * Polls the condition, sleeping 10 ms and idling the main looper 16 ms per round so posted
	 * callbacks and UI work run. After 10 s it fails, reporting the channel names and whether a
	 * dialog is showing.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; channels: " + channels() + ", a dialog showing: "
					+ (ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()),
					System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	private static List<String> channels() {
		List<String> names = new ArrayList<String>();
		for (VSChannel channel : ChannelSourceHandler.channelArray.getChannelList()) names.add(channel.getName());
		return names;
	}

	@Test
	public void savedSatelliteListIsOfferedAtStartAndRemembered() throws Exception {
		start(CoreMainActivity.class, null);
		// With no remembered choice the start dialog appears; the TV list button starts checked.
		await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(((RadioButton) dialog.findViewById(R.id.radiobutton_tv_list)).isChecked());
		((RadioButton) dialog.findViewById(R.id.radiobutton_satellite_list)).performClick();
		((CheckBox) dialog.findViewById(R.id.rememberMeCheckBox)).performClick();
		// The neutral button confirms the choice made in the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		// A count of 2 means the saved satellite list, not the TV list, was loaded.
		await(() -> ChannelSourceHandler.channelCount == 2);
		assertEquals(Arrays.asList("Arte", "ZDF"), channels());
		// Remember me stores both the remember flag and the satellite choice in the default
		// preferences.
		assertTrue(prefs.getBoolean("rememberMe", false) && prefs.getBoolean("useSatelliteChannels", false));
	}

	@Test
	public void sourceChangedInSettingsRestartsTheMainScreenWithIt() throws Exception {
		// A remembered TV-list choice skips the start dialog, so the TV's six channels load
		// straight away.
		prefs.edit().putBoolean("rememberMe", true).putBoolean("useSatelliteChannels", false).commit();
		start(CoreMainActivity.class, null);
		await(() -> ChannelSourceHandler.channelCount == 6);
		assertEquals("TRT 1", channels().get(0));

		SettingsActivity settings = start(SettingsActivity.class, null);
		ListView list = settings.getListView();
		// Item 1 of the settings list opens the channel source dialog used below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.radiobutton_satellite_list)).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the posted restart run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(CoreMainActivity.class.getName(), restart.getComponent().getClassName());
		// The restart extra marks the new main screen as started from Settings.
		assertTrue(restart.getBooleanExtra("restart", false));

		// The count is cleared so the next wait sees the new load, not the six TV channels still
		// counted.
		ChannelSourceHandler.channelCount = 0;
		start(CoreMainActivity.class, restart);
		await(() -> ChannelSourceHandler.channelCount == 2);
		assertEquals(Arrays.asList("Arte", "ZDF"), channels());
	}
}
