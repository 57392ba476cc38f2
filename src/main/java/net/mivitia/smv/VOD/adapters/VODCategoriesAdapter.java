/*
 * Shows VOD category names and sends a click to the next screen. With a MultiScreen set, items use
 * a compact layout and a click goes to MultiScreen.showVOD. Otherwise a click opens SeriesHeaders
 * when tv is true, or MovieList when it is false, carrying the user and the category id.
 * multiScreen and pixelWidth are read when holders are created, so they must be set before the
 * list is first laid out.
 */
package net.mivitia.smv.VOD.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.activities.MovieList;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.multiscreen.activities.MultiScreen;
import net.mivitia.smv.series.activities.SeriesHeaders;
import net.mivitia.smv.utility.ButtonFocusAlpha;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.User;

public class VODCategoriesAdapter extends RecyclerView.Adapter<VODCategoriesAdapter.ViewHolder> {
    User user;
    private MultiScreen multiScreen=null;
    /**
     * Fixed label width in pixels for flattened menus. It is read only in the ViewHolder
     * constructor, so a later change affects only holders created afterwards.
     */
    private int pixelWidth=0;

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

    /**
     * Read at click time to choose SeriesHeaders over MovieList.
     */
    private boolean tv=false;

    public void setUser(User user) {
        this.user = user;
    }



    private LinkedList<VODCategory> categories;


    public MultiScreen getMultiScreen() {
        return multiScreen;
    }

    public void setMultiScreen(MultiScreen multiScreen) {
        this.multiScreen = multiScreen;
    }



    public VODCategoriesAdapter(LinkedList<VODCategory> categories) {
        this.categories = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context=viewGroup.getContext();
        LayoutInflater inflater=LayoutInflater.from(context);
        View view;
        // Picks one of three layouts: the minimal one in multiscreen, otherwise the
        // reflection-free one when REMOVE_MIRROR is set, otherwise the full one.
        if (multiScreen==null)
            if (Constants.REMOVE_MIRROR) {
               view=inflater.inflate(R.layout.categories_flow_view_no_reflection, viewGroup, false);
            } else {
                view=inflater.inflate(R.layout.categories_flow_view, viewGroup, false);
            }
        else view=inflater.inflate(R.layout.categories_flow_view_min, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(context,view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        VODCategory category = categories.get(i);
        TextView textView=viewHolder.label;
        // Each run of four apostrophes shows as one, e.g. "Rock''''n Roll" becomes "Rock'n Roll".
        textView.setText(category.getCategoryName().replace("''''","'"));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public TextView label;
        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context=context;
            label = (TextView) itemView.findViewById(R.id.tv_categories_name);
            label.setOnClickListener(this);
            label.setOnFocusChangeListener(ButtonFocusAlpha.TextViewHandler2);
            // Outside multiscreen, flattened menus give each label pixelWidth pixels of width and
            // the full height of its row.
            if (Constants.FLATTEN_MENU && multiScreen==null){
                LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(pixelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                label.setLayoutParams(lp);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            VODCategory category = categories.get(position);
            if (multiScreen!=null){
                multiScreen.showVOD(v, category);
            }else {
                // Outside multiscreen, a category with id "-10" does nothing when clicked. Ids
                // "GENRE" and "-2" also pass the category name as the GENRE extra, and MovieList
                // uses that in place of the id when choosing what to load.
                if (!category.getCategoryID().equals("-10")) {
                    Intent theIntent = null;
                    if (tv) {
                        theIntent = new Intent(context, SeriesHeaders.class);
                    } else {
                        theIntent = new Intent(context, MovieList.class);
                    }
                    if (category.getCategoryID().equals("GENRE")||category.getCategoryID().equals("-2"))
                        theIntent.putExtra("GENRE", category.getCategoryName());
                    theIntent.putExtra("user", user);
                    theIntent.putExtra("category_id", category.getCategoryID());
                    context.startActivity(theIntent);
                }
            }
        }
    }

}
