// Stands in for libVLC's org.videolan.libvlc.MediaList, with the fork's 5- and 7-argument add (the last one with
// the RTSP port of RTSP-over-HTTP streams).
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {
    private final ArrayList<Media> media = new ArrayList<Media>();
    private final ArrayList<Integer> rtspPorts = new ArrayList<Integer>();

    public synchronized void clear() {
        media.clear();
        rtspPorts.clear();
    }

    public synchronized void add(Media m, boolean noVideo, boolean noHardwareAcceleration, boolean noOmx, boolean networkCaching) {
        media.add(m);
        rtspPorts.add(0);
    }

    public synchronized void add(Media m, boolean noVideo, boolean noHardwareAcceleration, boolean noOmx, boolean networkCaching,
            boolean rtspOverHttp, int rtspPort) {
        media.add(m);
        rtspPorts.add(rtspOverHttp ? rtspPort : 0);
    }

    public synchronized int size() {
        return media.size();
    }

    public synchronized Media getMedia(int position) {
        return position >= 0 && position < media.size() ? media.get(position) : null;
    }

    public synchronized String getMRL(int position) {
        Media m = getMedia(position);
        return m == null ? null : m.getLocation();
    }

    synchronized int getRtspPort(int position) {
        return rtspPorts.get(position);
    }
}
