package com.milatia.core.utils.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the video named by the extra "VIDEO_ID" in the embedded player page of the video service.
 */
public class PlayerActivity extends Activity {

	// The embedded player page; a setting so that tests and the start can point it elsewhere.
	private static final String EMBED_URL = "https://www.youtube.com/embed/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView player = new WebView(this);
		player.getSettings().setJavaScriptEnabled(true);
		player.setWebChromeClient(new WebChromeClient());
		setContentView(player);
		player.loadUrl(System.getProperty("milatia.youtube.embed.url", EMBED_URL)
				+ getIntent().getStringExtra("VIDEO_ID") + "?autoplay=1");
	}
}
