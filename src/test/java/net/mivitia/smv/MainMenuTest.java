/*
 * Logs on against the local test server and checks the main menu and what the log-on loads. One
 * test reads the welcome text and the row counts left in the database, then follows the TV entry.
 * Others compare the entries each account gets, run a full reload through VODStuff to see which
 * callback ends it, and measure an entry's width in the flat menu.
 */
package net.mivitia.smv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.tv.activities.TVCategories;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.VODStuff;

import org.junit.Test;

public class MainMenuTest extends AppTestBase {

    @Test
    public void loadsTheProviderDataAndOpensTheChosenScreenWithTheUser() {
        MainMenu menu = logOn("demo", "demo1234");

        String message = ((TextView) menu.findViewById(R.id.mainmenu_userdetails)).getText().toString();
        // The 36[45] part accepts either 364 or 365 days, so the check holds whichever count the
        // renewal gives on the day it runs.
        assertTrue(message, message.matches("demo logged in\\. 36[45] days till renewal on the .*\\n\\nWelcome to the demo panel\\n\\nMaintenance.*\\n\\n"));

        DBRoutines db = new DBRoutines();
        assertEquals(4, db.loadCategoriesFromDB("VOD_CATEGORIES").size());
        assertEquals(8, db.loadVODStreamsFromDB("-1").size());
        assertEquals(3, db.loadSeriesHeadersFromDB(null).size());
        assertEquals(8, db.getTVLiveStreamFromDB(null).size());
        assertNotNull(db.loadEPGFromDB("ukone.uk").getFirst().getEntries());

        clickItem(menu.findViewById(R.id.menu_recyclerview), "TV");
        Intent tv = nextStarted();
        assertEquals(TVCategories.class.getName(), tv.getComponent().getClassName());
        assertEquals("demo", ((net.mivitia.smv.utility.User) tv.getParcelableExtra("user")).getUsername());
    }

    @Test
    public void showsTheItemsTheServerAndTheAccountAllow() {
        assertEquals("[TV, Movies, Series, Catchup, Settings]", items(logOn("demo", "demo1234")));
        assertEquals("[TV, Movies, Series, Catchup, Multi, Settings]", items(logOn("multi", "multi1234")));
        // The overload with a leading 1 logs the same multi account on differently, and the menu
        // then loses both Catchup and Multi.
        assertEquals("[TV, Movies, Series, Settings]", items(logOn(1, "multi", "multi1234")));
    }

    @Test
    public void aFullReloadReportsItsEndThroughTheTwoTextCallback() {
        MainMenu menu = logOn("demo", "demo1234");
        // An old last-full-load date makes VODStuff take the full-reload path instead of a partial
        // check.
        new DBRoutines().storeConfigItem("LPDATE", "01/01/2020"); // the last full load long ago
        // A one-slot array lets the anonymous callback record which processFinish overload ran:
        // the list overload writes list, the two-string one writes texts.
        String[] got = new String[1];
        new VODStuff(new AsyncResponse() {
            public void processFinish(LinkedList results) { got[0] = "list"; }
            public void processFinish(String a, String b) { got[0] = "texts"; }
        }, menu.getFilesDir().getAbsolutePath(), user(menu), Constants.CHECK_ALL_DATA, menu).execute();
        // The callback may come well after execute() returns, so the test waits until either
        // overload has written the slot.
        waitFor(() -> got[0] != null);
        assertEquals("texts", got[0]);
    }

    @Test
    public void flatMenuItemsTakeTheirShareOfTheScreenWidth() {
        MainMenu menu = logOn("demo", "demo1234");
        settings(menu).findViewById(R.id.config_flattenmenu_switch).performClick();
        // Worked: 1920 × 0.55 = 1056, half of that is 528, and 95% of 528 is 501.6, which the int
        // width holds as 501.
        RecyclerView flat = mainMenu(menu.getIntent()).findViewById(R.id.menu_recyclerview);
        // 95% of half of 55% of the test screen's 1920 pixels
        assertEquals(501, row(flat, 0).findViewById(R.id.name).getLayoutParams().width);
    }

    private static String items(MainMenu menu) {
        RecyclerView list = menu.findViewById(R.id.menu_recyclerview);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Each position gets a new holder of view type 0, bound directly, so a title is read
            // for every item and not only for those laid out on screen.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, position);
            titles.add(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        }
        return titles.toString();
    }
}
