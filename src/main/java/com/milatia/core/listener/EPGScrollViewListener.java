package com.milatia.core.listener;

import android.view.View;

/**
 * Told by the EPG scrollers when a page is reached and whenever the grid or the channel column scrolls.
 */
public interface EPGScrollViewListener {

	/** The grid came to rest on the page holding the point (x, y) of the EPG table. */
	void epgPageChanged(int x, int y);

	void onEPGScrollerChanged(View scroller, int x, int y, int oldx, int oldy);

	void onChannelScrollerChanged(View scroller, int x, int y, int oldx, int oldy);
}
