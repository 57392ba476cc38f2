/*
 * Shows one series' cover, genre, title and plot from the SeriesHeader passed in the intent. It
 * then loads that series' detail list through a VODStuff task into a two-column grid. onCreate and
 * onPostResume both start the load, so it runs twice on first launch and again on each resume, and
 * each result rebuilds the adapter. When the list arrives and a non-blank trailer id exists, a
 * second task runs. The string overload of processFinish shows the trailer row only for output
 * "true" (any case); clicking the row opens YouTubePlayer with that id.
 */
package net.mivitia.smv.series.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.players.YouTubePlayer;
import net.mivitia.smv.series.adapters.SeriesHeaderDetailAdapter;
import net.mivitia.smv.series.helpers.SeriesHeader;
import net.mivitia.smv.utility.ButtonFocusAlpha;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class SeriesOverviewActivity extends AppCompatActivity implements AsyncResponse {
	
    private User user;
    private SeriesHeader seriesHeader;
    /**
     * Kept so the trailer click listener can build its intent from the activity.
     */
    private Context context;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_series_overview);
		context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));
		//user stuff
        Intent intent = getIntent();
        user = intent.getParcelableExtra("user");
        // Must be non-null, since the cover, labels and every later request read from it.
        seriesHeader = intent.getParcelableExtra("seriesheader");

        //setting elements on page
        final ImageView imageView = (ImageView) findViewById(R.id.so_seriesHeaderimageView);
        // Picasso loads the cover URL in the background and fills the image view when it arrives.
        Picasso.get().load(Uri.parse(seriesHeader.getCover())).into(imageView);
		final TextView txtGenre = (TextView) findViewById(R.id.so_txtGeneralInfoGenre);
        txtGenre.setText(String.format("Genre: %s", seriesHeader.getGenre()));
		final TextView txtTitle = (TextView) findViewById(R.id.so_txtGeneralInfoName);
        txtTitle.setText(String.format("Title: %s", seriesHeader.getName()));
		final TextView txtPlot = (TextView) findViewById(R.id.so_txtGeneralInfoPlots);
        txtPlot.setText(String.format("Plot: %s", seriesHeader.getPlots()));
		
		// The first load; onPostResume starts another.
		triggerVODCall();

        findViewById(R.id.seriesHeaderList).requestFocus();
	}

	private void triggerVODCall() {
		try
        {
            // SERIES HEADER DETAIL adaptor
            new VODStuff(this, getFilesDir().getAbsolutePath(),
                    user, 7, seriesHeader.getSeries_id(), this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.seriesHeaderList).requestFocus();
    }
	
	@Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on the first resume too, so the detail list is requested a second time on launch.
        triggerVODCall();
    }
	
	@Override
	public void processFinish(LinkedList seriesOverviewList) {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.seriesHeaderList);
        // Built fresh on every result, replacing the previous adapter and its position.
        SeriesHeaderDetailAdapter ca = new SeriesHeaderDetailAdapter(seriesOverviewList);
        ca.setUser(user);
		// The adapter gets the series cover URL as well as the list.
		ca.setSeriesOverviewPic(seriesHeader.getCover());
        recyclerView.setAdapter(ca);
        // Two columns; the same manager is handed to the adapter.
        GridLayoutManager recyclerLayoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        ca.setGridLayoutManager(recyclerLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);

        findViewById(R.id.seriesHeaderList).requestFocus();

		// A null or whitespace-only trailer id skips the check and hides the trailer row straight
		// away.
		if (seriesHeader.getYouTubeTrailer() != null && seriesHeader.getYouTubeTrailer().trim().length() != 0) {
			//Async trailer check
			try {
				new VODStuff(this, getFilesDir().getAbsolutePath(), user, 20,
						seriesHeader.getYouTubeTrailer(), this).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// hide layout
			ConstraintLayout hideLayout = (ConstraintLayout) findViewById(R.id.trailerLayout);
			// INVISIBLE hides the row but keeps its space in the layout, unlike GONE.
			hideLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void processFinish(String output, String filename) {
		//check if trailer link is valid
		TextView trailer = (TextView) findViewById(R.id.trailerTextView);
		// Only the exact text "true", ignoring case, shows the row; a null or any other output
		// hides it.
		if (output != null && output.equalsIgnoreCase("true")) {
			ConstraintLayout showLayout = (ConstraintLayout) findViewById(R.id.trailerLayout);
			showLayout.setVisibility(ConstraintLayout.VISIBLE);
			//add focus / clickable
			trailer.setOnFocusChangeListener(ButtonFocusAlpha.TextViewHandler2);
			trailer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent playerIntent = new Intent(SeriesOverviewActivity.this.context, YouTubePlayer.class);
					// The trailer id goes to the player under the "id" extra.
					playerIntent.putExtra("id", seriesHeader.getYouTubeTrailer());
					startActivity(playerIntent);

				}
			});
		} else {
			// hide layout
			ConstraintLayout hideLayout = (ConstraintLayout) findViewById(R.id.trailerLayout);
			// Reached for a null, "false" or any other output, including an earlier check that
			// later fails.
			hideLayout.setVisibility(View.INVISIBLE);
		}
		// focus the series list
		findViewById(R.id.seriesHeaderList).requestFocus();
	}
}
