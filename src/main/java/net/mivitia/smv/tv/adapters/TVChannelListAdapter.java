/*
 * Shows live channels in a grid, each as an icon or, when there is no icon, as its name. Focusing
 * a channel highlights it, scrolls it to the top and, outside multi-screen mode, shows the
 * channel's guide in a separate EPG list loaded from the database. Clicking a channel whose guide
 * is already shown starts a player. Title, EPG list, grid layout manager, parent list, context and
 * user are all supplied through setters and must be set before rows are bound. The first bind of
 * row zero loads the first channel's guide once, without any user action. In multi-screen mode
 * clicks are passed to the MultiScreen host instead.
 */
package net.mivitia.smv.tv.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import net.mivitia.smv.multiscreen.activities.MultiScreen;
import net.mivitia.smv.players.GStreamerPlayer;
import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.players.TVPlayFragment;
import net.mivitia.smv.tv.helpers.TVChannel;
import net.mivitia.smv.tv.helpers.TVLiveStream;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.ManipulateEPG;
import net.mivitia.smv.utility.User;

public class TVChannelListAdapter extends RecyclerView.Adapter<TVChannelListAdapter.ViewHolder> {
    private LinkedList<TVLiveStream> tvChannelList;
    private Context context;
    /**
     * Set to the focused row's image when that row gains focus, whether the image or the name text
     * took the focus.
     */
    public ImageView lastFocusedMovieImage;
    private TextView title=null;
    /**
     * The list that shows the guide. Its adapter is created on the first guide load and reused
     * after that.
     */
    public RecyclerView epgRecyclerView;
    private String lastSelectedChannel;
    /**
     * The grid manager that focus changes ask to scroll, so it must be set before any row gains
     * focus.
     */
    private GridLayoutManager gridLayoutManager;
    private TVPlayFragment tvPlayFragment;
    private RecyclerView parentRecyclerView;
    private MultiScreen multiScreen;
    /**
     * Becomes true after row zero's first bind has loaded its guide. This keeps later rebinds of
     * row zero from reloading it.
     */
    private boolean rendered=false;

    private User user;
    public RecyclerView getParentRecyclerView() {
        return parentRecyclerView;
    }

    public void setParentRecyclerView(RecyclerView parentRecyclerView) {
        this.parentRecyclerView = parentRecyclerView;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public MultiScreen getMultiScreen() {
        return multiScreen;
    }

    public void setMultiScreen(MultiScreen multiScreen) {
        this.multiScreen = multiScreen;
    }

    public LinkedList<TVLiveStream> gettvLiveStreamList() {return tvChannelList; }

    public String getlastSelectedChannel() {return lastSelectedChannel; }

    public RecyclerView getEpgRecyclerView() {
        return epgRecyclerView;
    }


    public void setEpgRecyclerView(RecyclerView epgRecyclerView) {
        this.epgRecyclerView = epgRecyclerView;
    }

    public void setTvPlayFragment(TVPlayFragment tvPlayFragment) {
        this.tvPlayFragment = tvPlayFragment;
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnFocusChangeListener {
        public ImageView movieImage;
        public TextView textView;

        /**
         * Set to the owning adapter in onCreateViewHolder and passed on to a newly created EPG
         * adapter.
         */
        private TVChannelListAdapter tvChannelListAdapter=null;

        public TVChannelListAdapter getTvChannelListAdapter() {
            return tvChannelListAdapter;
        }

        public void setTvChannelListAdapter(TVChannelListAdapter tvChannelListAdapter) {
            this.tvChannelListAdapter = tvChannelListAdapter;
        }



        /**
         * Replaced on each focus gain, because a smooth scroller runs once per target. Snapping to
         * start puts the focused row at the top of the grid.
         */
        RecyclerView.SmoothScroller smoothScroller = null;
        private Context context;



        public ViewHolder(Context context, View itemView)
        {
            super(itemView);
            this.context=context;
            movieImage= (ImageView) itemView.findViewById(R.id.tv_channel_list_img);
            movieImage.setMaxHeight(movieImage.getWidth());
            movieImage.setOnFocusChangeListener( this);
            movieImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {handleClick(v,false);
                }
            });
            textView =itemView.findViewById(R.id.tv_channel_list);
            textView.setOnFocusChangeListener(this);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {handleClick(v,false);
                }
            });
            smoothScroller = new LinearSmoothScroller(context) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };


        }




        @Override
        public void onFocusChange(View view, boolean b) {
            int position = getAdapterPosition();
            // On focus gain, the row's parent view gets an 8 px white border with 40 px corners.
            // On focus loss it gets the same shape in grey.
            if (b) {
                lastFocusedMovieImage= movieImage;
                View v= (View) lastFocusedMovieImage.getParent();
                GradientDrawable shape =  new GradientDrawable();
                shape.setStroke(8,Color.WHITE);
                shape.setCornerRadius( 40 );
                v.setBackground(shape);
                smoothScroller = new LinearSmoothScroller(context) {
                    @Override protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };

                smoothScroller.setTargetPosition(position);
                gridLayoutManager.startSmoothScroll(smoothScroller);
                // Focus counts as a key press, so outside multi-screen mode it always refreshes
                // the guide and never starts a player.
                if (multiScreen==null)
                    handleClick(view,true);
            }
            else
            {
                View v= (View) movieImage.getParent();
                GradientDrawable shape =  new GradientDrawable();
                shape.setStroke(8, Color.parseColor("#444444"));
                shape.setCornerRadius( 40 );
                v.setBackground(shape);

            }
        }

        /**
         * keypressed is true for focus and the first bind, and false for a real click. Either way
         * the title is set and the guide is loaded first. Case trace: with no EPG adapter yet, one
         * is created from the guide. With keypressed true, or a different channel id, the entries
         * are swapped and the adapter is notified. With a click on the channel whose guide is
         * showing, a player starts. So focusing channel A and then clicking it shows A's guide and
         * then plays A.
         */
        public void  handleClick(View v, boolean keypressed)
        {
            TVLiveStream tvliveStream= tvChannelList.get(getAdapterPosition());

            if (multiScreen==null) {
                title.setText(tvliveStream.getName());
                DBRoutines db = new DBRoutines();
                db.setUser(user);
                // Loads this channel's guide from the database. Only the first TVChannel's entries
                // are used, with headers added by ManipulateEPG.
                LinkedList<TVChannel> epg = db.loadEPGFromDB(tvliveStream.getEpgChannelId(), true);
                TVEPGListAdapter tvepgListAdapter = (TVEPGListAdapter) epgRecyclerView.getAdapter();
                if (tvepgListAdapter == null) {
                    ManipulateEPG ep = new ManipulateEPG();
                    tvepgListAdapter = new TVEPGListAdapter(ep.addHeaders(epg.getFirst().getEntries()));
                    tvepgListAdapter.setTvChannelListAdapter(tvChannelListAdapter);
                    tvepgListAdapter.setChannelId(tvliveStream.getEpgChannelId());
                    tvepgListAdapter.setUser(user);
                    tvepgListAdapter.setContext(context);
                    tvepgListAdapter.setChannelRecyclerView(parentRecyclerView);
                    tvepgListAdapter.setCallingItem(v);
                    epgRecyclerView.setAdapter(tvepgListAdapter);
                    // The guide is a single-column grid. Its layout manager is also handed to the
                    // EPG adapter for that adapter's own scrolling.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
                    epgRecyclerView.setLayoutManager(gridLayoutManager);
                    tvepgListAdapter.setGridLayoutManager(gridLayoutManager);
                    epgRecyclerView.setHasFixedSize(true);
                    epgRecyclerView.setItemViewCacheSize(20);
                } else {
                    // Channel ids are compared ignoring case.
                    if (keypressed || !tvepgListAdapter.getChannelId().equalsIgnoreCase(tvliveStream.getEpgChannelId())) {
                        ManipulateEPG ep = new ManipulateEPG();
                        tvepgListAdapter.setChannelId(tvliveStream.getEpgChannelId());
                        tvepgListAdapter.setEpgEntries(ep.addHeaders(epg.getFirst().getEntries()));
                        tvepgListAdapter.notifyDataSetChanged();
                        tvepgListAdapter.setCallingItem(v);
                    }
                    else
                    {
                        // GStreamerPlayer is used only when the default player equals the
                        // GStreamer constant. It also gets a tv extra, which TVPlay does not get.
                        if (Constants.DEFAULT_PLAYER==Constants.CONFIG_PREFERRED_PLAYER_GS) {
                            Intent intent = new Intent(context, GStreamerPlayer.class);
                            intent.putExtra("user", user);
                            intent.putExtra("id", tvliveStream.getStreamId());
                            intent.putExtra("tv", "tv");
                            intent.putExtra("channelname", tvliveStream.getName());
                            context.startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(context, TVPlay.class);
                            intent.putExtra("user", user);
                            intent.putExtra("id", tvliveStream.getStreamId());
                            intent.putExtra("channelname", tvliveStream.getName());
                            context.startActivity(intent);
                        }

                    }
                }

                //Scroll epg to top
                epgRecyclerView.scrollToPosition(0);
            }
            else
            {multiScreen.channelClicked(v,tvliveStream);}
        }
    }

    public TVChannelListAdapter(LinkedList<TVLiveStream> tvChannelList)
    {
        this.tvChannelList=tvChannelList;
    }

    @NonNull
    @Override
    public TVChannelListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View theView=inflater.inflate(R.layout.tv_channels_flow_view, parent, false);

        ViewHolder viewHolder = new TVChannelListAdapter.ViewHolder(context,theView);
        // Handing the holder its adapter lets handleClick wire a new EPG adapter back to this one.
        viewHolder.setTvChannelListAdapter(this);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(@NonNull TVChannelListAdapter.ViewHolder holder, int position) {

        TVLiveStream tvLiveStream= tvChannelList.get(position);


        final ImageView movieImage = holder.movieImage;
        try {

            Picasso picasso = Picasso.get();
            // Blank or whitespace-only icon strings count as missing. Only one of the image and
            // the text is visible and focusable, so each row has exactly one focus target.
            if (tvLiveStream.getStreamIcon()!=null && tvLiveStream.getStreamIcon().trim().length()!=0)
            {

                movieImage.setFocusable(true);
                movieImage.setClickable(true);

                movieImage.setVisibility(View.VISIBLE);

                TextView textView = holder.textView;
                textView.setText(tvLiveStream.getName());
                textView.setClickable(false);
                textView.setFocusable(false);
                textView.setVisibility(View.INVISIBLE);
                // The blank drawable is shown while the icon loads. Once it has loaded, the
                // minimum height is set to the width so the cell is at least square.
                picasso.load(Uri.parse(tvLiveStream.getStreamIcon())).placeholder(context.getDrawable(R.drawable.blank)).into(movieImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        movieImage.setMinimumHeight(movieImage.getWidth());
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

            }
            else
            {

                    movieImage.setImageDrawable(context.getDrawable(R.drawable.blank));
                    movieImage.setFocusable(false);
                    movieImage.setClickable(false);
                    movieImage.setVisibility(View.INVISIBLE);

                    TextView textView = holder.textView;
                    textView.setText(tvLiveStream.getName());
                    textView.setTextColor(Color.WHITE);
                    textView.setClickable(true);
                    textView.setFocusable(true);
                    textView.setVisibility(View.VISIBLE);

            }


            // Uses the name text view as the calling item, with keypressed true, so the first
            // channel's guide appears as soon as the grid is first drawn.
            if (position==0 && !rendered)
            {
                rendered=true;
                holder.handleClick(holder.textView,true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return tvChannelList.size();
    }



}
