package com.welderia.vsdlna;

/**
 * Told of the renderer's status: "waiting", "stopped", "playing", "paused" or "buffering".
 */
public interface VSRendererStatusListener
    {
    void statusChanged(String status);
    }
