/*
 * Lists the channels of one catch-up category. onCreate reads category_id and the user from the
 * intent, shows the user header, and starts a VODStuff task, passing the id both to the
 * constructor and as the channel id. processFinish(LinkedList) then binds the result to a
 * CatchupTVChannelListAdapter in a three-column grid.
 */
package net.mivitia.smv.catchuptv.activities;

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
import net.mivitia.smv.catchuptv.adapters.CatchupTVChannelListAdapter;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class CatchupTVChannelList extends AppCompatActivity implements AsyncResponse {

    private CatchupTVChannelListAdapter adapter;
    private User user;
    private String category_id;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catchup_tvchannel_list);

        RecyclerView recyclerView = findViewById( R.id.catchup_tvChannelsRecyclerView );
        recyclerView.requestFocus();

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad( findViewById( R.id.rootactivity ) );

        Intent i = getIntent();
        // If the extra is missing, category_id is null, and that null is passed to the task
        // unchanged.
        category_id = i.getStringExtra("category_id");

        user = i.getParcelableExtra("user");
        TextView tv = (TextView)findViewById( R.id.mainmenu_userdetails );
        tv.setText( Helpers.createMessage( user ) );
        try {
            VODStuff vodStuff =  new VODStuff( this, getFilesDir().getAbsolutePath(), user, 31 , category_id, this);
            vodStuff.setTheChannelID( category_id );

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
        final RecyclerView recyclerView = findViewById( R.id.catchup_tvChannelsRecyclerView );

        adapter = new CatchupTVChannelListAdapter( list );
        adapter.setUser( user );
        adapter.setContext( this );
        recyclerView.setAdapter( adapter );

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager( gridLayoutManager );
        // The adapter is given the same manager instance that was just set on the list.
        adapter.setGridLayoutManager( gridLayoutManager );

        recyclerView.setHasFixedSize( true );
        // Keeps up to 20 off-screen item views ready for reuse before they return to the shared
        // pool. The fixed-size setting above means the list is not re-measured when its items
        // change.
        recyclerView.setItemViewCacheSize(20);
    }

    @Override
    public void processFinish(String output, String updateMessage) {}
}
