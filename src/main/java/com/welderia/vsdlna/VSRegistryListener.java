/*
 * Passes jUPnP registry events on to a VSControlPointListener. Each addition or removal of a
 * remote or local device is wrapped in a new VSDevice and handed to deviceAdded or deviceRemoved.
 * Discovery start, discovery failure and updates do nothing, and the two shutdown callbacks only
 * print. With a null listener, add and remove events are printed and dropped.
 */
package com.welderia.vsdlna;

import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class VSRegistryListener extends DefaultRegistryListener {
	private VSControlPointListener currentListener;

	public VSRegistryListener(VSControlPointListener l) {
		this.currentListener = l;
	}

	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry,
			RemoteDevice device) {
	}

	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry,
			RemoteDevice device, Exception ex) {

	}

	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		System.out.println("Remote Device Added-before if");

		if (currentListener != null) {
			// A new wrapper is made for each event, so the added and removed calls for one device
			// receive different VSDevice instances.
			VSDevice d = new VSDevice(device);
			currentListener.deviceAdded(d);

			System.out.println("Remote Device Added");
		}
	}

	@Override
	public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {

	}

	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		if (currentListener != null) {
			VSDevice d = new VSDevice(device);
			currentListener.deviceRemoved(d);

			System.out.println("Remote Device Removed");
		}
	}

	@Override
	public void localDeviceAdded(Registry registry, LocalDevice device) {
		System.out.println("Local Device Added-before if");

		if (currentListener != null) {
			VSDevice d = new VSDevice(device);
			currentListener.deviceAdded(d);

			System.out.println("Local Device Added");
		}
	}

	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice device) {
		if (currentListener != null) {
			VSDevice d = new VSDevice(device);
			currentListener.deviceRemoved(d);

			System.out.println("Local Device Removed");
		}
	}

	@Override
	public void beforeShutdown(Registry registry) {
		System.out.println("Registry Kapaniyor...");
	}

	@Override
	public void afterShutdown() {
		System.out.println("Registry Kapandi!!");
	}
}
