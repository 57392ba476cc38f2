/*
 * Checks the path from splash to logon. The app info fetched at start colours the logon screen and
 * fills its server list. A background image named in that info appears once fetched. When the
 * server has nothing, the copy stored on an earlier run supplies the same values.
 */
package net.mivitia.smv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.Spinner;

import java.nio.file.Files;

import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.VODStuff;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void loadsTheAppInfoAndOpensTheLogonScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = start(next);
        assertEquals(Color.parseColor("#102030"), ((ColorDrawable) main.findViewById(R.id.rootactivity).getBackground()).getColor());
        Spinner servers = main.findViewById(R.id.logonserver);
        assertEquals(2, servers.getCount());
        assertEquals("Main server", servers.getItemAtPosition(0));
        assertEquals("Backup server", servers.getItemAtPosition(1));
        assertEquals("Welcome to the demo panel", Constants.LAF_WELCOME);
    }

    @Test
    public void showsTheBackgroundImageOnceLoaded() throws Exception {
        // The served app info gets a background image address in place of its empty one before the
        // config is fetched.
        serveChanged("appinfo.txt", "backgroundimage=", "backgroundimage=http://localhost:18080/images/background.png");
        new VODStuff(null, RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), null, 70, RuntimeEnvironment.getApplication()).getRemoteConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A garbage collection runs while the image is still loading, so the wait passes only if
        // that load survives it.
        System.gc(); // before the image arrives
        waitFor(() -> main.findViewById(R.id.rootactivity).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void readsTheStoredAppInfoWhenTheServerIsAway() throws Exception {
        logonScreen();
        // An empty data directory leaves the server nothing to serve, and the constants are set to
        // other values, so the colour and server names checked next can only come from what the
        // first visit stored.
        provider.setDataDir(Files.createTempDirectory("empty").toFile());
        Constants.LAF_BACKGROUND_COLOUR = "#000000";
        Constants.LAF_ADVERT2 = "";

        MainActivity main = logonScreen();
        assertEquals(Color.parseColor("#102030"), ((ColorDrawable) main.findViewById(R.id.rootactivity).getBackground()).getColor());
        Spinner servers = main.findViewById(R.id.logonserver);
        assertEquals(2, servers.getCount());
        assertEquals("Backup server", servers.getItemAtPosition(1));
        // the server back for the logon, the main menu shows the stored second advert
        provider.setDataDir(DATA);
        // The real data is back for this log-on, while LAF_ADVERT2 stays blanked from above.
        logon(main, "demo", "demo1234");
        ImageView advert2 = mainMenu(nextStarted()).findViewById(R.id.advert2);
        // The advert image arrives asynchronously, hence the wait rather than a direct check.
        waitFor(() -> advert2.getDrawable() != null);
    }
}
