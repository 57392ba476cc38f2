/*
 * Shows a list of MenuItem entries in a RecyclerView, with one titled text label per item.
 * Clicking a label starts the activity that the item links to. Constants.REMOVE_MIRROR decides
 * which item layout is inflated, and with Constants.FLATTEN_MENU each label gets the fixed width
 * held in pixelWidth. The User given through setUser goes to each started activity as the "user"
 * extra.
 */
package net.mivitia.smv.VOD;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.R;
import net.mivitia.smv.utility.ButtonFocusAlpha;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.MenuItem;
import net.mivitia.smv.utility.User;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    User user;
    /**
     * The caller's list is kept as given, so later changes to it show up in getItemCount, in
     * binding and in click lookups.
     */
    private LinkedList<MenuItem> data;
    /**
     * Label width in pixels, used only when FLATTEN_MENU is set; it stays 0 until setPixelWidth is
     * called.
     */
    private int pixelWidth = 0;

    public MenuAdapter(LinkedList<MenuItem> data) {
        this.data = data;
    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    public void setPixelWidth(int pixelWidth) {
        this.pixelWidth = pixelWidth;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView;

        // Only the inflated layout differs between the two branches; both must contain a TextView
        // with id name, because the ViewHolder looks it up.
        if (Constants.REMOVE_MIRROR) {
            contactView = inflater.inflate(R.layout.item_flow_view_no_reflection, parent, false);
        } else {
            contactView = inflater.inflate(R.layout.item_flow_view, parent, false);
        }

        return new ViewHolder(context, contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Get the data model based on position
        MenuItem menuItem = data.get(position);

        // Set item views based on your views and data model
        TextView textView = holder.label;
        String name = menuItem.getTitle();

        textView.setText(name);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnKeyListener {

        public Context context;
        public TextView label;

        public ViewHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;

            label = (TextView) itemView.findViewById(R.id.name);
            label.setOnClickListener(this);
            label.setOnFocusChangeListener(ButtonFocusAlpha.TextViewHandler2);

            if (Constants.FLATTEN_MENU) {
                // pixelWidth is read when each holder is built, so setPixelWidth must run before
                // the RecyclerView creates its views; holders built earlier keep the old width,
                // and the default 0 gives a zero-width label.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                label.setLayoutParams(params);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is looked up at click time rather than stored at bind time, so it
            // matches the item currently shown in this holder.
            int position = getAdapterPosition(); // gets item position
            MenuItem menuItem = data.get(position);
            Intent fireIntent = new Intent(context, menuItem.getClassToLinkTo());

            // Carries whatever user was given through setUser, or null if setUser was never
            // called.
            fireIntent.putExtra("user", MenuAdapter.this.user);
            context.startActivity(fireIntent);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return false;
        }
    }
}
