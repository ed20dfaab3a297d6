package com.milatia.core.dlna;

import com.welderia.entity.VSMediaItem;

/**
 * Told by the music picker of the songs checked and unchecked, and when the picker closes.
 */
public interface MusicItemListener {

    void onMusicItemAdd(VSMediaItem item);

    void onMusicItemRemove(VSMediaItem item);

    void onPickerPaused();
}
