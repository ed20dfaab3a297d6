// Stands in for libVLC's org.videolan.libvlc.MediaList, with the fork's 5- and 7-argument add (the last one with
// the RTSP port of RTSP-over-HTTP streams, which this stand-in does not use).
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {
    private final ArrayList<Media> media = new ArrayList<Media>();

    public synchronized void clear() {
        media.clear();
    }

    public synchronized void add(Media m, boolean noVideo, boolean noHardwareAcceleration, boolean noOmx, boolean networkCaching) {
        media.add(m);
    }

    public synchronized void add(Media m, boolean noVideo, boolean noHardwareAcceleration, boolean noOmx, boolean networkCaching,
            boolean rtspOverHttp, int rtspPort) {
        media.add(m);
    }

    public synchronized Media getMedia(int position) {
        return position >= 0 && position < media.size() ? media.get(position) : null;
    }

    public synchronized String getMRL(int position) {
        Media m = getMedia(position);
        return m == null ? null : m.getLocation();
    }
}
