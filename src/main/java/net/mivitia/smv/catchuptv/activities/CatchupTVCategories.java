/*
 * Shows the catch-up TV category menu. onCreate locks landscape, fills the user header and starts
 * a VODStuff task, passing this activity as its AsyncResponse. processFinish(LinkedList) then
 * receives the categories, drops those flagged visible, and hands the rest to a
 * TVCategoriesAdapter set for TV and catch-up. Constants.FLATTEN_MENU chooses between a
 * three-column grid stretched to the parent's right edge and a horizontal carousel whose first
 * item is centred and snapped after the first layout.
 */
package net.mivitia.smv.catchuptv.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.Iterator;
import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.tv.adapters.TVCategoriesAdapter;
import net.mivitia.smv.utility.CarouselLayoutManager;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class CatchupTVCategories extends AppCompatActivity implements AsyncResponse {
    private User user;
    /**
     * Set once this instance has run the centering step, so the snap helper is attached only once.
     */
    private boolean recyclerRunnerAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_catchup_tvcategories );

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad( findViewById( R.id.rootactivity ) );

        this.user = getIntent().getParcelableExtra("user");
        TextView tv = (TextView)findViewById( R.id.mainmenu_userdetails );
        tv.setText( Helpers.createMessage( user ) );

        try {
            // Any exception from building or starting the task is only printed and does not stop
            // the activity.
            VODStuff vodStuff =  new VODStuff( this, getFilesDir().getAbsolutePath(), user, 30 , this);
            vodStuff.execute();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void processFinish(LinkedList list ) {
        // Go through the list and remove any category whose visible flag is set
        LinkedList<VODCategory> removals = new LinkedList<>();
        // The raw list is read as VODCategory items, so any other element type throws
        // ClassCastException here. Matches are collected first and removed in a second pass
        // because calling list.remove inside this loop would make the next itr.next() throw
        // ConcurrentModificationException.
        Iterator<VODCategory> itr = list.iterator();
        while ( itr.hasNext() )
        {
            VODCategory c = itr.next();
            if ( c.isVisible() == true )
                removals.add( c );
        }

        itr = removals.iterator();
        while ( itr.hasNext() )
        {
            VODCategory c = itr.next();
            // VODCategory does not override equals, so remove drops the first entry that is this
            // same object. An object listed twice appears twice in removals, so both of its
            // entries are removed.
            list.remove( c );
        }

        final RecyclerView recyclerView =  (RecyclerView)findViewById( R.id.catchup_tvCategories );
        TVCategoriesAdapter tvCategoriesAdapter = new TVCategoriesAdapter( list );

        tvCategoriesAdapter.setUser( user );
        tvCategoriesAdapter.setTv( true );
        tvCategoriesAdapter.setCatchup( true );

        recyclerView.setAdapter( tvCategoriesAdapter );

        if ( Constants.FLATTEN_MENU == true )
        {
            int w = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            // Roughly 95% of a third of 80% of the screen width, multiplying before each division.
            // For w = 1920: 1536, 512, 486, against an exact 486.4.
            final int columnWidth = (((w * 80) / 100) / 3) * 95 / 100;
            tvCategoriesAdapter.setPixelWidth( columnWidth );
            recyclerView.setLayoutManager( new GridLayoutManager( this,  3 ) );
            recyclerView.setPadding(5,5,5,5);

            final ConstraintLayout cl = findViewById( R.id.rootactivity );
            ConstraintSet cs = new ConstraintSet();
            cs.clone( cl );

            // X Axis Right
            cs.connect( R.id.catchup_tvCategories, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT );
            // X Axis End
            cs.connect( R.id.catchup_tvCategories, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END );
            cs.applyTo( cl );
        }
        else {
            final CarouselLayoutManager layoutManager = new CarouselLayoutManager(this,  RecyclerView.HORIZONTAL, false ) ;
            recyclerView.setLayoutManager( layoutManager );
            recyclerView.getLayoutManager().scrollToPosition( 0 );
            // The runnable is posted so that it runs after the pending layout, when children have
            // widths. If no child exists yet, nothing happens, the flag stays false and no retry
            // is queued.
            if ( recyclerRunnerAdded == false ) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if ( recyclerView.getChildAt(0) != null )
                        {
                            recyclerRunnerAdded = true;
                            // This is half the spare width beside the first child: with a 1920
                            // pixel list and a 486 pixel child it is 717, and the list is scrolled
                            // back by that amount.
                            final int offset = ( recyclerView.getWidth() - recyclerView.getChildAt( 0 ).getWidth() ) / 2;
                            recyclerView.scrollBy(-offset, 0);
                            SnapHelper snapHelper = new LinearSnapHelper();
                            // A second attach while a fling listener is already set throws
                            // IllegalStateException, which is why the flag set above stops later
                            // calls on this instance from posting this block again.
                            snapHelper.attachToRecyclerView(recyclerView);
                        }
                    }
                } );
            }
        }
        recyclerView.setHasFixedSize(true);

        recyclerView.requestFocus();
    }

    @Override
    public void processFinish(String output, String updateMessage) {}
}
