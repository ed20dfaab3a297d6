package com.milatia.core.listener;

import com.welderia.vsgracenoteparser.VSChannel;

/**
 * Told when a channel is picked from the favourite channels list.
 */
public interface FavoriteChannelListener {

	void onFavoriteChannelChanged(VSChannel choosenFavoriteChannel);
}
