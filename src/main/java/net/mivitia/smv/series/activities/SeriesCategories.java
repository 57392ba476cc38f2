/*
 * Shows the series categories that a background VODStuff task loads. It lays them out as a
 * three-column grid or as a centred, snapping horizontal carousel, depending on
 * Constants.FLATTEN_MENU. onCreate reads the User from the intent, shows its summary and starts
 * the task, passing this activity as the callback. processFinish(LinkedList) then builds a
 * VODCategoriesAdapter with setTv(true) and binds it. The string overload of processFinish does
 * nothing here.
 */
package net.mivitia.smv.series.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.adapters.VODCategoriesAdapter;
import net.mivitia.smv.utility.CarouselLayoutManager;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class SeriesCategories extends AppCompatActivity implements
        AsyncResponse {

    /**
     * Taken from the "user" intent extra (null if absent) and handed to the adapter so that
     * category tiles carry it onward.
     */
    User user;

    /**
     * Stays false until the posted runnable finds a laid-out child, so an empty first pass does
     * not mark the carousel as centred.
     */
    private boolean recyclerRunnerAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_categories);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));

        user = getIntent().getParcelableExtra("user");

        final TextView txtUserDetail = (TextView) findViewById(R.id.mainmenu_userdetails);
        txtUserDetail.setText(Helpers.createMessage(user));
        try
        {
            // Any exception while creating or starting the task is printed and swallowed, which
            // leaves the category list unset.
            new VODStuff(this, getFilesDir().getAbsolutePath(),
                    user, 5, this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void processFinish(LinkedList categoryList) {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.seriescategories);
        // A new adapter is built on every result, replacing any earlier one.
        VODCategoriesAdapter ca = new VODCategoriesAdapter(categoryList);
        ca.setUser(user);
        ca.setTv(true);
        recyclerView.setAdapter(ca);
        if (Constants.FLATTEN_MENU) {
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            // Each tile gets 95% of a third of 80% of the screen width, multiplying before each
            // division. For example, 1920 px gives 1920*80/100=1536, /3=512, *95/100=486 px.
            ca.setPixelWidth( (( (displayMetrics.widthPixels * 80) / 100 / 3) * 95) / 100) ;
            // Three columns match the divisor of 3 in the tile width above.
            recyclerView.setLayoutManager(new GridLayoutManager(this,3));
            recyclerView.setPadding(5,5,5,5);
            // Ties the list's right and end edges to the parent, so the grid stretches across the
            // screen instead of following the layout's default constraints.
            ConstraintLayout rootLayout = (ConstraintLayout) findViewById(R.id.rootactivity);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.connect(R.id.seriescategories, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(R.id.seriescategories, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.applyTo(rootLayout);
        } else {
            CarouselLayoutManager myLayoutManager = new CarouselLayoutManager(this, LinearLayout.HORIZONTAL, false);
            recyclerView.setLayoutManager(myLayoutManager);
            myLayoutManager.scrollToPosition(0);
            if (!recyclerRunnerAdded) {
                // Posting defers the work until after layout, when the list and its first child
                // have real widths.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no child yet (for example, an empty list) it returns without
                        // setting the flag.
                        if (recyclerView.getChildAt(0) == null) return;

                        recyclerRunnerAdded = true; //Flag to make sure runner is only added once.

                        // Half the space left beside one tile: a 1920 px list with a 486 px tile
                        // gives (1920-486)/2 = 717, so the list scrolls by -717.
                        final int offset = (recyclerView.getWidth() - recyclerView.getChildAt(0).getWidth()) / 2;
                        recyclerView.scrollBy(-offset, 0);

                        SnapHelper snapHelper = new LinearSnapHelper();
                        try {
                            // attachToRecyclerView throws IllegalStateException if the list
                            // already has a fling listener; any such failure is ignored and
                            // snapping is skipped.
                            snapHelper.attachToRecyclerView(recyclerView);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }
        // Both layout branches end here, so fixed sizing and initial focus apply to the grid and
        // the carousel alike.
        recyclerView.setHasFixedSize(true);
        recyclerView.requestFocus();
    }

    @Override
    public void processFinish(String output, String filename) {

    }
}
