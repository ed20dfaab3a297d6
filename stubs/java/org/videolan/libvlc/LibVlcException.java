// Stands in for libVLC's org.videolan.libvlc.LibVlcException (the player library is not served as a jar).
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
