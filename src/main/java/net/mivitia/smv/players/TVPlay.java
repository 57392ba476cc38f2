package net.mivitia.smv.players;

import android.content.Intent;
import android.os.Bundle;

import net.mivitia.smv.tv.helpers.TVEPGEntry;

/**
 * Full-screen live TV through VLCPlay. The channel id becomes VLCPlay's typed stream:
 * /live/user/pass/id.ts, or with an EPG entry /timeshift/user/pass/elapsed/start/id.ts as VODPlay
 * builds it.
 */
public class TVPlay extends VLCPlay {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        TVEPGEntry tvEPGEntry = intent.getParcelableExtra("epgentry");
        intent.putExtra("extension", "ts");
        if (tvEPGEntry == null) {
            intent.putExtra("type", "live");
            intent.putExtra("streamid", id);
        } else {
            intent.putExtra("type", "timeshift");
            intent.putExtra("streamid", String.format("%s/%s/%s",
                    tvEPGEntry.getTimeElapsed(), tvEPGEntry.getStartDateAndTime(), id));
        }
        super.onCreate(savedInstanceState);
    }
}
