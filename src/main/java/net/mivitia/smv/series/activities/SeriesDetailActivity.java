/*
 * Shows the contents of one SeriesOverview, passed in through the intent, as a single-column list
 * whose adapter also receives the user.
 */
package net.mivitia.smv.series.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.mivitia.smv.R;
import net.mivitia.smv.series.adapters.SeriesDetailAdapter;
import net.mivitia.smv.series.helpers.SeriesOverview;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.User;

public class SeriesDetailActivity extends AppCompatActivity {
	
	private User user;
    private SeriesOverview seriesOverview;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));

        Intent intent = getIntent();
        // Either extra is null if the caller did not supply it; the adapter is built with whatever
        // arrives.
        seriesOverview = intent.getParcelableExtra("seriesoverview");
        user = intent.getParcelableExtra("user");


        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.seriesDetailList);
        SeriesDetailAdapter sds = new SeriesDetailAdapter(seriesOverview);
        sds.setUser(user);
        recyclerView.setAdapter(sds);
        GridLayoutManager recyclerLayoutManager = new GridLayoutManager(this,1);
        // The adapter gets the same layout manager instance that the list uses, so both refer to
        // one object.
        sds.setGridLayoutManager(recyclerLayoutManager);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Focuses the list so D-pad navigation starts inside it.
        findViewById(R.id.seriesDetailList).requestFocus();
    }
    
}
