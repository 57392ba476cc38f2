/*
 * Walks the movie screens from the main menu: categories, a category's list, a movie's details and
 * the player those details start. Small helpers click a row found by its shown text and take the
 * activity the click started, so each test reads as the path a user taps. The details helper
 * returns only once vodInfo is filled. The tests cover the default and the three chosen players,
 * taps before data arrives, category hiding, the recently-added window, genre mode, search and
 * sort, and resuming from a saved position.
 */
package net.mivitia.smv.VOD.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.mivitia.smv.AppTestBase;
import net.mivitia.smv.MainMenu;
import net.mivitia.smv.R;
import net.mivitia.smv.players.GStreamerPlayer;
import net.mivitia.smv.players.PlayersTest;
import net.mivitia.smv.players.VLCPlay;
import net.mivitia.smv.players.VODPlay;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.activities.Configuration;

import org.freedesktop.gstreamer.Player;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

public class MoviesTest extends AppTestBase {

    private static List<String> titles(MovieList screen) {
        return texts(screen.findViewById(R.id.vodMoviesList), R.id.detailTitle);
    }

    private static MovieCategories movies(MainMenu menu) throws Exception {
        RecyclerView items = menu.findViewById(R.id.menu_recyclerview);
        // The row is picked by the index of its text among all rows, so the name must be present
        // in the list.
        row(items, texts(items, R.id.name).indexOf("Movies")).findViewById(R.id.name).performClick();
        return AppTestBase.<MovieCategories>controller(nextStarted()).get();
    }

    private static MovieList category(MovieCategories screen, String name) throws Exception {
        RecyclerView list = screen.findViewById(R.id.vodCategories);
        row(list, texts(list, R.id.tv_categories_name).indexOf(name)).findViewById(R.id.tv_categories_name).performClick();
        return AppTestBase.<MovieList>controller(nextStarted()).get();
    }

    private static ActivityController<MovieDetail> detail(MovieList list, String title) throws Exception {
        int pos = titles(list).indexOf(title);
        // The image, not the title, is the click target that opens the details.
        row(list.findViewById(R.id.vodMoviesList), pos).findViewById(R.id.moviesImageView).performClick();
        ActivityController<MovieDetail> detail = controller(nextStarted());
        // The details arrive after the activity starts, so the caller gets the controller only
        // once vodInfo is set.
        waitFor(() -> detail.get().vodInfo != null);
        return detail;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void movieFromTheMenuPlaysWithTheDefaultPlayer() throws Exception {
        MovieCategories categories = movies(logOn("demo", "demo1234"));
        assertEquals(Arrays.asList("All", "Recently Added", "Action Movies", "Comedy Movies", "Drama Movies"),
                texts(categories.findViewById(R.id.vodCategories), R.id.tv_categories_name));
        MovieList list = category(categories, "Drama Movies");
        assertEquals(Arrays.asList("A Quiet Garden (1999)", "The Last Lighthouse Keeper (1987)", "The Long Harbour (2019)"),
                titles(list));

        MovieDetail detail = detail(list, "The Long Harbour (2019)").get();
        assertEquals("The Long Harbour (2019)", text(detail, R.id.txtVODInfoName));
        assertEquals("Director(s): Maria Olsen", text(detail, R.id.txtVODInfoDirector));
        assertEquals("Released: 2019-09-13", text(detail, R.id.txtVODInfoReleaseDate));
        // A short click on the plot starts the default player, which here is VLCPlay.
        detail.findViewById(R.id.txtVODInfoPlot).performClick();
        VLCPlay play = start(nextStarted());
        // The address carries the account's name and password, then the movie id 1001 with its mp4
        // extension.
        assertEquals("http://localhost:18080/movie/demo/demo1234/1001.mp4", PlayersTest.uri(play));
        waitFor(PlayersTest.engine(play)::isPlaying); // the provider serves it
    }

    @Test
    public void longClickOffersTheThreePlayers() throws Exception {
        MovieList list = category(movies(logOn("demo", "demo1234")), "Comedy Movies");
        MovieDetail detail = detail(list, "Laughing Matters (2021)").get();
        // The three arrays line up by index: the dialog button, the player class it must start,
        // and the name shown beside it.
        int[] buttons = {R.id.button, R.id.buttonexo, R.id.buttonijk};
        Class<?>[] players = {VLCPlay.class, VODPlay.class, GStreamerPlayer.class};
        String[] names = {"VLC", "ExoPlayer", "GStreamer"};
        for (int i = 0; i < 3; i++) {
            // A new long click each round opens a fresh dialog, and the latest dialog is the one
            // read.
            detail.findViewById(R.id.txtVODInfoPlot).performLongClick();
            View button = ShadowDialog.getLatestDialog().findViewById(buttons[i]);
            assertTrue(names[i], find((View) button.getParent(), names[i]).isShown()); // the player's name on its button
            button.performClick();
            Intent next = nextStarted();
            assertEquals(players[i].getName(), next.getComponent().getClassName());
            // Every player gets the same movie id, 1006, in the streamid extra.
            assertEquals("1006", next.getStringExtra("streamid"));
            if (i == 1) { // leaving ExoPlayer's player saves the position as well
                // ExoPlayer's activity is run through its whole life so that leaving it stores a
                // position for this movie.
                Robolectric.buildActivity(VODPlay.class, next).setup().pause().stop().destroy();
                waitFor(() -> new DBRoutines().getStreamPosition("movie", detail.vodInfo) != null);
            }
        }
    }

    @Test
    public void tapsBeforeTheListOrTheDetailsHaveArrivedDoNothing() {
        MainMenu menu = logOn("demo", "demo1234");
        // Only create() runs, so neither activity has its data when the taps come.
        MovieList list = Robolectric.buildActivity(MovieList.class, new Intent(menu, MovieList.class)
                .putExtra("user", user(menu)).putExtra("category_id", "-1")).create().get();
        ((SearchView) list.findViewById(R.id.vodMoviesListSearch)).setQuery("LA", true);
        list.findViewById(R.id.sortOrder).performClick();
        MovieDetail detail = Robolectric.buildActivity(MovieDetail.class, new Intent(menu, MovieDetail.class)
                .putExtra("user", user(menu)).putExtra("vod_id", "1001")).create().get();
        detail.findViewById(R.id.txtVODInfoPlot).performClick();
        // No activity may start: search, sort and play are all ignored until the data is present.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void recentlyAddedStaysWhenEveryCategoryIsHidden() throws Exception {
        MainMenu menu = logOn("demo", "demo1234");
        // The filter screen is opened from Settings, and every category it lists is then hidden.
        settings(menu).findViewById(R.id.btn_config_filter_vod_categories).performClick();
        RecyclerView filter = AppTestBase.<filterVODCategories>start(nextStarted()).findViewById(R.id.vodCategoriesFilter);
        for (String name : texts(filter, R.id.categorytitle)) {
            hide(filter, name);
        }
        // Only Recently Added survives; All goes with the rest.
        assertEquals(Arrays.asList("Recently Added"), texts(movies(menu).findViewById(R.id.vodCategories), R.id.tv_categories_name));
    }

    @Test
    public void recentlyAddedHoldsTheMoviesOfTheSetDays() throws Exception {
        MainMenu menu = logOn("demo", "demo1234");
        ((EditText) settings(menu).findViewById(R.id.configuration_recent)).setText("3");
        MovieList list = category(movies(menu), "Recently Added");
        assertEquals(Arrays.asList("Uncle Bertie's Holiday (2012)", "The Long Harbour (2019)"), titles(list));
    }

    @Test
    public void genreModeListsTheGenresAndTheirMovies() throws Exception {
        MainMenu menu = logOn("demo", "demo1234");
        Configuration settings = settings(menu);
        settings.findViewById(R.id.config_genre).performClick();
        // Settings shows its wheel while the genre data loads, so the wheel going away marks the
        // end of the load.
        waitFor(() -> !wheel(settings)); // the genre data downloaded and stored

        MovieCategories categories = movies(menu);
        // Genre mode lists genre names after All and Recently Added in place of the server's
        // categories, ending with Unclassified.
        assertEquals(Arrays.asList("All", "Recently Added", "Action", "Comedy", "Crime", "Drama", "Family", "Mystery", "Romance",
                "Thriller", "Unclassified"), texts(categories.findViewById(R.id.vodCategories), R.id.tv_categories_name));
        assertEquals(Arrays.asList("Midnight Express Lane (2015)", "Paper Tigers (2008)"),
                titles(category(categories, "Action")));
        assertEquals(Arrays.asList("Laughing Matters (2021)", "Steel Horizon (2023)"),
                titles(category(categories, "Unclassified")));
        // switched on again with the genres stored, Settings counts them instead of loading
        settings.findViewById(R.id.config_genre).performClick();
        // This second click turns genre mode back on, the first having turned it off.
        settings.findViewById(R.id.config_genre).performClick();
        assertFalse(wheel(settings));
        assertEquals("DB holds [12] genre records.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersByTitleAndSortFlipsTheOrder() throws Exception {
        MovieList list = category(movies(logOn("demo", "demo1234")), "All");
        // All holds all eight movies before the search narrows the list.
        assertEquals(8, titles(list).size());
        EditText search = PlayersTest.find(list.findViewById(R.id.vodMoviesListSearch), EditText.class);
        search.setText("LA");
        // The search runs on the editor action, as a keyboard's search key would send it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> found = Arrays.asList("Laughing Matters (2021)", "Midnight Express Lane (2015)", "The Last Lighthouse Keeper (1987)");
        // LA matches regardless of case: Laughing, Lane and Last each contain la.
        assertEquals(found, titles(list));

        ImageView sort = list.findViewById(R.id.sortOrder);
        // The first click sets A to Z, the order the search result already has, so only the second
        // click reverses the list.
        sort.performClick();
        assertEquals(found, titles(list));
        sort.performClick();
        assertEquals(Arrays.asList(found.get(2), found.get(1), found.get(0)), titles(list));
        // The icon switches to the ztoa drawable to show the current direction.
        assertEquals(R.drawable.ztoa, shadowOf(sort.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingThePlayerOffersToContinueFromThere() throws Exception {
        MainMenu menu = logOn("demo", "demo1234");
        MovieList list = category(movies(menu), "Action Movies");
        String[] titles = {"Paper Tigers (2008)", "Midnight Express Lane (2015)"};
        // Round one makes VLC the default and round two GStreamer, each with its own movie.
        int[] defaults = {R.id.config_dp_vlc, R.id.config_dp_gs};
        for (int i = 0; i < 2; i++) {
            settings(menu).findViewById(defaults[i]).performClick();
            ActivityController<MovieDetail> detail = detail(list, titles[i]);
            detail.get().findViewById(R.id.txtVODInfoPlot).performClick();
            // The details pause before the player starts and stop after it, the order Android uses
            // when one activity covers another.
            detail.pause();
            ActivityController<Activity> play = controller(nextStarted());
            detail.stop();
            Activity player = play.get();
            if (player instanceof VLCPlay) {
                // VLC starts playing asynchronously, so the clock is advanced only once it plays.
                waitFor(PlayersTest.engine((VLCPlay) player)::isPlaying);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // watched for 15 s
            // Down and up together make a full back-key press, which the player answers by
            // finishing.
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(player.isFinishing());
            play.pause().stop().destroy();
            // Bringing the details back to the front is what fetches the saved position, waited
            // for next.
            detail.restart().start().resume().postResume();

            waitFor(() -> ReflectionHelpers.getField(detail.get(), "lastKnownPosition") != null);
            detail.get().findViewById(R.id.txtVODInfoPlot).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // Fifteen idle seconds show as [00:00:15], in hours, minutes and seconds.
            assertEquals("Continue from [00:00:15]?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            // Accepting starts the same player again from the saved position.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Activity again = start(nextStarted());
            if (again instanceof VLCPlay) {
                MediaPlayer engine = PlayersTest.engine((VLCPlay) again);
                waitFor(() -> engine.getTime() >= 15000); // set when LibVLC reports that playing has begun
            } else {
                // GStreamer's position is read at once from its player field and must be at least
                // 15000.
                assertTrue(((Player) ReflectionHelpers.getField(again, "player")).getPosition() >= 15000);
            }
        }
    }
}
