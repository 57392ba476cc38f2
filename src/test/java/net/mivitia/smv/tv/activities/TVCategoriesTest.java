/*
 * Robolectric tests for the live TV screens: category order and filtering, the channel list with
 * its guide, the daily guide reload, and reading a stored guide back through VODStuff. Most tests
 * log on as the demo user, then start screens directly with that user or follow clicks, and check
 * the lists against the demo data at localhost:18080. Settings are changed either through the
 * Configuration screen's switches or straight in DBRoutines' config items.
 */
package net.mivitia.smv.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.mivitia.smv.AppTestBase;
import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.MainMenu;
import net.mivitia.smv.R;
import net.mivitia.smv.players.GStreamerPlayer;
import net.mivitia.smv.tv.helpers.TVChannel;
import net.mivitia.smv.tv.helpers.TVEPGEntry;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;
import net.mivitia.smv.utility.activities.Configuration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

/** Live TV. */
public class TVCategoriesTest extends AppTestBase {

    @Test
    public void focusedChannelShowsItsGuideAndASecondClickPlaysIt() {
        MainMenu menu = logOn("demo", "demo1234");
        item(menu.findViewById(R.id.menu_recyclerview), R.id.name, "TV").performClick();
        TVCategories categories = start(nextStarted());
        // With no ordering setting on, All comes first and the other categories follow in this
        // order.
        assertEquals(List.of("All", "Catch-up Classics", "Sports", "UK Entertainment", "UK News"), categories(categories));
        item(categories.findViewById(R.id.tvCategories), R.id.tv_categories_name, "UK News").performClick();

        TVChannelList channels = start(nextStarted());
        RecyclerView list = channels.findViewById(R.id.tvChannelsRecyclerViewwp);
        TextView title = channels.findViewById(R.id.epgTitle);
        // The first channel is focused when the list opens, so the title and guide are News 24's.
        assertEquals(List.of("News 24", "World News"), texts(list, R.id.tv_channel_list));
        assertEquals("News 24", title.getText().toString());
        List<String> guide = texts(channels.findViewById(R.id.tvChannelsEPGRecyclerViewwp), R.id.epg_line_title);
        // The guide opens with a header for today's date in the form EEE d MMM, followed by the
        // programmes.
        assertEquals(new SimpleDateFormat("EEE d MMM").format(new Date()), guide.get(0)); // a day header
        assertEquals("Evening News", guide.get(1));
        assertFalse(guide.contains("The Afternoon Show"));

        // The click target is the channel's image, reached through the parent of the row's name
        // text.
        View worldNews = ((View) item(list, R.id.tv_channel_list, "World News").getParent()).findViewById(R.id.tv_channel_list_img);
        // The first click only focuses the channel: the title changes and no activity is started.
        worldNews.performClick();
        assertEquals("World News", title.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // A second click on the focused channel plays it in VLC with the live address for id 504.
        worldNews.performClick();
        MediaPlayer vlc = ReflectionHelpers.getField(start(nextStarted()), "mMediaPlayer");
        assertEquals("http://localhost:18080/live/demo/demo1234/504.ts", vlc.getMedia().getUri().toString());
        waitFor(vlc::isPlaying); // the provider serves it

        // DEFAULT_PLAYER is static and read when the channel is clicked, so the next click starts
        // GStreamerPlayer with just the channel id.
        Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_GS; // as Settings sets it
        worldNews.performClick();
        Intent gs = nextStarted();
        assertEquals(GStreamerPlayer.class.getName(), gs.getComponent().getClassName());
        assertEquals("504", gs.getStringExtra("id"));
    }

    @Test
    public void ukCategoriesFirstUnlessTheUserOrderIsOn() {
        MainMenu menu = logOn("demo", "demo1234");
        Configuration settings = settings(menu);
        // The UK-first switch moves the UK categories right after All, ahead of the rest.
        settings.findViewById(R.id.configuration_show_uk_top).performClick();
        assertEquals(List.of("All", "UK Entertainment", "UK News", "Catch-up Classics", "Sports"), categories(start(TVCategories.class, user(menu))));

        // With the user order on, numbers 1 to 3 typed for Sports, Catch-up Classics and UK News
        // put them first in that order; UK Entertainment has no number and follows them.
        settings.findViewById(R.id.config_ordertvcategories_switch).performClick();
        settings.findViewById(R.id.config_ordertvcategories_button).performClick();
        TVCategoriesSetOrder order = start(nextStarted());
        String[] names = {"Sports", "Catch-up Classics", "UK News"};
        for (int i = 0; i < names.length; i++) {
            View row = (View) item(order.findViewById(R.id.tvCategoriesOrderFilter), R.id.categoryOrdertitle, names[i]).getParent();
            ((TextView) row.findViewById(R.id.categoryOrderNumericBox)).setText(String.valueOf(i + 1));
        }
        assertEquals(List.of("All", "Sports", "Catch-up Classics", "UK News", "UK Entertainment"), categories(start(TVCategories.class, user(menu))));
    }

    @Test
    public void hiddenCategoriesLeftOutAndTheGuideLoadedOnceADay() throws Exception {
        User user = user(logOn("demo", "demo1234"));
        TVCategoriesFilter filter = start(TVCategoriesFilter.class, user);
        // Hides three categories, All among them, through the filter screen.
        for (String hide : new String[] {"All", "Sports", "Catch-up Classics"}) {
            hide(filter.findViewById(R.id.tvCategoriesFilter), hide);
        }
        DBRoutines db = new DBRoutines();
        db.storeConfigItem("bubbleuk", "on"); // with only UK ones left, one standing first
        // The served guide now says Night News where it said Evening News, which only a reload can
        // pick up.
        serveChanged("programmes.tsv", "Evening News", "Night News");

        TVCategories categories = start(TVCategories.class, user);
        assertEquals(List.of("UK Entertainment", "UK News"), categories(categories));
        // No progress bar means no guide load starts while the stored load date is today.
        assertNull(categories.findViewById(R.id.rootactivity).findViewWithTag("progressBarTag")); // loaded at log-on
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        // Setting the last load date to 86,400,000 ms ago, one day, makes the next categories
        // screen reload the guide and write today's date back.
        db.storeConfigItem("last_epg_load_date", day.format(new Date(System.currentTimeMillis() - 86400000L)));
        categories(start(TVCategories.class, user));
        waitFor(() -> day.format(new Date()).equals(db.retrieveConfigItem("last_epg_load_date")));
        // The reloaded guide now holds the changed title under News 24's channel id.
        assertEquals("Night News", db.loadEPGFromDB("news24.uk").getFirst().getEntries().getFirst().getTitle());
    }

    @Test
    public void noStoredCategoriesShowNone() {
        User user = user(logOn("demo", "demo1234"));
        new DBRoutines().recreateAllTables(); // as Settings' rebuild does first
        // With the tables rebuilt empty, the list shows nothing, not even All.
        assertEquals(List.of(), categories(start(TVCategories.class, user)));
    }

    @Test
    public void aChannelsStoredGuideIsReadBackAsSent() throws Exception {
        // The served title gains a backslash; in Java source \\ is one backslash, so the title
        // must read back as Live Football \ Cup.
        serveChanged("programmes.tsv", "Live Football", "Live Football \\ Cup");
        MainMenu menu = logOn("demo", "demo1234");
        List<LinkedList> got = new LinkedList<>();
        // VODStuff reports through AsyncResponse; only the list callback is used here, and the
        // wait below ends once it has delivered.
        VODStuff task = new VODStuff(new AsyncResponse() {
            public void processFinish(LinkedList results) { got.add(results); }
            public void processFinish(String a, String b) { }
        }, menu.getFilesDir().getAbsolutePath(), user(menu), Constants.LOAD_TV_FROM_DB_EPG, menu);
        // In LOAD_TV_FROM_DB_EPG mode the task reads the stored guide for this one channel id.
        task.setTheChannelID("sportone.uk");
        task.execute();
        waitFor(() -> !got.isEmpty());
        // The result's first element is the channel, and its last guide entry is the football
        // programme.
        TVEPGEntry football = ((TVChannel) got.get(0).getFirst()).getEntries().getLast();
        assertEquals("Live Football \\ Cup", football.getTitle());
        assertEquals("Extended coverage of tonight's match.", football.getDescription());
    }

    private static List<String> categories(TVCategories screen) {
        // Gives the category names in the order the list shows them.
        return texts(screen.findViewById(R.id.tvCategories), R.id.tv_categories_name);
    }
}
