/*
 * Plays video full screen in landscape with ExoPlayer over HTTP, controlled by a TV remote: a
 * movie, a stream of a given type, or a timeshifted TV programme. onCreate only reads the intent
 * extras. The player is built in initializePlayer and torn down in releasePlayer, paired with
 * onStart and onStop from API 24 and with onResume and onPause below it. releasePlayer keeps the
 * play state and position in fields so that the next player resumes there, and passes the position
 * to VODStuff. dispatchKeyEvent handles volume, play/pause and back, while listeners on each
 * control button handle seeking and moving focus.
 */
package net.mivitia.smv.players;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODInfo;
import net.mivitia.smv.tv.helpers.TVEPGEntry;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

/**
 * Both AsyncResponse callbacks are empty, so the results of the task started in releasePlayer are
 * not acted on here.
 */
public class VODPlay extends AppCompatActivity implements AsyncResponse {
    private SimpleExoPlayer player;
    private PlayerView playerView;
    /**
     * Outlives each player: releasePlayer copies it from the player and initializePlayer applies
     * it after preparing.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    private MediaSource mediaSource;
    private VODInfo vodInfo;
    private String streamId;
    private User user;
    private String extension;
    /**
     * Player volume from 0 to 1, kept here so it survives re-creating the player; it starts at
     * half and the D-pad up and down keys step it.
     */
    private float volume = 0.5f;
    private Context context;
    private String type;
    private TVEPGEntry tvEPGEntry;
    private ImageButton mFfwdButton;
    private ImageButton mPauseButton;
    private ImageButton mPlayButton;
    private ImageButton mRewButton;
    /**
     * Position in milliseconds to seek to after preparing; null or 0 means start from the
     * beginning. It comes from the intent at first and is overwritten by each release.
     */
    private Long previousKnownLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vodplay);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        playerView = findViewById(R.id.playerView);
        context = this;
        Intent intent = getIntent();
        // initializePlayer uses these extras to pick the URL: an EPG entry selects the timeshift
        // path, a null type selects the movie path built from vodInfo, and any other type uses
        // streamId and extension.
        user = intent.getParcelableExtra("user");
        vodInfo = intent.getParcelableExtra("vodinfo");
        streamId = intent.getStringExtra("streamid");
        extension = intent.getStringExtra("extension");
        type = intent.getStringExtra("type");
        tvEPGEntry = intent.getParcelableExtra("epgentry");
        // If either value is missing, both are replaced from the "original" extras together, so
        // the id and extension always come from the same pair.
        if(streamId == null || extension == null){
            streamId = intent.getStringExtra("originalstreamid");
            extension = intent.getStringExtra("originalextension");
        }
        try{
            // A missing extra gives 0, which initializePlayer treats as no saved position.
            previousKnownLocation = intent.getLongExtra("lastknownposition", 0);
        }catch (Exception e){previousKnownLocation = null;}
        // Keeps the display on during playback; onStop clears the flag and onStart sets it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events cause actions; key-down events are neither handled nor passed on,
        // because the method returns true for every event.
        if(event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                // With the controller showing, the center key is passed on so the focused control
                // button gets it; otherwise the first press only reveals the controller.
                if (playerView.isControllerVisible()) {
                    super.dispatchKeyEvent(event);
                } else {
                    playerView.showController();
                }
            }else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                // Each press moves the volume by 0.01, within 0 to 1. The toast shows the value
                // times 100, truncated to an int, so 0.5 shows as 50.
                volume = Math.min(volume + 0.01f, 1f);
                player.setVolume(volume);
                Toast.makeText(context, String.format("Volume [%s]", (int) (volume*100)),
                        Toast.LENGTH_SHORT).show();
            }
            else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
                volume = Math.max(volume - 0.01f, 0f);
                player.setVolume(volume);
                Toast.makeText(context, String.format("Volume [%s]", (int) (volume*100)),
                        Toast.LENGTH_SHORT).show();
            }
            else if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
                // Toggles from the actual playing state, so a player that is paused or buffering
                // is told to play and a playing one is told to pause.
                player.setPlayWhenReady(!player.isPlaying());
            }
            else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                // Back first dismisses the controller; only a press made while the controller is
                // hidden closes the activity.
                if (playerView.isControllerVisible()){
                    playerView.hideController();
                }
                else{
                    finish();
                }
            } else {
                // Other key-ups go to the default handling, which moves focus between views.
                super.dispatchKeyEvent(event);
            }
        }
        return true;
    }

    private void initializePlayer(){
        // Each call builds a new player with adaptive track selection and gives it the saved
        // volume.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).build();
        player.setVolume(volume);
        Uri mp4VideoUri;
        // The URL is chosen in this order: an EPG entry wins, then a null type selects the movie
        // path, and otherwise the type becomes the first path segment. The username and password
        // are part of the path in every case.
        if(tvEPGEntry != null){
            // Timeshift path: username, password, the entry's elapsed time and start date and
            // time, then the stream id with a .ts suffix.
            mp4VideoUri = Uri.parse(String.format("%s/timeshift/%s/%s/%s/%s/%s.ts",
                    user.getURLAndPort(),
                    user.getUsername(),
                    user.getPassword(),
                    tvEPGEntry.getTimeElapsed(),
                    tvEPGEntry.getStartDateAndTime(),
                    streamId));
        }else if (type == null){
            // The movie path takes the id and container extension from vodInfo, not from the
            // streamId and extension extras.
            mp4VideoUri = Uri.parse(
                    String.format("%s/movie/%s/%s/%s.%s",
                            user.getURLAndPort(),
                            user.getUsername(),
                            user.getPassword(),
                            vodInfo.getStream_id(),
                            vodInfo.getContainer_extension()));
        }else{
            // For example, with type "series", stream id 12 and extension "mkv", the path ends in
            // /series/<username>/<password>/12.mkv.
            mp4VideoUri = Uri.parse(
                    String.format("%s/%s/%s/%s/%s.%s",
                            user.getURLAndPort(),
                            type,
                            user.getUsername(),
                            user.getPassword(),
                            streamId,
                            extension));
        }
        // Streams are fetched over HTTP with a fixed user-agent string.
        DefaultHttpDataSourceFactory dataSourceFactory =
                new DefaultHttpDataSourceFactory("ScreamingMediaVOD");

        // The MP4 and fragmented MP4 extractors are set to ignore edit lists.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
        extractorsFactory.setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);

        // A progressive source is used for all three kinds of URL; no adaptive-streaming source is
        // built.
        ProgressiveMediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(mp4VideoUri));
        playerView.setPlayer(player);
        // Preparing with position and state reset starts at zero, so the saved position has to be
        // applied by the seek that follows, not before it.
        player.prepare(videoSource, true, true);
        if (previousKnownLocation != null && previousKnownLocation > 0) {
            player.seekTo(previousKnownLocation);
        }
        // Restores whether playback was running when the previous player was released; this is
        // true on first start.
        player.setPlayWhenReady(playWhenReady);

        // Only an error already present right after prepare is logged; errors raised later while
        // loading are not checked here.
        ExoPlaybackException exoPlaybackException = player.getPlaybackError();
        if(exoPlaybackException != null)
            exoPlaybackException.printStackTrace();
        // The control buttons are looked up on every call and given new listeners, which replace
        // any set by an earlier call.
        final PlayerControlView playerControlView = findViewById(R.id.exoplayercontrolview);
        mPauseButton = findViewById(R.id.exo_pause);
        mPlayButton = findViewById(R.id.exo_play);
        mFfwdButton = findViewById(R.id.exo_ffwd);
        mRewButton = findViewById(R.id.exo_rew);

        // Each of the four buttons shows a highlight drawable while focused and a fully
        // transparent background otherwise, so focus is visible when moved with a remote.
        mPauseButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    v.setBackground(v.getResources().getDrawable(R.drawable.round_button_highlighted, null));
                }else{
                    v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
            }
        });

        // A click on the pause button toggles playback the same way the center key does.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player.isPlaying()){
                    player.setPlayWhenReady(false);
                }else{
                    player.setPlayWhenReady(true);
                }
            }
        });
        // The play and pause keys share one focus layout: left goes to rewind and right to fast
        // forward. Only the center key is consumed; the others return false, so default handling
        // still runs after the focus move or hide.
        mPauseButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if(player.isPlaying()){
                            player.setPlayWhenReady(false);
                        }else{
                            player.setPlayWhenReady(true);
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        mRewButton.requestFocus();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        mFfwdButton.requestFocus();
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        playerControlView.hide();
                    }
                }
                return false;
            }
        });

        mPlayButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    v.setBackground(v.getResources().getDrawable(R.drawable.round_button_highlighted, null));
                }else{
                    v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
            }
        });
        mPlayButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if(player.isPlaying()){
                            player.setPlayWhenReady(false);
                        }else{
                            player.setPlayWhenReady(true);
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        mRewButton.requestFocus();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        mFfwdButton.requestFocus();
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        playerControlView.hide();
                    }
                }
                return false;
            }
        });

        mFfwdButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    v.setBackground(v.getResources().getDrawable(R.drawable.round_button_highlighted, null));
                }else{
                    v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
            }
        });
        mFfwdButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Jumps 5000 ms ahead, for example from 60000 to 65000, then shows the
                        // controller again and keeps focus here so that repeated presses keep
                        // seeking.
                        long position = player.getCurrentPosition() + 5000;
                        player.seekTo(position);
                        playerControlView.show();
                        mFfwdButton.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left goes to the pause button whether or not playback is running.
                        mPauseButton.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK){
                        playerControlView.hide();
                    }
                }
                return false;
            }
        });
        mRewButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    v.setBackground(v.getResources().getDrawable(R.drawable.round_button_highlighted, null));
                }else{
                    v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
            }
        });
        mRewButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Jumps 5000 ms back, for example from 65000 to 60000, then shows the
                        // controller again and keeps focus here, as fast forward does.
                        long position = player.getCurrentPosition() - 5000;
                        player.seekTo(position);
                        playerControlView.show();
                        mRewButton.requestFocus();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right picks the pause button while playing and the play button
                        // otherwise, so focus lands on the button that matches the current state.
                        if(player.isPlaying()){
                            mPauseButton.requestFocus();
                        }else{
                            mPlayButton.requestFocus();
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK){
                        playerControlView.hide();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Does nothing when there is no player, so a second call before a new player is built has no
     * effect.
     */
    private void releasePlayer() {
        if (player != null) {
            // These fields outlive the player and are read by the next initializePlayer.
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            // The next player, made in onStart or onResume, goes on from here.
            previousKnownLocation = playbackPosition;
            currentWindow = player.getCurrentWindowIndex();
            // The player is cleared before the position task starts, so onResume sees null and
            // builds a new one.
            player.release();
            player = null;
            try{
                // Sends the saved position to VODStuff with vodInfo's stream id; a null type is
                // sent as "movie", matching the movie URL path. Any exception here is ignored, so
                // the release still completes.
                VODStuff vodStuff = new VODStuff(this, getFilesDir().getAbsolutePath(),  user, 98, vodInfo.getStream_id(), this);
                vodStuff.setVodInfo(vodInfo);
                vodStuff.setStreamType(type == null ? "movie" : type);
                vodStuff.setPositionAsLong(playbackPosition);
                vodStuff.execute();
            }catch (Exception e){}
        }
    }

    public void onPause() {
        super.onPause();
        // Below API 24 the player is released here because onResume creates it; newer versions
        // release it in onStop instead.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    public void onStop() {
        super.onStop();
        // From API 24 the player is kept while the activity is only paused and is released once it
        // stops.
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
        // onStart adds the keep-screen-on flag again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void hideSystemUi() {
        // Immersive sticky mode keeps the navigation and status bars hidden; a swipe shows them
        // only briefly.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }

    public void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API 24 the player is created here, so it exists while the activity is visible.
        if (Util.SDK_INT >= 24) {
            initializePlayer();
        }
    }

    public void onResume() {
        super.onResume();
        hideSystemUi();
        // Below API 24 the player is always created here; from API 24 on, only when onStart did
        // not leave one.
        if ((Util.SDK_INT < 24 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void processFinish(String url, String filePath) {
    }

    @Override
    public void processFinish(LinkedList connectResponse) {
    }
}
