/*
 * Shows the TV categories in a grid or a carousel and fetches the EPG at most once a day. onCreate
 * takes the user from the intent, fills the user summary and starts a VODStuff job with code 8,
 * passing this activity as the AsyncResponse listener. processFinish(LinkedList) then drops
 * categories whose isVisible() is true, may move UK categories forward and binds a
 * TVCategoriesAdapter. On its first call per instance it also checks the stored EPG load date and
 * may start a second job with code 9 behind a progress bar. A result led by a TVChannel, or the
 * string callback, only removes that progress bar.
 */
package net.mivitia.smv.tv.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.tv.adapters.TVCategoriesAdapter;
import net.mivitia.smv.tv.helpers.TVChannel;
import net.mivitia.smv.utility.CarouselLayoutManager;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class TVCategories extends AppCompatActivity implements AsyncResponse {

    /**
     * Read once in onCreate and handed to both jobs and to the adapter.
     */
    User user;
    /**
     * Set on the first category result, so the EPG check and download start at most once per
     * activity instance.
     */
    private boolean triggerOnce = false;
    /**
     * Becomes true only when the posted centring step finds a first child; until then each
     * category result posts the step again.
     */
    private boolean recyclerRunnerAdded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvcategories);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));
        user = getIntent().getParcelableExtra("user");


        TextView mainmenu_userdetails = findViewById(R.id.mainmenu_userdetails);
        mainmenu_userdetails.setText(Helpers.createMessage(user));
        // If the job cannot be created or started, the error is only printed and the list stays
        // empty.
        try {
            VODStuff vodStuff = new VODStuff(this,
                    getFilesDir().getAbsolutePath(),
                    user,
                    8,
                    this);
            vodStuff.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void processFinish(LinkedList result) {
        // The user and files path are set before any retrieveConfigItem call below.
        DBRoutines dbRoutines = new DBRoutines();
        dbRoutines.setUser(user);
        dbRoutines.setThePath(getFilesDir().getAbsolutePath());

        // The size check keeps getFirst from throwing on an empty list. When the first item is a
        // TVChannel, the result is not treated as categories and only the progress bar is cleared.
        if (result.size() > 0) {
            if (result.getFirst() instanceof TVChannel) {
                Helpers.removeProgressBar(this, R.id.rootactivity);
                return;
            }
        }
        // Matches are collected first and removed in a second loop, because removing from a
        // LinkedList while a for-each loop walks it throws ConcurrentModificationException.
        LinkedList<VODCategory> deleteList = new LinkedList<>();
        for (VODCategory vodc : (LinkedList<VODCategory>)result) {
            // Every category whose isVisible() returns true is removed from what is shown.
            if (vodc.isVisible())
                deleteList.add(vodc);
        }
        for (VODCategory vodc : deleteList)
            result.remove(vodc);
        // Reordering is considered only when the user-order setting is missing or exactly "no";
        // any other value keeps the order received.
        String userorder = dbRoutines.retrieveConfigItem("config_order_user_order_tv");
        if (userorder == null || userorder.equals("no")) {
            String bubble = dbRoutines.retrieveConfigItem("bubbleuk");
            // "on" is matched in any case; a missing setting means nothing is moved.
            if (bubble != null && bubble.equalsIgnoreCase("on")) {
                // Move UK categories up, directly after the first entry
                int insertIndex = 1;
                // The first entry stays put. A move shifts only entries already checked, so the
                // next index is the next unchecked one.
                // Example: [All, US News, UK One, Sport, UK Two] becomes [All, UK One, UK Two, US
                // News, Sport]. A name equal to "all" in any case is never moved, while the "UK"
                // prefix test is case-sensitive.
                for (int count = 1; count < result.size(); count++) {
                    VODCategory vodt = (VODCategory) result.get(count);
                    if (!vodt.getCategoryName().equalsIgnoreCase("all") && vodt.getCategoryName().startsWith("UK")) {
                        result.remove(count);
                        result.add(insertIndex++, vodt);
                    }
                }
            }
        }
        RecyclerView RV = findViewById(R.id.tvCategories);
        TVCategoriesAdapter TVA = new TVCategoriesAdapter(result);
        TVA.setUser(user);
        TVA.setTv(true);
        RV.setAdapter(TVA);
        // FLATTEN_MENU selects a fixed three-column grid; otherwise the categories go in a
        // horizontal carousel.
        if (Constants.FLATTEN_MENU) {
            // Each step multiplies before it divides. For a width of 1920: 1920*80/100=1536,
            // /3=512, *95/100=486 pixels.
            TVA.setPixelWidth(((getApplicationContext().getResources().getDisplayMetrics().widthPixels*80)/100/3*95)/100);
            // Three columns, matching the division by three in the pixel width above.
            RV.setLayoutManager(new GridLayoutManager(this, 3));
            RV.setPadding(5, 5, 5, 5);
            ConstraintLayout constraintLayout = findViewById(R.id.rootactivity);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            // Linking both the right and the end edge to the parent stretches the list to the
            // parent's right side whatever the layout direction.
            constraintSet.connect(R.id.tvCategories, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(R.id.tvCategories, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.applyTo(constraintLayout);
        } else {

            CarouselLayoutManager CLM = new CarouselLayoutManager(this, RecyclerView.HORIZONTAL, false);
            RV.setLayoutManager(CLM);
            // Starts at the first category; centring happens later in the posted step.
            CLM.scrollToPosition(0);
            final RecyclerView recyclerView = RV;
            if (! recyclerRunnerAdded) {
                // Posted so it runs after layout, when child widths are known. Example: a
                // 1920-pixel list with a 480-pixel first child gives difference (1920-480)/2=720,
                // and scrollBy(-720, 0) asks the layout manager to scroll 720 pixels toward the
                // start. The snap helper is attached only in that same run, after the scroll.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // If no child is laid out yet, nothing happens and the flag stays false.
                        if (recyclerView.getChildAt(0) != null) {
                            TVCategories.this.recyclerRunnerAdded = true;
                            int difference = (recyclerView.getWidth() - recyclerView.getChildAt(0).getWidth()) / 2;
                            recyclerView.scrollBy(-difference, 0);
                            new LinearSnapHelper().attachToRecyclerView(recyclerView);
                        }
                    }
                });
            }
        }

        RV.setHasFixedSize(true);
        RV.requestFocus();
        // Runs only on the first category result of this instance.
        if (! triggerOnce) {
            triggerOnce = true;
            // The EPG is downloaded unless it was already loaded today
            boolean getEPG = true;
            String lastRunDate = dbRoutines.retrieveConfigItem("last_epg_load_date");
            if (lastRunDate != null) {
                try {
                    // Both dates pass through the same dd/MM/yyyy pattern, so each falls on
                    // midnight and the difference divides down to days. Example: a stored date one
                    // day before today gives 86,400,000 ms, which divides to 1, so the EPG is
                    // fetched; today's date gives 0, so it is not. A parse failure is ignored and
                    // leaves getEPG true.
                    DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    Date currentDate = formatter.parse(dbRoutines.sortDate(new Date()));
                    Date epgRunDate = formatter.parse(lastRunDate);
                    long diff = currentDate.getTime() - epgRunDate.getTime();
                    if (diff / 1000 / 60 / 60 / 24 <= 0) {
                        getEPG = false;
                    }
                } catch (Exception ignored) {

                }
            }
            if (getEPG) {
                try {
                    // The progress bar shown here is removed by the string callback or by a list
                    // result led by a TVChannel.
                    Helpers.addProgressBar(this, R.id.rootactivity);
                    VODStuff vodStuff = new VODStuff(this,
                            getFilesDir().getAbsolutePath(),
                            user,
                            9,
                            this);
                    vodStuff.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void processFinish(String result, String errorCode) {
        // Clears the progress bar whatever the result or error code.
        Helpers.removeProgressBar(this, R.id.rootactivity);
    }
}
