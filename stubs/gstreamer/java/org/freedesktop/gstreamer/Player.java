/*
 * Stand-in for the GStreamer Android SDK, which no registry serves: a player for one URI with the
 * calls that the app's GStreamer players make. It opens the URI with HttpURLConnection on a
 * background thread and reads the stream while playing (a pause resumes at the byte reached); it
 * decodes, shows and sounds nothing, and only keeps the surface and volume it is given.
 */
package org.freedesktop.gstreamer;

import android.view.Surface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Player {
    private final String uri;
    private Surface surface;
    private double volume = 1;
    private volatile boolean playing = false;
    private volatile HttpURLConnection connection;
    private Thread reader;
    private long position = 0;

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
        playing = true;
        if (reader == null || !reader.isAlive()) {
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            });
            reader.start();
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        HttpURLConnection c = connection;
        if (c != null)
            c.disconnect();
    }

    private void read() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            if (position > 0)
                c.setRequestProperty("Range", "bytes=" + position + "-");
            connection = c;
            InputStream in = c.getInputStream();
            byte[] buffer = new byte[8192];
            int n = 0;
            while (playing && (n = in.read(buffer)) != -1)
                position += n;
            // The end of the stream or an error ends playing; a pause keeps the position.
            if (n == -1)
                playing = false;
            in.close();
        } catch (Exception e) {
            playing = false;
        } finally {
            connection = null;
        }
    }
}
