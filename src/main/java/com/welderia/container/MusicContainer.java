package com.welderia.container;

import org.jupnp.support.model.container.Container;

/**
 * Music container "8888", a child of the root container "0".
 */
public class MusicContainer extends Container {

    public MusicContainer() {
	super("8888", "0", "Music", MediaStoreContent.CREATOR, MediaStoreContent.CLASS_CONTAINER, 0);
    }

}
