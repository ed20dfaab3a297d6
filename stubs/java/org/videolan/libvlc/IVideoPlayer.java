// Stands in for libVLC's org.videolan.libvlc.IVideoPlayer: told the picture size of what is playing.
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
