package com.welderia.container;

import org.jupnp.support.model.DIDLObject;

/**
 * Exposed content that can be looked up by object id.
 */
public interface Content {

    /**
     * Returns the container or item with the given id, or null if there is none.
     */
    DIDLObject findObjectWithId(String objectID);

}
