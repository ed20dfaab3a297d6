package com.welderia.vsdlna;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Runs a UPnP stack while it is bound and hands it out through its binder.
 */
public class VSRendererControllerUpnpService extends Service
    {
    protected UpnpService upnpService;
    protected Binder      binder = new Binder();

    @Override
    public void onCreate()
	{
	super.onCreate();
	upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration())
	    {
		{
		// Started without a search of its own: the control points search once their registry
		// listener is added, so no device is found before they listen.
		activate(Collections.<String, Object>singletonMap("initialSearchEnabled", Boolean.FALSE));
		}
	    };
	}

    @Override
    public void onDestroy()
	{
	upnpService.shutdown();
	super.onDestroy();
	}

    @Override
    public IBinder onBind(Intent intent)
	{
	return binder;
	}

    protected class Binder extends android.os.Binder implements AndroidUpnpService
	{
	public Registry getRegistry()
	    {
	    return upnpService.getRegistry();
	    }

	public ControlPoint getControlPoint()
	    {
	    return upnpService.getControlPoint();
	    }
	}
    }
