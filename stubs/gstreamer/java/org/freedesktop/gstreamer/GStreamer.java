/*
 * Stand-in for the GStreamer Android SDK, which no registry serves. Only the calls that the app's
 * GStreamer players make are here: GStreamer.init and a small Player (see Player.java).
 */
package org.freedesktop.gstreamer;

import android.content.Context;

public class GStreamer {

    /**
     * The SDK sets itself up for the app here; the stand-in has nothing to set up.
     */
    public static void init(Context context) {
    }
}
