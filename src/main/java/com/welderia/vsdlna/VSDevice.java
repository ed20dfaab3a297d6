package com.welderia.vsdlna;

import org.jupnp.model.meta.Device;

/**
 * Wraps a UPnP device, remote or local.
 */
public class VSDevice
    {
    private Device device;

    public VSDevice()
	{
	}

    public VSDevice(Device d)
	{
	this.device = d;
	}

    public Device getDevice()
	{
	return device;
	}
    }
