package com.welderia.container;

import android.content.Context;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Represents exposed content.
 *
 */
public class MediaStoreContent extends DIDLContent
	implements Content {

    final public static String CREATOR = "OknWelderia";
    /**
     * Logging.
     */
    final private static Logger         log             = Logger
	.getLogger(MediaStoreContent.class.getName());
    /**
     * Container class for simple storage folder (<code>object.container.storageFolder</code>)
     */
    final static public DIDLObject.Class CLASS_CONTAINER = new DIDLObject.Class(
										""
										+ "object.container.storageFolder");
    /**
     * Application context for resolving resources
     */
    protected Context             context;

    /**
     * Create root container.
     */
    public MediaStoreContent() {
	// The root container is added first, and getRootContainer relies on it staying at index 0 of
	// the top-level containers.
	RootContainer root = new RootContainer();
	addContainer(root);
    }

    /**
     * Getter for application context
     */
    public Context getContext() {
	return this.context;
    }

    /**
     * Setter for application context
     */
    public void setContext(Context con) {
	this.context = con;
    }

    /**
     * Getter for Root Container
     */
    public RootContainer getRootContainer() {
	// This cast holds only while index 0 is the RootContainer added in the constructor; inserting
	// a container before it breaks this getter.
	return (RootContainer) getContainers().get(0);
    }

    @Override
    public DIDLObject findObjectWithId(String objectID) {


	// Depth-first search: each top-level container is matched, then everything below it, before
	// the next one is tried. The first match wins, so a duplicate id resolves to the earliest
	// object found. Returns null if no object has the id.
	for (Container c : getContainers()) {

	    if (c.getId().equals(objectID)) {
		return c;
	    }

	    DIDLObject y = findObjectWithId(objectID, c);
	    if (y != null)
		return y;

	}
	return null;
    }

    /**
     *
     * Returns the object with the given id found below the given parent
     * container, or null if there is none.
     *
     * This is a recursive method: child containers are searched before the
     * items of the parent.
     */

    protected DIDLObject findObjectWithId(String objectID, Container parent) {
	for (Container c : parent.getContainers()) {

	    if (c.getId().equals(objectID)) {
		return c;
	    }

	    DIDLObject y = findObjectWithId(objectID, c);
	    if (y != null)
		return y;
	}
	// Items are checked only after all nested containers, so a container deeper down shadows an
	// item here that has the same id.
	for (Item i : parent.getItems()) {
	    if (i.getId().equals(objectID))
		return i;
	}
	return null;
    }


    public void handle(HttpRequest request, HttpResponse response,
		       HttpContext context) throws HttpException, IOException {

    }

}
