package net.mivitia.smv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.activities.Configuration;
import net.mivitia.smv.utility.VODStuff;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_VLC;
    }

    /** Serves a copy of the stand-in's data in which one file has one text replaced. */
    protected static void serveChanged(String file, String from, String to) throws IOException {
        File data = Files.createTempDirectory("provider").toFile();
        for (File f : DATA.listFiles()) {
            String name = f.getName();
            Files.copy(f.toPath(), data.toPath().resolve(name));
            if (name.equals(file)) {
                Files.writeString(data.toPath().resolve(name), Files.readString(f.toPath()).replace(from, to));
            }
        }
        provider.setDataDir(data);
    }

    /** Lets background tasks run and the main looper deliver their results until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // also moves the clock on, for the players' own loopers
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
    protected static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
            // Robolectric's getCurrentFocus() answers only what a test sets: take the window's focus, as a TV would
            shadowOf(controller.get()).setCurrentFocus(controller.get().getWindow().getCurrentFocus());
            return controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Intent intent) {
        return AppTestBase.<T>controller(intent).get();
    }

    protected static <T extends Activity> T start(Class<T> type, User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("user", user);
        return start(intent);
    }

    /** Waits until the app's background tasks have run and their results are delivered. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // first lets pending layout passes run, which start tasks of their own (the server choice's)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The logon screen, after what the splash screen loads. */
    protected static MainActivity logonScreen() {
        new VODStuff(null, RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), null, 70, RuntimeEnvironment.getApplication()).getRemoteConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    protected static MainMenu logOn(String username, String password) {
        return logOn(0, username, password);
    }

    /** A logon on the server at that place in the server choice; returns the MainMenu it opens, once its data is loaded. */
    protected static MainMenu logOn(int server, String username, String password) {
        MainActivity main = logonScreen();
        ((Spinner) main.findViewById(R.id.logonserver)).setSelection(server);
        settle();
        logon(main, username, password);
        return mainMenu(nextStarted());
    }

    /** The MainMenu that the intent opens, once its data is loaded. */
    protected static MainMenu mainMenu(Intent intent) {
        MainMenu menu = start(intent);
        waitFor(() -> menu.findViewById(R.id.mainmenu_constraint_layout).findViewWithTag("progressBarTag") == null);
        return menu;
    }

    /** Types the account into the logon screen and presses Logon. */
    protected static void logon(MainActivity main, String username, String password) {
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.logonbutton).performClick();
    }

    /** Clicks the main menu's "Settings" item. */
    protected static Configuration settings(MainMenu menu) {
        clickItem(menu.findViewById(R.id.menu_recyclerview), "Settings");
        return start(nextStarted());
    }

    /** Whether the Settings screen shows its progress wheel, as it does while a load runs. */
    protected static boolean wheel(Configuration settings) {
        return settings.findViewById(R.id.rootlayout).findViewWithTag("progressBarTag") != null;
    }

    /** The view with that id in the row whose view with that id shows the text. */
    protected static TextView item(RecyclerView list, int id, String text) {
        int at = texts(list, id).indexOf(text);
        if (at < 0) {
            throw new AssertionError(text + " not shown");
        }
        return row(list, at).findViewById(id);
    }

    /** Ticks the box of the category filter's row showing that category, which hides it. */
    protected static void hide(RecyclerView filter, String category) {
        ((View) item(filter, R.id.categorytitle, category).getParent()).findViewById(R.id.checkBox_select).performClick();
    }

    /** Scrolls the list to the item showing the text and clicks it, as a user would. */
    protected static void clickItem(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            waitFor(() -> !list.isLayoutRequested());
            View item = find(list, text);
            if (item != null) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The row at that place in the list, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    /** The texts of each row's view with that id (or of the row itself, a header line), top to bottom. */
    protected static List<String> texts(RecyclerView list, int id) {
        waitFor(() -> list.getAdapter() != null);
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = row(list, position);
            texts.add(((TextView) (row instanceof TextView ? row : row.findViewById(id))).getText().toString());
        }
        return texts;
    }

    /** The first view under root that shows the text. */
    protected static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    protected static User user(Activity activity) {
        return activity.getIntent().getParcelableExtra("user");
    }
}
