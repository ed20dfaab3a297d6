/*
 * Does nothing for any keyboard event and reports a null keyboard type, so a TV with no keyboard
 * ignores all input.
 */
package com.milatia.core.handler;

import com.welderia.supertvcommunicator.TV;

public class NoneKeyboardHandler extends KeyboardBaseHandler {

    @Override
    public void handleReturnKey() {

    }

    @Override
    public void handleDeleteKey() {

    }

    @Override
    public void sendMessageToTV(CharSequence allDraft) {

    }

    @Override
    public void handleClosed() {

    }

    @Override
    public TV.KeyboardType getKeyboardType() {
        return null;
    }
}
