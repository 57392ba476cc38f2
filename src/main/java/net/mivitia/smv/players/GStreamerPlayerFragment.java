/*
 * Plays one MultiScreen pane through a GStreamer Player whose URL createPlayer picks: the movie
 * form when a VODMovie was set, otherwise the live form for streamId. onCreateView builds the
 * player and registers the fragment as surface callback; the surface, once created, is kept in a
 * field so a player rebuilt by changeChanel gets it at once. onResume plays, onPause pauses and
 * onDestroyView stops. The mute flag is stored for players made later and also applied to a
 * current one.
 */
package net.mivitia.smv.players;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODMovie;
import net.mivitia.smv.utility.User;

import org.freedesktop.gstreamer.GStreamer;
import org.freedesktop.gstreamer.Player;

/**
 * A MultiScreen pane that plays a live channel, or the movie set by setVodMovie, through
 * GStreamer. The player lives as long as the fragment's view.
 */
public class GStreamerPlayerFragment extends Fragment implements PlayerInterface, SurfaceHolder.Callback {

    private static final String ARG_STREAM_ID = "streamid";
    private static final String ARG_USER = "user";

    /**
     * Copied from the arguments in onCreate; shutDown writes the next id into the arguments so
     * that copy picks it up when the fragment is added again.
     */
    private String streamId;
    private User user;
    private VODMovie vodMovie;
    private int screenNumber;
    /**
     * Defaults to false, so a pane plays with sound unless told otherwise before or after the
     * player is made.
     */
    private boolean startWith0Volume = false;

    private Player player;
    /**
     * Null until surfaceCreated and again after surfaceDestroyed; createPlayer passes whatever it
     * holds.
     */
    private Surface surface;

    public GStreamerPlayerFragment() {}

    public static GStreamerPlayerFragment newInstance(String streamId, User user) {
        GStreamerPlayerFragment fragment = new GStreamerPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STREAM_ID, streamId);
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            streamId = getArguments().getString(ARG_STREAM_ID);
            user = getArguments().getParcelable(ARG_USER);
        }
        // Done in onCreate, so it precedes the first Player made in onCreateView.
        GStreamer.init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tvplay, container, false);
        ((SurfaceView) view.findViewById(R.id.tvplay_surface)).getHolder().addCallback(this);
        // The player is made before the surface exists, so it starts with a null surface and gets
        // the real one in surfaceCreated.
        createPlayer();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        player.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.stop();
    }

    private void createPlayer() {
        if (vodMovie != null)
            player = new Player(String.format("%s/movie/%s/%s/%s.%s", user.getURLAndPort(),
                    user.getUsername(), user.getPassword(),
                    vodMovie.getStream_id(), vodMovie.getExtension()));
        else
            player = new Player(String.format("%s/live/%s/%s/%s.ts", user.getURLAndPort(),
                    user.getUsername(), user.getPassword(), streamId));
        // Volume uses 0 for muted and 1 otherwise, the same values setStartWith0Volume applies.
        player.setVolume(startWith0Volume ? 0 : 1);
        player.setSurface(surface);
    }

    /**
     * With a stream id the fragment is removed at once, so that MultiScreen can add the same
     * fragment again, which then plays that stream (or the movie set before).
     */
    @Override
    public void shutDown(String nextStreamId) {
        // player is null only if shutDown arrives before onCreateView; with a null id the player
        // just stops and the fragment stays attached.
        if (player != null)
            player.stop();
        if (nextStreamId != null) {
            // The id goes into the arguments, not only the field, because onCreate reads it from
            // there; commitNow removes the fragment synchronously so MultiScreen can add it again
            // straight after this returns.
            getArguments().putString(ARG_STREAM_ID, nextStreamId);
            getParentFragmentManager().beginTransaction().remove(this).commitNow();
        }
    }

    @Override
    public void changeChanel(String streamId) {
        this.streamId = streamId;
        // The old player is stopped and a new one built with the stored surface; a movie set by
        // setVodMovie still takes precedence over the new id.
        player.stop();
        createPlayer();
        player.play();
    }

    @Override
    public void setVodMovie(VODMovie vodMovie) {
        this.vodMovie = vodMovie;
    }

    @Override
    public void setScreenNumber(int screenNumber) {
        this.screenNumber = screenNumber;
    }

    @Override
    public void setStartWith0Volume(boolean startWith0Volume) {
        this.startWith0Volume = startWith0Volume;
        if (player != null)
            player.setVolume(startWith0Volume ? 0 : 1);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        player.setSurface(surface);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        player.setSurface(null);
    }
}
