/*
 * Robolectric shadow for LibVLC (org.videolan.android:libvlc-all). The real
 * LibVLC.loadLibraries(), run by every new LibVLC(...), loads Android-only native libraries and
 * calls System.exit(1) when they fail to load, as they do on the JVM. Here it loads nothing, so
 * the real classes run with their native methods as no-ops (org.videolan.libvlc is instrumented,
 * see robolectric.properties); ShadowVLCMediaPlayer stands in for the player engine.
 */
package stubs.libvlc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.videolan.libvlc.LibVLC;

@Implements(LibVLC.class)
public class ShadowLibVLC {

    @Implementation
    protected static void loadLibraries() {
    }
}
