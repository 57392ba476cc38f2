/*
 * Stand-in for the GStreamer Android SDK, which no registry serves: a player for one URI with the
 * calls that the app's GStreamer players make. It opens the URI with HttpURLConnection on a
 * background thread and reads the stream while playing (a pause resumes at the byte reached); an
 * error ends playing. Its position, in milliseconds, runs on with the device's clock while it
 * plays. It decodes, shows and sounds nothing, and only keeps the surface and volume it is given.
 */
package org.freedesktop.gstreamer;

import android.os.SystemClock;
import android.view.Surface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Player {
    private final String uri;
    private Surface surface;
    private double volume = 1;
    private volatile boolean playing = false;
    private volatile boolean complete = false;
    private volatile HttpURLConnection connection;
    private Thread reader;
    private long offset = 0;
    /** The position reached when playing last started or a seek was made; since is the clock then. */
    private long time = 0;
    private long since;

    public Player(String uri) {
        this.uri = uri;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void play() {
        if (!playing) {
            since = SystemClock.elapsedRealtime();
        }
        playing = true;
        if (!complete && (reader == null || !reader.isAlive())) {
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            });
            reader.start();
        }
    }

    public synchronized void pause() {
        time = getPosition();
        playing = false;
    }

    public void stop() {
        pause();
        HttpURLConnection c = connection;
        if (c != null)
            c.disconnect();
    }

    public synchronized long getPosition() {
        return playing ? time + SystemClock.elapsedRealtime() - since : time;
    }

    public synchronized void seek(long position) {
        time = position;
        since = SystemClock.elapsedRealtime();
    }

    private void read() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            if (offset > 0)
                c.setRequestProperty("Range", "bytes=" + offset + "-");
            connection = c;
            InputStream in = c.getInputStream();
            byte[] buffer = new byte[8192];
            int n = 0;
            while (playing && (n = in.read(buffer)) != -1)
                offset += n;
            // Playing goes on from what was read; a pause keeps the byte reached.
            if (n == -1)
                complete = true;
            in.close();
        } catch (Exception e) {
            pause();
        } finally {
            connection = null;
        }
    }
}
