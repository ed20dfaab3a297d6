package com.milatia.core.utils.youtube;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.vox.milatia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds videos by keywords with the video search service (search.list of the YouTube Data API).
 * search blocks, so it must run off the UI thread.
 */
public class YoutubeConnector {

	// The search service; a setting so that tests and the start can point it elsewhere.
	private static final String SEARCH_URL = "https://www.googleapis.com/youtube/v3/search";
	private static final int MAX_RESULTS = 25;

	private String key;

	public YoutubeConnector(Context context) {
		key = context.getString(R.string.youtube_api_key);
	}

	/**
	 * The videos found, in the service's order, or null when the search fails.
	 */
	public List<VideoItem> search(String keywords) {
		String url = Uri.parse(System.getProperty("milatia.youtube.url", SEARCH_URL)).buildUpon()
				.appendQueryParameter("part", "snippet")
				.appendQueryParameter("type", "video")
				.appendQueryParameter("maxResults", String.valueOf(MAX_RESULTS))
				.appendQueryParameter("q", keywords)
				.appendQueryParameter("key", key)
				.build().toString();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				InputStream in = connection.getInputStream();
				try {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}

			JSONArray results = new JSONObject(out.toString("UTF-8")).getJSONArray("items");
			List<VideoItem> items = new ArrayList<VideoItem>();
			for (int i = 0; i < results.length(); i++) {
				JSONObject result = results.getJSONObject(i);
				JSONObject snippet = result.getJSONObject("snippet");
				VideoItem item = new VideoItem();
				item.setId(result.getJSONObject("id").getString("videoId"));
				item.setTitle(snippet.getString("title"));
				item.setThumbnailURL(snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url"));
				items.add(item);
			}
			return items;
		} catch (IOException e) {
			Log.d("YC", "Could not search: " + e);
			return null;
		} catch (JSONException e) {
			Log.d("YC", "Could not read the search results: " + e);
			return null;
		}
	}
}
