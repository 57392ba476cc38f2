/*
 * Robolectric tests that start each player activity with the intents other screens send, then
 * check what reaches its playback engine: the stream address, key handling, the resume position,
 * the error path and the YouTube trailer page. Each player intent carries a user from a real
 * log-on against the provider at localhost:18080. Engine state is read from private fields through
 * ReflectionHelpers, so renaming any of those fields breaks these tests. The engine helper is
 * public static, and the series tests call it as well.
 */
package net.mivitia.smv.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.time.Duration;

import net.mivitia.smv.AppTestBase;
import net.mivitia.smv.VOD.helpers.VODInfo;
import net.mivitia.smv.tv.helpers.TVEPGEntry;
import net.mivitia.smv.utility.StyledMediaController;
import net.mivitia.smv.utility.ValidateUser;

import org.freedesktop.gstreamer.Player;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

public class PlayersTest extends AppTestBase {

    /** LibVLC's player in a VLC player (the engine is the stand-in in stubs/libvlc). */
    public static MediaPlayer engine(VLCPlay play) {
        // Reads VLCPlay's private mMediaPlayer field by reflection, so every test using this
        // helper depends on that field name.
        return ReflectionHelpers.getField(play, "mMediaPlayer");
    }

    public static String uri(VLCPlay play) {
        // Gives the address of the media loaded into the engine; it is also called with TVPlay,
        // which compiles only because TVPlay is a VLCPlay.
        return engine(play).getMedia().getUri().toString();
    }

    private static Intent intent(Class<?> player) throws Exception {
        ValidateUser logon = new ValidateUser();
        // Logs on with the demo account and blocks on get() until the task has finished, so the
        // user is filled in before it goes into the intent; get() is why the helper throws
        // Exception.
        logon.execute("demo", "demo1234", "http://localhost:18080").get();
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("user", logon.getUser());
    }

    private static boolean key(android.app.Activity player, int action, int code) {
        // Sends the event straight to the activity's dispatchKeyEvent; the VLC tests send
        // ACTION_DOWN, the ExoPlayer tests ACTION_UP, and none of them uses the returned flag.
        return player.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void playersHandTheirEngineTheStreamAddress() throws Exception {
        // Every player is expected to build base + type/username/password/id.extension, e.g.
        // series, demo, demo1234, 4101 and mkv give series/demo/demo1234/4101.mkv.
        String base = "http://localhost:18080/";
        // an episode as SeriesDetailAdapter sends it
        Intent episode = intent(VODPlay.class).putExtra("streamid", "4101").putExtra("extension", "mkv").putExtra("type", "series");
        VODPlay exo = Robolectric.buildActivity(VODPlay.class, episode).setup().get();
        SimpleExoPlayer exoPlayer = ReflectionHelpers.getField(exo, "player");
        // ExoPlayer exposes the loaded address through the current media item's playback
        // properties.
        assertEquals(base + "series/demo/demo1234/4101.mkv", exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());

        // a channel as TVChannelListAdapter sends it, and a past programme as CatchupTVEPGListAdapter does
        TVPlay live = Robolectric.buildActivity(TVPlay.class, intent(TVPlay.class).putExtra("id", "501").putExtra("channelname", "One")).setup().get();
        // A live channel gets the ts extension although its intent carries no extension extra.
        assertEquals(base + "live/demo/demo1234/501.ts", uri(live));
        TVEPGEntry programme = new TVEPGEntry();
        programme.setStart("2025-01-02 20:00:00");
        programme.setStop("2025-01-02 21:30:00");
        TVPlay past = Robolectric.buildActivity(TVPlay.class, intent(TVPlay.class).putExtra("id", "503").putExtra("epgentry", programme)).setup().get();
        // A catch-up address puts the programme length in minutes and its start before the id:
        // 21:30 minus 20:00 gives 90, and 2025-01-02 20:00:00 becomes 2025-01-02:20-00.
        assertEquals(base + "timeshift/demo/demo1234/90/2025-01-02:20-00/503.ts", uri(past));

        // With the tv extra, GStreamerPlayer builds a live address, here for channel 503.
        GStreamerPlayer gs = Robolectric.buildActivity(GStreamerPlayer.class, intent(GStreamerPlayer.class).putExtra("id", "503").putExtra("tv", "tv")).setup().get();
        Player gsPlayer = ReflectionHelpers.getField(gs, "player");
        // The GStreamer Player object holds its address in a private uri field.
        assertEquals(base + "live/demo/demo1234/503.ts", ReflectionHelpers.getField(gsPlayer, "uri"));
    }

    @Test
    public void vlcKeysDriveVolumeDelaySubtitlesAndController() throws Exception {
        TVPlay play = Robolectric.buildActivity(TVPlay.class, intent(TVPlay.class).putExtra("id", "501")).setup().get();
        MediaPlayer engine = engine(play);
        waitFor(engine::isPlaying); // the stream's header read: its length and subtitle track
        // The volume starts at 50, and each DPAD_UP or DPAD_DOWN moves it by one, with a toast
        // showing the new level.
        assertEquals(50, engine.getVolume());
        key(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(51, engine.getVolume());
        assertEquals("Volume [51]", ShadowToast.getTextOfLatestToast());
        key(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(50, engine.getVolume());

        // DPAD_LEFT and DPAD_RIGHT shift the audio delay by 500 each way, so one of each brings it
        // back to 0.
        key(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(-500, engine.getAudioDelay());
        key(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, engine.getAudioDelay());

        // PLAY_PAUSE cycles subtitles instead of pausing: the first press picks track 2, named
        // English in the toast, and the second sets -1, LibVLC's value for no subtitles.
        key(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(2, engine.getSpuTrack());
        assertEquals("Subtitles changed to [English]", ShadowToast.getTextOfLatestToast());
        key(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(-1, engine.getSpuTrack());

        // DPAD_CENTER on the activity opens this media controller.
        StyledMediaController controller = ReflectionHelpers.getField(play, "controller");
        key(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(controller.isShowing());
        // a step right on the controller's seek bar (a twentieth of the 3 hours)
        engine.setTime(60000);
        shadowOf(Looper.getMainLooper()).idle();
        // The seek bar is the controller's second child; for a 3-hour stream one step is
        // 10,800,000 / 20 = 540,000 ms, so from 60,000 the time lands on 600,000.
        controller.getChildAt(1).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(60000 + 540000, engine.getTime());
        // BACK first only hides an open controller; the second BACK finishes the activity.
        key(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(controller.isShowing());
        assertFalse(play.isFinishing());
        key(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(play.isFinishing());
    }

    @Test
    public void vlcGoesOnFromThePlaceReachedAfterAPause() throws Exception {
        VODInfo movie = new VODInfo(); // as MovieDetail sends it
        movie.setStream_id("1001");
        movie.setContainer_extension("mp4");
        // The lastknownposition extra makes playback start at 60,000 ms instead of at the
        // beginning.
        ActivityController<VLCPlay> play = Robolectric.buildActivity(VLCPlay.class, intent(VLCPlay.class).putExtra("vodinfo", movie)
                .putExtra("streamid", "1001").putExtra("extension", "mp4").putExtra("type", "movie").putExtra("lastknownposition", 60000L)).setup();
        MediaPlayer engine = engine(play.get());
        waitFor(() -> engine.getTime() >= 60000); // from the saved place
        // Thirty seconds of looper time pass here, so the position must be at least 90,000 by the
        // check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The controller's first child is the play/pause button; clicking it twice pauses and
        // plays again, and the position must not fall back.
        View playPause = ((StyledMediaController) ReflectionHelpers.getField(play.get(), "controller")).getChildAt(0);
        playPause.performClick();
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.getTime() >= 90000);
        // Pausing the activity releases the engine and resuming builds a new one, which must start
        // from the place reached, at least 90,000, not from the intent's 60,000.
        play.pause();
        play.resume();
        assertTrue(engine.isReleased());
        MediaPlayer again = engine(play.get());
        waitFor(() -> again.getTime() >= 60000);
        assertTrue(again.getTime() >= 90000);
    }

    @Test
    public void aStreamTheProviderRefusesEndsInVlcPlaysError() throws Exception {
        // The provider refuses stream 9999, so the engine raises an error event instead of
        // playing.
        VLCPlay play = Robolectric.buildActivity(VLCPlay.class, intent(VLCPlay.class)
                .putExtra("streamid", "9999").putExtra("extension", "mp4").putExtra("type", "movie")).setup().get();
        waitFor(() -> ReflectionHelpers.getField(play, "libvlc") == null); // released by the error event
        // VLCPlay writes this message under its TAG when it handles the error.
        assertTrue(ShadowLog.getLogsForTag(VLCPlay.TAG).stream().anyMatch(log -> log.msg.equals("Media Player Error, re-try")));
    }

    @Test
    public void exoKeysDriveVolumeAndController() throws Exception {
        VODPlay play = Robolectric.buildActivity(VODPlay.class, intent(VODPlay.class)
                .putExtra("streamid", "1001").putExtra("extension", "mp4").putExtra("type", "movie")).setup().get();
        SimpleExoPlayer player = ReflectionHelpers.getField(play, "player");
        waitFor(player::isCurrentWindowSeekable); // the movie has loaded
        com.google.android.exoplayer2.ui.PlayerView view = play.findViewById(net.mivitia.smv.R.id.playerView);
        // ExoPlayer's volume is a 0 to 1 float, so the step from 50 to 51 shows as 0.50 to 0.51,
        // while the toast still shows 51.
        key(play, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0.51f, player.getVolume(), 0.001f);
        assertEquals("Volume [51]", ShadowToast.getTextOfLatestToast());
        key(play, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0.50f, player.getVolume(), 0.001f);

        // Hiding the controller first shows that DPAD_CENTER is what opens it.
        view.hideController();
        key(play, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(view.isControllerVisible());
        // With focus on the fast-forward button, DPAD_CENTER presses it and moves the position on
        // by exactly 5,000 ms.
        play.findViewById(net.mivitia.smv.R.id.exo_ffwd).requestFocus();
        long at = player.getCurrentPosition();
        key(play, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(at + 5000, player.getCurrentPosition());
        // As with VLC, the first BACK closes the controller and only the second finishes.
        key(play, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertFalse(view.isControllerVisible());
        assertFalse(play.isFinishing());
        key(play, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(play.isFinishing());
    }

    @Test
    public void exoGoesOnFromThePlaceReachedWhenTheAppComesBack() throws Exception {
        ActivityController<VODPlay> play = Robolectric.buildActivity(VODPlay.class, intent(VODPlay.class).putExtra("streamid", "1001")
                .putExtra("extension", "mp4").putExtra("type", "movie").putExtra("lastknownposition", 60000L)).setup();
        SimpleExoPlayer player = ReflectionHelpers.getField(play.get(), "player");
        waitFor(player::isCurrentWindowSeekable);
        // Seeks past the 60,000 start so the resume check can tell the place reached from the
        // intent's position.
        player.seekTo(90000);
        // Runs a full leave-and-return cycle; afterwards the player field holds a new instance,
        // whose position must be within 1,000 ms of 90,000.
        play.pause().stop().restart().resume();
        SimpleExoPlayer again = ReflectionHelpers.getField(play.get(), "player");
        assertEquals(90000, again.getCurrentPosition(), 1000);
        // The window must still keep the screen on after coming back.
        assertTrue((play.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void trailerPlayerLoadsTheTrailerId() {
        // as MovieDetail's trailer link starts it
        Intent trailer = new Intent(RuntimeEnvironment.getApplication(), YouTubePlayer.class).putExtra("id", "dQw4w9WgXcQ");
        YouTubePlayer activity = Robolectric.buildActivity(YouTubePlayer.class, trailer).setup().get();
        // Waits until the activity has taken the trailer id from the intent.
        waitFor(() -> activity.movieId != null);
        // the view waits for the system's network state before it loads YouTube's page
        activity.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Searches the whole view tree, because the WebView sits inside the player view.
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        YouTubePlayerBridge[] page = new YouTubePlayerBridge[1];
        // The one-element array lets the lambda keep the bridge it finds; the wait ends once the
        // page has registered its YouTubePlayerBridge JavaScript interface.
        waitFor(() -> (page[0] = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge")) != null);
        // what YouTube's page would report once loaded
        page[0].sendYouTubeIFrameAPIReady();
        page[0].sendReady();
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("loadVideo"));
        // The player then loads the id from the intent at 0.0 seconds through a javascript: URL on
        // the WebView.
        assertEquals("javascript:loadVideo('dQw4w9WgXcQ', 0.0)", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search in child order: a view is tested before its children, the first match
     * wins, and null comes back when no view in the tree matches.
     */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
