/*
 * Downloads the image of a channel or program object, stores the decoded bitmap in one of two
 * static caches on CoreMainActivity keyed by the object's ID, and optionally shows it in an
 * ImageView. run first tries downloadWithHeader, which rejects any response other than HTTP 200.
 * If that throws an IOException it tries downloadWithoutHeader, which skips the status check, and
 * a second failure is only logged. Both methods ask for gzip, unwrap it when the server answers
 * with gzip encoding, and post the image view update to the UI thread.
 */
package com.milatia.core.operation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.milatia.core.main.CoreMainActivity;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSGNBase;
import com.welderia.vsgracenoteparser.VSProgram;
import com.welderia.vsgracenoteparser.exceptions.HTTPConnectionException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownloadGracenoteImagesTask implements Runnable {

	/**
	 * Supplies the URL and the cache key, and its runtime type decides which cache receives the
	 * bitmap.
	 */
	private VSGNBase gnObject;
	/**
	 * Optional; when null the bitmap is only cached.
	 */
	private ImageView imageView = null;

	public DownloadGracenoteImagesTask(VSGNBase gnObject) {
		super();
		this.gnObject = gnObject;
	}

	public DownloadGracenoteImagesTask(VSGNBase gnObject, ImageView imv) {
		this.gnObject = gnObject;
		this.imageView = imv;
	}
	
	@Override
	public void run() {
		try{
			downloadWithHeader();
		}
		catch(IOException e){
			try {
				downloadWithoutHeader();
			} catch (IOException e1) {
				Log.d("Image Loading", "Second Exception");
			} 
		}
	}

	/**
	 * Does nothing when the object has no image URL. The connection is closed in finally even when
	 * reading or decoding throws.
	 */
	private void downloadWithoutHeader() throws IOException {
		Log.d("Image Loading", "DownLoadWithoutHeader");
		HttpURLConnection conn = null;
		final String imageURL = gnObject.getImgURL();

		if (imageURL != null) {
			try {
				URL url = new URL(imageURL);
				conn = (HttpURLConnection) url.openConnection();
				// A 15 second connect timeout and a 10 second read timeout bound how long one
				// image can hold a pool thread.
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept-Encoding", "gzip");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				// Starts the query
				conn.connect();

				// Content-Encoding decides whether the body is unzipped, since a server may ignore
				// the gzip request and send plain bytes.
				InputStream stream = new BufferedInputStream("gzip".equals(conn.getContentEncoding())
						? new GZIPInputStream(conn.getInputStream()) : conn.getInputStream());

				final Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				if(bitmap != null){ // only a decoded image is cached and shown
					// Objects that are neither channels nor programs are not cached but can still
					// be shown.
					if (gnObject instanceof VSChannel) {
						CoreMainActivity.channelImagesCache.put(
								gnObject.getGnID(), bitmap);
					} else if (gnObject instanceof VSProgram) {
						CoreMainActivity.programImagesCache.put(
								gnObject.getGnID(), bitmap);
					}

					if (imageView != null) {
						Activity act = (Activity) imageView.getContext();
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A tagged view may have been reused for another URL while the
								// download ran. For example, a view tagged b.png receiving this
								// URL a.png is left untouched. An untagged view always takes the
								// bitmap.
								if (imageView.getTag() != null) {
									if (imageView.getTag().equals(imageURL)) {
										imageView.setImageBitmap(bitmap);
									}

								} else {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
				else{
					Log.d("Image Loading", "DownLoadWithoutHeader success");
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private void downloadWithHeader() throws IOException {
		HttpURLConnection conn = null;
		final String imageURL = gnObject.getImgURL();

		if (imageURL != null) {
			try {
				URL url = new URL(imageURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept-Encoding", "gzip");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				// Starts the query
				conn.connect();

				int responseCode = conn.getResponseCode();
				// A non-200 status, such as 404, throws before any body is read.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new HTTPConnectionException(responseCode);
				}

				InputStream stream;
				if ("gzip".equals(conn.getContentEncoding())) {
					stream = new BufferedInputStream(new GZIPInputStream(
							conn.getInputStream()));
				} else {
					stream = new BufferedInputStream(conn.getInputStream());
				}
				final Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				if(bitmap != null){ // only a decoded image is cached and shown
					if (gnObject instanceof VSChannel) {
						CoreMainActivity.channelImagesCache.put(
								gnObject.getGnID(), bitmap);
					} else if (gnObject instanceof VSProgram) {
						CoreMainActivity.programImagesCache.put(
								gnObject.getGnID(), bitmap);
					}

					if (imageView != null) {
						Activity act = (Activity) imageView.getContext();
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (imageView.getTag() != null) {
									if (imageView.getTag().equals(imageURL)) {
										imageView.setImageBitmap(bitmap);
									}
								} else {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

}
