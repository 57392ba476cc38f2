/*
 * Binds VOD movies to poster tiles for the multiscreen view and passes a clicked movie to
 * MultiScreen.showVOD. Click and focus are handled on the ConstraintLayout that holds the poster,
 * not on the image. When a tile gets focus, that layout is highlighted and the grid scrolls so the
 * tile's row is at the top. setContext (for the placeholder), setGridLayoutManager (for focus
 * scrolling) and setMultiScreen (for clicks) must be called before the list is used.
 */
package net.mivitia.smv.VOD.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODMovie;
import net.mivitia.smv.multiscreen.activities.MultiScreen;
import net.mivitia.smv.utility.User;

public class VODMoviesSimpleAdapter extends RecyclerView.Adapter<VODMoviesSimpleAdapter.ViewHolder> {

    private GridLayoutManager gridLayoutManager;
public MultiScreen getMultiScreen() {
        return multiScreen;
    }

    public void setMultiScreen(MultiScreen multiScreen) {
        this.multiScreen = multiScreen;
    }

    private MultiScreen multiScreen;
    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private Context context;
    public void setUser(User user) {
        this.user = user;
    }

    private User user;

    private LinkedList<VODMovie> movies;
    private LinkedList<VODMovie> moviesCopy;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public ImageView movieImage;
        public ConstraintLayout constraintLayout;
        public TextView textView;
        RecyclerView.SmoothScroller smoothScroller=null;
        private Context context;

        public ViewHolder(Context context,View itemView) {
            super(itemView);
            this.context=context;
            movieImage=(ImageView)itemView.findViewById(R.id.simplemoviesImageView);
            // The layout must put the poster image directly inside a ConstraintLayout, or this
            // cast fails when the holder is created.
            constraintLayout=(ConstraintLayout) movieImage.getParent();
            constraintLayout.setOnClickListener(this);
            constraintLayout.setOnFocusChangeListener(this);
            textView=(TextView)itemView.findViewById(R.id.simpledetailTitle);

            smoothScroller = new LinearSmoothScroller(context) {

                // I'm in LANDSCAPE
                // I want to snap to top, not to center!
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int position = getAdapterPosition();

            if (hasFocus) {
                constraintLayout.setBackground(v.getResources().getDrawable(R.drawable.image_view_display_highlighted,null));
                // Each focus gain scrolls to this holder's current adapter position.
                smoothScroller.setTargetPosition(position);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
            else constraintLayout.setBackground(v.getResources().getDrawable(R.drawable.image_view_display,null));
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();

            // get the clicked movie
            VODMovie movie = movies.get(position);
            // The clicked view and the movie at the clicked position go to the MultiScreen set
            // through setMultiScreen.
            multiScreen.showVOD(view,movie);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.vodmoviessimple, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        VODMovie movie = movies.get(pos);
        // Set item views based on your views and data model
        ImageView thePic = holder.movieImage;
        // An exception while starting the image load is printed, and the title below is still set.
        try {
            Picasso.get().load(Uri.parse(movie.getIcon())).placeholder(context.getDrawable(R.drawable.blank)).into(thePic);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        TextView textView = holder.textView;
        // The name is shown as stored, without the apostrophe unescaping that VODMoviesAdapter
        // applies.
        textView.setText(movie.getName());
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    public VODMoviesSimpleAdapter(LinkedList<VODMovie> movies) {
        // Keeps the caller's list as the one shown. Item count and bound movies follow later
        // changes to that list, but the grid redraws only when notified.
        this.movies = movies;
        moviesCopy = new LinkedList<>();
        moviesCopy.addAll(movies);
    }


}
