package com.welderia.http;

import java.net.InetAddress;

/**
 * Gives the address of this device on the local network.
 */
public interface LocalInetAddressResolver {

    InetAddress getLocalInetAddress();

}
