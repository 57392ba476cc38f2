/*
 * Plays one MultiScreenExo pane's live channel with ExoPlayer: onStart builds a SimpleExoPlayer,
 * attaches it to the layout's PlayerView and starts the stream, and onStop releases it and clears
 * the field, so each start makes a fresh player. The stream id and user come from the arguments
 * read in onCreate, and the URL is always the live form
 * <server>/live/<username>/<password>/<id>.ts. The mute flag set from outside only takes effect at
 * the next onStart.
 */
package net.mivitia.smv.players;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import net.mivitia.smv.R;
import net.mivitia.smv.utility.User;

/**
 * A MultiScreenExo pane that plays a live channel through ExoPlayer. The player exists only
 * while the fragment is started.
 */
public class TVPlayFragmentExo extends Fragment {

    private static final String ARG_STREAM_ID = "streamid";
    private static final String ARG_USER = "user";

    private String streamId;
    private User user;
    private int screenNumber;
    /**
     * Defaults to false, so a pane has sound unless muted before onStart.
     */
    private boolean startWith0Volume = false;

    private SimpleExoPlayer player;
    private PlayerView playerView;

    public TVPlayFragmentExo() {}

    public static TVPlayFragmentExo newInstance(String streamId, User user) {
        TVPlayFragmentExo fragment = new TVPlayFragmentExo();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tvplay_exo, container, false);
        playerView = view.findViewById(R.id.tvplay_exo_playerview);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        player = new SimpleExoPlayer.Builder(getActivity()).build();
        // ExoPlayer volume runs from 0f to 1f, so true silences the pane and false plays at full
        // level.
        player.setVolume(startWith0Volume ? 0f : 1f);
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(String.format("%s/live/%s/%s/%s.ts",
                user.getURLAndPort(), user.getUsername(), user.getPassword(), streamId)));
        player.prepare();
        // Playback starts by itself once preparation is far enough, with no separate play call.
        player.setPlayWhenReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released and set to null on every stop, so a stopped pane keeps no player resources and
        // onStart always builds a new one.
        player.release();
        player = null;
    }

    public void setScreenNumber(int screenNumber) {
        this.screenNumber = screenNumber;
    }

    /**
     * True mutes this pane; it is read when the player is made.
     */
    public void setStartWith0Volume(boolean startWith0Volume) {
        this.startWith0Volume = startWith0Volume;
    }
}
