/*
 * Robolectric tests that drive the VSSuperTVCommunicator singleton and its command classes against
 * a TVStandIn on 127.0.0.1. setUp reports a connected Wi-Fi network, starts the TV and inits the
 * communicator; tearDown finishes background tasks, clears the current TV and stops the TV, so the
 * singleton carries no TV into the next test. Listeners append short strings to events, and await
 * idles the main looper until a condition holds, which is how replies delivered on the main thread
 * are seen. detect() and connect() give the ordered steps most tests start from; the tests after
 * the rules marker check parsing and failure paths.
 */
package com.welderia.supertvcommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.milatia.core.handler.WidgetKeyboardHandler;

import stubs.DemoChannelsService;
import stubs.TVStandIn;
import stubs.WebStandIn;

/** The TV jobs through VSSuperTVCommunicator and the commands, against the stand-in TV on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TVCommunicatorTest {

	/**
	 * Callbacks from every listener append here, in arrival order; await prints it on timeout.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The singleton is shared by all tests, hence the reset in tearDown.
	 */
	private final VSSuperTVCommunicator communicator = VSSuperTVCommunicator.getInstance();
	private TVStandIn standIn;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow ConnectivityManager reports an active, connected Wi-Fi network to code that
		// checks connectivity.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		standIn = new TVStandIn();
		standIn.start();
		communicator.init(context);
	}

	@After
	public void tearDown() {
		// Background work is finished before the TV is cleared and stopped, so no task runs
		// against a stopped TV.
		testing.AppHost.finishBackgroundTasks();
		communicator.setTV(null);
		standIn.stop();
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		// The 15-second limit is wall-clock time, since replies come from real sockets.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs the main-thread tasks posted so far, which is where callbacks arrive, then
			// checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out; events: " + events);
			}
			// The short sleep gives background threads time between checks.
			Thread.sleep(5);
		}
	}

	private TV detect() throws InterruptedException {
		// Cleared so a "stopped true" from an earlier detection cannot satisfy this wait.
		events.clear();
		final List<TV> found = new ArrayList<TV>();
		communicator.setTVDetectionListener(new TVDetectionListener() {
			public int onTVFound(TV tv) {
				found.add(tv);
				return 0;
			}

			public void onTvDetectionStarted() {
				events.add("started");
			}

			public void onTvDetectionStopped(boolean notifyUser) {
				events.add("stopped " + notifyUser);
			}
		});
		communicator.startDetectTVs(300);
		// Detection ends with notifyUser true; the TVStandIn must be the only TV found.
		await(() -> events.contains("stopped true"));
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** The found TV as the current one, with its session open. */
	private TV connect() throws InterruptedException {
		// The order matters: the TV is made current and the connection listener added before the
		// connection starts, so "established" is not missed.
		TV tv = detect();
		communicator.setTV(tv);
		listenToConnection();
		communicator.startConnection();
		// Waits for both sides, so commands sent next find the session open on the TV too.
		await(() -> events.contains("established") && standIn.hasSession());
		return tv;
	}

	@Test
	public void tvsAreFoundAndBuiltFromTheirReply() throws Exception {
		TV tv = detect();
		// The type and every field are built from the TVStandIn's detection reply.
		assertTrue(tv instanceof MB100TV);
		assertEquals("Salon TV", tv.getName());
		assertEquals("00:1a:2b:3c:4d:5e", tv.getMacAddress());
		assertEquals("127.0.0.1", tv.getIpAddress());
		assertEquals(105, tv.getSoftwareVersionCode());
		assertTrue(tv.isOnline() && tv.isMilaTiaCompatible() && tv.isAppEnabled("PVR") && tv.isRtspOverHttp());
		assertEquals(TV.BrowserType.OPERA, tv.getBrowserType());
		// The communicator keeps its own list of the TVs found.
		assertEquals(1, communicator.getFoundTVList().size());
		assertEquals("started", events.get(0));
	}

	@Test
	public void aSavedTVIsFoundAgainByMac() throws Exception {
		// saveTV stores the MAC under "tvAddress" in the default preferences.
		detect().saveTV(context);
		assertEquals("00:1a:2b:3c:4d:5e", PreferenceManager.getDefaultSharedPreferences(context).getString("tvAddress", null));
		TV saved = VSSuperTVCommunicator.getSavedTV(context);
		assertEquals("00:1a:2b:3c:4d:5e", saved.getMacAddress());
		assertEquals("127.0.0.1", saved.getIpAddress());
		// The saved TV comes back offline but with the same raw reply a fresh detection gives.
		assertFalse(saved.isOnline());
		assertEquals(detect().getRawStringResponse(), saved.getRawStringResponse());
	}

	@Test
	public void connectLoseAndReconnect() throws Exception {
		TV tv = connect();
		// Dropping the sessions makes the communicator report problem 0; the TV is marked offline
		// and events cleared so the next "established" belongs to the reconnection.
		standIn.dropSessions();
		await(() -> events.contains("problem 0"));
		tv.setOnline(false);
		events.clear();
		communicator.reconnectToTV();
		await(() -> events.contains("established"));
		assertTrue(tv.isOnline());
	}

	@Test
	public void keysTextAndTouchpadMovesReachTheTV() throws Exception {
		connect();
		new RemoteCommand("BUTTON_MUTE") {
			public void onFailure(StatusCode statusCode) {
				events.add("failed");
			}
		}.sendToTV();
		// "H", then "Hi", then delete leaves "H" typed on the TV, as asserted below.
		WidgetKeyboardHandler keyboard = new WidgetKeyboardHandler();
		keyboard.sendMessageToTV("H");
		keyboard.sendMessageToTV("Hi");
		keyboard.handleDeleteKey();
		// The touchpad needs its own connection, awaited before any touch command.
		communicator.createTouchpadConnection();
		await(() -> events.contains("touchpad"));
		new TouchCommand(3, -4, 0) {
			public void onFailure(StatusCode statusCode) {
				events.add("failed");
			}
		}.sendToTV();
		new TouchOKCommand() {
			public void onFailure(StatusCode statusCode) {
				events.add("failed");
			}
		}.sendToTV();
		// The OK tap is sent last, so the wait is on it; the move by 3 and −4 is checked after.
		await(() -> standIn.pointer()[2] == 1);
		assertEquals("[BUTTON_MUTE]", standIn.keysPressed().toString());
		assertEquals("H", standIn.typedText());
		assertEquals(3, standIn.pointer()[0]);
		assertEquals(-4, standIn.pointer()[1]);
		assertFalse(events.contains("failed"));
	}

	@Test
	public void volumeIsReadAndChanged() throws Exception {
		connect();
		final AtomicReference<Integer> volume = new AtomicReference<Integer>();
		// A step of 5 brings the volume read back to 25.
		new AdjustVolumeByCommand(5) {
			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		new GetVolumeCommand() {
			public void onResponseReady(int value) {
				volume.set(value);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		await(() -> volume.get() != null);
		assertEquals(25, (int) volume.get());
	}

	@Test
	public void channelIsSetAndTheCurrentOneRead() throws Exception {
		connect();
		final AtomicReference<VSChannelFromTV> current = new AtomicReference<VSChannelFromTV>();
		// Setting channel 3 and then reading the program gives RSN 3, "Das Erste".
		new SetChannelCommand("3") {
			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		new GetProgramCommand() {
			public void onResponseReady(VSChannelFromTV channel) {
				current.set(channel);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		await(() -> current.get() != null);
		assertEquals(3, current.get().getServiceRSN());
		assertEquals("Das Erste", current.get().getName());
	}

	@Test
	public void activeChannelListIsRead() throws Exception {
		connect();
		final AtomicReference<ArrayList<VSChannelFromTV>> list = new AtomicReference<ArrayList<VSChannelFromTV>>();
		new GetActiveChannelListCommand() {
			public void onResponseReady(ArrayList<VSChannelFromTV> channels) {
				list.set(channels);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		await(() -> list.get() != null);
		// The list has six channels; the sixth carries network, service handle, sID and type.
		assertEquals(6, list.get().size());
		VSChannelFromTV radio = list.get().get(5);
		assertEquals("Radio 1", radio.getName());
		assertEquals(1006, radio.getServiceHandle());
		assertEquals(28150, radio.getsID());
		assertEquals(2, radio.getType());
		assertEquals("Turksat", radio.getNetworkName());
	}

	@Test
	public void aChannelIsRenumbered() throws Exception {
		connect();
		final AtomicReference<String> result = new AtomicReference<String>();
		final AtomicReference<ArrayList<VSChannelFromTV>> list = new AtomicReference<ArrayList<VSChannelFromTV>>();
		// The reply is returned as given, and the channel list then shows "ARD" first and, at
		// index 2, RSN 3 named "Kanal D".
		new ChangeChannelInfoCommand(3, "Das Erste", 1, "ARD") {
			public void onResponseReady(String response) {
				result.set(response);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		new GetActiveChannelListCommand() {
			public void onResponseReady(ArrayList<VSChannelFromTV> channels) {
				list.set(channels);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		await(() -> list.get() != null);
		assertEquals("<channel_information_is_changed='2'/>", result.get());
		assertEquals("ARD", list.get().get(0).getName());
		assertEquals(3, list.get().get(2).getServiceRSN());
		assertEquals("Kanal D", list.get().get(2).getName());
	}

	@Test
	public void recordsAndRemindersAreAddedListedAndDeleted() throws Exception {
		connect();
		VSChannelFromTV channel = new VSChannelFromTV(4, "ZDF", 1004, 1, 1079, 28006, 1, "Astra");
		VSRecordFromTV record = new VSRecordFromTV();
		// Record and reminder share one span, 3,600,000 ms apart, that is one hour.
		record.setStartDateTime(new Date(1700000000000L));
		record.setEndDateTime(new Date(1700003600000L));
		VSReminderFromTV reminder = new VSReminderFromTV();
		reminder.setStartDateTime(new Date(1700000000000L));
		reminder.setEndDateTime(new Date(1700003600000L));
		final List<Object> results = new ArrayList<Object>();
		new AddRecordCommand(channel, "News - ZDF", record) {
			public void onResponseReady(String code) {
				results.add(code);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		new AddReminderCommand(channel, "News - ZDF", reminder) {
			public void onResponseReady(String code) {
				results.add(code);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		// A second record over the same span gets a code different from the first.
		new AddRecordCommand(channel, "Overlap - ZDF", record) {
			public void onResponseReady(String code) {
				results.add(code);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		new GetRecordListCommand() {
			public void onResponseReady(ArrayList<VSRecordFromTV> list) {
				results.add(list);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		new GetReminderListCommand() {
			public void onResponseReady(ArrayList<VSReminderFromTV> list) {
				results.add(list);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		// The replies are kept in send order: three add codes, the record list, the reminder list.
		await(() -> results.size() == 5);
		assertEquals("[80003009, 80044009, 80003015]", results.subList(0, 3).toString());
		VSRecordFromTV listed = ((ArrayList<VSRecordFromTV>) results.get(3)).get(0);
		assertEquals("News - ZDF", listed.getName());
		assertEquals(1700003600000L, listed.getEndDateTime().getTime());
		VSReminderFromTV listedReminder = ((ArrayList<VSReminderFromTV>) results.get(4)).get(0);
		new DeleteRecordCommand(listed.getId()) {
			public void onResponseReady(boolean success) {
				results.add(success);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		new DeleteReminderCommand(listedReminder.getId()) {
			public void onResponseReady(boolean success) {
				results.add(success);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		// Deleting the same record again gives false, after the first delete gave true.
		new DeleteRecordCommand(listed.getId()) {
			public void onResponseReady(boolean success) {
				results.add(success);
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		await(() -> results.size() == 8);
		assertEquals("[true, true, false]", results.subList(5, 8).toString());
	}

	@Test
	public void browserUrlIsSetWithItsReplyMarkers() throws Exception {
		connect();
		final List<String> results = new ArrayList<String>();
		// Status pushes from now on are appended to events.
		communicator.addStatusListener(new Listener());
		standIn.setKeyboard("OPEN_HTML");
		// The HTML keyboard must be open, and known to the communicator, before the browser URL is
		// set.
		await(() -> events.contains("keyboard OPEN_HTML"));
		SetBrowserURLCommand open = new SetBrowserURLCommand("browser://open") {
			public void onResponseReady(String response) {
				results.add(response);
			}

			public void onFailure(StatusCode statusCode) {
			}
		};
		open.sendToTV();
		await(() -> results.size() == 1);
		new RemoteCommand("BUTTON_EXIT") {
			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		// The same command is sent again after BUTTON_EXIT and gets a different reply; both
		// replies are listed in order.
		open.sendToTV();
		await(() -> results.size() == 2 && events.contains("browser true"));
		assertEquals("[9876543, 9876549]", results.toString());
		// The browser state is open, and the TV holds the URL sent.
		assertEquals(TV.OpenBrowserState.OPEN, communicator.getTV().getOpenBrowserState());
		assertEquals("browser://open", standIn.browserUrl());
	}

	@Test
	public void specialPortalAppsAreRead() throws Exception {
		final TV tv = connect();
		new GetSpecialPortalAppsCommand() {
			public void onResponseReady(String parsedData) {
				events.add("apps");
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		await(() -> events.contains("apps"));
		// Three portal apps are read; the lookups by name give false for one and true for another.
		assertEquals(3, tv.getPortalAppMap().size());
		assertFalse(tv.isAppEnabledGeneric("netflix"));
		assertTrue(tv.isAppEnabledGeneric("YouTube"));
	}

	@Test
	public void followMeStartsAndStopsAndEcoModeIsSet() throws Exception {
		final TV tv = connect();
		final List<StartFollowTVCommand.StartFollowTVResponse> results = new ArrayList<StartFollowTVCommand.StartFollowTVResponse>();
		// The start is sent twice: before SetFollowTVDeviceStatusCommand(true) it fails with
		// FOLLOWTV_DISABLED and no stream URL, after it a stream URL comes back.
		StartFollowTVCommand start = new StartFollowTVCommand() {
			protected void onResponseReady(StartFollowTVResponse result) {
				results.add(result);
			}

			public void onFailure(StatusCode statusCode) {
			}
		};
		start.sendToTV();
		new SetFollowTVDeviceStatusCommand(true) {
			public void onResponseReady(String response) {
			}

			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		start.sendToTV();
		// Turning eco mode off sets the TV's backlight to "OFF" and the TV state to BACKLIGHT_OFF.
		new EnableEcoModeCommand(EnableEcoModeCommand.EcoModeParameterEnum.OFF) {
			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		new StopFollowTVCommand() {
			public void onFailure(StatusCode statusCode) {
			}
		}.sendToTV();
		await(() -> results.size() == 2 && tv.getTvState() == TV.TVState.BACKLIGHT_OFF);
		assertEquals(StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_DISABLED, results.get(0).errorStatus);
		assertNull(results.get(0).streamUrl);
		assertEquals("rtsp://127.0.0.1:8554/channel/1", results.get(1).streamUrl);
		assertEquals("OFF", standIn.backlight());
	}

	@Test
	public void eachStatusPushReachesTheListeners() throws Exception {
		final TV tv = connect();
		communicator.addStatusListener(new Listener());
		// Each push reaches the listeners in the order sent; shutdown comes last, so the wait is
		// on it.
		standIn.setKeyboard("OPEN_WIDGET");
		standIn.setBrowserOpen(true);
		standIn.setPortalOpen(true);
		standIn.stopFollowTV();
		standIn.listChanged("record");
		standIn.listChanged("reminder");
		standIn.listChanged("channel");
		standIn.shutDown();
		await(() -> events.contains("shutdown"));
		assertEquals("[keyboard OPEN_WIDGET, browser true, portal true, followTVStopped, records, reminders, channels, shutdown]",
				events.subList(events.indexOf("established") + 1, events.size()).toString());
		// The pushes also update the TV's keyboard and state fields.
		assertEquals(TV.KeyboardState.OPEN_WIDGET, tv.getKeyboardStatus());
		assertEquals(TV.TVState.PORTAL, tv.getTvState());
	}

	@Test
	public void demoTVIsOfflineAndReadsTheDemoChannelList() throws Exception {
		// The finally block stops the WebStandIn even when an assertion fails.
		WebStandIn web = new WebStandIn();
		DemoChannelsService.install(web);
		try {
			TV demo = new DemoTV();
			communicator.setTV(demo);
			// The DemoTV's channels are read from the demo channel service installed on the
			// WebStandIn.
			ArrayList<VSChannelFromTV> channels = communicator.getDemoList();
			assertEquals(4, channels.size());
			assertEquals("Demo Haber", channels.get(3).getName());
			assertEquals("demo-tr", channels.get(3).getNetworkName());
			// A command sent to a DemoTV fails with DEMO_MODE.
			new RemoteCommand("BUTTON_POWER") {
				public void onFailure(StatusCode statusCode) {
					events.add(statusCode.toString());
				}
			}.sendToTV();
			await(() -> events.contains("DEMO_MODE"));
		} finally {
			web.stop();
		}
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void repliesAreParsed() throws Exception {
		// Tag and attribute names are read in either case, "&amp;" is decoded, and a missing
		// handle reads as 0.
		ArrayList<VSChannelFromTV> channels = new VSMessageParser().getActiveChannelList(new java.io.StringReader(
				"<Channels><CHANNEL RSN=\"7\" name=\"A &amp; B\"/><channel rsn=\"8\" name=\"C\" network=\"Astra\"/></Channels>"));
		assertEquals(2, channels.size());
		assertEquals(7, channels.get(0).getServiceRSN());
		assertEquals("A & B", channels.get(0).getName());
		assertEquals(0, channels.get(0).getServiceHandle());
		assertEquals("Astra", channels.get(1).getNetworkName());
		try {
			// A reply without a command port throws IOException instead of making a TV.
			communicator.createTVFromResponse("<tv name=\"old\" mac=\"00:00:00:00:00:01\"/>", "127.0.0.1");
			fail("a reply without a command port must not make a TV");
		} catch (java.io.IOException expected) {
		}
	}

	@Test
	public void anErrorReplyReachesOnFailure() throws Exception {
		connect();
		// The TV answers channel 99 with an error, which reaches onFailure as ERROR_RESPONSE; the
		// channel stays at 1.
		new SetChannelCommand("99") {
			public void onFailure(StatusCode statusCode) {
				events.add(statusCode.toString());
			}
		}.sendToTV();
		await(() -> events.contains("ERROR_RESPONSE"));
		assertEquals(1, standIn.currentChannel());
	}

	@Test
	public void anUnreachableTVFailsCommandsAndTheConnection() throws Exception {
		TV tv = detect();
		// The TV is stopped after detection, so the connection reports problem 0 and the command
		// fails NOT_SENT without a volume.
		standIn.stop();
		communicator.setTV(tv);
		listenToConnection();
		communicator.startConnection();
		new GetVolumeCommand() {
			public void onResponseReady(int volume) {
				events.add("volume");
			}

			public void onFailure(StatusCode statusCode) {
				events.add(statusCode.toString());
			}
		}.sendToTV();
		await(() -> events.contains("NOT_SENT") && events.contains("problem 0"));
		assertFalse(events.contains("volume"));
	}

	/**
	 * Adds a listener that turns connection callbacks into events strings; it must be added before
	 * startConnection.
	 */
	private void listenToConnection() {
		communicator.addConnectionListener(new ConnectionListener() {
			public void onConnectionEstablished() {
				events.add("established");
			}

			public void onConnectionProblemOccured(int what) {
				events.add("problem " + what);
			}

			public void onTouchpadConnectionEstablished() {
				events.add("touchpad");
			}
		});
	}

	/**
	 * Turns each status push into a fixed string, so tests can compare what arrived and in what
	 * order.
	 */
	private class Listener implements StatusListener {
		public void onKeyboardStatusReceived(TV.KeyboardState state) {
			events.add("keyboard " + state);
		}

		public void onOpenBrowserStateChanged(boolean opened) {
			events.add("browser " + opened);
		}

		public void onPortalStateChanged(boolean opened) {
			events.add("portal " + opened);
		}

		public void onFollowMeTVStopped() {
			events.add("followTVStopped");
		}

		public void onTVShutDown() {
			events.add("shutdown");
		}

		public void onRecordingListChanged() {
			events.add("records");
		}

		public void onReminderListChanged() {
			events.add("reminders");
		}

		public void onChannelListChanged() {
			events.add("channels");
		}
	}
}
