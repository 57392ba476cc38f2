/*
 * Binds VOD movies to poster tiles in a grid and opens MovieDetail for the clicked movie. The
 * adapter works on the list it is given and keeps a second list, filled once at construction, as
 * the source for filter. filter rebuilds the working list from that copy, while order sorts the
 * working list in place. When a tile gets focus it is highlighted and the grid scrolls so its row
 * sits at the top; this needs setGridLayoutManager. setContext must be called before binding
 * because the context supplies the placeholder image.
 */
package net.mivitia.smv.VOD.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.activities.MovieDetail;
import net.mivitia.smv.VOD.helpers.VODMovie;
import net.mivitia.smv.utility.User;

public class VODMoviesAdapter extends RecyclerView.Adapter<VODMoviesAdapter.ViewHolder> {

    private GridLayoutManager gridLayoutManager;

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
    /**
     * A snapshot of the constructor's list in its original order. Nothing changes it afterwards,
     * so each filter starts from every movie.
     */
    private LinkedList<VODMovie> moviesCopy;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public ImageView movieImage;
        public TextView textView;
        RecyclerView.SmoothScroller smoothScroller=null;
        private Context context;

        public ViewHolder(Context context,View itemView) {
            super(itemView);
            this.context=context;
            movieImage=(ImageView)itemView.findViewById(R.id.moviesImageView);
            movieImage.setOnClickListener(this);
            movieImage.setOnFocusChangeListener(this);
            textView=(TextView)itemView.findViewById(R.id.detailTitle);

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
                movieImage.setBackground(v.getResources().getDrawable(R.drawable.image_view_display_highlighted,null));
                // Each focus gain scrolls to the holder's current position. gridLayoutManager must
                // already be set when this runs.
                smoothScroller.setTargetPosition(position);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
            else movieImage.setBackground(v.getResources().getDrawable(R.drawable.image_view_display,null));
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // no position until the layout after a filter or order has run
            if (position == RecyclerView.NO_POSITION) return;

            // get the clicked movie
            VODMovie movie = movies.get(position);
            // react to the user's choice
            Intent theIntent=new Intent(context,MovieDetail.class);
            // MovieDetail receives the user, plus the stream id and extension of the movie at this
            // position in the current, possibly filtered or sorted, list.
            theIntent.putExtra("user",user);

            theIntent.putExtra("vod_id",movie.getStream_id());
            theIntent.putExtra("stream_extension",movie.getExtension());
            context.startActivity(theIntent);

        }
    }

    /**
     * Sorts only the movies currently shown, using String.compareTo on the names. Uppercase sorts
     * before lowercase, so A–Z puts "Zorro" before "avatar". A later filter rebuilds from the
     * unsorted copy, so this order is lost.
     */
    public void order(boolean toggle) {
        if (toggle) {
            //a-z
            Collections.sort(movies, new Comparator<VODMovie>() {
                public int compare(VODMovie a, VODMovie b) {
                    return a.getName().compareTo((b.getName()));
                }
            });
        } else {
            Collections.sort(movies, new Comparator<VODMovie>() {
                public int compare(VODMovie a, VODMovie b) {
                    return b.getName().compareTo((a.getName()));
                }
            });
        }
        this.notifyDataSetChanged();
    }

    public void filter(String theQuery) {
        movies.clear();
        // A null, empty or all-space query brings back every movie. Otherwise the match is a
        // case-insensitive substring test, e.g. "star" keeps both "Lone Star" and "Starman".
        if (theQuery == null || theQuery.trim().length() == 0 || theQuery.isEmpty()) {
            // no filter
            movies.addAll(moviesCopy);
        } else {
            // filter
            theQuery = theQuery.toLowerCase();
            for (VODMovie movie : moviesCopy) {
                if (movie.getName().toLowerCase().contains(theQuery)) {
                    movies.add(movie);
                }
            }

        }
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.vodmovies, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        VODMovie movie = movies.get(pos);
        // Set item views based on your views and data model
        ImageView thePic = holder.movieImage;
        try {
            // An exception while starting the image load is printed, and the title below is still
            // set.
            Picasso.get().load(Uri.parse(movie.getIcon())).placeholder(context.getDrawable(R.drawable.blank)).into(thePic);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        TextView textView = holder.textView;
        // Doubled apostrophes show as one, e.g. "Ocean''s" becomes "Ocean's". A null name shows
        // an empty title.
        textView.setText(movie.getName()!=null ? movie.getName().replace("''","'") : "");
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    /**
     * Keeps the caller's list itself as the working list, so filter and order also change the
     * caller's list. The copy holds the same movie objects.
     */
    public VODMoviesAdapter(LinkedList<VODMovie> movies) {
        this.movies = movies;
        moviesCopy = new LinkedList<>();
        moviesCopy.addAll(movies);
    }


}
