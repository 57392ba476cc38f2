/*
 * Lists categories, each with a visibility checkbox. Ticking or unticking a box sets the
 * category's visible flag in memory and writes the new value to the TV_CATEGORIES table at thePath
 * for the user, then shows a toast naming the category. The holder is registered as the checkbox's
 * click listener at bind time, so only checkbox clicks reach onClick. The path is a static field,
 * so every instance of this adapter uses whichever value was set last.
 */
package net.mivitia.smv.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.User;

public class TVCategoriesFilterAdapter extends RecyclerView.Adapter<TVCategoriesFilterAdapter.ViewHolder> {
    private LinkedList<VODCategory> categories;
    /**
     * Static, so the path is shared by all instances rather than held per adapter.
     */
    public static String thePath;
    User user;

    public static void setThePath(String thePath) {
        TVCategoriesFilterAdapter.thePath = thePath;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public TVCategoriesFilterAdapter(LinkedList<VODCategory> categories)
    {
        this.categories=categories;
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        private TextView title;
        private CheckBox visible;
        private Context context;

        public ViewHolder(Context context,View itemView)
        {
            super(itemView);
            this.context=context;
            title= itemView.findViewById(R.id.categorytitle);
            visible=itemView.findViewById(R.id.checkBox_select);
        }

        /**
         * A click listener runs after the checkbox has toggled, so isChecked already gives the new
         * state. That state is both stored on the category and written to the database.
         */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();

            VODCategory category = categories.get(position);
            category.setVisible(visible.isChecked());
            DBRoutines.dbUpdateCategory(category.getCategoryID(), visible.isChecked(),"TV_CATEGORIES",thePath,user);
            // The toast text wraps the row title in brackets and adds the word clicked.
            Toast.makeText(context, String.format("[%s] clicked", title.getText()),Toast.LENGTH_SHORT).show();
        }

    }

        @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View theView=inflater.inflate(R.layout.categoriesfilter, parent, false);

        ViewHolder viewHolder = new ViewHolder(context,theView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        VODCategory category = categories.get(position);
        TextView title= holder.title;
        title.setText(category.getCategoryName());
        CheckBox visible= holder.visible;
        // setChecked does not fire the OnClickListener, so binding a row writes nothing to the
        // database. Only a user click does.
        visible.setChecked(category.isVisible());
        visible.setOnClickListener(holder);

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
