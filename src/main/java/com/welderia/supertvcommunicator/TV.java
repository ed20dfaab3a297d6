package com.welderia.supertvcommunicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A TV: what its detection reply tells (identity, ports, capabilities) and what its status pushes tell (keyboard,
 * browser and TV state). The detection reply is one element, e.g.
 * {@code <tv name="Salon" mac="00:1a:2b:3c:4d:5e" model="MB100" version="105a" port="4660" status_port="1986"
 * touchpad_port="4661" is_3d="0" browser="1" apps="OpenBrowser,PVR" compatible="1" channel_editing="1"
 * rtsp_over_http="1" rtsp_port="8554" eco="1"/>}.
 */
public abstract class TV {

	public enum KeyboardState {
		CLOSED, OPEN_WIDGET, OPEN_HTML
	}

	public enum KeyboardType {
		WIDGET, HTML
	}

	public enum BrowserType {
		ACCESS, OPERA
	}

	public enum OpenBrowserState {
		CLOSED, OPEN
	}

	public enum TVState {
		NORMAL, PORTAL, BACKLIGHT_OFF
	}

	/** SharedPreferences keys of the saved TV; "tvAddress" holds its MAC. */
	static final String SAVED_MAC = "tvAddress";
	static final String SAVED_RAW = "tvRawInfo";
	static final String SAVED_IP = "tvIpAddress";

	private String ipAddress;
	private String macAddress;
	private String name;
	private int port;
	private int statusPort;
	private int touchpadPort;
	private String rawStringResponse;
	private int softwareVersionCode;
	private boolean online;
	private boolean selected;
	private boolean autoConnect;
	private boolean milaTiaCompatible;
	private boolean channelEditingEnabled;
	private ArrayList<String> enabledApps = new ArrayList<String>();
	private HashMap<String, Boolean> portalAppMap = new HashMap<String, Boolean>();
	private boolean is3DActive;
	private BrowserType browserType;
	private boolean rtspOverHttp;
	private int rtspPort;
	private boolean ecoModeEnabled;
	private volatile KeyboardState keyboardStatus = KeyboardState.CLOSED;
	private volatile OpenBrowserState openBrowserState = OpenBrowserState.CLOSED;
	private volatile TVState tvState = TVState.NORMAL;

	/** Fills this TV from its detection reply; a reply without a command port (old firmware) throws. */
	void readResponse(String raw, String ip) throws java.io.IOException {
		ArrayList<HashMap<String, String>> elements = new VSMessageParser().getElements(new java.io.StringReader(raw), "tv");
		if (elements.isEmpty() || elements.get(0).get("port") == null) {
			throw new java.io.IOException("No command port in the TV's reply");
		}
		HashMap<String, String> a = elements.get(0);
		rawStringResponse = raw;
		ipAddress = ip;
		macAddress = a.get("mac");
		name = a.get("name");
		port = VSMessageParser.number(a, "port");
		statusPort = VSMessageParser.number(a, "status_port");
		touchpadPort = VSMessageParser.number(a, "touchpad_port");
		String version = a.get("version");
		softwareVersionCode = version == null || version.length() < 3 ? 0 : Integer.parseInt(version.substring(0, 3));
		is3DActive = "1".equals(a.get("is_3d"));
		browserType = a.get("browser") == null ? null : a.get("browser").equals("0") ? BrowserType.ACCESS : BrowserType.OPERA;
		if (a.get("apps") != null) {
			enabledApps.addAll(Arrays.asList(a.get("apps").split(",")));
		}
		milaTiaCompatible = "1".equals(a.get("compatible"));
		channelEditingEnabled = "1".equals(a.get("channel_editing"));
		rtspOverHttp = "1".equals(a.get("rtsp_over_http"));
		rtspPort = VSMessageParser.number(a, "rtsp_port");
		ecoModeEnabled = "1".equals(a.get("eco"));
	}

	/** Saves this TV as the one to connect to: its MAC, its detection reply and its IP. */
	public void saveTV(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(SAVED_MAC, macAddress)
				.putString(SAVED_RAW, rawStringResponse)
				.putString(SAVED_IP, ipAddress)
				.commit();
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/** The MAC without separators, in lower case, as DLNA device ids carry it. */
	public String getMacAddressDLNAFormat() {
		return macAddress == null ? null : macAddress.replace(":", "").toLowerCase();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	int getStatusPort() {
		return statusPort;
	}

	public void setStatusPort(int statusPort) {
		this.statusPort = statusPort;
	}

	int getTouchpadPort() {
		return touchpadPort;
	}

	public String getRawStringResponse() {
		return rawStringResponse;
	}

	public int getSoftwareVersionCode() {
		return softwareVersionCode;
	}

	public void setSoftwareVersionCode(int softwareVersionCode) {
		this.softwareVersionCode = softwareVersionCode;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isInDemoMode() {
		return false;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public boolean isMilaTiaCompatible() {
		return milaTiaCompatible;
	}

	public boolean isChannelEditingEnabled() {
		return channelEditingEnabled;
	}

	/** Whether the TV's reply lists the application (e.g. "OpenBrowser", "PVR"). */
	public boolean isAppEnabled(String appName) {
		return enabledApps.contains(appName);
	}

	/** Whether a portal application may be shown: all are, except those GetSpecialPortalAppsCommand reported disabled. */
	public boolean isAppEnabledGeneric(String appName) {
		for (String name : portalAppMap.keySet()) {
			if (name.equalsIgnoreCase(appName)) {
				return portalAppMap.get(name);
			}
		}
		return true;
	}

	public HashMap<String, Boolean> getPortalAppMap() {
		return portalAppMap;
	}

	public boolean is3DActive() {
		return is3DActive;
	}

	public void setIs3DActive(boolean is3DActive) {
		this.is3DActive = is3DActive;
	}

	public BrowserType getBrowserType() {
		return browserType;
	}

	public void setBrowserType(BrowserType browserType) {
		this.browserType = browserType;
	}

	public boolean isRtspOverHttp() {
		return rtspOverHttp;
	}

	public int getRtspPort() {
		return rtspPort;
	}

	public boolean isEcoModeEnabled() {
		return ecoModeEnabled;
	}

	/**
	 * Whether the TV's keyboard takes the character: never one of the private-use codes that stand for keys (see
	 * Mapper); the widget keyboard only takes Latin characters (up to U+024F).
	 */
	public boolean supportsUnicode(char c, KeyboardType type) {
		if (c >= Mapper.KEY_CODE_BASE && c <= 0xF8FF) {
			return false;
		}
		return type != KeyboardType.WIDGET || c <= 0x024F;
	}

	public KeyboardState getKeyboardStatus() {
		return keyboardStatus;
	}

	void setKeyboardStatus(KeyboardState keyboardStatus) {
		this.keyboardStatus = keyboardStatus;
	}

	public OpenBrowserState getOpenBrowserState() {
		return openBrowserState;
	}

	public void setOpenBrowserState(OpenBrowserState openBrowserState) {
		this.openBrowserState = openBrowserState;
	}

	public TVState getTvState() {
		return tvState;
	}

	void setTvState(TVState tvState) {
		this.tvState = tvState;
	}
}
