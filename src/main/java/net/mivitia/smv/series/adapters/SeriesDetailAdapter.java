/*
 * Displays the episodes of one series overview in a RecyclerView grid, where each cell pairs a
 * Picasso-loaded image with a text box. The text box holds the title and, when it is usable, the
 * plot. All input on a cell goes through that text box: a click starts the player activity picked
 * by Constants.DEFAULT_PLAYER, a long click opens a PlayerDialog, and focus frames the cell and
 * smooth-scrolls the grid to it. Call setGridLayoutManager before any cell can gain focus, and
 * setUser before any click, because the holders read both fields directly.
 */
package net.mivitia.smv.series.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.players.GStreamerPlayer;
import net.mivitia.smv.players.VLCPlay;
import net.mivitia.smv.players.VODPlay;
import net.mivitia.smv.players.utility.PlayerDialog;
import net.mivitia.smv.series.helpers.SeriesDetail;
import net.mivitia.smv.series.helpers.SeriesOverview;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.User;

public class SeriesDetailAdapter
        extends RecyclerView.Adapter<SeriesDetailAdapter.ViewHolder>{

    private User user;

    private SeriesOverview seriesOverview;

    /**
     * Stored as returned by the overview's getSeriesDetailList, with no copy made here; adapter
     * positions index it directly.
     */
    private LinkedList<SeriesDetail> seriesDetailsList;

    /**
     * Runs the focus-driven smooth scroll; this adapter never creates one and only receives it
     * through the setter.
     */
    private GridLayoutManager gridLayoutManager;

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setUser(User user) {

        this.user = user;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the cell to the parent itself; the
        // parent is still passed so the layout's params resolve against it.
        View seriesView = inflater.inflate(R.layout.seriesdetail, parent, false);


        ViewHolder viewHolder = new ViewHolder(context, seriesView);
        return viewHolder;


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        /**
         * Get the item from the data Set.
         */
        SeriesDetail currentItem = seriesDetailsList.get(position);



        /**
         * Get the image views.
         */

        ImageView imageView =  holder.movieImage;
        // A non-blank URL is loaded with the blank drawable as placeholder. Otherwise the blank
        // drawable is loaded directly, so a recycled holder does not keep the previous episode's
        // image.
        if
        (
                currentItem.getMovie_image() != null &&
                        currentItem.getMovie_image().trim().length() > 0

        ) {
            Picasso.get().load(currentItem.getMovie_image()).placeholder(R.drawable.blank).into(imageView);
        } else {
            Picasso.get().load(R.drawable.blank).into(imageView);
        }

        /**
         * Get the text views.
         */
        TextView textView = holder.textView;

        // The plot is shown only if it is non-null, not just whitespace, and not "n/a" in any
        // letter case, so "N/A" is dropped as well.
        if
        (
                currentItem.getPlot() != null &&
                        currentItem.getPlot().trim().length() != 0 &&
                        !currentItem.getPlot().toLowerCase().equals("n/a")
        )
        {
            // For title "Pilot" and plot "The start", the box reads "Pilot", then a blank line,
            // then "The start".
            textView.setText(String.format("%s\n\n%s", currentItem.getTitle(), currentItem.getPlot()));
        } else {
            textView.setText(String.format("%s", currentItem.getTitle()));
        }


    }

    @Override
    public int getItemCount() {
        // Follows the list's size; nothing in this adapter notifies the view when that list
        // changes.
        return seriesDetailsList.size();
    }

    public SeriesDetailAdapter(SeriesOverview seriesOverview) {
        this.seriesOverview = seriesOverview;

        /**
         * Get the list of details for this category.
         */
        this.seriesDetailsList = seriesOverview.getSeriesDetailList();

    }

    /**
     * An inner class, so its handlers read the adapter's list, user and layout manager directly.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        /**
         * Lets the anonymous long-click listener refer to this holder, since inside the listener
         * "this" means the listener.
         */
        private ViewHolder viewHolder;

        private Context context;

        public ImageView movieImage;
        public TextView textView;
        RecyclerView.SmoothScroller smoothScroller = null;

        public ViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            viewHolder = this;
            this.movieImage = (ImageView) view.findViewById(R.id.seriesdetailImageView);
            this.textView = (TextView) view.findViewById(R.id.sd_text_InformationBox);

            // Returning true consumes the long press, so no ordinary click and no player launch
            // follows it.
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new PlayerDialog(viewHolder, context).show();
                    return true;
                }
            });

            textView.setOnClickListener(this);
            textView.setOnFocusChangeListener(this);


            // Snaps the top edge of the cell being scrolled to onto the top of the grid.
            smoothScroller = new LinearSmoothScroller(context) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
        }

        @Override
        public void onFocusChange(View view, boolean b) {

            int currentPosition = getAdapterPosition();
            int pastPosition = getOldPosition();
            // The frame changes only when the adapter position differs from getOldPosition. For
            // example, current 3 and old NO_POSITION (-1) switches the frame on gain or off on
            // loss, while equal values leave the background alone.
            if(b && currentPosition != pastPosition) {
                ((View) movieImage.getParent()).setBackground(view.getResources().
                        getDrawable(R.drawable.series_detail_display_highlighted, null));

            } else if(!b && currentPosition != pastPosition) {
                ((View) movieImage.getParent()).setBackground(view.getResources().getDrawable(R.drawable.series_detail_display, null));
            }

            // Only gaining focus scrolls; a fresh scroller is built for each gain and aimed at
            // this cell's adapter position.
            if(b) {
                smoothScroller = new LinearSmoothScroller(context) {
                    @Override protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                /**
                 * Smoothly scroll the selected view into full view position.
                 */
                smoothScroller.setTargetPosition(currentPosition);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }

        }

        /**
         * Looks up the item at the holder's current adapter position and starts targetActivity.
         * The intent carries the user, the item's id as "streamid", its container extension as
         * "extension", and "type" fixed to "series".
         */
        public void fireIntent(Class targetActivity) {
            /**
             * Get the Adapter Position of the view being clicked.
             */
            int position = getAdapterPosition();
            SeriesDetail seriesDetail = seriesDetailsList.get(position);

            /**
             * Use the intent to launch the next activity.
             */
            Intent intent = new Intent(context, targetActivity);
            intent.putExtra("user", user);
            intent.putExtra("streamid", seriesDetail.getId());
            intent.putExtra("extension", seriesDetail.getContainer_extension());
            intent.putExtra("type", "series");

            /**
             * Launch the intent.
             */
            context.startActivity(intent);
        }

        @Override
        public void onClick(View view) {
            // Maps the configured player constant to an activity: VLC to VLCPlay, Exo to VODPlay
            // and GStreamer to GStreamerPlayer. Any other value falls back to VLCPlay.
            if(Constants.DEFAULT_PLAYER == Constants.CONFIG_PREFERRED_PLAYER_VLC) {
                fireIntent(VLCPlay.class);
            } else if(Constants.DEFAULT_PLAYER == Constants.CONFIG_PREFERRED_PLAYER_EXO) {
                fireIntent(VODPlay.class);
            } else if(Constants.DEFAULT_PLAYER == Constants.CONFIG_PREFERRED_PLAYER_GS) {
                fireIntent(GStreamerPlayer.class);
            } else {
                fireIntent(VLCPlay.class);
            }

        }
    }
}
