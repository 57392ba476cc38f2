/*
 * Shows a channel's programme guide as a RecyclerView list of TVEPGEntry rows. Entries whose
 * description is the "**header**" marker are drawn as a header line, and all others as a
 * start/end/title/description row. The owner supplies the list, the GridLayoutManager, the channel
 * RecyclerView, the calling view and a TVChannelListAdapter through setters. The row ViewHolder
 * reads those outer fields whenever focus or a key event reaches it. Focus on a row's description
 * highlights the row and smooth-scrolls it to the top. D-pad keys hand focus back to the channel
 * side or hold it at either end of the guide.
 */
package net.mivitia.smv.tv.adapters;

import android.content.Context;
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
import net.mivitia.smv.tv.helpers.TVEPGEntry;
import net.mivitia.smv.utility.User;

public class TVEPGListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Backing rows, read by index on every bind, type lookup and key press. A null list reports
     * zero items. setEpgEntries swaps the list without notifying the RecyclerView of the change.
     */
    private LinkedList<TVEPGEntry> epgEntries;
    /**
     * View that DPAD_UP from the first guide row returns focus to; when null, focus goes to
     * channelRecyclerView instead.
     */
    private View callingItem;
    private Context context;
    private User user;
    /**
     * Layout manager the rows are scrolled with on focus. It must be set before any row can gain
     * focus, since onFocusChange uses it without a null check.
     */
    private GridLayoutManager gridLayoutManager;
    private RecyclerView channelRecyclerView;
    private String channelId;
    /**
     * Supplies lastFocusedMovieImage, the view DPAD_LEFT jumps back to. It may stay null, and the
     * key is then still consumed.
     */
    private TVChannelListAdapter tvChannelListAdapter = null;

    public View getCallingItem() {
        return callingItem;
    }

    public void setCallingItem(View callingItem) {
        this.callingItem = callingItem;
    }

    public RecyclerView getChannelRecyclerView() {
        return channelRecyclerView;
    }

    public void setChannelRecyclerView(RecyclerView channelRecyclerView) {
        this.channelRecyclerView = channelRecyclerView;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public TVEPGListAdapter(LinkedList<TVEPGEntry> list) {
        epgEntries = list;
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public TVChannelListAdapter getTvChannelListAdapter() { return tvChannelListAdapter; }

    public void setTvChannelListAdapter(TVChannelListAdapter adapter) {
        tvChannelListAdapter = adapter;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public LinkedList<TVEPGEntry> getEpgEntries() {
        return epgEntries;
    }

    public void setEpgEntries(LinkedList<TVEPGEntry> list) {
        epgEntries = list;
    }

    public void setContext(Context c) {
        this.context = c;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Item rows get the full line layout; TYPE_HEADER and any other value inflate the header
        // layout.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.epg_line, parent, false);
            return new ViewHolder(context, view);
        } else {
            View view = inflater.inflate(R.layout.epg_line_header, parent, false);
            return new ViewHolderHeader(context, view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows index epgEntries directly. A null entry binds nothing, so a recycled view keeps
        // whatever it showed last.
        TVEPGEntry tvEpgEntry = epgEntries.get(position);

        if (tvEpgEntry != null) {
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).startTime.setText(tvEpgEntry.getStartTime());
                ((ViewHolder) holder).endTime.setText(tvEpgEntry.getEndTime());
                ((ViewHolder) holder).title.setText(tvEpgEntry.getTitle());
                // Descriptions that are null or the literal text "null" show as blank. Otherwise
                // each run of four apostrophes is collapsed to one before display.
                if (tvEpgEntry.getDescription() != null && !tvEpgEntry.getDescription().equals("null")) {
                    ((ViewHolder) holder).description.setText(tvEpgEntry.getDescription().replace("''''", "'"));
                } else {
                    ((ViewHolder) holder).description.setText("");
                }
            } else if (holder instanceof ViewHolderHeader) {
                ((ViewHolderHeader) holder).header.setText(tvEpgEntry.getTitle());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        TVEPGEntry tvEpgEntry = epgEntries.get(position);
        // The row type comes from a sentinel description compared without case. A header entry
        // therefore shows its title as the header text, and its description is never displayed.
        if ("**header**".equalsIgnoreCase(tvEpgEntry.getDescription())) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        if (epgEntries != null) {
            return epgEntries.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds only the header text view; header rows register no focus or key listeners, so they are
     * skipped by the row-level navigation logic.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        private Context context;
        public TextView header;

        public ViewHolderHeader(Context c, @NonNull View itemView) {
            super(itemView);
            context = c;

            header = itemView.findViewById(R.id.tv_epg_header_line_textbox);
        }
    }

    /**
     * Row holder for programme lines. Its description view is the focus target, so highlight,
     * scroll and key handling all hang off that view rather than the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnKeyListener {
        private Context context;
        public TextView startTime;
        public TextView endTime;
        public TextView title;
        public TextView description;
        RecyclerView.SmoothScroller smoothScroller = null;

        public ViewHolder(Context c, @NonNull View itemView) {
            super(itemView);
            context = c;

            startTime = itemView.findViewById(R.id.epg_line_actual_start_time);
            endTime = itemView.findViewById(R.id.epg_line_actual_end_time);
            title = itemView.findViewById(R.id.epg_line_title);
            description = itemView.findViewById(R.id.epg_line_description);

            // Because both listeners sit on the description, key events are seen only while that
            // view holds focus.
            description.setOnFocusChangeListener(this);
            description.setOnKeyListener(this);

            smoothScroller = new LinearSmoothScroller(c) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
        }

        /**
         * The key action is not checked, so the press and the release of a matched key are handled
         * the same way.
         */
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // DPAD_LEFT is always consumed, even when there is no remembered channel image to
            // focus.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (tvChannelListAdapter != null && tvChannelListAdapter.lastFocusedMovieImage != null) {
                    tvChannelListAdapter.lastFocusedMovieImage.requestFocus();
                }
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // On the last row DPAD_DOWN is consumed so focus cannot move past the final entry;
                // on any other row it falls through to default navigation.
                if (getAdapterPosition() + 1 == epgEntries.size()) {
                    // END OF LIST for EPG entries
                    return true;
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Going up from the first programme row leaves the guide for callingItem or, when
                // that is null, the channel list. In that second case getChannelRecyclerView must
                // be non-null.
                if (getAdapterPosition() == 1) {
                    // top of the EPG.  First post is the header
                    if (callingItem != null) {
                        callingItem.requestFocus();
                    }
                    else {
                        getChannelRecyclerView().requestFocus();
                    }
                    return true;
                }
            }

            // Unhandled keys return false so the framework's default focus search runs.
            return false;
        }

        @Override
        public void onFocusChange(View view, boolean isFocus) {
            // Taken before scrolling so the scroll target is this row's current adapter position.
            int position = this.getAdapterPosition();

            if (isFocus) {
                // The highlight goes on the parent of startTime rather than on the focused
                // description view itself.
                View v = (View)startTime.getParent();
                v.setBackground(view.getResources().getDrawable(R.drawable.image_view_display_thin_highlighted, null));

                // A new scroller is built on each focus gain. SNAP_TO_START aligns the focused row
                // with the top edge of the list.
                smoothScroller = new LinearSmoothScroller(context) {
                    @Override protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(position);

                gridLayoutManager.startSmoothScroll(smoothScroller);
            } else {
                // Losing focus swaps the same parent back to the blank frame, and no scroll
                // happens.
                View v = (View)startTime.getParent();
                v.setBackground(view.getResources().getDrawable(R.drawable.image_view_display_thin_blank, null));
            }
        }
    }
}
