package com.milatia.core.handler;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes a layout a touchpad: its touches go to the MouseHandler, which sends them to the TV.
 */
public class Touchpad {

    public Touchpad(final MouseHandler mouseHandler, ViewGroup touchpadLayout) {
        touchpadLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mouseHandler.onTouch(event);
                return true;
            }
        });
    }
}
