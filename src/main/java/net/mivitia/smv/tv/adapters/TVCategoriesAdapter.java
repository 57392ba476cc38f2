/*
 * Shows TV categories as a row of clickable name labels. A click either hands the category to a
 * MultiScreen host, when one is set, or starts a live or catch-up channel list activity with the
 * user and category id. The row layout is chosen in onCreateViewHolder, and the label width is set
 * in the holder constructor. Both read pixelWidth and multiScreen at that moment, so these setters
 * must be called before the list creates its rows.
 */
package net.mivitia.smv.tv.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.catchuptv.activities.CatchupTVChannelList;
import net.mivitia.smv.multiscreen.activities.MultiScreen;
import net.mivitia.smv.tv.activities.TVChannelList;
import net.mivitia.smv.utility.ButtonFocusAlpha;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.User;

public class TVCategoriesAdapter extends RecyclerView.Adapter<TVCategoriesAdapter.ViewHolder> {
    private LinkedList<VODCategory> categories;
    /**
     * Pixel width given to each label when the menu is flattened, and zero until set. It is read
     * only when a holder is built, so a later change does not affect rows already created.
     */
    private int pixelWidth=0;
    private boolean tv;
    /**
     * Picks the activity a click starts when no MultiScreen is set: CatchupTVChannelList when
     * true, TVChannelList otherwise.
     */
    private boolean catchup=false;
    User user;
    /**
     * When non-null, clicks go to this host instead of starting an activity, and the smaller
     * categories_flow_view_min layout is used.
     */
    private MultiScreen multiScreen;


    public TVCategoriesAdapter(LinkedList<VODCategory> categories)
    {
        this.categories=categories;

    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    public void setPixelWidth(int pixelWidth) {
        this.pixelWidth = pixelWidth;
    }


    public boolean isTv() {
        return tv;
    }

    public void setTv(boolean tv) {
        this.tv = tv;
    }



    public boolean isCatchup() {
        return catchup;
    }

    public void setCatchup(boolean catchup) {
        this.catchup = catchup;
    }

    public void setUser(User user) {
        this.user = user;
    }



    public MultiScreen getMultiScreen() {
        return multiScreen;
    }

    public void setMultiScreen(MultiScreen multiScreen) {
        this.multiScreen = multiScreen;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public TextView label;
        public ViewHolder(Context context,View itemView)
        {
            super(itemView);
            this.context=context;
            this.label =itemView.findViewById(R.id.tv_categories_name);
            this.label.setOnClickListener(this);
            this.label.setOnFocusChangeListener(ButtonFocusAlpha.TextViewHandler2);
            // The fixed width is applied only outside multi-screen mode. In multi-screen mode the
            // label keeps the width from its layout.
            if (Constants.FLATTEN_MENU && multiScreen==null) {
                LinearLayout.LayoutParams relparams = new LinearLayout.LayoutParams(pixelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                this.label.setLayoutParams(relparams);
            }
        }

        @Override
        public void onClick(View view) {
            // The holder's current adapter position indexes the same list that onBindViewHolder
            // used to fill the label.
            int position = getAdapterPosition();
            VODCategory category = categories.get(position);
            if (multiScreen!=null)
            {
                multiScreen.navigateFromMenuItem(view,category);
            }
            else {
                Intent intent;

                if (catchup) {
                     intent = new Intent(this.context, CatchupTVChannelList.class);
                } else {
                    intent = new Intent(this.context, TVChannelList.class);
                }
                // The extras passed to the channel list are the user and the category id.
                intent.putExtra("user", user);
                intent.putExtra("category_id", category.getCategoryID());
                context.startActivity(intent);
            }

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);


        View theView;

        // Layout choice: multi-screen rows use the minimal layout. Otherwise REMOVE_MIRROR selects
        // the layout without a reflection over the default one.
        if (multiScreen!=null)
             theView= inflater.inflate(R.layout.categories_flow_view_min, parent, false);
        else
            if (Constants.REMOVE_MIRROR)
                theView=inflater.inflate(R.layout.categories_flow_view_no_reflection, parent, false);
            else
                theView=inflater.inflate(R.layout.categories_flow_view, parent, false);

        ViewHolder viewHolder = new ViewHolder(context,theView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VODCategory category = categories.get(position);
        TextView label = holder.label;
        label.setText(category.getCategoryName());


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
