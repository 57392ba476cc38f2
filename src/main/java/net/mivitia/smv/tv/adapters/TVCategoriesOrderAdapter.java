/*
 * Lists categories, each with an editable order number. Every change to a box's text is stored as
 * the category's order value and written to the TV_CATEGORIES table at thePath for the user. Each
 * holder acts as the TextWatcher for its own box. Binding detaches and reattaches that watcher, so
 * reused rows never write another category's value. Unlike the filter adapter, thePath is held per
 * instance.
 */
package net.mivitia.smv.tv.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.User;

public class TVCategoriesOrderAdapter extends RecyclerView.Adapter<TVCategoriesOrderAdapter.ViewHolder> {
    private LinkedList<VODCategory> categories;
    /**
     * The database path used by every write from this adapter's rows. It must be set before the
     * user edits a box.
     */
    public String thePath;
    User user;

    public void setThePath(String thePath) {
        this.thePath = thePath;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public TVCategoriesOrderAdapter(LinkedList<VODCategory> categories)
    {
        this.categories=categories;
    }
    /**
     * The holder is its own text watcher, and only afterTextChanged does any work. The other two
     * TextWatcher callbacks are empty.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, TextWatcher {
        private TextView title;
        private EditText orderNumber;
        private Context context;

        public ViewHolder(Context context,View itemView)
        {
            super(itemView);
            this.context=context;
            title= itemView.findViewById(R.id.categoryOrdertitle);
            orderNumber=itemView.findViewById(R.id.categoryOrderNumericBox);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();

            VODCategory category = categories.get(position);
            DBRoutines dbRoutines = new DBRoutines();
            dbRoutines.setUser(user);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Runs on every edit, so typing 12 writes 1 and then 12. The raw text is stored without
         * parsing, and clearing the box stores an empty string.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            // The position is taken at edit time, so the write goes to the category currently
            // bound to this row.
            int position = getAdapterPosition();

            VODCategory category = categories.get(position);
            category.setOrderValue(orderNumber.getText().toString());
            DBRoutines.dbUpdateCategory(category.getCategoryID(), orderNumber.getText().toString(),"TV_CATEGORIES",thePath,user);
        }
    }

        @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View theView=inflater.inflate(R.layout.categoriesorderfilter, parent, false);

        ViewHolder viewHolder = new ViewHolder(context,theView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        VODCategory category = categories.get(position);
        TextView title= holder.title;
        title.setText(category.getCategoryName());
        // A null order value is shown as an empty box. The holder's watcher is taken off while the
        // box is filled, so filling it does not write back, and added once again after.
        holder.orderNumber.removeTextChangedListener(holder);
        holder.orderNumber.setText(category.getOrderValue()==null? "" : category.getOrderValue());
        holder.orderNumber.addTextChangedListener(holder);


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
