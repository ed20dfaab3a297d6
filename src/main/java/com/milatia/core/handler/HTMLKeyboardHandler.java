/*
 * Translates keyboard events from the phone into commands for a TV whose keyboard type is HTML,
 * accepting drafts of up to 140 characters. Each key press becomes a KeyboardCommand whose text
 * comes from the mapper, and failures are ignored because every onFailure is empty. keyboardStatus
 * is 1 from construction until Return is pressed, and handleClosed uses it to decide whether to
 * send the red button.
 */
package com.milatia.core.handler;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;

public class HTMLKeyboardHandler extends KeyboardBaseHandler {

    public HTMLKeyboardHandler() {
        lengthLimit = 140;
        // On a browser of type ACCESS, four mapped key codes are sent in a fixed order before any
        // typing: BUTTON_1, BUTTON_RED, BUTTON_2, then BUTTON_GREEN.
        if (tvCommunicator.getTV().getBrowserType() == TV.BrowserType.ACCESS) {
            new KeyboardCommand(mapper.getValueForMessage("BUTTON_1")) {
                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) {

                }
            }.sendToTV();
            new KeyboardCommand(mapper.getValueForMessage("BUTTON_RED")) {
                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) {

                }
            }.sendToTV();
            new KeyboardCommand(mapper.getValueForMessage("BUTTON_2")) {
                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) {

                }
            }.sendToTV();
            new KeyboardCommand(mapper.getValueForMessage("BUTTON_GREEN")) {
                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) {

                }
            }.sendToTV();
        }
        keyboardStatus = 1;
    }

    @Override
    public void handleReturnKey() {
        // The status is cleared before the new line is sent, so a later handleClosed sends
        // nothing.
        keyboardStatus = 0;
        new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_NEW_LINE")) {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {

            }
        }.sendToTV();
    }

    @Override
    public void handleDeleteKey() {
        // Delete reuses the mapped BUTTON_GREEN code rather than a backspace message.
        new KeyboardCommand(mapper.getValueForMessage("BUTTON_GREEN")) {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {

            }
        }.sendToTV();
    }

    @Override
    public void sendMessageToTV(CharSequence allDraft) {
        // Only the last character of the draft is sent, so the draft must not be empty; an empty
        // one makes charAt(-1) throw. For a draft "Hi", the char 'i' goes out as its decimal code
        // "105".
        char newCharacter = allDraft.charAt(allDraft.length() - 1);
        // A draft of more than 140 characters drops the character.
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
        System.out.println("HANDLE_CLOSED");
        // The red button is sent only if Return has not been pressed since construction, and its
        // name goes to RemoteCommand as is, without the mapper.
        if (keyboardStatus == 1) {
            new RemoteCommand("BUTTON_RED") {
                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) {

                }
            }.sendToTV();
        }
    }

    @Override
    public TV.KeyboardType getKeyboardType() {
        return TV.KeyboardType.HTML;
    }
}
