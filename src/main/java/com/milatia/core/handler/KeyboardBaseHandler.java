package com.milatia.core.handler;

import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

/**
 * Sends what is typed on the phone to the TV's keyboard; one subclass per keyboard kind the TV opens.
 */
public abstract class KeyboardBaseHandler {

    /** Longest draft the keyboard takes. */
    public int lengthLimit = 1000;
    /** 1 while the TV's keyboard is open. */
    protected int keyboardStatus = 0;
    protected Mapper mapper = Mapper.getInstance();
    protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();

    public abstract void handleReturnKey();

    public abstract void handleDeleteKey();

    public abstract void sendMessageToTV(CharSequence allDraft);

    public abstract void handleClosed();

    public abstract TV.KeyboardType getKeyboardType();
}
