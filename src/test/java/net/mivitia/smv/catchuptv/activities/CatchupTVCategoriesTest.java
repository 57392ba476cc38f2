/*
 * Follows the catch-up path from the main menu: categories, a category's channels, a channel's
 * guide, and the archive player for a past programme. The guide's times depend on the clock, so
 * the expected header and stream address are built from the current time truncated to the hour.
 * Other tests check that the category list gets its snap helper on every visit and that categories
 * hidden in the TV filter are left out here.
 */
package net.mivitia.smv.catchuptv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import net.mivitia.smv.AppTestBase;
import net.mivitia.smv.MainMenu;
import net.mivitia.smv.R;
import net.mivitia.smv.tv.activities.TVCategoriesFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

/** Catch-up. */
public class CatchupTVCategoriesTest extends AppTestBase {

    @Test
    public void finishedProgrammePlaysOnceFromTheArchive() {
        MainMenu menu = logOn("demo", "demo1234");
        item(menu.findViewById(R.id.menu_recyclerview), R.id.name, "Catchup").performClick();
        RecyclerView categories = ((CatchupTVCategories) start(nextStarted())).findViewById(R.id.catchup_tvCategories);
        assertEquals(List.of("UK News", "Catch-up Classics"), texts(categories, R.id.tv_categories_name));
        item(categories, R.id.tv_categories_name, "Catch-up Classics").performClick();

        RecyclerView channels = ((CatchupTVChannelList) start(nextStarted())).findViewById(R.id.catchup_tvChannelsRecyclerView);
        assertEquals(List.of("Replay Drama", "Replay Docs"), texts(channels, R.id.catchuptvChannelName));
        ((View) item(channels, R.id.catchuptvChannelName, "Replay Docs").getParent()).findViewById(R.id.catchuptvChannelIcon).performClick();

        RecyclerView guide = ((CatchupTVEPGList) start(nextStarted())).findViewById(R.id.catchupTVChannelsEPGRecyclerView);
        List<String> rows = texts(guide, R.id.catchup_epg_line_title);
        // Expected values are built from the current time cut to the whole hour.
        ZonedDateTime hour = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS);
        // Rows mix day headers and programmes; the first row is the header for yesterday, written
        // as short weekday, day number and short month.
        assertEquals(DateTimeFormatter.ofPattern("EEE d MMM").format(hour.minusDays(1)), rows.get(0)); // a day header
        assertEquals("Yesterday's Headlines", rows.get(1));
        assertEquals("The Afternoon Show", rows.get(rows.size() - 1));
        assertTrue(rows.contains("Morning Magazine"));
        assertFalse(rows.contains("Evening News"));
        TextView lunchtime = item(guide, R.id.catchup_epg_line_title, "Lunchtime Live");
        // The angle brackets in the description show as plain text and are not treated as markup.
        assertEquals("Guests and music <live> from the studio.", ((View) lunchtime.getParent()).<TextView>findViewById(R.id.catchup_epg_line_description).getText().toString());

        ((View) lunchtime.getParent()).findViewById(R.id.catchup_epg_line_description).performClick();
        // Tapping a past programme's description opens the player, whose VLC MediaPlayer is read
        // by reflection.
        MediaPlayer vlc = ReflectionHelpers.getField(start(nextStarted()), "mMediaPlayer");
        // The start is the hour two hours back, written yyyy-MM-dd:HH-mm; at 14:37 the time part
        // reads 12-00, and the stream id 510 comes last.
        assertEquals(String.format("http://localhost:18080/timeshift/demo/demo1234/60/%s/510.ts",
                DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").format(hour.minusHours(2))), vlc.getMedia().getUri().toString());
        waitFor(vlc::isPlaying); // the provider serves it
        ((View) item(guide, R.id.catchup_epg_line_title, "Morning Magazine").getParent()).findViewById(R.id.catchup_epg_line_description).performClick();
        // peekNextStartedActivity leaves the queue of started activities as it is, and null means
        // the tap on Morning Magazine started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void everyVisitSnapsTheCategoriesToTheCentre() {
        MainMenu menu = logOn("demo", "demo1234");
        for (int visit = 0; visit < 2; visit++) {
            // Each round starts a fresh CatchupTVCategories, so the snap helper must be attached
            // on every creation, not only the first.
            RecyclerView categories = AppTestBase.<CatchupTVCategories>start(CatchupTVCategories.class, user(menu)).findViewById(R.id.catchup_tvCategories);
            waitFor(() -> categories.getOnFlingListener() != null); // the snap helper
        }
    }

    @Test
    public void categoriesHiddenInTheTVFilterAreLeftOut() {
        MainMenu menu = logOn("demo", "demo1234");
        TVCategoriesFilter filter = start(TVCategoriesFilter.class, user(menu));
        // Hiding UK News in the live TV filter must carry over to the catch-up categories.
        hide(filter.findViewById(R.id.tvCategoriesFilter), "UK News");
        item(menu.findViewById(R.id.menu_recyclerview), R.id.name, "Catchup").performClick();
        RecyclerView categories = ((CatchupTVCategories) start(nextStarted())).findViewById(R.id.catchup_tvCategories);
        assertEquals(List.of("Catch-up Classics"), texts(categories, R.id.tv_categories_name));
    }
}
