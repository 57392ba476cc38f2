/*
 * Robolectric shadow standing in for the device's display surface: Robolectric's SurfaceView holder
 * has no Surface, so LibVLC's IVLCVout.attachViews() cannot attach the video output. This holder
 * hands out a Surface of a 1280x720 frame, so the players can hand their stream to the player engine.
 */
package stubs.libvlc;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    static class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 1280, 720);
        }
    }
}
