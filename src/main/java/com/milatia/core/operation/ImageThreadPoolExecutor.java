/*
 * Holds one lazily created, shared thread pool for image work. shutDownThreadPool stops and
 * discards it, so the next getInstance call builds a fresh one.
 */
package com.milatia.core.operation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageThreadPoolExecutor {

	private static ImageThreadPoolExecutor instance;
	private ExecutorService threadPool = null;
	
	private ImageThreadPoolExecutor(){
        
        int corePoolSize = 7;
        int maximumPoolSize = 5000;
        long keepAliveTime = 1000;
        LinkedBlockingQueue<Runnable> workQueue =
                new LinkedBlockingQueue<>(maximumPoolSize);
        // ThreadPoolExecutor adds threads beyond the 7 core threads only when the 5000-slot queue
        // is full. Extra threads idle for 1000 seconds are removed, and with both limits reached
        // submissions are rejected.
        threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
	}
	
	public static ImageThreadPoolExecutor getInstance(){
		if(instance == null){
			instance = new ImageThreadPoolExecutor();
		}
		return instance;
	}
	
	public void shutDownThreadPool(){
		threadPool.shutdownNow();
		threadPool = null;
		instance =null;
	}
	
	public ExecutorService getThreadPool(){
		return threadPool;
	}
}
