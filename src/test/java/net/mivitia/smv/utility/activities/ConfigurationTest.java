/*
 * Exercises the Settings screen under Robolectric. Each test logs on through openSettings and
 * changes switches, radio buttons, fields or buttons. It then checks the result in one of two
 * ways: by starting the screen again from its own intent, or by opening the screens that read
 * those settings (movie detail, main menu, movie categories and the category filters). Password
 * dialogs are driven by answer, which fills the fields of the latest AlertDialog, presses OK and
 * idles the main looper before any assertion. Loading buttons are checked through the busy wheel
 * and waitFor, and serveChanged alters the served data between loads.
 */
package net.mivitia.smv.utility.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mivitia.smv.AppTestBase;
import net.mivitia.smv.MainMenu;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.activities.MovieCategories;
import net.mivitia.smv.VOD.activities.MovieDetail;
import net.mivitia.smv.VOD.activities.filterVODCategories;
import net.mivitia.smv.players.VODPlay;
import net.mivitia.smv.tv.helpers.TVChannel;
import net.mivitia.smv.tv.helpers.TVEPGEntry;
import net.mivitia.smv.utility.DBRoutines;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConfigurationTest extends AppTestBase {

    /** Logs on and clicks the main menu's "Settings" item. */
    private static Configuration openSettings() {
        return settings(logOn("demo", "demo1234"));
    }

    private static <T extends Activity> T started(Class<T> type, Activity from) {
        // The new screen gets the same "user" extra as the screen it is started from, so it opens
        // for the logged-on account without going through the menus.
        return start(new Intent(from, type).putExtra("user", user(from)));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Types into the fields of the dialog on show and presses OK. */
    private static void answer(String... texts) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails here rather than typing into a dialog that has already been dismissed, which would
        // make the later toast and state checks meaningless.
        assertTrue(d.isShowing());
        // Two texts mean the dialog that sets a new password, with a field and its repeat. Any
        // other count fills only the single field used to enter the existing password, so a third
        // text, or a second one beyond that field, is ignored.
        int[] ids = texts.length == 2 ? new int[] {R.id.config_parent_pass1, R.id.config_parent_pass2} : new int[] {R.id.config_parent_pass3};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) d.findViewById(ids[i])).setText(texts[i]);
        }
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The OK handler may post toasts, start activities or rebuild views on the main looper;
        // idling it makes these visible to the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(Activity a, int id) {
        // The id must belong to a Switch; a radio button or checkbox id would fail the cast with a
        // ClassCastException.
        return ((Switch) a.findViewById(id)).isChecked();
    }

    @Test
    public void settingsAreStoredAndShownAgain() {
        Configuration c = openSettings();
        EditText recent = c.findViewById(R.id.configuration_recent);
        // On a fresh log-on the recent field holds 7 and the VLC player is chosen; the test
        // changes both away from these defaults.
        assertEquals("7", recent.getText().toString());
        assertTrue(((RadioButton) c.findViewById(R.id.config_dp_vlc)).isChecked());
        recent.setText("3");
        click(c, R.id.config_dp_exo);
        // These switches are asserted on only after one click each, so each must start off for
        // this test to pass.
        int[] switches = {R.id.configuration_show_uk_top, R.id.config_series_genre, R.id.config_processing_data,
                R.id.config_ordertvcategories_switch, R.id.config_flattenmenu_switch};
        for (int id : switches) {
            click(c, id);
        }
        // A new Configuration is built from the same intent, so the values it shows can only come
        // from what the first one stored, not from the old views.
        Configuration again = start(c.getIntent());
        assertEquals("3", ((EditText) again.findViewById(R.id.configuration_recent)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.config_dp_exo)).isChecked());
        for (int id : switches) {
            assertTrue(checked(again, id));
        }
    }

    @Test
    public void settingsTakeEffectWhereTheyAreRead() {
        Configuration c = openSettings();
        click(c, R.id.config_dp_exo);
        click(c, R.id.config_flattenmenu_switch);

        // With ExoPlayer chosen, clicking the plot must start VODPlay; with the flatten-menu
        // switch on, the main menu must lay out its items in a grid.
        MovieDetail detail = start(new Intent(c, MovieDetail.class).putExtra("user", user(c)).putExtra("vod_id", "1001").putExtra("stream_extension", "mp4"));
        // The name is filled only once the movie details have been fetched, so the click waits
        // until the screen can act on it.
        waitFor(() -> ((TextView) detail.findViewById(R.id.txtVODInfoName)).getText().length() > 0);
        detail.findViewById(R.id.txtVODInfoPlot).performClick();
        assertEquals(VODPlay.class.getName(), nextStarted().getComponent().getClassName());
        MainMenu menu = started(MainMenu.class, c);
        assertTrue(((RecyclerView) menu.findViewById(R.id.menu_recyclerview)).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void checkedMovieCategoriesAreHidden() {
        Configuration c = openSettings();
        click(c, R.id.btn_config_filter_vod_categories);
        filterVODCategories vod = start(nextStarted());
        // After Comedy Movies is checked in the filter, the category list keeps "All" and
        // "Recently Added" first, then the remaining categories in the order served.
        hide(vod.findViewById(R.id.vodCategoriesFilter), "Comedy Movies");
        assertEquals(Arrays.asList("All", "Recently Added", "Action Movies", "Drama Movies"),
                texts(started(MovieCategories.class, c).findViewById(R.id.vodCategories), R.id.tv_categories_name));
    }

    @Test
    public void aCheckedCategoryStaysCheckedWhenItsRowIsShownAgain() throws Exception {
        // 61 rows in all (Drama Movies plus "More Movies 110" to "More Movies 169"), enough that
        // rows scroll off the screen and their views are reused.
        StringBuilder more = new StringBuilder("103\tDrama Movies\t0");
        for (int i = 110; i < 170; i++) {
            more.append("\n").append(i).append("\tMore Movies ").append(i).append("\t0");
        }
        // The Drama Movies line of the served category file is replaced by the longer list built
        // above.
        serveChanged("vod_categories.tsv", "103\tDrama Movies\t0", more.toString());
        Configuration c = openSettings();
        click(c, R.id.btn_config_filter_vod_categories);
        RecyclerView list = AppTestBase.<filterVODCategories>start(nextStarted()).findViewById(R.id.vodCategoriesFilter);
        waitFor(() -> list.getAdapter() != null);
        row(list, 1).findViewById(R.id.checkBox_select).performClick();
        row(list, list.getAdapter().getItemCount() - 1); // scrolled away, its row used for others
        // The row at position 1 may now be drawn in a recycled view, so its tick has to come from
        // the adapter's data rather than from the view that was clicked.
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checkBox_select)).isChecked());
    }

    @Test
    public void buttonsRunTheirLoadsAndProcessingHoldsThemBack() throws Exception {
        Configuration c = openSettings();
        DBRoutines db = new DBRoutines();
        // The UK top switch is turned on so that the rebuild can be seen to reset it: bubbleuk
        // reads "off" afterwards.
        click(c, R.id.configuration_show_uk_top);
        int[] buttons = {R.id.config_rebuildall_button, R.id.btn_config_reload_data, R.id.config_reloadgenres_button};
        String[] toasts = {"Database rebuilt", "Data load complete", "Genre data loaded."};
        for (int i = 0; i < buttons.length; i++) {
            ShadowToast.reset();
            click(c, buttons[i]);
            // Each button must show the busy wheel as soon as it is clicked, and its toast is
            // checked only after the wheel has gone.
            assertTrue(wheel(c));
            waitFor(() -> !wheel(c));
            assertTrue(toasts[i], ShadowToast.showedToast(toasts[i]));
        }
        // the rebuild put the settings back and loaded the data again
        assertEquals("off", db.retrieveConfigItem("bubbleuk"));
        // After the rebuild and reload, five TV categories are in the database.
        assertEquals(5, db.loadCategoriesFromDB("TV_CATEGORIES").size());

        serveChanged("programmes.tsv", "Evening News", "Night News");
        // With the processing switch on, the guide load shows no wheel and the guide keeps the
        // Evening News title from the earlier load. Once the switch is off again, the load runs
        // and picks up the changed Night News title.
        click(c, R.id.config_processing_data);
        click(c, R.id.btn_load_epg);
        waitFor(() -> !wheel(c));
        assertTrue(guide(db).contains("Evening News"));
        click(c, R.id.config_processing_data);
        click(c, R.id.btn_load_epg);
        assertTrue(wheel(c));
        waitFor(() -> !wheel(c));
        assertTrue(guide(db).contains("Night News"));
    }

    private static List<String> guide(DBRoutines db) {
        // Gathers the titles of every guide entry of every channel that the database returns for
        // "ukone.uk".
        List<String> titles = new ArrayList<>();
        for (TVChannel ch : db.loadEPGFromDB("ukone.uk")) {
            for (TVEPGEntry e : ch.getEntries()) {
                titles.add(e.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void parentalControlGuardsTheChildScreens() {
        Configuration c = openSettings();
        click(c, R.id.config_parentalcontrol);
        // Mismatched entries give a toast and leave parental control off, as a fresh start of the
        // screen shows.
        answer("1234", "4321");
        assertEquals("Passwords did not match", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(start(c.getIntent()), R.id.config_parentalcontrol));

        click(c, R.id.config_parentalcontrol);
        answer("1234", "1234");
        assertTrue(checked(start(c.getIntent()), R.id.config_parentalcontrol));
        click(c, R.id.btn_config_filter_tv_categories);
        // With parental control on, the TV category filter asks for the password, and a wrong one
        // starts no screen.
        answer("0000");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(c, R.id.btn_config_filter_vod_categories);
        answer("1234");
        assertEquals(filterVODCategories.class.getName(), nextStarted().getComponent().getClassName());

        // switching it off asks for the password; a wrong one keeps it on and asks for no new one
        click(c, R.id.config_parentalcontrol);
        answer("0000");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(c, R.id.config_parentalcontrol));
        // A wrong password opens no dialog with a new-password field after it, so the latest
        // dialog lacks that field.
        assertNull(((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.config_parent_pass1));
        click(c, R.id.config_parentalcontrol);
        answer("1234");
        Configuration again = start(c.getIntent());
        assertFalse(checked(again, R.id.config_parentalcontrol));
        // Once parental control is off, the order-categories button opens its screen without
        // asking for a password.
        click(again, R.id.config_ordertvcategories_button);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
