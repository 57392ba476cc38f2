/*
 * Shows catch-up TV channels as grid cells, each with an icon loaded through Picasso and the
 * channel name, backed by the list passed to the constructor. The inner ViewHolder reads the
 * adapter's list, user and grid layout manager directly, so setContext, setGridLayoutManager and
 * setUser must be called before rows are bound, focused or clicked. When a cell's icon gains
 * focus, it is highlighted and smooth-scrolled to the top of the grid. Clicking the icon opens
 * CatchupTVEPGList for that channel's stream id.
 */
package net.mivitia.smv.catchuptv.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.catchuptv.activities.CatchupTVEPGList;
import net.mivitia.smv.tv.helpers.TVLiveStream;
import net.mivitia.smv.utility.User;

public class CatchupTVChannelListAdapter extends RecyclerView.Adapter<CatchupTVChannelListAdapter.ViewHolder> {

    /**
     * Held by reference, and adapter positions index straight into it, so getItemCount and every
     * lookup follow changes to the caller's list.
     */
    private LinkedList<TVLiveStream> tvChannelList;
    private Context context;
    private User user;
    private RecyclerView epgRecyclerView;
    private GridLayoutManager gridLayoutManager;

    /**
     * Updated by each ViewHolder when its icon gains focus, so it holds the icon that most
     * recently took focus.
     */
    public ImageView lastFocusedMovieImage;

    public RecyclerView getEpgRecyclerView() {
        return epgRecyclerView;
    }

    public void setEpgRecyclerView(RecyclerView epgRecyclerView) {
        this.epgRecyclerView = epgRecyclerView;
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    /**
     * Only used by onBindViewHolder to fetch the placeholder drawable.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Read when a cell is clicked, not when it is bound, so a user set later still reaches the
     * next click.
     */
    public void setUser(User user) {
        this.user = user;
    }

    @NonNull
    @Override
    public CatchupTVChannelListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Holders get the parent's context, not the one from setContext, and use it to build
        // scrollers and start activities.
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View channelView = layoutInflater.inflate(R.layout.catchuptvchannel, parent, false);

        ViewHolder viewHolder = new ViewHolder(context, channelView);
        viewHolder.setTvChannelListAdapter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CatchupTVChannelListAdapter.ViewHolder holder, int position) {

        TVLiveStream live = tvChannelList.get(position);

        final ImageView movieImage = holder.movieImage;

        // Any exception while building the request, such as from a null context when setContext
        // was not called, is printed, and the row still gets its name below.
        try {
            Picasso.get()
                    .load(Uri.parse(live.getStreamIcon()))
                    .placeholder(context.getDrawable(R.drawable.blank))
                    .into(movieImage, new Callback() {

                        @Override
                        public void onSuccess() {
                            // After the image arrives, the cell is made at least as tall as it is
                            // wide, so icons show as squares or taller.
                            movieImage.setMinimumHeight(movieImage.getWidth());
                        }

                        // Load failures are ignored here.
                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.textView.setText(live.getName());
    }

    @Override
    public int getItemCount() {
        return tvChannelList.size();
    }

    public CatchupTVChannelListAdapter(LinkedList<TVLiveStream> tvChannelList) {
        this.tvChannelList = tvChannelList;
    }

    /**
     * Non-static so the holder can read the adapter's list, user and gridLayoutManager.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        public ImageView movieImage;
        public TextView textView;

        private Context context;

        private CatchupTVChannelListAdapter tvChannelListAdapter = null;

        RecyclerView.SmoothScroller smoothScroller = null;

        public CatchupTVChannelListAdapter getTvChannelListAdapter() {
            return tvChannelListAdapter;
        }

        public void setTvChannelListAdapter(CatchupTVChannelListAdapter tvChannelListAdapter) {
            this.tvChannelListAdapter = tvChannelListAdapter;
        }

        public ViewHolder(Context context, final View itemView) {
            super(itemView);

            this.context = context;

            movieImage = itemView.findViewById(R.id.catchuptvChannelIcon);
            movieImage.setMaxHeight(movieImage.getWidth());

            // Only the icon takes clicks and focus changes, so it is the element a remote or D-pad
            // moves between.
            movieImage.setOnClickListener(this);
            movieImage.setOnFocusChangeListener(this);

            textView = itemView.findViewById(R.id.catchuptvChannelName);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    TVLiveStream live = tvChannelList.get(position);
                }
            });

            smoothScroller = new LinearSmoothScroller(context) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            int position = getAdapterPosition();

            if (hasFocus) {
                lastFocusedMovieImage = movieImage;
                ((View) movieImage.getParent()).setBackground(v.getResources().getDrawable(R.drawable.image_view_display_highlighted, null));
                // Scroll the focused channel to the top of the grid
                smoothScroller = new LinearSmoothScroller(context) {
                    // SNAP_TO_START lines the target cell up with the top edge of the grid, not
                    // just making it visible.
                    @Override protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                // The target is the focused cell's current adapter position; for example, focusing
                // the seventh channel scrolls to position 6.
                smoothScroller.setTargetPosition(position);
                // Needs setGridLayoutManager to have been called, or this throws a
                // NullPointerException.
                gridLayoutManager.startSmoothScroll(smoothScroller);
                TVLiveStream live = tvChannelList.get(position);
            } else {
                ((View) movieImage.getParent()).setBackground(v.getResources().getDrawable(R.drawable.image_view_display, null));
            }
        }

        @Override
        public void onClick(View v) {
            // Resolves the channel at click time, so the right one is used even after items have
            // moved.
            int position = getAdapterPosition();
            TVLiveStream live = tvChannelList.get(position);

            Intent intent = new Intent(context, CatchupTVEPGList.class);
            // CatchupTVEPGList receives the user and this channel's stream id under the keys
            // "user" and "id".
            intent.putExtra("user", user);
            intent.putExtra("id", live.getStreamId());
            context.startActivity(intent);
        }
    }
}
