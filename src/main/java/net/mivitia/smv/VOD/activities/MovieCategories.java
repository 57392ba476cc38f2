package net.mivitia.smv.VOD.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.adapters.VODCategoriesAdapter;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.utility.CarouselLayoutManager;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

/**
 * Lists VOD categories fetched by VODStuff in mode 1. They show as a three-column grid when
 * FLATTEN_MENU is set, otherwise as a centred horizontal carousel.
 */
public class MovieCategories extends AppCompatActivity implements AsyncResponse {

    User user;

    private boolean recyclerRunnerAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_categories);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));

        this.user = getIntent().getParcelableExtra("user");

        TextView txtMainMenuUserDetails = findViewById(R.id.mainmenu_userdetails);
        txtMainMenuUserDetails.setText(Helpers.createMessage(user));

        try {
            // The result arrives later in processFinish(LinkedList).
            VODStuff vodStuff = new VODStuff(this, getFilesDir().getAbsolutePath(), this.user, 1, this);

            vodStuff.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void processFinish(LinkedList list) {

        // remove the categories flagged as visible
        List<VODCategory> removable = new LinkedList<>();

        // Matches are collected first and removed in a second pass. Removing while iterating the
        // same list would throw ConcurrentModificationException.
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            VODCategory movieCategory = (VODCategory) iterator.next();

            if (movieCategory.isVisible()) {
                removable.add(movieCategory);
            }
        }

        iterator = removable.iterator();

        while (iterator.hasNext()) {
            VODCategory movieCategory = (VODCategory) iterator.next();

            list.remove(movieCategory);
        }

        // add in the recently added category at index one
        VODCategory lastMonths = new VODCategory();

        lastMonths.setCategoryId("lastmonth");

        lastMonths.setCategoryName("Recently Added");

        // With no category left after the removal, it goes in at index zero instead.
        list.add(Math.min(1, list.size()), lastMonths);

        final RecyclerView recyclerView = findViewById(R.id.vodCategories);

        // Create adapter passing in the categories
        VODCategoriesAdapter adapter = new VODCategoriesAdapter(list);

        adapter.setUser(user);

        // Attach the adapter to the recyclerview to populate items
        recyclerView.setAdapter(adapter);

        if (Constants.FLATTEN_MENU) {
            // on a large screen, we do not want it to be one large flowed list, so calculate that we
            // only want three items per page
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            int totalWidth = displayMetrics.widthPixels;
            // Each multiplication runs before its division, so only the last digits are dropped.
            // Example: 1920 px gives 1920*80/100=1536, then 1536/3=512, then 512*95/100=486 px.
            int eightyPercentWidth = (totalWidth * 80) / 100;
            int itemSize = eightyPercentWidth / 3;
            int usableWidth = (itemSize * 95) / 100;

            // Set before the layout manager is attached, so the holders created during layout pick
            // up this width.
            adapter.setPixelWidth(usableWidth);

            final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);

            // Raw pixels, not dp, so the padding looks smaller on denser screens.
            recyclerView.setPadding(5, 5, 5, 5);

            ConstraintSet set = new ConstraintSet();

            ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.rootactivity);

            set.clone(layout);

            // Pins the list's right/end edge to the parent, so the grid reaches the right side of
            // the screen.
            set.connect(R.id.vodCategories, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            set.connect(R.id.vodCategories, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            set.applyTo((ConstraintLayout) findViewById(R.id.rootactivity));
        } else {
            final CarouselLayoutManager carouselLayoutManager = new CarouselLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false);

            recyclerView.setLayoutManager(carouselLayoutManager);

            carouselLayoutManager.scrollToPosition(0);

            // The flag is set only once a child exists. Until then, a later call may post the
            // centring runnable again.
            if (!recyclerRunnerAdded) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so it runs after layout. With no child laid out yet, nothing is
                        // scrolled and no snap helper is attached.
                        if (recyclerView.getChildAt(0) != null) {
                            recyclerRunnerAdded = true;

                            int parentWidth = recyclerView.getWidth();
                            int childWidth = recyclerView.getChildAt(0).getWidth();

                            // Gap that centres the first child. Example: a 1920 px list and a 500
                            // px child give (1920-500)/2 = 710, so it scrolls by -710.
                            int offset = (parentWidth - childWidth) / 2;

                            // We can scroll the view by our offset, by we actually want to
                            // scroll to a "negative" position (as in the RecyclerView starts
                            // this beyond the 0 position. We do this so that the first element
                            // gets to the centre of the RecyclerView, and rely on
                            // the LinearSnapHelper to find the Child MidPoint that is smallest
                            // distance from the parent MidPoint.
                            recyclerView.scrollBy(-offset, 0);

                            // Use Google's LinearSnapHelper to attach our RecyclerView to a point
                            // that finds the midPoint of a child view, and snaps the center of that child
                            // to this screen.
                            SnapHelper snapHelper = new LinearSnapHelper();
                            snapHelper.attachToRecyclerView(recyclerView);
                        }
                    }
                });
            }
        }

        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // re-measuring on data changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.requestFocus();
    }

    @Override
    public void processFinish(String output, String obj) {

    }
}
