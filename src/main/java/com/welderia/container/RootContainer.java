/*
 * Builds the root "0" of the content tree, with parent "-1": each instance creates its three child
 * containers and adds them in videos, music, photos order, keeping references so callers can reach
 * each child directly.
 */
package com.welderia.container;

import org.jupnp.support.model.container.Container;

/**
 * Root container "0". It holds the videos "9999", music "8888" and photos "7777" containers.
 */
public class RootContainer extends Container {

    private VideosContainer videosContainer = new VideosContainer();
    private MusicContainer musicContainer = new MusicContainer();
    private PhotosContainer photosContainer = new PhotosContainer();

    public RootContainer() {
	// The child count 3 given here matches the three addContainer calls that follow.
	super("0", "-1", "Root", MediaStoreContent.CREATOR, MediaStoreContent.CLASS_CONTAINER, 3);
	addContainer(videosContainer);
	addContainer(musicContainer);
	addContainer(photosContainer);
    }

    public VideosContainer getVideosContainer() {
	return videosContainer;
    }

    public MusicContainer getMusicContainer() {
	return musicContainer;
    }

    public PhotosContainer getPhotosContainer() {
	return photosContainer;
    }

}
