// Stands in for libVLC's org.videolan.libvlc.Media (with the fork's getmFramerate/getmSar): one MRL to play.
// Frame rate and sample aspect stay unknown (0 and null) until the player has decoded a picture, which this
// stand-in never does.
package org.videolan.libvlc;

public class Media {
    private final String mrl;
    private float mFramerate;
    private String mSar;

    public Media(LibVLC libVLC, String mrl) {
        this.mrl = mrl;
    }

    public String getLocation() {
        return mrl;
    }

    public float getmFramerate() {
        return mFramerate;
    }

    public String getmSar() {
        return mSar;
    }
}
