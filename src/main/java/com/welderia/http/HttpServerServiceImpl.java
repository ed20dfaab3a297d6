package com.welderia.http;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * Runs the HTTP server of the process on Util.getFreePortNumber() while it is bound, and serves
 * each request with the registered handler whose pattern matches its path.
 */
public class HttpServerServiceImpl extends Service {

    protected Binder binder = new Binder();
    protected UriHttpRequestHandlerMapper handlerMapper = new UriHttpRequestHandlerMapper();
    protected HttpServer server;

    @Override
    public void onCreate() {
	super.onCreate();
	server = ServerBootstrap.bootstrap()
		.setListenerPort(Util.getFreePortNumber())
		// the port is the same for the whole process, so a new server may bind it while
		// connections of the last one are still closing
		.setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
		.setHandlerMapper(handlerMapper)
		.create();
	try {
	    server.start();
	    Log.i("HttpServerService", "listening on port " + server.getLocalPort());
	} catch (IOException e) {
	    Log.e("HttpServerService", "could not start", e);
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	server.shutdown(1, TimeUnit.SECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
	return binder;
    }

    protected class Binder extends android.os.Binder implements HttpServerService {

	@Override
	public void addHandler(String pattern, HttpRequestHandler handler) {
	    handlerMapper.register(pattern, handler);
	}

	@Override
	public void removeHandler(String pattern) {
	    handlerMapper.unregister(pattern);
	}

    }
}
