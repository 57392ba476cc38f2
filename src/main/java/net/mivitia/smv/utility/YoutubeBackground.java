package net.mivitia.smv.utility;

import android.os.AsyncTask;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;

/**
 * Trailer helper for players.YouTubePlayer. With a delegate it reports back once it has run (an
 * empty list: the delegate only needs the call); with a ready player it loads the trailer id into
 * it. Both happen on the main thread.
 */
public class YoutubeBackground extends AsyncTask<Void, Void, Void> {

    private AsyncResponse delegate;
    private String trailerID;
    private YouTubePlayer youTubePlayer;

    public void setDelegate(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    public void setTrailerID(String trailerID) {
        this.trailerID = trailerID;
    }

    public void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (youTubePlayer != null) {
            youTubePlayer.loadVideo(trailerID, 0f);
        }
        if (delegate != null) {
            delegate.processFinish(new LinkedList());
        }
    }
}
