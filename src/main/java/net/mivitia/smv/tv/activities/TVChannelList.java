/*
 * Shows the channels of one category in a single-column list next to an EPG list. onCreate takes
 * category_id and the user from the intent, fills the user summary and starts a VODStuff job with
 * code 11 for that category. When the channels arrive, processFinish(LinkedList) builds a
 * TVChannelListAdapter. It gives the adapter the user, this activity, the EPG title view, the
 * list's layout manager and the EPG RecyclerView, so the adapter can drive the EPG side. The
 * string callback and the TVPlayFragment listener do nothing here.
 */
package net.mivitia.smv.tv.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.players.TVPlayFragment;
import net.mivitia.smv.tv.adapters.TVChannelListAdapter;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class TVChannelList extends AppCompatActivity implements AsyncResponse, TVPlayFragment.OnFragmentInteractionListener {
    User user;
    String category_id;
    TVChannelListAdapter adapter;
    boolean recyclerRunnerAdded = false;

    /**
     * Set to this activity in onCreate; null before that.
     */
    Context context = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvchannel_list_withscreen);
        context = this;
        // Focus is requested on the channel list before any data exists, and again once the
        // adapter is bound.
        findViewById(R.id.tvChannelsRecyclerViewwp).requestFocus();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));
        Intent intent = getIntent();
        // Null if the intent carries no category_id; the value is passed on to the job unchanged.
        category_id = intent.getStringExtra("category_id");
        user = intent.getParcelableExtra("user");
        TextView mainmenu_userdetails = findViewById(R.id.mainmenu_userdetails);
        mainmenu_userdetails.setText(Helpers.createMessage(user));
        try {
            VODStuff vodStuff = new VODStuff(this,
                    getFilesDir().getAbsolutePath(),
                    user,
                    11,
                    category_id,
                    this);
            // The category id reaches the job twice: through the constructor and through
            // setTheChannelID.
            vodStuff.setTheChannelID(category_id);
            vodStuff.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
     }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void processFinish(LinkedList result) {
        RecyclerView RV = findViewById(R.id.tvChannelsRecyclerViewwp);
        adapter = new TVChannelListAdapter(result);
        adapter.setUser(user);
        adapter.setContext(this);
        TextView title = findViewById(R.id.epgTitle);
        adapter.setTitle(title);
        RV.setAdapter(adapter);
        // One column; the same manager is also handed to the adapter.
        GridLayoutManager GLM =  new GridLayoutManager(this, 1);
        RV.setLayoutManager(GLM);
        adapter.setGridLayoutManager(GLM);
        RecyclerView EPGRV = findViewById(R.id.tvChannelsEPGRecyclerViewwp);
        adapter.setEpgRecyclerView(EPGRV);
        RV.setHasFixedSize(true);
        // Posted so the EPG list is redrawn and laid out again after the channel list's pending
        // layout pass. It reads the adapter's epgRecyclerView field, which is the view set just
        // above.
        RV.post(new Runnable() {
            @Override
            public void run() {
                adapter.epgRecyclerView.invalidate();
                adapter.epgRecyclerView.requestLayout();
            }
        });
        RV.requestFocus();

    }

    @Override
    public void processFinish(String result, String errorCode) {

    }

    @Override
    public void onFragmentInteraction(String uri) {

    }

}
