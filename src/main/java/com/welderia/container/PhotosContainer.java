package com.welderia.container;

import org.jupnp.support.model.container.Container;

/**
 * Photos container "7777", a child of the root container "0".
 */
public class PhotosContainer extends Container {

    public PhotosContainer() {
	super("7777", "0", "Photos", MediaStoreContent.CREATOR, MediaStoreContent.CLASS_CONTAINER, 0);
    }

}
