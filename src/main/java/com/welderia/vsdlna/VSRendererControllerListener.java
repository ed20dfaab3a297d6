package com.welderia.vsdlna;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

/**
 * Results of the actions a renderer controller sends and the state events of the renderer.
 */
public interface VSRendererControllerListener extends VSControlPointListener
    {
    void actionFailed(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    void playActionPerformed();

    void stopActionPerformed();

    void pauseActionPerformed();

    void seekActionPerformed();

    void transitioningState();

    void currentVolumeReceived(int currentVolume);

    void volumeChanged();

    void muteActionPerformed();

    void getPositionInfoActionPerformed();

    void setAVTransportActionPerformed();
    }
