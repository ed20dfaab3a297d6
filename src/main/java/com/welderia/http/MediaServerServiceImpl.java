/*
 * Android service that publishes a map from served names to file paths through an HTTP server
 * service. Each start intent with extras sets the map, then binds HttpServerServiceImpl with a
 * connection that registers a VSHttpHandler under "*" once connected. Before a connection is
 * unbound its handler is removed, and onDestroy does this for the last connection.
 */
package com.welderia.http;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

public class MediaServerServiceImpl extends Service {

    protected Binder binder = new Binder();
    protected ContentHttpServerConnection contentHttpServerConnection;
    protected HashMap<String , String> mediaAddressMap;

    @Override
    public void onCreate() {
	super.onCreate();

    }

    public void onStart(Intent intent, int startId) {
	super.onStart(intent, startId);
	Log.d("MediaServerService", "started...");
	// With the "serveList" extra the map is built from the path array, and with "serveListMusics"
	// a ready map is taken as is. With neither extra, the earlier map, possibly null, is reused.
	if (intent != null && intent.getExtras() != null) {
	    if (intent.getExtras().containsKey("serveList")) {

		String[] pathList = intent.getExtras().getStringArray("serveList");
		for (String string : pathList) {

		    System.out.println("path List to serve :" + string);
		}
		mediaAddressMap = createServeLinks(pathList);		
	    }
	    else if (intent.getExtras().containsKey("serveListMusics")) {
		@SuppressWarnings({ "unchecked", "deprecation" })
		HashMap<String, String> serializableExtra = (HashMap<String, String>) intent.getSerializableExtra("serveListMusics");
		mediaAddressMap = serializableExtra;

	    }

	    // Every start with extras binds a new connection; the previous one is unbound once the
	    // new one is bound, so the HTTP server keeps running, and the latest is unbound in onDestroy.
	    ContentHttpServerConnection previousConnection = contentHttpServerConnection;
	    contentHttpServerConnection = new ContentHttpServerConnection(this, mediaAddressMap);

	    getApplicationContext().bindService(
		new Intent(MediaServerServiceImpl.this, HttpServerServiceImpl.class), 
		contentHttpServerConnection, 
		BIND_AUTO_CREATE);
	    if (previousConnection != null) {
		previousConnection.prepareUnbind();
		getApplicationContext().unbindService(previousConnection);
	    }
	}else {
	    Log.d("MediaServerService", "intent.getExtras is null");
	}
    }



    /**
     * Keys each path by its final segment, so "/sdcard/Music/song.mp3" maps "song.mp3" to the full
     * path. Two paths with the same file name keep only the later one, and a path without '/'
     * becomes its own key.
     */
    private HashMap<String, String> createServeLinks(String[] pathList) {

	HashMap<String,String> mapOfServeList  = new HashMap<String,String>();

	for (String string : pathList) {
	    mapOfServeList.put(string.substring(string.lastIndexOf('/')+1, string.length()), string);
	}
	return mapOfServeList;
    }

    @Override
    public void onDestroy() {
	super.onDestroy();

	if (contentHttpServerConnection != null) {
	    contentHttpServerConnection.prepareUnbind();
	    getApplicationContext().unbindService(contentHttpServerConnection);
	    Log.i("mediaServer", "MediaServerServisImp<ondestroy>");
	}
    }

    @Override
    public IBinder onBind(Intent intent) {
	return binder;
    }

    /**
     * Returned from onBind; its body is empty, so clients get only what MediaServerService
     * declares.
     */
    protected class Binder extends android.os.Binder implements MediaServerService {

    }


    class ContentHttpServerConnection implements ServiceConnection {

	protected HttpServerService httpServerService;
	VSHttpHandler handler;
	ContentHttpServerConnection(Context context,  HashMap<String , String> all){
	    handler = new VSHttpHandler(all);
	}
	public HttpServerService getHttpServerService() {
	    return httpServerService;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

	    // The handler is built from the service's mediaAddressMap as it stands when this
	    // connection completes.
	    httpServerService = (HttpServerService) service;
	    httpServerService.addHandler("*", new VSHttpHandler(mediaAddressMap));

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	    httpServerService = null;
	}

	/**
	 * Removing the "*" handler before unbindService stops the HTTP server from routing requests to
	 * this map. If the service never connected there is nothing to remove.
	 */
	public void prepareUnbind() {
	    if (httpServerService != null) {
		httpServerService.removeHandler("*");
	    }

	}

    }
}
