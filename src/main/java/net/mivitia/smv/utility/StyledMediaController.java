/*
 * Builds a horizontal strip of a play/pause button and a seek bar that drive a LibVLC MediaPlayer,
 * and setAnchorView adds it along the bottom of a parent layout. setMediaPlayer must run before
 * show or any click, since the listeners and the refresh task use the player directly. show makes
 * the strip visible, starts a once-a-second refresh of the bar and button, and re-arms a hide
 * timer, while hide cancels both posted tasks and removes the strip from view. All timing goes
 * through the view's message queue.
 */
package net.mivitia.smv.utility;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.videolan.libvlc.MediaPlayer;

/**
 * On-screen controls for a LibVLC MediaPlayer: a play/pause button and a seek bar (milliseconds),
 * laid over the bottom of the anchor view. show(ms) hides them again after ms.
 */
public class StyledMediaController extends LinearLayout {

    private MediaPlayer mediaPlayer;
    private final ImageButton playPause;
    private final SeekBar seekBar;
    /**
     * The delay last passed to show, which both listeners reuse so each touch restarts the same
     * countdown; it is zero until show is first called.
     */
    private int timeout;

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    // Refreshes the button and bar once a second while the controls show.
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            // Length and time arrive as longs in milliseconds, and the int casts hold values up to
            // about 24.8 days.
            seekBar.setMax((int) mediaPlayer.getLength());
            seekBar.setProgress((int) mediaPlayer.getTime());
            setPlayPauseImage(mediaPlayer.isPlaying());
            // Rescheduling stops once the strip is hidden, and hide also removes any pending run,
            // so no refresh outlives the strip.
            if (isShowing()) {
                postDelayed(this, 1000);
            }
        }
    };

    public StyledMediaController(Context context) {
        super(context);
        // Semi-transparent black (alpha 0xAA) behind the controls, and the strip starts GONE so
        // nothing shows before show.
        setBackgroundColor(0xAA000000);
        setVisibility(GONE);

        playPause = new ImageButton(context);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean playing = mediaPlayer.isPlaying();
                if (playing) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.play();
                }
                // The icon uses the inverted pre-click state rather than asking the player again,
                // and the next updater run corrects it if the two differ.
                setPlayPauseImage(!playing);
                show(timeout);
            }
        });

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, because the updater's own setProgress calls arrive with
                // fromUser false and so never seek back.
                if (fromUser) {
                    mediaPlayer.setTime(progress);
                    show(timeout);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        addView(playPause);
        // Width 0 with weight 1 lets the seek bar fill whatever width the button leaves.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void setPlayPauseImage(boolean playing) {
        playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setAnchorView(ViewGroup anchor) {
        // The strip sits at the bottom only if the anchor honours FrameLayout params with BOTTOM
        // gravity, as a FrameLayout does.
        anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show(int timeout) {
        this.timeout = timeout;
        // Only the first show posts the updater, and later calls while visible just re-arm the
        // timer, so the refresh loop never runs twice.
        if (!isShowing()) {
            setVisibility(VISIBLE);
            playPause.requestFocus();
            post(updater);
        }
        removeCallbacks(hider);
        postDelayed(hider, timeout);
    }

    public void hide() {
        removeCallbacks(hider);
        removeCallbacks(updater);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
