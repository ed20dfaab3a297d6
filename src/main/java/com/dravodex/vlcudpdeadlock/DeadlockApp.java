package com.dravodex.vlcudpdeadlock;

import android.content.Context;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * Holds the one libVLC instance of the process. It is initialised on first use, so that
 * LibVLC.restart, which only rebuilds an instance that exists, has one to rebuild.
 */
public class DeadlockApp {

    private static LibVLC sLibVLC;

    public static synchronized LibVLC getLibVLC(Context context) throws LibVlcException {
        if (sLibVLC == null) {
            LibVLC libVLC = LibVLC.getInstance();
            libVLC.init(context.getApplicationContext());
            sLibVLC = libVLC;
        }
        return sLibVLC;
    }
}
