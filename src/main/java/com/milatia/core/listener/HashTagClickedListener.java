package com.milatia.core.listener;

/**
 * Told when a hashtag in a tweet is tapped. The tag includes its leading '#'.
 */
public interface HashTagClickedListener {

	void onHashTagClicked(String hashTag);
}
