// Stands in for libVLC's org.videolan.libvlc.LibVLC (the old singleton API, with the fork's setAesKey). It decodes
// nothing: it records what it is asked to play (the MRL, the options it was initialised with) and posts the events
// a player posts. An MRL of a network scheme the player knows starts playing (buffering 100%, playing, and the
// picture size to the attached IVideoPlayer); any other ends in an error. stop() posts stopped.
package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibVLC {
    public static final int HW_ACCELERATION_AUTOMATIC = -1;
    public static final int AOUT_OPENSLES = 2;

    /** The picture of a DVB SD channel: 720x576 at a 16:15 sample aspect. */
    static final int[] SD_PICTURE = { 720, 576, 16, 15 };
    static final List<String> SCHEMES = Arrays.asList("http", "https", "rtsp", "rtp", "udp", "mms");

    private static LibVLC sInstance;

    private boolean initialized;
    private MediaList primaryList;
    private String aesKey;
    private final List<String> options = new ArrayList<String>();
    private String playingMrl;
    private IVideoPlayer videoPlayer;

    public static synchronized LibVLC getInstance() throws LibVlcException {
        if (sInstance == null) {
            sInstance = new LibVLC();
        }
        return sInstance;
    }

    /** Rebuilds the instance that exists with the options set now. */
    public static synchronized void restart(Context context) {
        if (sInstance != null) {
            try {
                sInstance.destroy();
                sInstance.init(context);
            } catch (LibVlcException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void init(Context context) throws LibVlcException {
        if (!initialized) {
            options.clear();
            if (aesKey != null) {
                options.add(aesKey);
            }
            primaryList = new MediaList();
            initialized = true;
        }
    }

    public synchronized void destroy() {
        playingMrl = null;
        initialized = false;
    }

    public void setHardwareAcceleration(int hardwareAcceleration) {
    }

    public void setSubtitlesEncoding(String subtitlesEncoding) {
    }

    public void setAout(int aout) {
    }

    public void setChroma(String chroma) {
    }

    public void setVerboseMode(boolean verbose) {
    }

    /** An option line for the next init, e.g. "--ts-csa-ck=&lt;hex key&gt;". */
    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    /** The options the instance was initialised with. */
    public synchronized List<String> getOptions() {
        return new ArrayList<String>(options);
    }

    public synchronized MediaList getPrimaryMediaList() {
        return primaryList;
    }

    public void playIndex(int position) {
        String mrl;
        IVideoPlayer player;
        synchronized (this) {
            mrl = initialized ? primaryList.getMRL(position) : null;
            int colon = mrl == null ? -1 : mrl.indexOf("://");
            if (colon < 0 || !SCHEMES.contains(mrl.substring(0, colon).toLowerCase())) {
                playingMrl = null;
                mrl = null;
            } else {
                playingMrl = mrl;
            }
            player = videoPlayer;
        }
        if (mrl == null) {
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, 0);
            return;
        }
        EventHandler.getInstance().callback(EventHandler.MediaPlayerBuffering, 100f);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, 0);
        if (player != null) {
            showPicture(player);
        }
    }

    public void stop() {
        boolean wasPlaying;
        synchronized (this) {
            wasPlaying = playingMrl != null;
            playingMrl = null;
        }
        if (wasPlaying) {
            EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped, 0);
        }
    }

    public synchronized boolean isPlaying() {
        return playingMrl != null;
    }

    /** The MRL playing now, null when stopped. */
    public synchronized String getPlayingMrl() {
        return playingMrl;
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        boolean playing;
        synchronized (this) {
            videoPlayer = player;
            playing = playingMrl != null;
        }
        if (playing) {
            showPicture(player);
        }
    }

    public synchronized void detachSurface() {
        videoPlayer = null;
    }

    private static void showPicture(IVideoPlayer player) {
        player.setSurfaceSize(SD_PICTURE[0], SD_PICTURE[1], SD_PICTURE[0], SD_PICTURE[1], SD_PICTURE[2], SD_PICTURE[3]);
    }
}
