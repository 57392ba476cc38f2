/*
 * Lets the user choose which VOD categories are visible. onCreate starts a VODStuff load with 1
 * for the user from the intent, and processFinish shows the returned categories as a two-column
 * grid of checkboxes. The adapter's static database path is set before the grid is attached,
 * because each checkbox click writes through that path.
 */
package net.mivitia.smv.VOD.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.adapters.VodCategoriesFilterAdapter;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class filterVODCategories extends AppCompatActivity implements AsyncResponse {
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_vodcategories);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));
        Intent i = getIntent();
        this.user = i.getParcelableExtra("user");

        try {
            VODStuff dbo = new VODStuff(this, getFilesDir().getAbsolutePath(), user, 1,this);
            dbo.execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void processFinish(LinkedList theVODCategories) {
        RecyclerView rv = (RecyclerView) findViewById(R.id.vodCategoriesFilter);
        VodCategoriesFilterAdapter adapter = new VodCategoriesFilterAdapter(theVODCategories);
        // thePath is static, so this sets it for every VodCategoriesFilterAdapter, not only this
        // one.
        VodCategoriesFilterAdapter.setThePath(getFilesDir().getAbsolutePath());
        adapter.setUser(user);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.setHasFixedSize(true);
    }

    @Override
    public void processFinish(String output1, String output2) {

    }
}
