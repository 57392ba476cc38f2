/*
 * Robolectric tests that walk the series screens from log-on through categories, series, seasons
 * and episodes to the player intent, and also cover search, sort, genre mode and parcelling a
 * season. The helpers chain activities: each click is followed by taking the next started intent
 * and starting it, so each helper assumes the screen before it is up. The assertions rely on the
 * demo catalogue served at localhost:18080, such as Harbour Lights with two seasons.
 */
package net.mivitia.smv.series.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.mivitia.smv.AppTestBase;
import net.mivitia.smv.MainMenu;
import net.mivitia.smv.R;
import net.mivitia.smv.players.GStreamerPlayer;
import net.mivitia.smv.players.PlayersTest;
import net.mivitia.smv.players.VLCPlay;
import net.mivitia.smv.players.VODPlay;
import net.mivitia.smv.series.helpers.SeriesDetail;
import net.mivitia.smv.series.helpers.SeriesHeader;
import net.mivitia.smv.series.helpers.SeriesOverview;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Series from the main menu to the player. */
public class SeriesTest extends AppTestBase {

    /** Menu "Series", then the category with that name. */
    private static SeriesHeaders category(String name) {
        // The menu entry is found by its text, and the categories screen is started from the
        // intent that click produced.
        clickItem(logOn("demo", "demo1234").findViewById(R.id.menu_recyclerview), "Series");
        SeriesCategories categories = start(nextStarted());
        RecyclerView list = categories.findViewById(R.id.seriescategories);
        // Waits for the adapter; until it is set, clickItem would have no rows to search.
        waitFor(() -> list.getAdapter() != null);
        clickItem(list, name);
        return start(nextStarted());
    }

    /** Clicks each shown series in turn and gives the names of those they open. */
    private static List<String> shown(SeriesHeaders headers) {
        RecyclerView list = headers.findViewById(R.id.vw_seriesList);
        // Rows are read only once no layout is pending, since taps before that layout start
        // nothing, as tapsBeforeTheListIsReadyDoNothing checks.
        waitFor(() -> list.getAdapter() != null && !list.isLayoutRequested());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            row(list, i).findViewById(R.id.seriesHeaderImageView).performClick();
            // Each name comes from the seriesheader extra of the intent the click started, so the
            // list shows what each row really opens, in row order.
            names.add(nextStarted().<SeriesHeader>getParcelableExtra("seriesheader").getName());
        }
        return names;
    }

    /** Opens the series at position 0 of the list, then its season at that position. */
    private static RecyclerView episodes(SeriesHeaders headers, int season) {
        // Always opens row 0, which must be Harbour Lights for the title and genre checks below.
        row(headers.findViewById(R.id.vw_seriesList), 0).findViewById(R.id.seriesHeaderImageView).performClick();
        SeriesOverviewActivity overview = start(nextStarted());
        assertEquals("Title: Harbour Lights", ((TextView) overview.findViewById(R.id.so_txtGeneralInfoName)).getText().toString());
        assertEquals("Genre: Drama", ((TextView) overview.findViewById(R.id.so_txtGeneralInfoGenre)).getText().toString());
        RecyclerView seasons = overview.findViewById(R.id.seriesHeaderList);
        // The season argument is the row index in the season list, so 1 means the second season.
        row(seasons, season).findViewById(R.id.seriesHeaderDetailImageView).performClick();
        SeriesDetailActivity detail = start(nextStarted());
        // Harbour Lights has exactly two seasons in the demo data.
        assertEquals(2, seasons.getAdapter().getItemCount());
        return detail.findViewById(R.id.seriesDetailList);
    }

    private static void assertPlays(Class<?> player, String address, Intent intent) {
        // First checks which player class the intent targets, then the address built from its
        // extras.
        assertEquals(player.getName(), intent.getComponent().getClassName());
        User user = intent.getParcelableExtra("user");
        // the address each player builds from these extras
        assertEquals(address, String.format("%s/%s/%s/%s/%s.%s", user.getURLAndPort(), intent.getStringExtra("type"),
                user.getUsername(), user.getPassword(), intent.getStringExtra("streamid"), intent.getStringExtra("extension")));
    }

    @Test
    public void episodePlaysWithTheDefaultPlayer() {
        // Season index 1 and episode row 1 select the second episode of the second season, hence
        // S02E02 in the text.
        RecyclerView episodes = episodes(category("UK Drama Series"), 1);
        TextView episode = row(episodes, 1).findViewById(R.id.sd_text_InformationBox);
        assertEquals("Harbour Lights S02E02 - Low Water\n\nThe lifeboat is called out.", episode.getText().toString());
        assertEquals(3, episodes.getAdapter().getItemCount());
        // A plain click starts the default player, VLCPlay, and the episode's stream id 40004 and
        // extension mp4 end up in the address.
        episode.performClick();
        Intent play = nextStarted();
        assertPlays(VLCPlay.class, "http://localhost:18080/series/demo/demo1234/40004.mp4", play);
        // Starting that intent and waiting for isPlaying shows that the provider really serves the
        // address.
        waitFor(PlayersTest.engine(AppTestBase.<VLCPlay>start(play))::isPlaying); // the provider serves it
    }

    @Test
    public void dialogChoiceStartsThatPlayer() {
        View episode = row(episodes(category("UK Drama Series"), 0), 0).findViewById(R.id.sd_text_InformationBox);
        // A long click opens a player choice dialog; buttonexo starts VODPlay and buttonijk starts
        // GStreamerPlayer, both with the same address.
        episode.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonexo).performClick();
        assertPlays(VODPlay.class, "http://localhost:18080/series/demo/demo1234/40001.mp4", nextStarted());
        episode.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonijk).performClick();
        assertPlays(GStreamerPlayer.class, "http://localhost:18080/series/demo/demo1234/40001.mp4", nextStarted());
    }

    @Test
    public void searchAndSort() {
        SeriesHeaders headers = category("All");
        assertEquals(List.of("Harbour Lights", "Office Hours", "The Night Desk"), shown(headers));
        View sort = headers.findViewById(R.id.sortOrder);
        // The first click keeps the order already shown, and the second reverses it to Z to A and
        // switches the icon to ztoa.
        sort.performClick();
        assertEquals(List.of("Harbour Lights", "Office Hours", "The Night Desk"), shown(headers));
        sort.performClick();
        assertEquals(List.of("The Night Desk", "Office Hours", "Harbour Lights"), shown(headers));
        assertEquals(R.drawable.ztoa, shadowOf(((ImageView) sort).getDrawable()).getCreatedFromResId());

        SearchView search = headers.findViewById(R.id.searchBar);
        // The search runs on IME_ACTION_SEARCH from the SearchView's inner text field, found
        // through Helpers.getEditText.
        EditText field = Helpers.getEditText(headers, search);
        // Matching ignores case: OU is found in Harbour and in Hours, but not in The Night Desk.
        field.setText("OU");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("Harbour Lights", "Office Hours"), shown(headers));
        // An empty search brings back all three series.
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("Harbour Lights", "Office Hours", "The Night Desk"), shown(headers));
    }

    @Test
    public void tapsBeforeTheListIsReadyDoNothing() {
        SeriesHeaders headers = category("All");
        RecyclerView list = headers.findViewById(R.id.vw_seriesList);
        View cover = row(list, 2).findViewById(R.id.seriesHeaderImageView);
        ((SearchView) headers.findViewById(R.id.searchBar)).setQuery("OU", true);
        cover.performClick(); // before the layout that the search asks for
        // No activity may have started from that tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // This second screen is only created, not started or resumed, so its list has not loaded;
        // searching and sorting on it must not throw.
        SeriesHeaders loading = Robolectric.buildActivity(SeriesHeaders.class, headers.getIntent()).create().get();
        ((SearchView) loading.findViewById(R.id.searchBar)).setQuery("OU", true);
        loading.findViewById(R.id.sortOrder).performClick();
    }

    @Test
    public void aSeasonParcelledWithMoreAfterItKeepsItsEpisodesAndWhatFollows() {
        SeriesOverview season = new SeriesOverview();
        SeriesDetail episode = new SeriesDetail();
        episode.setTitle("Low Water");
        season.addSeriesDetailItem(episode);
        // A string written after the season checks that reading the season consumes exactly the
        // bytes it wrote; a read too long or too short would corrupt next extra.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(season, 0);
        parcel.writeString("next extra");
        parcel.setDataPosition(0);
        SeriesOverview read = parcel.readParcelable(SeriesOverview.class.getClassLoader());
        assertEquals("Low Water", read.getSeriesDetailList().getFirst().getTitle());
        assertEquals(1, read.getSeriesDetailList().size());
        assertEquals("next extra", parcel.readString());
    }

    @Test
    public void genreModeListsSeriesByTheirGenres() throws Exception {
        // With the served series data altered before log-on, Office Hours ends up under
        // Unclassified below.
        serveChanged("series.tsv", "Comedy\t", "\t");
        MainMenu menu = logOn("demo", "demo1234");
        // The genre switch in settings makes the categories come from the series' genres, with All
        // first and Unclassified last.
        settings(menu).findViewById(R.id.config_series_genre).performClick();
        clickItem(menu.findViewById(R.id.menu_recyclerview), "Series");
        SeriesCategories categories = start(nextStarted());
        RecyclerView list = categories.findViewById(R.id.seriescategories);
        waitFor(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_categories_name)).getText().toString());
        }
        assertEquals(List.of("All", "Crime", "Drama", "Unclassified"), names);
        // The categories list stays reachable after the headers screen starts, so the same list is
        // clicked again for Unclassified.
        clickItem(list, "Drama");
        assertEquals(List.of("Harbour Lights", "The Night Desk"), shown(start(nextStarted())));
        clickItem(list, "Unclassified");
        assertEquals(List.of("Office Hours"), shown(start(nextStarted())));
    }
}
