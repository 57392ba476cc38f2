package net.mivitia.smv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashMovieTest extends AppTestBase {

    @Test
    public void playsTheIntroThenOpensTheLogonScreen() throws Exception {
        serveChanged("appinfo.txt", "intro=http://localhost:18080/mp4/", "intro=http://localhost:18080/mp4/intro.mp4");

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intro = nextStarted();
        assertEquals(SplashMovie.class.getName(), intro.getComponent().getClassName());

        start(intro);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
