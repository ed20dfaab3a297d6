package com.welderia.vsdlna;

/**
 * Told of the media server controller's status.
 */
public interface VSServerStatusListener
    {
    void statusChanged(String status);
    }
