/*
 * Binds the application context to VSRendererControllerUpnpService and offers pause and resume of
 * the UPnP registry reached through upnpService. start issues the bind with serviceConnection, and
 * destroy unbinds it only while upnpService is set. endSubscriptions ends the two GENA
 * subscriptions. The registry methods dereference upnpService directly, so they need it set first
 * or they throw NullPointerException.
 */
package com.welderia.vsdlna;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.SubscriptionCallback;

public class VSControlPoint extends VSDLNABase
    {

    protected AndroidUpnpService       upnpService;
    private VSControlPointListener currentListener = null;
    protected ServiceConnection        serviceConnection = null;
    protected Activity                 currentActivity;
    /** The GENA subscriptions to the selected device's two services; endSubscriptions ends them. */
    protected SubscriptionCallback     controlServiceSubscription;
    protected SubscriptionCallback     avServiceSubscription;

    public VSControlPoint(Activity activity)
	{
	currentActivity = activity;

	}

    public void destroy()
	{
	if (upnpService != null)
	    {
	    currentActivity.getApplicationContext().unbindService(serviceConnection);
	    }
	}

    protected void endSubscriptions()
	{
	// Each subscription is nulled after it ends, so a second call does nothing.
	if (controlServiceSubscription != null)
	    {
	    controlServiceSubscription.end();
	    controlServiceSubscription = null;
	    }
	if (avServiceSubscription != null)
	    {
	    avServiceSubscription.end();
	    avServiceSubscription = null;
	    }
	}

    public void start()
	{
	// Binding through the application context with BIND_AUTO_CREATE creates the service if needed.
	// The returned flag only says the bind request was accepted, not that the connection is
	// already up.
	boolean bindReceipt = currentActivity.getApplicationContext().bindService(new Intent(currentActivity, VSRendererControllerUpnpService.class),
		serviceConnection, Context.BIND_AUTO_CREATE);
	if (bindReceipt)
	    {
	    System.out.println("DLNA Connection Established!");
	    }
	else
	    {
	    System.out.println("DLNA Connection Establishing Failed!");
	    }
	}

    public void pauseRegistry()
	{
	upnpService.getRegistry().pause();
	}

    public void resumeRegistry()
	{
	// Resume is called only when the registry is paused.
	if (upnpService.getRegistry().isPaused())
	    {
	    upnpService.getRegistry().resume();
	    }
	}

    public void setListener(VSControlPointListener listener)
	{
	currentListener = listener;
	}

    }
