/*
 * Lists one channel's programme guide, mixing header rows with programme rows that show start
 * time, end time, title and description. Choosing a programme, by clicking its description or
 * releasing D-pad centre on it, starts TVPlay with the user, the channel id from setChannelID and
 * the entry. After that the processed flag blocks further launches until a caller runs
 * setProcessed(false). Focus on a programme row highlights it and smooth-scrolls it to the top via
 * the grid layout manager given by setGridLayoutManager.
 */
package net.mivitia.smv.catchuptv.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.tv.helpers.TVEPGEntry;
import net.mivitia.smv.utility.User;

public class CatchupTVEPGListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these two codes, and onCreateViewHolder picks the layout from them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private LinkedList<TVEPGEntry> epgEntries;
    private Context context;
    private User user;
    private GridLayoutManager gridLayoutManager;
    // Set once a programme has been launched so repeated clicks/keys don't start it again
    private boolean processed = false;
    /**
     * Sent as the "id" extra to TVPlay for every programme, so it must belong to the channel these
     * entries came from.
     */
    private String channelID;

    public boolean isProcessed() {
        return processed;
    }

    /**
     * Passing false re-arms launching, for example when the screen is shown again after playback.
     */
    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public CatchupTVChannelListAdapter getTvChannelListAdapter() {
        return tvChannelListAdapter;
    }

    public void setTvChannelListAdapter(CatchupTVChannelListAdapter tvChannelListAdapter) {
        this.tvChannelListAdapter = tvChannelListAdapter;
    }

    private CatchupTVChannelListAdapter tvChannelListAdapter = null;

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public LinkedList<TVEPGEntry> getEpgEntries() {
        return epgEntries;
    }

    /**
     * Swaps the reference only; callers notify the adapter themselves so the RecyclerView re-reads
     * rows and counts.
     */
    public void setEpgEntries(LinkedList<TVEPGEntry> epgEntries) {
        this.epgEntries = epgEntries;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View viewLine;
        // Any type other than TYPE_ITEM falls to the header layout.
        if (viewType == TYPE_ITEM) {
            viewLine = layoutInflater.inflate(R.layout.catchup_epg_line, parent, false);
            return new ViewHolder(context, viewLine);
        } else {
            viewLine = layoutInflater.inflate(R.layout.catchup_epg_line_header, parent, false);
            return new ViewHolderHeader(context, viewLine);
        }

    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        TVEPGEntry tvEPGEntry = epgEntries.get(position);

        if (tvEPGEntry != null) {
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.startTime.setText(tvEPGEntry.getStartTime());
                viewHolder.endTime.setText(tvEPGEntry.getEndTime());
                viewHolder.title.setText(tvEPGEntry.getTitle());
                // The literal text "null" counts as no description, so an entry whose description
                // is "null" shows an empty field.
                if (tvEPGEntry.getDescription() != null && !tvEPGEntry.getDescription().equals("null")) {
                    viewHolder.description.setText(tvEPGEntry.getDescription());
                } else {
                    // Cleared explicitly because holders are recycled; otherwise a previous row's
                    // description would stay visible.
                    viewHolder.description.setText("");
                }
            } else if (holder instanceof ViewHolderHeader) {
                ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
                // A header row shows its entry's title as the section text.
                viewHolderHeader.header.setText(tvEPGEntry.getTitle());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are marked by a special description value
        if ("**header**".equalsIgnoreCase(epgEntries.get(position).getDescription())) {
            // The constant is the receiver, so a null description yields TYPE_ITEM rather than an
            // exception, and "**HEADER**" also counts as a header.
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {

        // A null list shows zero rows. setEpgEntries can supply a list later.
        if (epgEntries != null) {
            return epgEntries.size();
        } else {
            return 0;
        }
    }

    public CatchupTVEPGListAdapter(LinkedList<TVEPGEntry> epgEntries) {
        this.epgEntries = epgEntries;
    }

    /**
     * Only the description view gets listeners, so it is the part of a programme row that takes
     * focus, keys and clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnKeyListener {

        public TextView startTime;
        public TextView endTime;
        public TextView title;
        public TextView description;

        private Context context;

        RecyclerView.SmoothScroller smoothScroller = null;

        public ViewHolder(Context context, final View itemView) {
            super(itemView);

            this.context = context;

            startTime = itemView.findViewById(R.id.catchup_epg_line_actual_start_time);
            endTime = itemView.findViewById(R.id.catchup_epg_line_actual_end_time);
            title = itemView.findViewById(R.id.catchup_epg_line_title);
            description = itemView.findViewById(R.id.catchup_epg_line_description);

            description.setOnFocusChangeListener(this);
            description.setOnKeyListener(this);
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    TVEPGEntry tvEPGEntry = epgEntries.get(position);
                    // Guard shared with onKey, so a click and a key press on the same selection
                    // start at most one TVPlay.
                    if (!processed) {
                        Intent intent = new Intent(context, TVPlay.class);
                        intent.putExtra("user", user);
                        intent.putExtra("id", channelID);
                        intent.putExtra("epgentry", tvEPGEntry);
                        context.startActivity(intent);
                        // Set after starting the activity; it stays true until
                        // setProcessed(false).
                        processed = true;
                    }
                }
            });

            smoothScroller = new LinearSmoothScroller(context) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

            // Keep focus inside the list at its first and last rows
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && getAdapterPosition() + 1 == epgEntries.size()) {
                // Returning true consumes the key so focus can't leave the list. For example, with
                // 10 entries, row 9 gives 9 + 1 == 10 and DOWN is swallowed.
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && getAdapterPosition() == 0) {
                return true;
            }
            // Launch happens only on ACTION_UP, so one press of centre starts playback once; the
            // ACTION_DOWN falls through to return false.
            if (!processed) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        int position = getAdapterPosition();
                        TVEPGEntry tvEPGEntry = epgEntries.get(position);

                        Intent intent = new Intent(context, TVPlay.class);
                        intent.putExtra("user", user);
                        intent.putExtra("id", channelID);
                        intent.putExtra("epgentry", tvEPGEntry);
                        context.startActivity(intent);
                        processed = true;
                    }
                }
            }
            // Returning false lets the view's own key handling run. If that turns the centre
            // release into a click, the flag set above keeps onClick from launching again.
            return false;
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            int position = getAdapterPosition();

            if (hasFocus) {
                ((View) startTime.getParent()).setBackground(v.getResources().getDrawable(R.drawable.image_view_display_thin_highlighted, null));
                smoothScroller = new LinearSmoothScroller(context) {
                    @Override protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(position);
                // Needs setGridLayoutManager to have been called, or this throws a
                // NullPointerException.
                gridLayoutManager.startSmoothScroll(smoothScroller);
            } else {
                ((View) startTime.getParent()).setBackground(v.getResources().getDrawable(R.drawable.image_view_display_thin_blank, null));
            }
        }
    }

    /**
     * Header rows take no focus, key or click listeners, so they only label the programmes below
     * them.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView header;

        private Context context;

        public ViewHolderHeader(Context context, final View itemView) {
            super(itemView);

            this.context = context;

            header = itemView.findViewById(R.id.catchup_tv_epg_header_line_textbox);
        }
    }
}
