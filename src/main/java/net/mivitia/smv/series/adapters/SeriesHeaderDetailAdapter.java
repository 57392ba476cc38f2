/*
 * Shows a list of series overviews as images in a grid, each loaded from the item's movie image
 * URI. When starting that load throws, it shows the picture set through setSeriesOverviewPic
 * instead, or the blank drawable if that picture is empty. Focus frames the image and
 * smooth-scrolls the grid, which requires setGridLayoutManager to have been called. A click opens
 * SeriesDetailActivity with the user and the chosen overview.
 */
package net.mivitia.smv.series.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.series.activities.SeriesDetailActivity;
import net.mivitia.smv.series.helpers.SeriesOverview;
import net.mivitia.smv.utility.User;

public class SeriesHeaderDetailAdapter
        extends RecyclerView.Adapter<SeriesHeaderDetailAdapter.ViewHolder>{

    private User user;

    private LinkedList<SeriesOverview> seriesHeader;

    private GridLayoutManager gridLayoutManager;

    /**
     * Fallback picture, read only by the catch in onBindViewHolder.
     */
    private String seriesOverviewPic;

    public String getSeriesOverviewPic() {
        return seriesOverviewPic;
    }

    public void setSeriesOverviewPic(String seriesOverviewPic) {
        this.seriesOverviewPic = seriesOverviewPic;
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    private LinkedList<SeriesOverview> seriesHeaderCopy;

    public void setUser(User user) {
        this.user = user;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View seriesView = inflater.inflate(R.layout.seriesheaderdetaillayout, parent, false);



        ViewHolder viewHolder = new ViewHolder(context, seriesView);
        return viewHolder;


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        /**
         * Get the item from the data Set.
         */
        SeriesOverview currentItem = seriesHeader.get(position);





        currentItem.getEpisodeCount();

        /**
         * Get the image views.
         */
        ImageView imageView = holder.movieImage;


            // The catch covers only exceptions raised while building or starting the request. A
            // download that fails later is not caught and does not bring in the fallback.
            try {
                Picasso.get().load(Uri.parse(currentItem.getMovie_image())). into(imageView);
            }
            catch (Exception ex) {
                // Fall back to the series picture, or a blank image if there is none.
                if
            (
                    seriesOverviewPic != null && seriesOverviewPic.trim().length() > 0


            ) {
               // The fallback is used only when it is non-null and not just whitespace.
               Picasso.get().load(seriesOverviewPic).into(imageView);
           } else {
               Picasso.get().load(R.drawable.blank).into(imageView);
           }

            ex.printStackTrace();

            }

    }

    @Override
    public int getItemCount() {
        return seriesHeader.size();
    }

    public SeriesHeaderDetailAdapter(LinkedList<SeriesOverview> seriesHeader ) {
        // The caller's list is kept as is; the copy made next is a separate list.
        this.seriesHeader = seriesHeader;
        this.seriesHeaderCopy = new LinkedList<>();
        this.seriesHeaderCopy.addAll(seriesHeader);
    }

    /**
     * Focus and clicks are handled on the image itself.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        private Context context;

        public ImageView movieImage;
        RecyclerView.SmoothScroller smoothScroller = null;

        public ViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            this.movieImage = (ImageView) view.findViewById(R.id.seriesHeaderDetailImageView);

            movieImage.setOnClickListener(this);
            movieImage.setOnFocusChangeListener(this);
            // Built once and reused for every focus gain of this holder, with a new target
            // position set each time.
            smoothScroller = new LinearSmoothScroller(context) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            int currentPosition = getAdapterPosition();
            if(b) {
                /**
                 * Change background of imageview.
                 */
                movieImage.setBackground(view.getResources().
                        getDrawable(R.drawable.image_view_display_highlighted, null));

                /**
                 * Smoothly scroll the selected view into full view position.
                 */
                smoothScroller.setTargetPosition(currentPosition);
                // Uses the layout manager given to setGridLayoutManager.
                gridLayoutManager.startSmoothScroll(smoothScroller);
            } else {
                movieImage.setBackground(view.getResources().getDrawable(R.drawable.image_view_display, null));
            }
        }

        @Override
        public void onClick(View view) {
            /**
             * Get the Adapter Position of the view being clicked.
             */
            int position = getAdapterPosition();
            // Qualified with the outer class because the local variable of the same name shadows
            // the field.
            SeriesOverview seriesHeader = SeriesHeaderDetailAdapter.this.
                    seriesHeader.get(position);

            /**
             * Use the intent to launch the next activity.
             */
            Intent intent = new Intent(context, SeriesDetailActivity.class);
            // Passes the user and the chosen overview under the keys "user" and "seriesoverview".
            intent.putExtra("user", user);
            intent.putExtra("seriesoverview", seriesHeader);

            /**
             * Launch the intent.
             */
            context.startActivity(intent);
        }
    }
}
