/*
 * Shows the catch-up programme guide of one channel. onCreate reads the channel id and user from
 * the intent and starts a VODStuff task. processFinish(LinkedList) passes the returned entries
 * through ManipulateEPG.addCatchupHeaders and shows the result in a single-column grid through a
 * CatchupTVEPGListAdapter. On each resume after that, the adapter's processed flag is cleared.
 */
package net.mivitia.smv.catchuptv.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.catchuptv.adapters.CatchupTVEPGListAdapter;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.ManipulateEPG;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class CatchupTVEPGList extends AppCompatActivity implements AsyncResponse {

    private String channel_id;
    private User user;
    private CatchupTVEPGListAdapter adapter;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catchup_tvepglist);

        Constants.handleLAFOverLoad( findViewById( R.id.rootactivity ) );

        Intent i = getIntent();
        // The extra key here is id, unlike category_id on the channel list screen. If the extra is
        // missing, channel_id is null.
        this.channel_id = i.getStringExtra("id");
        user = i.getParcelableExtra("user");
        try {
            VODStuff vodStuff = new VODStuff( this, getFilesDir().getAbsolutePath(), user, 32 , this.channel_id, this);
            vodStuff.setTheChannelID( this.channel_id );

            vodStuff.execute();
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The adapter exists only after processFinish has run, so any resume before the list
        // arrives skips the reset.
        if ( adapter != null ) {
            adapter.setProcessed( false );
        }
    }

    @Override
    public void processFinish(LinkedList output) {
        final RecyclerView recyclerView = (RecyclerView)findViewById( R.id.catchupTVChannelsEPGRecyclerView );
        ManipulateEPG manipulateEPG = new ManipulateEPG();
        // The adapter is built from the list that addCatchupHeaders returns, not from the raw task
        // output.
        output = manipulateEPG.addCatchupHeaders( output );
        adapter = new CatchupTVEPGListAdapter( output );
        adapter.setUser( user );
        adapter.setContext( this );
        adapter.setChannelID( channel_id );
        recyclerView.setAdapter(adapter);

        // A one-column grid lays the guide out as a vertical list.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this,1);
        recyclerView.setLayoutManager( gridLayoutManager );
        adapter.setGridLayoutManager( gridLayoutManager );
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
    }

    @Override
    public void processFinish(String output, String updateMessage) {}

}
