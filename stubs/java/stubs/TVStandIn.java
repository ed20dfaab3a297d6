/*
 * Stand-in for the TV (a device on the home network) that com.welderia.supertvcommunicator talks to. It listens on
 * 127.0.0.1 only, on free ports: detection (UDP: answers "<discover/>" with its <tv .../> line), commands (TCP: one
 * XML line in, one line out), status (TCP: pushes one event per line to every connected client) and touchpad (TCP).
 * Its state comes from stubs/data/tv (tv.properties, channels.tsv, keys.txt) and changes with the commands: current
 * channel, volume, records, reminders, browser, keyboard and portal state, Follow-me TV, backlight.
 * The playback keys BUTTON_PAUSE, BUTTON_PLAY and BUTTON_EXIT (when it closes no keyboard or browser) go on to a
 * RendererStandIn running beside it (playbackKeys), as a TV acts on them for what its renderer plays.
 * start() sets milatia.tv.discovery.address and milatia.tv.discovery.port.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TVStandIn {

	private static final int KEY_CODE_BASE = 0xE000;
	/** Takes the playback keys: a RendererStandIn sets it while it runs. */
	static volatile java.util.function.Consumer<String> playbackKeys = key -> { };

	private final Properties info = new Properties();
	private final List<String> keys = new ArrayList<String>();
	private final List<String[]> channels;
	private final List<String[]> records = new ArrayList<String[]>();
	private final List<String[]> reminders = new ArrayList<String[]>();
	private int nextId = 1;
	private int currentRsn;
	private int volume;
	private String keyboard = "CLOSED";
	private boolean browserOpen;
	private String browserUrl;
	private boolean portalOpen;
	private boolean followDevice;
	private boolean following;
	private String backlight = "ECO";
	private final List<String> keysPressed = new ArrayList<String>();
	private final StringBuilder typed = new StringBuilder();
	private int pointerX;
	private int pointerY;
	private int clicks;

	private DatagramSocket discovery;
	private ServerSocket commandServer;
	private ServerSocket statusServer;
	private ServerSocket touchpadServer;
	private final CopyOnWriteArrayList<Socket> statusClients = new CopyOnWriteArrayList<Socket>();
	/** The threads that answer detection and take connections. */
	private final List<Thread> servers = new ArrayList<Thread>();
	/** Switched off by the power key or shutDown(): it then neither answers detection nor takes sessions. */
	private volatile boolean standby;

	public TVStandIn() {
		try {
			info.load(new StringReader(WebStandIn.data("tv/tv.properties")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String line : WebStandIn.data("tv/keys.txt").split("\n")) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				keys.add(line.trim());
			}
		}
		channels = readChannels("tv/channels.tsv");
		currentRsn = Integer.parseInt(channels.get(0)[0]);
		volume = Integer.parseInt(info.getProperty("volume"));
	}

	public void start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		discovery = new DatagramSocket(0, local);
		commandServer = new ServerSocket(0, 50, local);
		statusServer = new ServerSocket(0, 50, local);
		touchpadServer = new ServerSocket(0, 50, local);
		servers.add(daemon(this::answerDetection));
		servers.add(daemon(() -> accept(commandServer, false)));
		servers.add(daemon(() -> accept(touchpadServer, true)));
		servers.add(daemon(() -> {
			try {
				while (true) {
					Socket client = statusServer.accept();
					if (standby) {
						close(client);
					} else {
						statusClients.add(client);
					}
				}
			} catch (IOException e) {
				// stopped
			}
		}));
		System.setProperty("milatia.tv.discovery.address", "127.0.0.1");
		System.setProperty("milatia.tv.discovery.port", Integer.toString(discovery.getLocalPort()));
	}

	public void stop() {
		discovery.close();
		close(commandServer);
		close(statusServer);
		close(touchpadServer);
		// a socket stays open, and takes connections, until the thread waiting on it has woken up: only then is the TV off
		for (Thread server : servers) {
			try {
				server.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		closeStatusClients();
		// the discovery settings keep pointing at 127.0.0.1, so a later detection stays on this machine
	}

	/** The line this TV answers detection with. */
	public String detectionReply() {
		return "<tv name=\"" + esc(info.getProperty("name")) + "\" mac=\"" + info.getProperty("mac") + "\" model=\""
				+ info.getProperty("model") + "\" version=\"" + info.getProperty("version") + "\" port=\""
				+ commandServer.getLocalPort() + "\" status_port=\"" + statusServer.getLocalPort() + "\" touchpad_port=\""
				+ touchpadServer.getLocalPort() + "\" is_3d=\"" + info.getProperty("is_3d") + "\" browser=\""
				+ info.getProperty("browser") + "\" apps=\"" + info.getProperty("apps") + "\" compatible=\""
				+ info.getProperty("compatible") + "\" channel_editing=\"" + info.getProperty("channel_editing")
				+ "\" rtsp_over_http=\"" + info.getProperty("rtsp_over_http") + "\" rtsp_port=\""
				+ info.getProperty("rtsp_port") + "\" eco=\"" + info.getProperty("eco") + "\"/>";
	}

	// ------------------------------------------------------------ what the TV's user does: each pushes its event

	/** The TV opens its keyboard (OPEN_WIDGET, OPEN_HTML) or closes it (CLOSED). */
	public synchronized void setKeyboard(String state) {
		keyboard = state;
		push("<keyboard state=\"" + state + "\"/>");
	}

	public synchronized void setPortalOpen(boolean open) {
		portalOpen = open;
		push("<portal state=\"" + (open ? "OPEN" : "CLOSED") + "\"/>");
	}

	public synchronized void setBrowserOpen(boolean open) {
		browserOpen = open;
		push("<browser state=\"" + (open ? "OPEN" : "CLOSED") + "\"/>");
	}

	/** The stream ends on the TV's side. */
	public synchronized void stopFollowTV() {
		following = false;
		push("<follow_tv_stopped/>");
	}

	/** The TV goes to standby: it says so, ends every session and from then on answers no detection and takes no session. */
	public synchronized void shutDown() {
		standby = true;
		push("<shutdown/>");
		closeStatusClients();
	}

	/** A record, reminder or channel list was changed on the TV itself. */
	public void listChanged(String which) {
		push("<" + which + "_list_changed/>");
	}

	/** The network drops every session without a word (the TV stays on). */
	public void dropSessions() {
		closeStatusClients();
	}

	// ------------------------------------------------------------ what tests read

	public synchronized List<String> keysPressed() {
		return new ArrayList<String>(keysPressed);
	}

	public synchronized String typedText() {
		return typed.toString();
	}

	public synchronized int[] pointer() {
		return new int[] { pointerX, pointerY, clicks };
	}

	public synchronized int currentChannel() {
		return currentRsn;
	}

	public synchronized String browserUrl() {
		return browserUrl;
	}

	public synchronized String backlight() {
		return backlight;
	}

	// ------------------------------------------------------------ the network side

	private void answerDetection() {
		byte[] buffer = new byte[512];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				discovery.receive(packet);
				if (!standby && new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim().equals("<discover/>")) {
					byte[] reply = detectionReply().getBytes(StandardCharsets.UTF_8);
					discovery.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			}
		} catch (IOException e) {
			// stopped
		}
	}

	private void accept(ServerSocket server, boolean touchpad) {
		try {
			while (true) {
				final Socket client = server.accept();
				daemon(() -> {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
						OutputStream out = client.getOutputStream();
						for (String line; (line = in.readLine()) != null;) {
							String answer = touchpad ? touch(line.trim()) : command(line.trim());
							out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
							out.flush();
						}
					} catch (IOException e) {
						// client gone
					}
					close(client);
				});
			}
		} catch (IOException e) {
			// stopped
		}
	}

	private synchronized String touch(String line) {
		if (line.startsWith("<touch_ok")) {
			clicks++;
		} else if (line.startsWith("<touch ")) {
			pointerX += Integer.parseInt(attr(line, "dx"));
			pointerY += Integer.parseInt(attr(line, "dy"));
		} else {
			return "<error reason=\"unknown touch\"/>";
		}
		return "<ok/>";
	}

	synchronized String command(String line) {
		Matcher m = Pattern.compile("^<(\\w+)").matcher(line);
		String name = m.find() ? m.group(1) : "";
		switch (name) {
		case "remote_key":
			return key(Integer.parseInt(attr(line, "code")));
		case "keyboard_key":
			return type(Integer.parseInt(attr(line, "code")));
		case "set_channel":
			for (String[] c : channels) {
				if (c[0].equals(attr(line, "number"))) {
					currentRsn = Integer.parseInt(c[0]);
					return "<ok/>";
				}
			}
			return "<error reason=\"no such channel\"/>";
		case "get_volume":
			return "<volume value=\"" + volume + "\"/>";
		case "adjust_volume":
			volume = Math.max(0, Math.min(100, volume + Integer.parseInt(attr(line, "by"))));
			return "<volume value=\"" + volume + "\"/>";
		case "get_active_channel_list":
			return channelsXml(channels);
		case "get_program":
			return channelXml(channel(currentRsn));
		case "set_browser_url":
			return browser(attr(line, "url"));
		case "get_record_list":
			return timedXml("record", records);
		case "get_reminder_list":
			return timedXml("reminder", reminders);
		case "add_record":
			return "<result code=\"" + add(line, records, 80003000, 80003015) + "\"/>";
		case "add_reminder":
			return "<result code=\"" + add(line, reminders, 80044000, 80044011) + "\"/>";
		case "delete_record":
			return "<deleted success=\"" + (delete(records, attr(line, "id")) ? 1 : 0) + "\"/>";
		case "delete_reminder":
			return "<deleted success=\"" + (delete(reminders, attr(line, "id")) ? 1 : 0) + "\"/>";
		case "change_channel_info":
			return "<channel_information_is_changed='" + renumber(line) + "'/>";
		case "set_follow_tv_device_status":
			followDevice = "1".equals(attr(line, "on"));
			return "<ok/>";
		case "get_special_portal_apps":
			StringBuilder apps = new StringBuilder("<portal_apps>");
			for (String app : info.getProperty("portal_apps").split(",")) {
				String[] nameAndFlag = app.split(":");
				apps.append("<app name=\"").append(esc(nameAndFlag[0])).append("\" enabled=\"").append(nameAndFlag[1]).append("\"/>");
			}
			return apps.append("</portal_apps>").toString();
		case "start_follow_tv":
			if (!followDevice) {
				return "<follow_tv error=\"FOLLOWTV_DISABLED\"/>";
			}
			if (browserOpen) {
				return "<follow_tv error=\"WEB_BROWSER_RUNNING\"/>";
			}
			following = true;
			return "<follow_tv url=\"rtsp://127.0.0.1:" + info.getProperty("rtsp_port") + "/channel/" + currentRsn + "\"/>";
		case "stop_follow_tv":
			following = false;
			return "<ok/>";
		case "enable_eco_mode":
			backlight = attr(line, "mode");
			return "<ok/>";
		default:
			return "<error reason=\"unknown command\"/>";
		}
	}

	private String key(int code) {
		int index = code - KEY_CODE_BASE;
		if (index < 0 || index >= keys.size()) {
			return "<error reason=\"unknown key\"/>";
		}
		String key = keys.get(index);
		keysPressed.add(key);
		if (key.startsWith("BUTTON_VOL_")) {
			volume = Math.max(0, Math.min(100, volume + (key.contains("UP") ? 1 : -1)));
		} else if (key.startsWith("BUTTON_PROG_")) {
			int i = channels.indexOf(channel(currentRsn)) + (key.endsWith("UP") ? 1 : -1);
			currentRsn = Integer.parseInt(channels.get((i + channels.size()) % channels.size())[0]);
		} else if (key.equals("BUTTON_EXIT") && !"CLOSED".equals(keyboard)) {
			setKeyboard("CLOSED");
		} else if (key.equals("BUTTON_EXIT") && browserOpen) {
			setBrowserOpen(false);
		} else if (key.equals("BUTTON_HOME") && portalOpen) {
			setPortalOpen(false);
		} else if (key.equals("BUTTON_POWER")) {
			shutDown();
		} else if (key.matches("BUTTON_(PAUSE|PLAY|EXIT)")) {
			playbackKeys.accept(key);
		}
		return "<ok/>";
	}

	/** A typed character (its code) or a key sent on the keyboard channel. */
	private String type(int code) {
		if (code >= KEY_CODE_BASE) {
			return key(code);
		}
		if (code == '\b') {
			if (typed.length() > 0) {
				typed.setLength(typed.length() - 1);
			}
		} else if (code == '\n') {
			keyboard = "CLOSED";
		} else {
			typed.append((char) code);
		}
		return "<ok/>";
	}

	/** Opens the browser (or a page in it) unless the keyboard or the portal holds the screen. */
	private String browser(String url) {
		if (!info.getProperty("apps").contains("OpenBrowser")) {
			return "<error reason=\"no browser\"/>";
		}
		if (!"CLOSED".equals(keyboard)) {
			return "<browser_url result=\"9876543\"/>";
		}
		if (portalOpen) {
			return "<browser_url result=\"9876542\"/>";
		}
		browserUrl = url;
		if (!browserOpen) {
			setBrowserOpen(true);
		}
		return "<browser_url result=\"9876549\"/>";
	}

	/** The result code of adding a record or reminder: channel known, a time window, no overlap. */
	private String add(String line, List<String[]> list, int codeBase, int conflict) {
		if (channel(Integer.parseInt(attr(line, "rsn"))) == null) {
			return Integer.toString(codeBase + 3);
		}
		long start = Long.parseLong(attr(line, "start"));
		long end = Long.parseLong(attr(line, "end"));
		if (end <= start) {
			return Integer.toString(codeBase + 2);
		}
		for (String[] t : list) {
			if (t[4].equals(attr(line, "rsn")) && start < Long.parseLong(t[3]) && Long.parseLong(t[2]) < end) {
				return Integer.toString(conflict);
			}
		}
		list.add(new String[] { Integer.toString(nextId++), attr(line, "name"), Long.toString(start), Long.toString(end), attr(line, "rsn") });
		return Integer.toString(codeBase + 9);
	}

	private boolean delete(List<String[]> list, String id) {
		for (Iterator<String[]> it = list.iterator(); it.hasNext();) {
			if (it.next()[0].equals(id)) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * 2 when the channel was renumbered/renamed, 0 when unknown. The channel moves to the new number, and the ones from
	 * there to its old number shift one place to fill the gap (as EditTVChannelsActivity.adjustRsnNumbers expects).
	 */
	private int renumber(String line) {
		String[] c = channel(Integer.parseInt(attr(line, "old_rsn")));
		if (c == null || !c[1].equalsIgnoreCase(attr(line, "old_name"))) {
			return 0;
		}
		String[] other = channel(Integer.parseInt(attr(line, "new_rsn")));
		if (other != null) {
			int from = channels.indexOf(c), to = channels.indexOf(other), step = from < to ? -1 : 1;
			for (int i = to; i != from; i += step) {
				channels.get(i)[0] = channels.get(i + step)[0];
			}
		}
		c[0] = attr(line, "new_rsn");
		c[1] = attr(line, "new_name");
		channels.sort((a, b) -> Integer.parseInt(a[0]) - Integer.parseInt(b[0]));
		return 2;
	}

	private String[] channel(int rsn) {
		for (String[] c : channels) {
			if (Integer.parseInt(c[0]) == rsn) {
				return c;
			}
		}
		return null;
	}

	/** Whether a phone holds a status connection, so that pushes reach it. */
	public boolean hasSession() {
		return !statusClients.isEmpty();
	}

	private void push(String event) {
		for (Socket client : statusClients) {
			try {
				OutputStream out = client.getOutputStream();
				out.write((event + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				statusClients.remove(client);
			}
		}
	}

	private void closeStatusClients() {
		for (Socket client : statusClients) {
			close(client);
		}
		statusClients.clear();
	}

	// ------------------------------------------------------------ channel lists (also used by DemoChannelsService)

	/** The rows (rsn, name, handle, onid, tsid, sid, type, network) of a tab-separated file in stubs/data. */
	static List<String[]> readChannels(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : WebStandIn.data(file).split("\n")) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	static String channelsXml(List<String[]> rows) {
		StringBuilder xml = new StringBuilder("<channels>");
		for (String[] c : rows) {
			xml.append(channelXml(c));
		}
		return xml.append("</channels>").toString();
	}

	private static String channelXml(String[] c) {
		return "<channel rsn=\"" + c[0] + "\" name=\"" + esc(c[1]) + "\" handle=\"" + c[2] + "\" onid=\"" + c[3]
				+ "\" tsid=\"" + c[4] + "\" sid=\"" + c[5] + "\" type=\"" + c[6] + "\" network=\"" + esc(c[7]) + "\"/>";
	}

	private static String timedXml(String tag, List<String[]> list) {
		StringBuilder xml = new StringBuilder("<" + tag + "s>");
		for (String[] t : list) {
			xml.append("<" + tag + " id=\"" + t[0] + "\" name=\"" + esc(t[1]) + "\" start=\"" + t[2] + "\" end=\"" + t[3]
					+ "\"/>");
		}
		return xml.append("</" + tag + "s>").toString();
	}

	private static String attr(String line, String name) {
		Matcher m = Pattern.compile("[\\s<]" + name + "=\"([^\"]*)\"").matcher(line);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "tv-stand-in");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
