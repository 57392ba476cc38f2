/*
 * Lists the TV categories in a two-column grid for filtering. onCreate reads the user and starts a
 * VODStuff job with code 8. processFinish(LinkedList) passes the whole result, with nothing
 * removed or reordered, to a TVCategoriesFilterAdapter together with the user and the app's files
 * path.
 */
package net.mivitia.smv.tv.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.tv.adapters.TVCategoriesFilterAdapter;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class TVCategoriesFilter extends AppCompatActivity implements AsyncResponse {

    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvcategories_filter);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));
        user = getIntent().getParcelableExtra("user");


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
    public void processFinish(LinkedList result) {
        RecyclerView RV = findViewById(R.id.tvCategoriesFilter);
        TVCategoriesFilterAdapter tvCategoriesFilterAdapter = new TVCategoriesFilterAdapter(result);
        // setThePath is called on the class, so the path is held statically and shared by every
        // instance of the adapter, not only this one.
        TVCategoriesFilterAdapter.setThePath(getFilesDir().getAbsolutePath());
        tvCategoriesFilterAdapter.setUser(user);
        RV.setAdapter(tvCategoriesFilterAdapter);
        RV.setLayoutManager(new GridLayoutManager(this, 2));
        RV.setHasFixedSize(true);
    }

    @Override
    public void processFinish(String result, String errorCode) {

    }
}
