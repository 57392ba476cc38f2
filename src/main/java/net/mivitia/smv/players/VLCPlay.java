/*
 * Plays a network video stream full screen through LibVLC and records where playback stopped.
 * onResume builds the stream URL from the user and stream data passed in the intent and calls
 * createPlayer, which makes a new LibVLC and MediaPlayer, attaches the surface, starts playback
 * and wires a StyledMediaController. onPause, onDestroy and the player's end and error events call
 * releasePlayer, which stops playback, frees LibVLC and hands the stopped time to a VODStuff task.
 * previousKnownLocation links these steps: it is first read from the intent, then set by
 * releasePlayer, and the first Playing event of the next player uses it up. Remote keys and long
 * clicks change the audio delay, the volume and the subtitle track.
 */
package net.mivitia.smv.players;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODInfo;
import net.mivitia.smv.utility.StyledMediaController;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * It registers as IVLCVout.Callback to be told about video surfaces, and as AsyncResponse so the
 * VODStuff task made in releasePlayer can report back; both processFinish bodies are empty.
 */
public class VLCPlay extends AppCompatActivity implements IVLCVout.Callback, AsyncResponse {
    public static final String TAG = "*****";


    /**
     * createPlayer replaces this on each run. releasePlayer stops it but keeps the reference, so
     * the controller and key handlers still reach a stopped player.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Non-null only between a successful LibVLC creation and releasePlayer. releasePlayer treats
     * null as nothing to release, so a second call in a row returns at once.
     */
    private LibVLC libvlc;
    /**
     * Playback position in milliseconds to resume from. It comes from the intent extra
     * "lastknownposition", which defaults to 0 when missing. releasePlayer overwrites it and the
     * Playing event clears it.
     */
    public Long previousKnownLocation;

    /**
     * Last size passed to setSize, reused on configuration change; releasePlayer sets both to 0,
     * which makes the next setSize return early.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private SurfaceHolder holder;
    private SurfaceView mSurface;

    private StyledMediaController controller;
    private Context context;

    /**
     * Id of the selected subtitle track. createPlayer reads it back from the player, and the long
     * click and play/pause cycling move it forward.
     */
    private int currentSPUTrack;
    /**
     * Seeded from the player in createPlayer, then moved by 500 for each left or right key press.
     */
    private long audioDelay = 0;
    /**
     * Kept across players, because createPlayer applies it again after each play.
     */
    private int volume = 50;

    private User user;
    private VODInfo vodInfo;
    /**
     * These come from the intent and are only used in the URL when type is set.
     */
    private String streamId;
    private String extension;
    private String type;

    /**
     * The listener holds only a weak reference, so callbacks from the native player do not keep
     * the activity alive.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VLCPlay> mOwner;

        public MyPlayerListener(VLCPlay owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Every event goes through the activity fetched here, so the cases below act on its
            // current player.
            VLCPlay player = mOwner.get();
            switch (event.type) {
                // At the end of the stream the player is released, which also sends the final time
                // to VODStuff.
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    player.releasePlayer();
                    break;
                // An error is handled the same way: the player is released and the time where it
                // stopped is recorded.
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "Media Player Error, re-try");
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.Playing:
                    // On the first Playing event, resume from the saved position, which is then
                    // cleared so a pause or rebuffering goes on from where it was. A value of 0 or
                    // null means start from the beginning.
                    if(player.previousKnownLocation!=null && player.previousKnownLocation>0L){
                        player.mMediaPlayer.setTime(player.previousKnownLocation);
                        // Also sets the position as a fraction of the length, once it is known. For
                        // example, 90000 ms into a 3600000 ms film gives 0.025.
                        if(player.mMediaPlayer.getLength()>0)
                            player.mMediaPlayer.setPosition(((float)(player.previousKnownLocation))/player.mMediaPlayer.getLength());
                        player.previousKnownLocation = null;
                    }
                    break;
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                default:
                    break;
            }
        }
    }

    /**
     * Only reads the intent and prepares the window and surface; the player itself is built in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        context=this;

        View decorView = getWindow().getDecorView();
        // These flags hide the status and navigation bars and let the layout use the whole screen;
        // IMMERSIVE keeps the bars hidden until the user swipes.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent fromIntent = getIntent();
        this.user = fromIntent.getParcelableExtra("user");
        this.vodInfo = fromIntent.getParcelableExtra("vodinfo");
        this.streamId = fromIntent.getStringExtra("streamid");
        this.extension = fromIntent.getStringExtra("extension");
        // If either value is missing, both are taken from the "original" extras, so the id and the
        // extension always come from the same pair.
        if(this.streamId==null||this.extension==null){
            this.streamId = fromIntent.getStringExtra("originalstreamid");
            this.extension = fromIntent.getStringExtra("originalextension");
        }
        this.type=fromIntent.getStringExtra("type");
        try{
            // getLongExtra returns 0 when the extra is absent, which the Playing handler treats as
            // start from the beginning; null is set only if reading the extra throws.
            this.previousKnownLocation = fromIntent.getLongExtra("lastknownposition", 0);
        }catch (Exception e){
            this.previousKnownLocation = null;
        }
        this.mSurface = findViewById(R.id.surface);
        this.holder = this.mSurface.getHolder();

        // Long click detectors
        this.findViewById(R.id.surface).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean setNext = false;
                MediaPlayer.TrackDescription[] tracks = mMediaPlayer.getSpuTracks(); // Keep track of all subtitle tracks
                if(tracks!=null){
                    for (MediaPlayer.TrackDescription track : tracks) {
                        if (setNext) {
                            mMediaPlayer.setSpuTrack(track.id);
                            currentSPUTrack = track.id;
                            Toast toast = Toast.makeText(context, String.format("Subtitles changed to [%s]", track.name), Toast.LENGTH_SHORT);
                            toast.show();
                            setNext = false;
                            break;
                        }
                        if (currentSPUTrack == (track.id)) {
                            setNext = true; // set to true so next iteration sets the value
                        }
                        Log.println(Log.INFO, "*******TAG********", String.format("[%s] [%s]", track.id, track.name));
                    }
                    if (setNext) {
                        // if we are on last one and still set next to true, choose first one
                        currentSPUTrack=tracks[0].id;
                        mMediaPlayer.setSpuTrack(currentSPUTrack);
                        Toast toast = Toast.makeText(context, String.format("Subtitles changed to [%s]", tracks[0].name), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                return true;
            }
        });
    }

    /**
     * On rotation the surface is laid out again with the cached video size. After a release those
     * values are 0, so setSize does nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Builds the stream URL every time the activity comes to the front. With type null it is
     * base/movie/user/pass/id.ext from vodInfo. Otherwise it is
     * base/type/user/pass/streamId.extension; for example, type "series", id 42 and extension mkv
     * give base/series/user/pass/42.mkv.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(this.type==null){
            String moviePath = String.format("%s/movie/%s/%s/%s.%s",this.user.getURLAndPort(),
                    this.user.getUsername(),this.user.getPassword(),
                    this.vodInfo.getStream_id(),this.vodInfo.getContainer_extension());
            createPlayer(moviePath);
        } else {
            String moviePath = String.format("%s/%s/%s/%s/%s.%s",this.user.getURLAndPort(),
                    this.type,this.user.getUsername(),this.user.getPassword(),
                    this.streamId,this.extension);
            createPlayer(moviePath);
        }
    }

    /**
     * Releasing here stops playback whenever the activity leaves the foreground and records the
     * time; onResume then builds a new player that resumes from it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * releasePlayer leaves the stopped MediaPlayer in place, so it is released here as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (this.mMediaPlayer != null)
            this.mMediaPlayer.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns true for every key except DPAD_CENTER while the controller is hidden, so most keys
     * end here. Any exception is printed and the key still counts as handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try{
            // While the controller is showing, BACK only hides it, and every other key goes to the
            // default dispatch.
            if (controller.isShowing() && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    controller.hide();
                    return true;
                }else {
                    super.dispatchKeyEvent(event);
                }
            }else if(event.getAction() == KeyEvent.ACTION_DOWN){
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // Shows the controls for 10000 ms and returns false, unlike the other keys.
                    controller.show(10000);
                    return false;
                }
                // Left and right shift the audio delay by 500 per press and add up from the value
                // read in createPlayer: 0, then -500, then -1000.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    audioDelay = audioDelay-500;
                    mMediaPlayer.setAudioDelay(audioDelay);
                }else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    audioDelay = audioDelay+500;
                    mMediaPlayer.setAudioDelay(audioDelay);
                }else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    // Play/pause does not pause; it cycles subtitles the same way as a long click
                    // and returns true straight away.
                    boolean setNext = false;
                    MediaPlayer.TrackDescription[] tracks = mMediaPlayer.getSpuTracks(); // Keep track of all subtitle tracks
                    if(tracks!=null) {
                        for (MediaPlayer.TrackDescription track : tracks) {
                            if (setNext) {
                                mMediaPlayer.setSpuTrack(track.id);
                                currentSPUTrack = track.id;
                                Toast t = Toast.makeText(this, String.format("Subtitles changed to [%s]", track.name), Toast.LENGTH_SHORT);
                                t.show();
                                setNext = false;
                                break;
                            }
                            if (currentSPUTrack == (track.id)) {
                                setNext = true; // set to true so next iteration sets the value
                            }
                            Log.println(Log.INFO, "*******TAG********", String.format("[%s] [%s]", track.id, track.name));
                        }
                        if (setNext) {
                            // if we are on last one and still set next to true, choose first one
                            currentSPUTrack = tracks[0].id;
                            mMediaPlayer.setSpuTrack(currentSPUTrack);
                            Toast t = Toast.makeText(this, String.format("Subtitles changed to [%s]", tracks[0].name), Toast.LENGTH_SHORT);
                            t.show();
                        }
                        return true;
                    }
                }
                else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // With the controller hidden, BACK closes the activity; onPause then releases
                    // the player and records the time.
                    finish();
                }
                else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up and down change the volume by one and show the new value, which the next
                    // player also gets.
                    volume=volume+1;
                    mMediaPlayer.setVolume(volume);
                    Toast t = Toast.makeText(this, String.format("Volume [%s]", volume), Toast.LENGTH_SHORT);
                    t.show();
                }
                else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    volume=volume-1;
                    mMediaPlayer.setVolume(volume);
                    Toast t = Toast.makeText(this, String.format("Volume [%s]", volume), Toast.LENGTH_SHORT);
                    t.show();
                }
                else{
                    super.dispatchKeyEvent(event);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }


    /*************
     * Surface
     *************/
    private void setSize(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        // A product of 0 or 1 means no real video size is known, as after releasePlayer zeroes the
        // fields.
        if (this.mVideoWidth * this.mVideoHeight <= 1)
            return;

        if (this.holder == null || this.mSurface == null)
            return;

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor view can still report the old orientation's size, so width and height are
        // swapped to match the orientation in the configuration.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) this.mVideoWidth / (float) this.mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // The buffer keeps the video's own size while the view is scaled to w by h.
        this.holder.setFixedSize(mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams lp = this.mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        this.mSurface.setLayoutParams(lp);
        this.mSurface.invalidate();
    }

    /*********
     * Player
     *********/
    private void createPlayer(String media) {
        releasePlayer();
        try {
            // Create LibVLC
            ArrayList<String> options = new ArrayList<>();
            // Options: OpenSL ES audio output, HTTP reconnection and 6000 ms of network caching.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            options.add("--http-reconnect");
            options.add("--network-caching=6000");
            this.libvlc = new LibVLC(this, options);
            // releasePlayer() clears the holder, so fetch it again when needed
            if (this.holder == null)
                this.holder = this.mSurface.getHolder();
            this.holder.setKeepScreenOn(true);

            // Create media player
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.release();
            this.mMediaPlayer = new MediaPlayer(libvlc);
            this.mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The surface's layout params get the full display size in pixels, and VLC is given
            // the same size as its window size before the views are attached.
            ViewGroup.LayoutParams lp=this.mSurface.getLayoutParams();
            lp.width=metrics.widthPixels;
            lp.height=metrics.heightPixels;
            final IVLCVout vlcVout = this.mMediaPlayer.getVLCVout();
            vlcVout.setVideoView(this.mSurface);
            vlcVout.setWindowSize(lp.width,lp.height);
            vlcVout.addCallback(this);
            vlcVout.attachViews();
            // The player holds its own reference to the media, so the local one is released right
            // after setMedia.
            Media m = new Media(this.libvlc, Uri.parse(media));
            this.mMediaPlayer.setMedia(m);
            m.release();
            // Volume is applied after play starts. Audio delay and subtitle track are then read
            // back to seed the key handlers.
            this.mMediaPlayer.play();
            this.mMediaPlayer.setVolume(volume);
            this.audioDelay = mMediaPlayer.getAudioDelay();
            this.currentSPUTrack = mMediaPlayer.getSpuTrack();
            // A new controller is made for each player and bound to it; a click on the surface
            // shows it for 10000 ms.
            this.controller = new StyledMediaController(this);
            this.controller.setMediaPlayer(this.mMediaPlayer);
            //Attach media controller
            this.controller.setAnchorView((ViewGroup) findViewById(R.id.surface).getParent());
            this.findViewById(R.id.surface).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    controller.show(10000);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
        // Key codes 269 and 271 only show a toast. Returning false lets the key go on to other
        // handlers.
        this.mSurface.getRootView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    controller.show(10000);
                } else if (keyCode == 269) {
                    Toast.makeText(getApplicationContext(),
                            "Left", Toast.LENGTH_SHORT).show();

                } else if (keyCode == 271) {
                    Toast.makeText(getApplicationContext(),
                            "Right", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        // Every touch is consumed, and a finger down shows the controller.
        this.mSurface.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getActionMasked()==MotionEvent.ACTION_DOWN){
                    controller.show(10000);
                }
                return true;
            }
        });
    }

    /**
     * The time is read before stop, so the recorded position is where playback was. Callback
     * removal and view detaching come before LibVLC is freed.
     */
    private void releasePlayer() {
        if (this.libvlc == null)
            return;
        long whereItStoppedMilliseconds = this.mMediaPlayer.getTime();
        this.mMediaPlayer.stop();
        final IVLCVout vlcVout = this.mMediaPlayer.getVLCVout();
        // The callback is removed and views detached before LibVLC is released. The stopped
        // player stays for the controls until the next one replaces it or the activity ends.
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        this.holder = null;
        this.libvlc.release();
        this.libvlc = null;

        this.mVideoWidth = 0;
        this.mVideoHeight = 0;
        // The stopped time goes to a VODStuff task with the user, vodInfo and this activity as its
        // AsyncResponse. The stream type passed is "movie" whatever the intent said. An exception
        // here is ignored, so the release still counts as done.
        try{
            VODStuff vodStuff = new VODStuff(this,
                    getFilesDir().getAbsolutePath(),
                    this.user,
                    98,
                    this.vodInfo.getStream_id(),
                    this);
            vodStuff.setVodInfo(this.vodInfo);
            vodStuff.setStreamType("movie");
            vodStuff.setPositionAsLong(whereItStoppedMilliseconds);
            // The next player, made in onResume, goes on from the saved position.
            this.previousKnownLocation = whereItStoppedMilliseconds;
            vodStuff.execute();
        }catch (Exception ignored){

        }

    }

    /*****************
     * IVLCVout.Callback Implementation
     *****************/
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    /**
     * Both surface callbacks do nothing; the surface is attached only in createPlayer and sized
     * only through setSize.
     */
    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    /**
     * After a hardware acceleration error, the player is released and its time recorded before the
     * message is shown.
     */
    public void onHardwareAccelerationError(IVLCVout vlcVout) {
        Log.e(TAG, "Error with hardware acceleration");
        this.releasePlayer();
        Toast.makeText(this, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    /**
     * Implement Controller
     */
    private MediaController.MediaPlayerControl playerInterface = new MediaController.MediaPlayerControl() {
        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }

        // Buffering progress is not reported and always reads as 0.
        @Override public int getBufferPercentage() { return 0; }

        // The position fraction is turned into milliseconds. For example, 0.25 of a 3600000 ms
        // length gives 900000.
        @Override
        public int getCurrentPosition() {
            return (int) (mMediaPlayer.getPosition()*getDuration());
        }

        @Override
        public int getDuration() {
            return (int) mMediaPlayer.getLength();
        }

        @Override
        public boolean isPlaying() {
            return mMediaPlayer.isPlaying();
        }

        @Override
        public void pause() {
            mMediaPlayer.pause();
        }

        @Override
        public void seekTo(int pos) {
            // Milliseconds are turned back into a fraction of the length: 900000 / 3600000 gives
            // 0.25.
            mMediaPlayer.setPosition(((float)pos)/getDuration());
        }

        @Override
        public void start() {
            mMediaPlayer.play();
        }
    };

    /**
     * The result of the VODStuff task is not used.
     */
    @Override
    public void processFinish(String serverLines, String originatingUrl) {

    }

    @Override
    public void processFinish(LinkedList serverLines) {

    }
}
