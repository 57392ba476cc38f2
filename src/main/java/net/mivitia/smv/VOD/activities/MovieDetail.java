/*
 * Shows the details of one movie and starts a chosen player for it. The movie id and extension
 * come from the starting intent. VODStuff is built with 3 and that id in both onCreate and
 * onPostResume, and its result comes back through processFinish(LinkedList), which fills the text
 * fields, the poster and the saved playback position. If the movie has a trailer id, a second
 * VODStuff run built with 20 reports through processFinish(String, String) whether to show the
 * trailer button, which opens YouTubePlayer. fireIntent does nothing until the first result has
 * set vodInfo.
 */
package net.mivitia.smv.VOD.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODInfo;
import net.mivitia.smv.players.GStreamerPlayer;
import net.mivitia.smv.players.VLCPlay;
import net.mivitia.smv.players.VODPlay;
import net.mivitia.smv.players.YouTubePlayer;
import net.mivitia.smv.players.utility.PlayerDialog;
import net.mivitia.smv.utility.ButtonFocusAlpha;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.MashString;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class MovieDetail extends AppCompatActivity implements AsyncResponse {

    String vod_Id;
    String stream_extension;
    User user;
    VODInfo vodInfo;
    Context context;
    /**
     * Saved playback position in milliseconds, taken from the last processFinish result; it is
     * null when none is known or after the user declines to resume.
     */
    private Long lastKnownPosition = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_movie_detail);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Stored so that the anonymous listeners below can build the PlayerDialog and the trailer
        // intent.
        this.context = this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));

        Intent intent = getIntent();

        this.user = intent.getParcelableExtra("user");
        this.vod_Id = intent.getStringExtra("vod_id");
        this.stream_extension = intent.getStringExtra("stream_extension");

        TextView txtMovieInfoPlot = (TextView) findViewById(R.id.txtVODInfoPlot);

        // Returning true consumes the long click, so the plain click listener below does not also
        // fire.
        txtMovieInfoPlot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PlayerDialog playerDialog = new PlayerDialog(context);

                playerDialog.show();

                return true;
            }
        });

        txtMovieInfoPlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constants.DEFAULT_PLAYER picks the player activity; if it matches none of the
                // three values, the click does nothing.
                if (Constants.DEFAULT_PLAYER == Constants.CONFIG_PREFERRED_PLAYER_VLC) {
                    fireIntent(VLCPlay.class);
                } else if (Constants.DEFAULT_PLAYER == Constants.CONFIG_PREFERRED_PLAYER_EXO) {
                    fireIntent(VODPlay.class);
                } else if (Constants.DEFAULT_PLAYER == Constants.CONFIG_PREFERRED_PLAYER_GS) {
                    fireIntent(GStreamerPlayer.class);
                }
            }
        });

        txtMovieInfoPlot.requestFocus();

        try {
            VODStuff vodStuff = new VODStuff(this, getFilesDir().getAbsolutePath(), this.user, 3, vod_Id, this);

            vodStuff.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Repeats the request from onCreate, so it runs twice on the first show, and each return
        // to this screen sends a fresh result through processFinish, updating vodInfo and
        // lastKnownPosition.
        try {
            VODStuff vodStuff = new VODStuff(this, getFilesDir().getAbsolutePath(), this.user, 3, vod_Id, this);

            vodStuff.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until processFinish has loaded vodInfo, because the stream id and extension are
     * read from it.
     */
    public void fireIntent(Class clazz) {
        if (this.vodInfo == null) {
            return;
        }
        // Declared final because the dialog listener below starts this same intent.
        final Intent intent = new Intent(MovieDetail.this, clazz);

        intent.putExtra("user", this.user);
        intent.putExtra("vodinfo", this.vodInfo);
        intent.putExtra("streamid", this.vodInfo.getStream_id());
        intent.putExtra("extension", this.vodInfo.getContainer_extension());
        intent.putExtra("originalstreamid", vod_Id);
        intent.putExtra("originalextension", stream_extension);
        intent.putExtra("type", "movie");
        // Set now for the path without a dialog; the No button replaces it with null before
        // starting.
        intent.putExtra("lastknownposition", this.lastKnownPosition);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Yes leaves the saved position already in the intent, so the player resumes
                    // from it.
                    case DialogInterface.BUTTON_POSITIVE: {
                        break;
                    }

                    case DialogInterface.BUTTON_NEGATIVE: {
                        MovieDetail.this.lastKnownPosition = null;
                        intent.putExtra("lastknownposition", MovieDetail.this.lastKnownPosition);
                        break;
                    }
                }

                // Reached from either button; if the dialog is dismissed without pressing a
                // button, this listener is not called and no player starts.
                MovieDetail.this.startActivity(intent);
            }
        };

        // Only positions past 10000 ms trigger the prompt. For example, 9000 starts the player at
        // once with 9000 passed on, while 125000 first asks "Continue from [...]?" with the
        // formatted time.
        if (this.lastKnownPosition != null && this.lastKnownPosition > 10000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MovieDetail.this);
            builder.setMessage(
                    String.format("Continue from [%s]?",
                            MashString.formatTimeFromMillis(this.lastKnownPosition))).
                    setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
        } else {
            MovieDetail.this.startActivity(intent);
        }
    }

    public void playMovieijk(View view) {
        fireIntent(GStreamerPlayer.class);
    }

    public void playMovieexo(View view) {
        fireIntent(VODPlay.class);
    }

    public void playMovie(View view) {
        fireIntent(VLCPlay.class);
    }

    @Override
    public void processFinish(LinkedList list) {
        // The first list element must be the VODInfo; an empty list or any other type there
        // throws.
        VODInfo movieInfo = (VODInfo) list.getFirst();

        this.vodInfo = movieInfo;

        TextView txtMovieInfoName = (TextView) findViewById(R.id.txtVODInfoName);
        txtMovieInfoName.setText(movieInfo.getName());

        TextView txtMovieInfoDirector = (TextView) findViewById(R.id.txtVODInfoDirector);
        txtMovieInfoDirector.setText("Director(s): " + movieInfo.getDirector());

        TextView txtMovieInfoReleaseDate = (TextView) findViewById(R.id.txtVODInfoReleaseDate);
        txtMovieInfoReleaseDate.setText("Released: " + movieInfo.getReleasedate());

        TextView txtMovieInfoDuration = (TextView) findViewById(R.id.txtVODInfoDuration);
        txtMovieInfoDuration.setText("Duration: " + movieInfo.getDuration());

        TextView txtMovieInfoActors = (TextView) findViewById(R.id.txtVODInfoActors);
        txtMovieInfoActors.setText("Actor(s): " + movieInfo.getActors());

        TextView txtMovieInfoPlot = (TextView) findViewById(R.id.txtVODInfoPlot);
        txtMovieInfoPlot.setText(String.format("Plot: %s\n\nClick once to play, and long click to bring up the list of players.", movieInfo.getPlot()));

        ImageView movieImage = (ImageView) findViewById(R.id.imageView);

        // Picasso shows the blank drawable until the poster image has loaded into the view.
        Picasso.get()
                .load(movieInfo.getMovie_image())
                .placeholder(R.drawable.blank)
                .into(movieImage);

        // A null or blank trailer id hides the trailer area without a second request; otherwise
        // the answer to that request decides its visibility in processFinish(String, String).
        if (movieInfo.getYoutubetrailer() != null && movieInfo.getYoutubetrailer().trim().length() != 0) {
            try {
                VODStuff vodStuff = new VODStuff(this, getFilesDir().getAbsolutePath(), this.user, 20, movieInfo.getYoutubetrailer(), this);

                vodStuff.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            ConstraintLayout trailerConstraintLayout = (ConstraintLayout) findViewById(R.id.trailerLayout);

            trailerConstraintLayout.setVisibility(View.INVISIBLE);
        }

        try {
            // The last element is used as the saved position when it is a Long. For a one-element
            // list, getLast returns the VODInfo itself, the cast throws, and lastKnownPosition
            // keeps its earlier value.
            this.lastKnownPosition = (Long) list.getLast();
        } catch (Exception ex) {
        }

        txtMovieInfoPlot.setOnFocusChangeListener(ButtonFocusAlpha.TextViewHandler2);
        txtMovieInfoPlot.requestFocus();

        // The rounded background (translucent black fill, 8 px white border, corner radius 40) is
        // applied only if the requestFocus call above actually gave the plot focus.
        if (txtMovieInfoPlot.hasFocus()) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#66000000"));
            shape.setStroke(8, Color.WHITE);
            shape.setCornerRadius(40);

            txtMovieInfoPlot.setBackground(shape);
        }
    }

    @Override
    public void processFinish(String output, String obj) {
        TextView trailerTextView = (TextView) findViewById(R.id.trailerTextView);

        // Only the text "true", in any letter case, shows the trailer; null or any other value
        // hides it.
        if (output != null && output.equalsIgnoreCase("true")) {
            ConstraintLayout trailerConstraintLayout = (ConstraintLayout) findViewById(R.id.trailerLayout);

            trailerConstraintLayout.setVisibility(View.VISIBLE);

            trailerTextView.setOnFocusChangeListener(ButtonFocusAlpha.TextViewHandler2);

            trailerTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, YouTubePlayer.class);

                            // vodInfo is read when the button is clicked; it is already set,
                            // because this callback follows the trailer request started from
                            // processFinish(LinkedList).
                            intent.putExtra("id", vodInfo.getYoutubetrailer());

                            startActivity(intent);
                        }
                    }
            );
        } else {
            ConstraintLayout trailerConstraintLayout = (ConstraintLayout) findViewById(R.id.trailerLayout);

            trailerConstraintLayout.setVisibility(View.INVISIBLE);
        }
    }
}
