/*
 * Callbacks for browsing a media server: found containers and items, success for a parent id, an
 * empty result, or a failed action, plus inherited device arrival and departure.
 */
package com.welderia.vsdlna;

import java.util.List;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Results of browsing a media server.
 */
public interface VSServerControllerListener extends VSControlPointListener
    {
    void elementsAdded(List<Container> containers, List<Item> items);

    void browseActionSuccess(String parentId);

    void browseActionNoContent();

    void actionFailed(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
    }
