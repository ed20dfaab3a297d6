package com.welderia.vsdlna;

/**
 * Told of the devices that appear on and leave the network.
 */
public interface VSControlPointListener
    {
    void deviceAdded(VSDevice device);

    void deviceRemoved(VSDevice device);
    }
