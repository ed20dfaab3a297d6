package com.milatia.core.listener;

import com.welderia.parser.VSPortalVideoObject;

/**
 * Told when a video of the portal search results is tapped.
 */
public interface SearchItemClickListener {
	void onSearchedItemClicked(VSPortalVideoObject vo);
}
