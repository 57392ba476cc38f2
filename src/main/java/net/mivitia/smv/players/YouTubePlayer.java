/*
 * Plays a YouTube video whose id comes from the "id" intent extra. onCreate only starts a
 * YoutubeBackground task with this activity as its delegate, and player setup waits for the
 * processFinish(LinkedList) callback. That callback ties the player view to the activity lifecycle
 * and registers a listener. When the embedded player is ready, a second YoutubeBackground task
 * gets the id and the player. The activity closes itself on a player error, at the end of the
 * video, or on an unknown state.
 */
package net.mivitia.smv.players;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.utility.YoutubeBackground;

public class YouTubePlayer extends AppCompatActivity implements AsyncResponse {

    private int volume = 50;

    /**
     * Video id read from the intent in processFinish and passed to the task started in onReady.
     */
    String movieId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_player);
        YoutubeBackground youtubeBackground = new YoutubeBackground();
        youtubeBackground.setDelegate(this);
        youtubeBackground.execute();
    }

    @Override
    public void processFinish(String url, String filePath) {}

    @Override
    public void processFinish(LinkedList connectResponse) {
        try{
            YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
            // As a lifecycle observer, the player view follows the activity's lifecycle events.
            getLifecycle().addObserver(youTubePlayerView);
            movieId = getIntent().getStringExtra("id");
            youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NotNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                    super.onReady(youTubePlayer);
                    // A separate YoutubeBackground instance gets the video id and the ready
                    // player.
                    YoutubeBackground youtubeBackground = new YoutubeBackground();
                    youtubeBackground.setTrailerID(movieId);
                    youtubeBackground.setYouTubePlayer(youTubePlayer);
                    youtubeBackground.execute();
                }

                @Override
                public void onError(@NotNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerError error) {
                    super.onError(youTubePlayer, error);
                    finish();
                }

                @Override
                public void onStateChange(@NotNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerState state) {
                    super.onStateChange(youTubePlayer, state);
                    // Reaching the end of the video or an unknown state closes the activity, as
                    // any error does in onError.
                    if(state == PlayerConstants.PlayerState.ENDED)
                        finish();
                    else if (state == PlayerConstants.PlayerState.UNKNOWN)
                        finish();
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
}
