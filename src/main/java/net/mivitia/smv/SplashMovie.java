/*
 * Plays an intro video full-screen in landscape, then hands off to MainActivity. onCreate sets up
 * the view and keeps the screen on. onStart builds an ExoPlayer on API 24 and above, and goes
 * straight to MainActivity on older versions or on any exception. When playback ends or fails, the
 * listener releases the player, clears the keep-screen-on flag, starts MainActivity and finishes
 * this activity. onStop releases the player, and because the player field is set to null
 * afterwards, a repeated release does nothing.
 */
package net.mivitia.smv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import net.mivitia.smv.utility.Constants;

public class SplashMovie extends AppCompatActivity {

    private PlayerView playerView;
    /**
     * Created in initializePlayer and set to null by releasePlayer, so it is null between onStop
     * and the next onStart.
     */
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_movie);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        this.playerView = findViewById(R.id.playerView);

        // Keeps the display awake while the intro plays; every path that leaves for MainActivity
        // clears this flag first.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Called only from onStart on API 24 and above, and it builds a new player on each call, which
     * is why onStop has to release the previous one.
     */
    private void initializePlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(videoTrackSelectionFactory)).build();

        Uri uri = Uri.parse(Constants.LAF_INTRO);

        // The string is the user agent sent with the HTTP requests that fetch the intro file.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("ScreamingMediaVOD");

        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

        // extractor workaround flags
        defaultExtractorsFactory.setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
        defaultExtractorsFactory.setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);

        // A progressive source reads the clip as one file; the extractor factory configured above
        // decides how its container is parsed.
        ProgressiveMediaSource extractorMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, defaultExtractorsFactory).createMediaSource(MediaItem.fromUri(uri));

        this.playerView.setPlayer(player);
        // The controller is kept from appearing on its own and hidden now, so the intro plays with
        // no on-screen controls.
        this.playerView.setControllerAutoShow(false);
        this.playerView.hideController();
        // Both flags reset position and state, so playback starts from the beginning; with
        // play-when-ready set on the next line, it begins once enough data is buffered.
        this.player.prepare(extractorMediaSource, true, true);
        this.player.setPlayWhenReady(true);

        // STATE_ENDED and a playback error move on to MainActivity. Idle, buffering and ready just
        // keep waiting.
        this.player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                    case Player.STATE_BUFFERING:
                    case Player.STATE_READY:
                        break;
                    case Player.STATE_ENDED: {
                        // Released before leaving; releasePlayer also clears the field, so the
                        // later onStop call finds null and does nothing.
                        releasePlayer();

                        SplashMovie.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        Intent mainActivityIntent = new Intent(SplashMovie.this, MainActivity.class);

                        SplashMovie.this.startActivity(mainActivityIntent);
                        // Finishing takes the splash off the back stack, so Back from MainActivity
                        // does not return to the intro.
                        SplashMovie.this.finish();

                        return;
                    }
                    default:
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                error.printStackTrace();
                // goes on as the end of the clip does
                onPlayerStateChanged(false, Player.STATE_ENDED);
            }
        });

        // If the player already reports an error at this point, the same hand-off to MainActivity
        // runs at once instead of waiting for the listener.
        ExoPlaybackException exoPlaybackException = this.player.getPlaybackError();
        if (exoPlaybackException != null) {
            exoPlaybackException.printStackTrace();

            SplashMovie.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Intent loginActivityIntent = new Intent(SplashMovie.this, MainActivity.class);
            SplashMovie.this.startActivity(loginActivityIntent);
            SplashMovie.this.finish();
        }
    }

    /**
     * The null check turns a second call into a no-op, as when the STATE_ENDED branch releases the
     * player and onStop runs later.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();

            // Below API 24 no player is built and the intro is skipped.
            if (Util.SDK_INT >= 24) {
                initializePlayer();
            } else {
                SplashMovie.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Intent loginActivityIntent = new Intent(SplashMovie.this, MainActivity.class);
                SplashMovie.this.startActivity(loginActivityIntent);
                SplashMovie.this.finish();
            }
        } catch (Exception ex) {
            // Any exception from super.onStart or from building the player also leads to
            // MainActivity, with the screen flag cleared first.
            ex.printStackTrace();
            SplashMovie.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Intent loginActivityIntent = new Intent(SplashMovie.this, MainActivity.class);
            SplashMovie.this.startActivity(loginActivityIntent);
            SplashMovie.this.finish();
        }
    }

    /**
     * Releases the player, so a return to the screen starts the intro again with a new one in
     * onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }
}
