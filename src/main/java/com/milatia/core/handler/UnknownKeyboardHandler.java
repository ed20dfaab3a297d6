/*
 * Handles a keyboard of unknown type with a 1000-character limit. It forwards single characters
 * and backspace, and ignores Return and close.
 */
package com.milatia.core.handler;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.TV;

public class UnknownKeyboardHandler extends KeyboardBaseHandler {

    public UnknownKeyboardHandler() {
        lengthLimit = 1000;
    }

    @Override
    public void handleReturnKey() {

    }

    @Override
    public void handleDeleteKey() {
        new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_BACKSPACE")) {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {

            }
        }.sendToTV();
    }

    @Override
    public void sendMessageToTV(CharSequence allDraft) {
        // The draft must not be empty. The last character goes out as its decimal code; for
        // example, 'a' becomes "97".
        char newCharacter = allDraft.charAt(allDraft.length() - 1);
        // getKeyboardType() is null here, so how supportsUnicode treats it depends on the TV
        // implementation.
        if (tvCommunicator.getTV().supportsUnicode(newCharacter, getKeyboardType()) && allDraft.length() <= lengthLimit) {
            new KeyboardCommand(Integer.toString(newCharacter)) {
                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) {

                }
            }.sendToTV();
        }
    }

    @Override
    public void handleClosed() {

    }

    @Override
    public TV.KeyboardType getKeyboardType() {
        return null;
    }
}
