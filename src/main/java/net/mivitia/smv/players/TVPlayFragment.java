/*
 * Plays one MultiScreen pane through LibVLC: onResume builds a LibVLC instance and MediaPlayer in
 * createPlayer, and onPause tears both down in releasePlayer, so no player outlives a pause.
 * libvlc marks whether a player exists; releasePlayer, setStartWith0Volume and the layout listener
 * check it before touching mMediaPlayer. streamUrl picks the movie URL when a VODMovie was set,
 * otherwise the live URL for streamId. changeChanel and setStartWith0Volume can be called at any
 * time, acting on the player only while one runs and otherwise leaving the value for the next
 * createPlayer.
 */
package net.mivitia.smv.players;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODMovie;
import net.mivitia.smv.utility.User;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * A MultiScreen pane that plays a live channel, or the movie set by setVodMovie, through LibVLC
 * on its own SurfaceView. The player exists only while the fragment is resumed.
 */
public class TVPlayFragment extends Fragment implements PlayerInterface {

    private static final String ARG_STREAM_ID = "streamid";
    private static final String ARG_USER = "user";

    private String streamId;
    private User user;
    private VODMovie vodMovie;
    private int screenNumber;
    private boolean startWith0Volume = false;

    /**
     * Set in createPlayer and set back to null in releasePlayer.
     */
    private LibVLC libvlc;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurface;

    public TVPlayFragment() {}

    public static TVPlayFragment newInstance(String streamId, User user) {
        TVPlayFragment fragment = new TVPlayFragment();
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
        View view = inflater.inflate(R.layout.fragment_tvplay, container, false);
        mSurface = view.findViewById(R.id.tvplay_surface);
        // The pane is laid out after onResume, so the video window follows the surface's size.
        mSurface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Outside onResume and onPause there is no player, so layout changes are ignored;
                // the next createPlayer reads the surface's size itself.
                if (libvlc != null)
                    mMediaPlayer.getVLCVout().setWindowSize(right - left, bottom - top);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        createPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * A movie with stream id 7 and extension mkv gives <server>/movie/<username>/<password>/7.mkv;
     * without a movie, streamId 42 gives <server>/live/<username>/<password>/42.ts.
     */
    private String streamUrl() {
        if (vodMovie != null)
            return String.format("%s/movie/%s/%s/%s.%s", user.getURLAndPort(),
                    user.getUsername(), user.getPassword(),
                    vodMovie.getStream_id(), vodMovie.getExtension());
        return String.format("%s/live/%s/%s/%s.ts", user.getURLAndPort(),
                user.getUsername(), user.getPassword(), streamId);
    }

    private void createPlayer() {
        // Any running player is released first, so calling this again, as changeChanel does,
        // replaces the player rather than adding a second one.
        releasePlayer();
        try {
            ArrayList<String> options = new ArrayList<>();
            // Every new LibVLC instance gets HTTP reconnection and a 6000 ms network cache.
            options.add("--http-reconnect");
            options.add("--network-caching=6000");
            libvlc = new LibVLC(getActivity(), options);
            mMediaPlayer = new MediaPlayer(libvlc);
            // LibVLC takes the volume only once audio runs, so it is set again on Playing.
            mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    if (event.type == MediaPlayer.Event.Playing)
                        mMediaPlayer.setVolume(startWith0Volume ? 0 : 100);
                }
            });
            IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            vlcVout.setVideoView(mSurface);
            // Before the pane is laid out this size is 0 by 0; the layout listener then supplies
            // the real size.
            vlcVout.setWindowSize(mSurface.getWidth(), mSurface.getHeight());
            vlcVout.attachViews();
            Media media = new Media(libvlc, Uri.parse(streamUrl()));
            mMediaPlayer.setMedia(media);
            // The local Media reference is released once it has been handed to the player and is
            // not used again.
            media.release();
            mMediaPlayer.play();
            // The volume is set here and again by the listener on the Playing event.
            mMediaPlayer.setVolume(startWith0Volume ? 0 : 100);
        } catch (Exception e) {
            // Any exception during setup only shows a toast; the pane stays without playback until
            // the next createPlayer.
            Toast.makeText(getActivity(), "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    private void releasePlayer() {
        if (libvlc == null)
            return;
        // The listener is removed before stop so no event handler runs during teardown; views are
        // detached before the player and then LibVLC are released.
        mMediaPlayer.setEventListener(null);
        mMediaPlayer.stop();
        mMediaPlayer.getVLCVout().detachViews();
        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;
    }

    @Override
    public void shutDown(String nextStreamId) {
        // The next stream id is not used here; this only releases the player, and a later onResume
        // builds a new one from streamId.
        releasePlayer();
    }

    @Override
    public void changeChanel(String streamId) {
        this.streamId = streamId;
        // Only a resumed fragment rebuilds now; otherwise the new id waits for onResume.
        if (isResumed())
            createPlayer();
    }

    @Override
    public void setVodMovie(VODMovie vodMovie) {
        this.vodMovie = vodMovie;
    }

    @Override
    public void setScreenNumber(int screenNumber) {
        this.screenNumber = screenNumber;
    }

    /**
     * True mutes this pane. MultiScreen's switch moves the sound between the two panes.
     */
    @Override
    public void setStartWith0Volume(boolean startWith0Volume) {
        this.startWith0Volume = startWith0Volume;
        if (libvlc != null)
            mMediaPlayer.setVolume(startWith0Volume ? 0 : 100);
    }

    /**
     * Implemented by the activities that host this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }
}
