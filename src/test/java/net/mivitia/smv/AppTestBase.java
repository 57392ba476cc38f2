package net.mivitia.smv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.util.function.BooleanSupplier;

import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.provider.ProviderServer;

/** Runs the app under Robolectric against the provider stand-in on localhost:18080. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final File DATA = new File("stubs/provider/data");
    protected static ProviderServer provider;

    @Before
    public void startProvider() throws Exception {
        if (provider == null) {
            provider = ProviderServer.start(18080, DATA);
        }
        provider.setDataDir(DATA);
        Robolectric.setupContentProvider(PicassoProvider.class, "net.mivitia.smv.com.squareup.picasso");
        // the app keeps these for the life of its process; each test is a new start
        Constants.LAF_USERS_LAST_USED_DOMAIN = null;
        Constants.MOVIES_AS_GENRE = false;
        Constants.SERIES_AS_GENRE = false;
    }

    /** Lets background tasks run and the main looper deliver their results until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("user", user);
        return start(intent);
    }

    /** What the splash screen loads, then a logon on the first server; returns the MainMenu it opens. */
    protected static MainMenu logOn(String username, String password) {
        new VODStuff(null, RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), null, 70, RuntimeEnvironment.getApplication()).getRemoteConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.logonbutton).performClick();
        MainMenu menu = start(nextStarted());
        waitFor(() -> menu.findViewById(R.id.mainmenu_constraint_layout).findViewWithTag("progressBarTag") == null);
        return menu;
    }

    protected static User user(Activity activity) {
        return activity.getIntent().getParcelableExtra("user");
    }
}
