/*
 * Shows series covers in a grid backed by the list passed to the constructor. order and filter
 * change that list in place and then call notifyDataSetChanged. Filtering always rebuilds from a
 * snapshot of every header taken at construction, in the snapshot's order, so an earlier sort does
 * not survive the next filter. Focusing a cover frames it and smooth-scrolls the grid to it, which
 * requires setGridLayoutManager to have been called. Clicking a cover opens SeriesOverviewActivity
 * with the user and the chosen header.
 */
package net.mivitia.smv.series.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.series.activities.SeriesOverviewActivity;
import net.mivitia.smv.series.helpers.SeriesHeader;
import net.mivitia.smv.utility.User;

public class SeriesHeaderAdapter
        extends RecyclerView.Adapter<SeriesHeaderAdapter.ViewHolder>{

    private User user;

    /**
     * The caller's list itself rather than a copy, so the caller sees every sort and filter.
     */
    private LinkedList<SeriesHeader> seriesHeader;

    private GridLayoutManager gridLayoutManager;

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    /**
     * Filled once in the constructor and never changed afterward, so it keeps every header even
     * while the visible list is filtered.
     */
    private LinkedList<SeriesHeader> seriesHeaderCopy;

    public void setUser(User user) {

        this.user = user;
    }

    /**
     * Sorts by name with String.compareTo, which is case-sensitive: ascending puts "Zeta" before
     * "alpha" because 'Z' is 90 and 'a' is 97. Descending swaps the arguments, and either way the
     * whole grid is redrawn.
     */
    public void order(boolean accending) {
        if(accending) {
            Collections.sort(seriesHeader, new Comparator<SeriesHeader>() {
                @Override
                public int compare(SeriesHeader a, SeriesHeader b) {
                    return a.getName().compareTo(b.getName());
                }
            });
        } else {

            Collections.sort(seriesHeader, new Comparator<SeriesHeader>() {
                @Override
                public int compare(SeriesHeader a, SeriesHeader b) {
                    return b.getName().compareTo(a.getName());
                }
            });

        }


        notifyDataSetChanged();
    }

    /**
     * Filter the items in the series list by the characters in the string.
     */
    public void filter(String filterText) {
        // Emptying the list first means each call starts from nothing. Empty text brings back all
        // headers, and other text keeps names that contain it ignoring case, so "man" matches both
        // "Batman" and "MANIFEST".
        this.seriesHeader.clear();
        if (filterText.isEmpty()) {
            seriesHeader.addAll(seriesHeaderCopy);
        } else {
            filterText = filterText.toLowerCase();
            // The loop variable shadows the field, which is why the add below goes through
            // this.seriesHeader.
            for (SeriesHeader seriesHeader : seriesHeaderCopy) {
                if (seriesHeader.getName().toLowerCase().contains(filterText)) {
                    this.seriesHeader.add(seriesHeader);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View seriesView = inflater.inflate(R.layout.seriesheaderlayout, parent, false);



        ViewHolder viewHolder = new ViewHolder(context, seriesView);
        return viewHolder;


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        /**
         * Get the item from the data Set.
         */
        try {
            SeriesHeader currentItem = seriesHeader.get(position);

            /**
             * Get the image views.
             */
            ImageView imageView = holder.movieImage;

            // A null or whitespace-only cover gets the blank drawable; a real URL shows the blank
            // drawable as a placeholder while it loads.
            if
            (
                    currentItem.getCover() == null ||
                            currentItem.getCover().trim().length() == 0


            )
            {
                Picasso.get().load(R.drawable.blank).into(imageView);
            } else {
                Picasso.get().load(currentItem.getCover()).placeholder(R.drawable.blank).into(imageView);
            }



        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return seriesHeader.size();
    }

    public SeriesHeaderAdapter(LinkedList<SeriesHeader> seriesHeader ) {
        this.seriesHeader = seriesHeader;
        // A separate list, so the clear in filter empties only the visible list and not the
        // snapshot.
        this.seriesHeaderCopy = new LinkedList<>();
        this.seriesHeaderCopy.addAll(seriesHeader);
    }

    /**
     * Focus and clicks are handled on the cover image itself.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        private Context context;

        public ImageView movieImage;
        RecyclerView.SmoothScroller smoothScroller = null;

        public ViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            this.movieImage = (ImageView) view.findViewById(R.id.seriesHeaderImageView);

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
            // Indexes the visible list, so the item opened matches what is shown after a filter or
            // sort. Until the layout after such a change has run there is no position, and the
            // click is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            // Qualified with the outer class because the local variable of the same name shadows
            // the field.
            SeriesHeader seriesHeader = SeriesHeaderAdapter.this.
                    seriesHeader.get(position);

            /**
             * Use the intent to launch the next activity.
             */
            Intent intent = new Intent(context, SeriesOverviewActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("seriesheader", seriesHeader);

            /**
             * Launch the intent.
             */
            context.startActivity(intent);

        }
    }
}
