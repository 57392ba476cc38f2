/*
 * Covers the intro movie between splash and logon. With an intro address in the served app info,
 * the splash opens SplashMovie, which hands over to the logon screen when playback ends, when it
 * cannot load, and after being stopped and resumed. Each test edits the app info through
 * serveChanged, and the player is read by reflection to see its state after the activity stops.
 */
package net.mivitia.smv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class SplashMovieTest extends AppTestBase {

    @Test
    public void playsTheIntroThenOpensTheLogonScreen() throws Exception {
        // The empty mp4 folder address becomes a full intro file address, so the splash has a
        // movie to open.
        serveChanged("appinfo.txt", "intro=http://localhost:18080/mp4/", "intro=http://localhost:18080/mp4/intro.mp4");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intro = nextStarted();
        assertEquals(SplashMovie.class.getName(), intro.getComponent().getClassName());

        SplashMovie movie = start(intro);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // back from the logon screen does not return to either
        assertTrue(splash.isFinishing());
        assertTrue(movie.isFinishing());
    }

    @Test
    public void anIntroThatCannotBeLoadedOpensTheLogonScreen() throws Exception {
        // An intro address the server cannot supply makes playback fail, and that failure must
        // still lead to the logon screen.
        serveChanged("appinfo.txt", "intro=http://localhost:18080/mp4/", "intro=http://localhost:18080/mp4/missing.mp4");
        Robolectric.buildActivity(SplashActivity.class).setup();
        start(nextStarted());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheIntroReleasesItsPlayerAndReturningPlaysItAgain() throws Exception {
        serveChanged("appinfo.txt", "intro=http://localhost:18080/mp4/", "intro=http://localhost:18080/mp4/intro.mp4");
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<SplashMovie> movie = controller(nextStarted());
        // The player field is read before pausing so that its state can still be checked once the
        // activity has stopped.
        SimpleExoPlayer player = ReflectionHelpers.getField(movie.get(), "player");
        movie.pause().stop();
        // Stopping the activity leaves the player idle; restarting plays the intro again, which
        // ends by opening the logon screen.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        movie.restart().start().resume();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
