/*
 * Lists VOD categories, each with a checkbox, and saves a change as soon as the box is clicked.
 * Binding sets the box from the category's visibility and attaches the holder as its click
 * listener. A click copies the new state into the category and writes it to the VOD_CATEGORIES
 * table through DBRoutines, using the static thePath and this adapter's user. setThePath must be
 * called before the first click.
 */
package net.mivitia.smv.VOD.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.User;

public class VodCategoriesFilterAdapter extends RecyclerView.Adapter<VodCategoriesFilterAdapter.ViewHolder> {

    /**
     * Static, so every instance shares one path; filterVODCategories sets it to the app's files
     * directory.
     */
    public static String thePath;
    User user;

    public static void setThePath(String thePath) {
        VodCategoriesFilterAdapter.thePath = thePath;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private LinkedList<VODCategory> categories;


    public VodCategoriesFilterAdapter(LinkedList<VODCategory> categories) {
        this.categories = categories;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.categoriesfilter, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        VODCategory category = categories.get(i);
        // Set item views based on your views and data model
        TextView title = holder.title;
        title.setText(category.getCategoryName());

        CheckBox visible = holder.visible;
        // setChecked does not fire the click listener, so rebinding a recycled row updates the box
        // without writing to the database.
        visible.setChecked(category.isVisible());
        visible.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private CheckBox visible;
        private Context context;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            title = (TextView) itemView.findViewById(R.id.categorytitle);
            visible = (CheckBox) itemView.findViewById(R.id.checkBox_select);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so a recycled holder updates the category it
            // currently shows.
            int position = getAdapterPosition();

            // get the clicked category
            VODCategory category = categories.get(position);
            // store the new visibility of the category
            // Runs after the click has toggled the box, so isChecked is already the new
            // visibility. user is passed directly to the static call.
            category.setVisible(visible.isChecked());
            DBRoutines.dbUpdateCategory(category.getCategoryID(),visible.isChecked(),"VOD_CATEGORIES",thePath,user);
            // Confirms the click with the category title, e.g. "[Sports] clicked".
            Toast.makeText(context, String.format("[%s] clicked", title.getText()), Toast.LENGTH_SHORT).show();
        }
    }


}
