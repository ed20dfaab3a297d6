/*
 * Resolves the device's local address by handing the WifiManager given at construction to
 * Util.getWifiInetAddress.
 */
package com.welderia.http;

import android.net.wifi.WifiManager;

import java.net.InetAddress;

public class AndroidLocalInetAddressResolver
        implements LocalInetAddressResolver {

    final protected WifiManager wifiManager;

    public AndroidLocalInetAddressResolver(WifiManager wifiManager) {
	this.wifiManager = wifiManager;
    }

    public WifiManager getWifiManager() {
	return wifiManager;
    }

    public InetAddress getLocalInetAddress() {
	return Util.getWifiInetAddress(getWifiManager());
    }
}
