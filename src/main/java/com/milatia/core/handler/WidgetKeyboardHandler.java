/*
 * Translates keyboard events into commands for a TV whose keyboard type is WIDGET, accepting
 * drafts of up to 60 characters. keyboardStatus starts at 1 and is cleared by Return. While it is
 * 1, handleClosed sends the remote's back button. On an MB100TV, Return also closes the widget
 * keyboard itself after a short delay.
 */
package com.milatia.core.handler;

import android.os.Handler;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.MB100TV;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class WidgetKeyboardHandler extends KeyboardBaseHandler {

    public WidgetKeyboardHandler() {
        lengthLimit = 60;
        keyboardStatus = 1;
    }

    @Override
    public void handleReturnKey() {
        System.out.println("handleReturnKey");
        new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_NEW_LINE")) {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {

            }
        }.sendToTV();

        // On an MB100TV, handleClosed runs 150 ms after the new line while the status is still 1,
        // so BUTTON_BACK is sent, and only then is the status cleared. new Handler() here needs a
        // Looper on the calling thread.
        if (VSSuperTVCommunicator.getInstance().getTV() instanceof MB100TV) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("SENDING BACK");
                    handleClosed();
                    keyboardStatus = 0;
                }
            }, 150);
        } else {
            // On other TVs the status is cleared at once, so a later handleClosed sends no back
            // button.
            keyboardStatus = 0;
        }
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
        // The draft must not be empty, and only its last character is sent. A 61st character is
        // dropped because the length check fails.
        char newCharacter = allDraft.charAt(allDraft.length() - 1);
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
        // Back is sent only while the status is still 1, that is, before Return has cleared it.
        if (keyboardStatus == 1) {
            new RemoteCommand("BUTTON_BACK") {
                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) {

                }
            }.sendToTV();
        }
    }

    @Override
    public TV.KeyboardType getKeyboardType() {
        return TV.KeyboardType.WIDGET;
    }
}
