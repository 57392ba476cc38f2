/*
 * Robolectric shadow standing in for LibVLC's player engine, the natives of
 * org.videolan.libvlc.MediaPlayer that the app's players call; LibVLC's native code does not run
 * on the JVM. Asked to play, it opens the media's address over HTTP on a background thread, reads
 * the length and the subtitle tracks from the MP4 header it gets, and raises LibVLC's Playing
 * event, or EncounteredError when the stream cannot be had. While it plays, its time runs on with
 * the device's clock. It keeps the time, volume, audio delay and subtitle track it is given, and
 * decodes, shows and sounds nothing.
 */
package stubs.libvlc;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowVLCMediaPlayer {
    @RealObject
    private MediaPlayer player;
    private boolean asked;
    private volatile boolean opened;
    private volatile boolean stopped;
    private long length;
    private MediaPlayer.TrackDescription[] spuTracks;
    /** The time reached when playing last started or the time was set; since is the clock then, or -1. */
    private long time;
    private long since = -1;
    private int volume = 100;
    private long audioDelay;
    private int spuTrack = -1;

    @Implementation
    protected void nativePlay() {
        synchronized (this) {
            stopped = false;
            if (!asked) {
                asked = true;
                new Thread(this::open).start();
            }
        }
        if (opened) { // playing again after a pause
            start();
        }
    }

    private void open() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(player.getMedia().getUri().toString()).openConnection();
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            byte[] head;
            try (InputStream in = c.getInputStream()) {
                head = in.readNBytes(65536);
            }
            synchronized (this) {
                readHeader(ByteBuffer.wrap(head));
                opened = true;
            }
            if (!stopped) {
                start();
            }
        } catch (Exception e) {
            if (!stopped) {
                dispatch(MediaPlayer.Event.EncounteredError);
            }
        }
    }

    private void start() {
        synchronized (this) {
            if (since >= 0) {
                return;
            }
            since = SystemClock.elapsedRealtime();
        }
        dispatch(MediaPlayer.Event.Playing);
    }

    /**
     * Hands LibVLC's Java side an event as its native code would, holding no lock of this engine;
     * the listener gets it on its own looper.
     */
    private void dispatch(int event) {
        ReflectionHelpers.callInstanceMethod(MediaPlayer.class.getSuperclass(), player, "dispatchEventFromNative",
                from(int.class, event), from(long.class, 0L), from(long.class, 0L), from(float.class, 0f), from(String.class, null));
    }

    /** The length from the movie header, and the subtitle tracks by their track id and language, after "Disable". */
    private void readHeader(ByteBuffer b) {
        List<MediaPlayer.TrackDescription> subtitles = new ArrayList<>();
        for (int moov : boxes(b, 0, b.limit(), "moov")) {
            for (int mvhd : children(b, moov, "mvhd")) {
                boolean v1 = b.get(mvhd + 8) == 1;
                long duration = v1 ? b.getLong(mvhd + 32) : b.getInt(mvhd + 24) & 0xffffffffL;
                length = duration * 1000 / b.getInt(mvhd + (v1 ? 28 : 20));
            }
            for (int trak : children(b, moov, "trak")) {
                for (int mdia : children(b, trak, "mdia")) {
                    for (int hdlr : children(b, mdia, "hdlr")) {
                        String handler = type(b, hdlr + 16);
                        if (handler.equals("sbtl") || handler.equals("text") || handler.equals("subt")) {
                            int mdhd = children(b, mdia, "mdhd").get(0);
                            int lang = b.getShort(mdhd + (b.get(mdhd + 8) == 1 ? 40 : 28));
                            String code = "" + (char) (0x60 + (lang >> 10 & 31)) + (char) (0x60 + (lang >> 5 & 31)) + (char) (0x60 + (lang & 31));
                            int tkhd = children(b, trak, "tkhd").get(0);
                            int id = b.getInt(tkhd + (b.get(tkhd + 8) == 1 ? 28 : 20));
                            subtitles.add(track(id, new Locale(code).getDisplayLanguage(Locale.ENGLISH)));
                        }
                    }
                }
            }
        }
        if (!subtitles.isEmpty()) {
            subtitles.add(0, track(-1, "Disable"));
            spuTracks = subtitles.toArray(new MediaPlayer.TrackDescription[0]);
        }
    }

    /** The offsets of the boxes of that type inside the box at that offset. */
    private static List<Integer> children(ByteBuffer b, int box, String type) {
        return boxes(b, box + 8, end(b, box), type);
    }

    /** The offsets of the boxes of that type among those from the offset to the end. */
    private static List<Integer> boxes(ByteBuffer b, int at, int to, String type) {
        List<Integer> found = new ArrayList<>();
        while (at + 8 <= to && b.getInt(at) >= 8) {
            if (type(b, at + 4).equals(type)) {
                found.add(at);
            }
            at = end(b, at);
        }
        return found;
    }

    private static int end(ByteBuffer b, int box) {
        return Math.min(box + b.getInt(box), b.limit());
    }

    private static String type(ByteBuffer b, int at) {
        return new String(new byte[] {b.get(at), b.get(at + 1), b.get(at + 2), b.get(at + 3)});
    }

    private static MediaPlayer.TrackDescription track(int id, String name) {
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackDescription.class, from(int.class, id), from(String.class, name));
    }

    @Implementation
    protected synchronized void pause() {
        time = getTime();
        since = -1;
    }

    @Implementation
    protected synchronized void nativeStop() {
        pause();
        stopped = true;
    }

    @Implementation
    protected synchronized boolean isPlaying() {
        return since >= 0;
    }

    @Implementation
    protected synchronized long getLength() {
        return length;
    }

    @Implementation
    protected synchronized long getTime() {
        return since < 0 ? time : time + SystemClock.elapsedRealtime() - since;
    }

    @Implementation
    protected synchronized long setTime(long time) {
        this.time = time;
        if (since >= 0) {
            since = SystemClock.elapsedRealtime();
        }
        return time;
    }

    @Implementation
    protected synchronized float getPosition() {
        return length > 0 ? (float) getTime() / length : 0;
    }

    @Implementation
    protected synchronized void setPosition(float position) {
        if (length > 0) {
            setTime((long) (position * length));
        }
    }

    @Implementation
    protected int getVolume() {
        return volume;
    }

    @Implementation
    protected int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    @Implementation
    protected long nativeGetAudioDelay() {
        return audioDelay;
    }

    @Implementation
    protected boolean nativeSetAudioDelay(long delay) {
        audioDelay = delay;
        return true;
    }

    @Implementation
    protected synchronized MediaPlayer.TrackDescription[] nativeGetSpuTracks() {
        return spuTracks;
    }

    @Implementation
    protected int nativeGetSpuTrack() {
        return spuTrack;
    }

    @Implementation
    protected boolean nativeSetSpuTrack(int track) {
        spuTrack = track;
        return true;
    }
}
