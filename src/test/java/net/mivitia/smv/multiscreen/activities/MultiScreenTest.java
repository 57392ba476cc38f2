/*
 * Drives the four-pane multi screen, where panes 3 and 4 hold menus that feed the players in panes
 * 1 and 2. Helpers find a label by its text anywhere in a pane, waiting until it appears, click
 * whichever view actually takes the click, and idle the main looper after every click. Players are
 * read by reflection for their VLC media address and muted flag. The tests cover live channels,
 * movies, back navigation, UK-first ordering, leaving mid-load and recreation.
 */
package net.mivitia.smv.multiscreen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.mivitia.smv.AppTestBase;
import net.mivitia.smv.MainMenu;
import net.mivitia.smv.R;
import net.mivitia.smv.players.TVPlayFragment;
import net.mivitia.smv.utility.DBRoutines;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

public class MultiScreenTest extends AppTestBase {
    /**
     * Live and movie addresses carry the account's name and password; each test appends the stream
     * id and extension.
     */
    private static final String LIVE = "http://localhost:18080/live/multi/multi1234/";
    private static final String MOVIE = "http://localhost:18080/movie/multi/multi1234/";
    /**
     * Each test sets this before any pane helper runs, since every helper looks up views in it.
     */
    private MultiScreen screen;

    @Test
    public void liveTvPlaysInThePanesPlayer() {
        openMulti();
        click(3, "Live TV");
        assertEquals("Back", firstItem(3));
        click(3, "UK Entertainment");
        // Waits for the channel list, whose first entry is BACK.
        label(3, "BACK");
        assertNull("opening the channels plays nothing", player(1));
        click(3, "UK One");
        TVPlayFragment left = player(1);
        assertEquals(LIVE + "501.ts", url(left));
        click(3, "UK Two");
        // Changing channel reuses the same fragment and only swaps its media.
        assertSame(left, player(1));
        assertEquals(LIVE + "502.ts", url(left));

        click(4, "Live TV");
        click(4, "Catch-up Classics");
        click(4, "Replay Docs");
        TVPlayFragment right = player(2);
        assertEquals(LIVE + "510.ts", url(right));
        assertEquals(LIVE + "502.ts", url(left));
        // The left pane plays with sound and the right starts muted; multi_switch1 swaps the two.
        assertFalse(muted(left));
        assertTrue(muted(right));
        screen.findViewById(R.id.multi_switch1).performClick();
        assertTrue(muted(left));
        assertFalse(muted(right));
    }

    @Test
    public void moviePlaysInThePanesPlayer() {
        openMulti();
        click(4, "VOD");
        assertEquals("Back", firstItem(4));
        click(4, "Action Movies");
        assertEquals("BACK", firstItem(4));
        click(4, "Paper Tigers (2008)");
        TVPlayFragment right = player(2);
        assertEquals(MOVIE + "1002.mp4", url(right));
        click(4, "Midnight Express Lane (2015)");
        assertSame(right, player(2));
        assertEquals(MOVIE + "1003.mp4", url(right));
        // Pane 4 feeds only player 2, so player 1 stays empty.
        assertNull(player(1));
    }

    @Test
    public void backAndBackEntriesGoUpOneLevel() {
        openMulti();
        click(3, "VOD");
        click(3, "Drama Movies");
        click(3, "The Long Harbour (2019)");
        assertEquals(MOVIE + "1001.mp4", url(player(1)));
        click(3, "BACK");
        // BACK leaves the movie list for the categories, which the test confirms by waiting for
        // another category's label.
        label(3, "Comedy Movies");
        click(3, "Back");
        // Back from the categories returns to the top menu with focus on the entry chosen last.
        assertTrue(label(3, "VOD").isFocused());
        click(3, "Live TV");
        click(3, "UK News");
        click(3, "BACK");
        label(3, "Sports");
        click(3, "Back");
        assertTrue(label(3, "Live TV").isFocused());
        click(3, "Live TV");
        click(3, "UK News");
        click(3, "News 24");
        assertEquals("a channel after a movie plays the channel", LIVE + "503.ts", url(player(1)));
    }

    @Test
    public void ukCategoriesComeFirstInThePane() {
        MainMenu menu = logOn("multi", "multi1234");
        String path = menu.getFilesDir().getAbsolutePath();
        // true hides a category, as the later call for -1 takes All away; here categories 3 and 4
        // go.
        DBRoutines.dbUpdateCategory("3", true, "TV_CATEGORIES", path, user(menu));
        DBRoutines.dbUpdateCategory("4", true, "TV_CATEGORIES", path, user(menu));
        // bubbleuk set to on moves the UK categories ahead of the rest.
        new DBRoutines().storeConfigItem("bubbleuk", "on");
        clickItem(menu.findViewById(R.id.menu_recyclerview), "Multi");
        screen = start(nextStarted());
        click(3, "Live TV");
        assertEquals(List.of("Back", "All", "UK Entertainment", "UK News"),
                texts(pane(3).findViewById(R.id.multiscreen_tvcategories_menu_recyclerview), R.id.tv_categories_name));
        // with All hidden too, a UK category stands first
        DBRoutines.dbUpdateCategory("-1", true, "TV_CATEGORIES", path, user(menu));
        // The list is rebuilt by going up to the top menu and entering Live TV again.
        click(3, "Back");
        click(3, "Live TV");
        assertEquals(List.of("Back", "UK Entertainment", "UK News"),
                texts(pane(3).findViewById(R.id.multiscreen_tvcategories_menu_recyclerview), R.id.tv_categories_name));
    }

    @Test
    public void leavingBeforeTheCategoriesLoadIsNoCrash() {
        clickItem(logOn("multi", "multi1234").findViewById(R.id.menu_recyclerview), "Multi");
        ActivityController<MultiScreen> multi = controller(nextStarted());
        screen = multi.get();
        label(3, "Live TV").performClick();
        // Running the pending fragment transactions starts the category load before the activity
        // is torn down.
        screen.getSupportFragmentManager().executePendingTransactions(); // the load starts
        multi.pause().stop().destroy();
        // The test passes if settling after destroy throws nothing from the late load.
        settle();
    }

    @Test
    public void aRecreatedScreenHoldsOneMenuAndOnePlayerAPane() {
        clickItem(logOn("multi", "multi1234").findViewById(R.id.menu_recyclerview), "Multi");
        ActivityController<MultiScreen> multi = controller(nextStarted());
        for (int round = 0; round < 2; round++) {
            // Round two plays again on the recreated activity, which must not stack new menu or
            // player fragments on the restored ones.
            screen = round == 0 ? multi.get() : multi.recreate().get();
            click(3, "Live TV");
            click(3, "UK News");
            click(3, "News 24");
        }
        // Three fragments: the menus of panes 3 and 4 and the single player in pane 1.
        assertEquals(3, screen.getSupportFragmentManager().getFragments().size());
    }

    private void openMulti() {
        clickItem(logOn("multi", "multi1234").findViewById(R.id.menu_recyclerview), "Multi");
        screen = start(nextStarted());
    }

    private View pane(int n) {
        return screen.findViewById(n == 1 ? R.id.ms_fragment_container1 : n == 2 ? R.id.ms_fragment_container2
                : n == 3 ? R.id.ms_fragment_container3 : R.id.ms_fragment_container4);
    }

    /** Clicks the button or list item showing the text in the pane, on the view a user clicks. */
    private void click(int pane, String text) {
        View v = label(pane, text);
        // A hidden label marks a channel row whose image takes the click; a visible but
        // unclickable label passes the click to its parent row.
        if (v.getVisibility() != View.VISIBLE) {
            v = ((View) v.getParent()).findViewById(R.id.tv_channel_list_img);
        } else if (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idling the main looper lets the click's posted work, such as fragment changes, finish
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView label(int pane, String text) {
        TextView[] t = new TextView[1];
        // The lambda writes into a one-slot array so the found label outlives the wait.
        waitFor(() -> (t[0] = label(pane(pane), text)) != null);
        return t[0];
    }

    private String firstItem(int pane) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = pane(pane).findViewById(R.id.multiscreen_tvcategories_menu_recyclerview)) != null && list[0].getChildCount() > 0);
        // A null text matches any TextView, so this returns the first label in the first row.
        return label(list[0].getChildAt(0), null).getText().toString();
    }

    private TVPlayFragment player(int pane) {
        // Only panes 1 and 2 hold players; any number other than 1 reads pane 2.
        Fragment f = screen.getSupportFragmentManager().findFragmentById(pane == 1 ? R.id.ms_fragment_container1 : R.id.ms_fragment_container2);
        return (TVPlayFragment) f;
    }

    private static String url(TVPlayFragment player) {
        MediaPlayer mp = ReflectionHelpers.getField(player, "mMediaPlayer");
        return mp.getMedia().getUri().toString();
    }

    private static boolean muted(TVPlayFragment player) {
        return ReflectionHelpers.getField(player, "startWith0Volume");
    }

    /** The first TextView under v that shows the text (any text for null), shown or not. */
    private static TextView label(View v, String text) {
        // Depth-first: the view itself is tested before its children, and the children in their
        // order.
        if (v instanceof TextView && (text == null || text.contentEquals(((TextView) v).getText()))) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = label(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
