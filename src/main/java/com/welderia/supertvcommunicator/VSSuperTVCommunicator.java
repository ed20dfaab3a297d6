package com.welderia.supertvcommunicator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * Finds TVs on the network and talks to the chosen one.
 * <ul>
 * <li>Detection: the datagram {@code <discover/>} goes to the discovery address (setting milatia.tv.discovery.address,
 * default the broadcast address) and port (milatia.tv.discovery.port, default 4661); each TV answers with one
 * {@code <tv .../>} element (see TV), from which createTVFromResponse builds it.</li>
 * <li>Commands: each one is a TCP connection to the TV's command port carrying one XML line each way (BaseCommand).</li>
 * <li>Session: a TCP connection to the status port over which the TV pushes one element per line:
 * {@code <keyboard state="CLOSED|OPEN_WIDGET|OPEN_HTML"/>}, {@code <browser state="OPEN|CLOSED"/>},
 * {@code <portal state="OPEN|CLOSED"/>}, {@code <follow_tv_stopped/>}, {@code <shutdown/>},
 * {@code <record_list_changed/>}, {@code <reminder_list_changed/>}, {@code <channel_list_changed/>}.</li>
 * <li>Touchpad: a TCP connection to the touchpad port, kept open, carrying TouchCommand and TouchOKCommand.</li>
 * </ul>
 * Every listener is called on the main looper.
 */
public class VSSuperTVCommunicator {

	private static final int DEFAULT_DETECTION_TIME = 5000;
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 10000;

	private static VSSuperTVCommunicator instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "tv-commands");
		t.setDaemon(true);
		return t;
	});

	private Context context;
	private volatile TV tv;
	private final ArrayList<TV> foundTVList = new ArrayList<TV>();
	private volatile TVDetectionListener detectionListener;
	private final CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final CopyOnWriteArrayList<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();

	private volatile DatagramSocket detectionSocket;
	private volatile Socket statusSocket;
	private volatile Socket touchpadSocket;
	private BufferedReader touchpadIn;

	private VSSuperTVCommunicator() {
	}

	public static synchronized VSSuperTVCommunicator getInstance() {
		if (instance == null) {
			instance = new VSSuperTVCommunicator();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public TV getTV() {
		return tv;
	}

	public void setTV(TV tv) {
		this.tv = tv;
	}

	/** The TV saved with TV.saveTV, offline until it is found or connected again; null when none is saved. */
	public static TV getSavedTV(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String raw = prefs.getString(TV.SAVED_RAW, null);
		if (raw == null) {
			return null;
		}
		try {
			TV saved = getInstance().createTVFromResponse(raw, prefs.getString(TV.SAVED_IP, null));
			saved.setOnline(false);
			saved.setAutoConnect(true);
			return saved;
		} catch (IOException e) {
			return null;
		}
	}

	/** Builds a TV from its detection reply and IP; throws when the reply carries no command port. */
	public TV createTVFromResponse(String rawResponse, String ip) throws IOException {
		if (rawResponse == null) {
			throw new IOException("No TV reply");
		}
		ArrayList<HashMap<String, String>> elements = new VSMessageParser().getElements(new StringReader(rawResponse), "tv");
		TV created = !elements.isEmpty() && "MB100".equalsIgnoreCase(elements.get(0).get("model")) ? new MB100TV() : new MB90TV();
		created.readResponse(rawResponse, ip);
		created.setOnline(true);
		return created;
	}

	/** Whether the phone is on a local network (Wi-Fi or Ethernet), where TVs can be. */
	public boolean checkReachability() {
		if (context == null) {
			return false;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
	}

	// ------------------------------------------------------------------ detection

	public void setTVDetectionListener(TVDetectionListener listener) {
		detectionListener = listener;
	}

	public ArrayList<TV> getFoundTVList() {
		return foundTVList;
	}

	public void startDetectTVs() {
		startDetectTVs(DEFAULT_DETECTION_TIME);
	}

	/** Asks the TVs on the network to answer and reports each one found for ms milliseconds. */
	public synchronized void startDetectTVs(final int ms) {
		DatagramSocket previous = detectionSocket;
		if (previous != null) {
			detectionSocket = null;
			previous.close();
		}
		foundTVList.clear();
		final DatagramSocket socket;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		} catch (IOException e) {
			mainHandler.post(() -> {
				if (detectionListener != null) {
					detectionListener.onTvDetectionStopped(true);
				}
			});
			return;
		}
		detectionSocket = socket;
		mainHandler.post(() -> {
			if (detectionListener != null) {
				detectionListener.onTvDetectionStarted();
			}
		});
		Thread thread = new Thread(() -> detect(socket, ms), "tv-detection");
		thread.setDaemon(true);
		thread.start();
	}

	private void detect(DatagramSocket socket, int ms) {
		long deadline = System.currentTimeMillis() + ms;
		HashSet<String> seen = new HashSet<String>();
		try {
			byte[] discover = "<discover/>".getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(discover, discover.length,
					InetAddress.getByName(System.getProperty("milatia.tv.discovery.address", "255.255.255.255")),
					Integer.parseInt(System.getProperty("milatia.tv.discovery.port", "4661"))));
			byte[] buffer = new byte[4096];
			for (long left; (left = deadline - System.currentTimeMillis()) > 0;) {
				socket.setSoTimeout((int) left);
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				String raw = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
				final TV found;
				try {
					found = createTVFromResponse(raw, packet.getAddress().getHostAddress());
				} catch (IOException e) {
					continue;
				}
				if (seen.add(found.getMacAddress() != null ? found.getMacAddress() : found.getIpAddress())) {
					mainHandler.post(() -> {
						foundTVList.add(found);
						if (detectionListener != null) {
							detectionListener.onTVFound(found);
						}
					});
				}
			}
		} catch (IOException e) {
			// closed by stopDetectTvs, or the datagram could not go out
		}
		synchronized (this) {
			if (detectionSocket != socket) {
				return;
			}
			detectionSocket = null;
		}
		socket.close();
		mainHandler.post(() -> {
			if (detectionListener != null) {
				detectionListener.onTvDetectionStopped(true);
			}
		});
	}

	public synchronized void stopDetectTvs(final boolean notifyUser) {
		DatagramSocket socket = detectionSocket;
		if (socket == null) {
			return;
		}
		detectionSocket = null;
		socket.close();
		mainHandler.post(() -> {
			if (detectionListener != null) {
				detectionListener.onTvDetectionStopped(notifyUser);
			}
		});
	}

	// ------------------------------------------------------------------ session

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void addStatusListener(StatusListener listener) {
		statusListeners.add(listener);
	}

	public void removeStatusListener(StatusListener listener) {
		statusListeners.remove(listener);
	}

	/** Opens the session with the current TV when it is online; the demo TV and an offline TV have none. */
	public void startConnection() {
		TV current = tv;
		if (current != null && !current.isInDemoMode() && current.isOnline()) {
			connect(current);
		}
	}

	/** Opens the session again, also with a TV marked offline (it was seen again, or the network came back). */
	public void reconnectToTV() {
		endConnection();
		TV current = tv;
		if (current != null && !current.isInDemoMode()) {
			connect(current);
		}
	}

	public void endConnection() {
		Socket socket = statusSocket;
		statusSocket = null;
		close(socket);
	}

	private void connect(final TV current) {
		if (!checkReachability()) {
			notifyConnectionProblem(1);
			return;
		}
		// one session at a time: a session still open (a second screen connects) ends without a connection problem
		endConnection();
		final Socket socket = new Socket();
		statusSocket = socket;
		Thread thread = new Thread(() -> {
			BufferedReader in;
			try {
				socket.connect(new InetSocketAddress(current.getIpAddress(), current.getStatusPort()), CONNECT_TIMEOUT);
				in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				endSession(socket);
				return;
			}
			mainHandler.post(() -> {
				current.setOnline(true);
				for (ConnectionListener listener : connectionListeners) {
					listener.onConnectionEstablished();
				}
			});
			try {
				for (String line; (line = in.readLine()) != null;) {
					if (line.trim().startsWith("<shutdown")) {
						// the TV ends the session itself; no connection problem follows
						statusSocket = statusSocket == socket ? null : statusSocket;
					}
					handleStatus(current, line.trim());
				}
			} catch (IOException e) {
				// lost, or closed by endConnection
			}
			endSession(socket);
		}, "tv-status");
		thread.setDaemon(true);
		thread.start();
	}

	/** The session on socket is over: when nobody ended it, the listeners hear the connection was lost. */
	private void endSession(Socket socket) {
		close(socket);
		if (statusSocket == socket) {
			statusSocket = null;
			notifyConnectionProblem(0);
		}
	}

	private void notifyConnectionProblem(final int what) {
		mainHandler.post(() -> {
			for (ConnectionListener listener : connectionListeners) {
				listener.onConnectionProblemOccured(what);
			}
		});
	}

	private void handleStatus(final TV current, final String line) {
		final String state = BaseCommand.attribute(line, "state");
		final boolean open = "OPEN".equals(state);
		mainHandler.post(() -> {
			if (line.startsWith("<keyboard")) {
				current.setKeyboardStatus(TV.KeyboardState.valueOf(state));
			} else if (line.startsWith("<browser")) {
				current.setOpenBrowserState(open ? TV.OpenBrowserState.OPEN : TV.OpenBrowserState.CLOSED);
			} else if (line.startsWith("<portal")) {
				current.setTvState(open ? TV.TVState.PORTAL : TV.TVState.NORMAL);
			}
			for (StatusListener listener : statusListeners) {
				if (line.startsWith("<keyboard")) {
					listener.onKeyboardStatusReceived(current.getKeyboardStatus());
				} else if (line.startsWith("<browser")) {
					listener.onOpenBrowserStateChanged(open);
				} else if (line.startsWith("<portal")) {
					listener.onPortalStateChanged(open);
				} else if (line.startsWith("<follow_tv_stopped")) {
					listener.onFollowMeTVStopped();
				} else if (line.startsWith("<shutdown")) {
					listener.onTVShutDown();
				} else if (line.startsWith("<record_list_changed")) {
					listener.onRecordingListChanged();
				} else if (line.startsWith("<reminder_list_changed")) {
					listener.onReminderListChanged();
				} else if (line.startsWith("<channel_list_changed")) {
					listener.onChannelListChanged();
				}
			}
		});
	}

	// ------------------------------------------------------------------ touchpad

	public void createTouchpadConnection() {
		final TV current = tv;
		if (current == null || current.isInDemoMode()) {
			return;
		}
		commandExecutor.execute(() -> {
			closeTouchPadConnection();
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(current.getIpAddress(), current.getTouchpadPort()), CONNECT_TIMEOUT);
				socket.setSoTimeout(READ_TIMEOUT);
				touchpadIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				close(socket);
				return;
			}
			touchpadSocket = socket;
			mainHandler.post(() -> {
				for (ConnectionListener listener : connectionListeners) {
					listener.onTouchpadConnectionEstablished();
				}
			});
		});
	}

	public void closeTouchPadConnection() {
		Socket socket = touchpadSocket;
		touchpadSocket = null;
		close(socket);
	}

	// ------------------------------------------------------------------ commands

	void send(final BaseCommand command) {
		final TV current = tv;
		final String message = command.getMessage();
		if (current == null || current.isInDemoMode() || message == null) {
			fail(command, current == null ? BaseCommand.StatusCode.NO_TV
					: current.isInDemoMode() ? BaseCommand.StatusCode.DEMO_MODE : BaseCommand.StatusCode.UNKNOWN_KEY);
			return;
		}
		commandExecutor.execute(() -> {
			String response;
			try {
				response = command.isTouchpadCommand() ? touchpadExchange(message) : exchange(current, message);
			} catch (IOException e) {
				response = null;
			}
			if (response == null) {
				fail(command, BaseCommand.StatusCode.NOT_SENT);
			} else if (response.startsWith("<error")) {
				fail(command, BaseCommand.StatusCode.ERROR_RESPONSE);
			} else {
				Runnable delivery;
				try {
					delivery = command.readResponse(response);
				} catch (RuntimeException e) {
					fail(command, BaseCommand.StatusCode.INVALID_RESPONSE);
					return;
				}
				if (delivery != null) {
					mainHandler.post(delivery);
				}
			}
		});
	}

	private void fail(final BaseCommand command, final BaseCommand.StatusCode code) {
		mainHandler.post(() -> command.onFailure(code));
	}

	private String exchange(TV current, String message) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(current.getIpAddress(), current.getPort()), CONNECT_TIMEOUT);
			socket.setSoTimeout(READ_TIMEOUT);
			write(socket, message);
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			return line == null ? null : line.trim();
		} finally {
			close(socket);
		}
	}

	private String touchpadExchange(String message) throws IOException {
		Socket socket = touchpadSocket;
		if (socket == null) {
			throw new IOException("No touchpad connection");
		}
		write(socket, message);
		String line = touchpadIn.readLine();
		return line == null ? null : line.trim();
	}

	private static void write(Socket socket, String message) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	// ------------------------------------------------------------------ demo and cleanup

	/**
	 * The demo channel list, read from the list R.string.demo_channels_url names (setting milatia.tv.demochannels.url);
	 * null when it cannot be read. Blocks: call it off the main thread.
	 */
	public ArrayList<VSChannelFromTV> getDemoList() {
		try {
			String url = System.getProperty("milatia.tv.demochannels.url", context.getString(R.string.demo_channels_url));
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			return new VSMessageParser().getActiveChannelList(new StringReader(new String(body.toByteArray(), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Ends detection, the session and the touchpad connection and forgets every listener. */
	public void doCleanup() {
		synchronized (this) {
			DatagramSocket socket = detectionSocket;
			detectionSocket = null;
			if (socket != null) {
				socket.close();
			}
		}
		endConnection();
		closeTouchPadConnection();
		detectionListener = null;
		connectionListeners.clear();
		statusListeners.clear();
	}
}
