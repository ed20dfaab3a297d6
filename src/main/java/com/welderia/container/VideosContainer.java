package com.welderia.container;

import org.jupnp.support.model.container.Container;

/**
 * Videos container "9999", a child of the root container "0".
 */
public class VideosContainer extends Container {

    public VideosContainer() {
	super("9999", "0", "Videos", MediaStoreContent.CREATOR, MediaStoreContent.CLASS_CONTAINER, 0);
    }

}
