/*
 * Downloads one image URL on the calling thread, decodes it, hands the result to an optional
 * listener and optionally shows it in an ImageView on the UI thread. Any exception is caught and
 * logged, so the listener hears nothing when the download fails, and a null URL makes run do
 * nothing.
 */
package com.milatia.core.operation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class LoadImageOperation implements Runnable {

	/**
	 * 
	 * OnImageDownloadedListener Interface to handle success of processes
	 * 
	 */
	public interface OnImageDownloadedListener {
		/**
		 * Called on the thread running the operation, not the UI thread. The bitmap is null when
		 * the body cannot be decoded.
		 */
		public void onImageDownloaded(String url, Bitmap bitmap);
	}

	private String imageURL;
	private ImageView imageView;
	private OnImageDownloadedListener onImageDonwloadedListener;

	public LoadImageOperation(String imageURL, ImageView imageView,
			OnImageDownloadedListener listener) {
		this.imageURL = imageURL;
		this.imageView = imageView;
		this.onImageDonwloadedListener = listener;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		if(imageURL != null){
			try {
				URL url = new URL(imageURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept-Encoding", "gzip");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.connect();

				InputStream stream;
				if ("gzip".equals(conn.getContentEncoding())) {
					stream = new BufferedInputStream(new GZIPInputStream(conn.getInputStream()));
				} else {
					stream = new BufferedInputStream(conn.getInputStream());
				}

				final Bitmap bitmap = BitmapFactory.decodeStream(stream);
				// The listener runs before the stream is closed and before the image view update
				// is posted.
				if (onImageDonwloadedListener != null) {
					onImageDonwloadedListener
							.onImageDownloaded(imageURL, bitmap);
				}
				stream.close();
				// Even a null bitmap is posted, which clears the view's image.
				if (imageView != null) {
					// The view's context must be an Activity to reach runOnUiThread.
					Activity act = (Activity) imageView.getContext();
					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A view tagged with another URL has been reused for another image
							// during the download and keeps it.
							if (imageView.getTag() == null || imageView.getTag().equals(imageURL)) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			} catch (Exception e) {
				Log.d("Image Loading", "Image Loading Exception");
				e.printStackTrace();
			}finally{
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

}
