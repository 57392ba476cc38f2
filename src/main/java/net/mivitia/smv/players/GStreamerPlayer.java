/*
 * Plays a stream full-screen with a GStreamer Player built once in onCreate from the intent extras
 * and the user's server details. onCreate also registers the activity as callback of the layout's
 * SurfaceView, so the player receives a surface in surfaceCreated and drops it in
 * surfaceDestroyed. Playback follows the activity: onResume plays, onPause pauses and, for a movie
 * opened with vodInfo, hands the reached position to VODStuff, and onDestroy stops the player. The
 * activity ignores anything VODStuff sends back, as both AsyncResponse callbacks are empty.
 */
package net.mivitia.smv.players;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODInfo;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

import org.freedesktop.gstreamer.GStreamer;
import org.freedesktop.gstreamer.Player;

/**
 * Full-screen player through GStreamer. Movies and series come with the same extras as VLCPlay
 * (type, streamid, extension); a "tv" extra plays the live channel "id". A movie starts at its
 * "lastknownposition", and the position reached is stored on leaving, as VLCPlay does.
 */
public class GStreamerPlayer extends AppCompatActivity implements SurfaceHolder.Callback, AsyncResponse {

    private Player player;
    private User user;
    private VODInfo vodInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs before the Player is created further down in this method.
        GStreamer.init(this);

        Intent intent = getIntent();
        user = intent.getParcelableExtra("user");
        vodInfo = intent.getParcelableExtra("vodinfo");
        String type = intent.getStringExtra("type");
        String streamId = intent.getStringExtra("streamid");
        String extension = intent.getStringExtra("extension");
        // If either extra is missing, both are replaced by the original* extras, so the stream id
        // and extension always come as a pair from the same source.
        if (streamId == null || extension == null) {
            streamId = intent.getStringExtra("originalstreamid");
            extension = intent.getStringExtra("originalextension");
        }
        // A tv extra overrides all of the above: type live, the id from "id" and a fixed ts
        // extension, so id 42 gives <server>/live/<username>/<password>/42.ts.
        if (intent.getStringExtra("tv") != null) {
            type = "live";
            streamId = intent.getStringExtra("id");
            extension = "ts";
        }
        player = new Player(String.format("%s/%s/%s/%s/%s.%s", user.getURLAndPort(), type,
                user.getUsername(), user.getPassword(), streamId, extension));
        // Without a lastknownposition extra the seek goes to 0; it happens before onResume first
        // calls play.
        player.seek(intent.getLongExtra("lastknownposition", 0));
        ((SurfaceView) findViewById(R.id.surface)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
        // Only a movie opened with vodInfo stores its position, and it does so on every pause, not
        // only when the activity finishes.
        if (vodInfo != null) {
            VODStuff vodStuff = new VODStuff(this, getFilesDir().getAbsolutePath(), user, 98, vodInfo.getStream_id(), this);
            vodStuff.setVodInfo(vodInfo);
            vodStuff.setStreamType("movie");
            vodStuff.setPositionAsLong(player.getPosition());
            vodStuff.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped only here; onPause merely pauses it so onResume can continue.
        player.stop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Centre and play/pause toggle playback; other keys keep their default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Both the down and the up event are consumed, but only the up event toggles, so one
            // press flips playback once rather than twice.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (player.isPlaying())
                    player.pause();
                else
                    player.play();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the surface here keeps the player from holding on to one the view has released.
        player.setSurface(null);
    }

    @Override
    public void processFinish(String serverLines, String originatingUrl) {
    }

    @Override
    public void processFinish(LinkedList serverLines) {
    }
}
