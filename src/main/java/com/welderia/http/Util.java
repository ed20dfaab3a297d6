package com.welderia.http;

import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * Network helpers of the media sharing.
 */
public class Util {

    private static int freePortNumber = 0;

    /**
     * The address of the Wi-Fi connection. WifiInfo gives it as an int in little-endian order;
     * the address has no host name, so its toString is "/a.b.c.d".
     */
    public static InetAddress getWifiInetAddress(WifiManager wifiManager) {
	int ip = wifiManager.getConnectionInfo().getIpAddress();
	byte[] bytes = new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
	try {
	    return InetAddress.getByAddress(bytes);
	} catch (UnknownHostException e) {
	    return null;
	}
    }

    /**
     * The port the HTTP server of this process listens on. It is picked once, from the ports that
     * are free at the first call, and the same port is returned afterwards.
     */
    public static synchronized int getFreePortNumber() {
	if (freePortNumber == 0) {
	    try {
		ServerSocket socket = new ServerSocket(0);
		freePortNumber = socket.getLocalPort();
		socket.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return freePortNumber;
    }

}
