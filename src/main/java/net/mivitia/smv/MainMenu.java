/*
 * Builds the main menu from the feature flags that logon left in Constants, shows the optional
 * adverts and the user summary, and lays the entries out in a RecyclerView. The layout is either a
 * two-column grid or a horizontal carousel. The user arrives as the 'user' parcel extra and is
 * handed to the adapter and to every screen opened from here. onCreate also starts a VODStuff task
 * behind a progress bar, and either processFinish overload removes that bar. onPostResume builds
 * the adapter and layout manager again with different padding, so its settings are the ones in
 * effect after each resume.
 */
package net.mivitia.smv;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import net.mivitia.smv.VOD.MenuAdapter;
import net.mivitia.smv.VOD.activities.MovieCategories;
import net.mivitia.smv.catchuptv.activities.CatchupTVCategories;
import net.mivitia.smv.multiscreen.activities.MultiScreen;
import net.mivitia.smv.series.activities.SeriesCategories;
import net.mivitia.smv.tv.activities.TVCategories;
import net.mivitia.smv.utility.CarouselLayoutManager;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.MenuItem;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;
import net.mivitia.smv.utility.activities.Configuration;

public class MainMenu extends AppCompatActivity implements AsyncResponse {

    private RecyclerView recyclerView;

    private LinkedList<MenuItem> data;

    /**
     * Read from the launching intent. It is null if the extra is absent, which makes the Multi
     * check fall into its catch.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main_new);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is logged and then rethrown, so a layout that cannot be inflated still
            // stops the activity.
            throw e;
        }

        Constants.handleLAFOverLoad(findViewById(R.id.mainmenu_constraint_layout));

        Intent intent = getIntent();
        user = intent.getParcelableExtra("user");

        data = new LinkedList<>();

        // This first item is kept only if TV is shown; every later block makes a fresh item, so no
        // entry is added twice. Items keep the order TV, Movies, Series, Catchup, Multi, Settings.
        MenuItem item = new MenuItem();

        if (Constants.LAF_SHOW_TV) {
            item.setTitle("TV");
            item.setClassToLinkTo(TVCategories.class);
            data.addLast(item);
        }


        if (Constants.LAF_SHOW_VOD) {
            item = new MenuItem();
            item.setTitle("Movies");
            item.setClassToLinkTo(MovieCategories.class);
            data.addLast(item);

        }

        if (Constants.LAF_SHOW_SERIES) {
            item = new MenuItem();
            item.setTitle("Series");
            item.setClassToLinkTo(SeriesCategories.class);
            data.addLast(item);

        }

        if (Constants.LAF_SHOW_CATCH_UP) {
            item = new MenuItem();
            item.setTitle("Catchup");
            item.setClassToLinkTo(CatchupTVCategories.class);

            data.addLast(item);

        }

        // Multi needs both the flag and more than one allowed connection, so a maximum of '1'
        // leaves it out. A null user or a non-numeric maximum throws; the error is logged and the
        // item is simply omitted.
        try {
            //show multi screen if we have more than one connection...
            if (Constants.LAF_SHOW_MULTISCREEN && Integer.parseInt(user.getMax_connections()) > 1) {
                item = new MenuItem();
                item.setTitle("Multi");
                item.setClassToLinkTo(MultiScreen.class);

                data.addLast(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Constants.LAF_SHOW_CONFIG) {
            item = new MenuItem();
            item.setTitle("Settings");
            item.setClassToLinkTo(Configuration.class);
            data.addLast(item);
        }

        // Each advert is loaded by Picasso into its image view only when its URL text is
        // non-blank. Errors raised here are logged, and the rest of the screen still builds.
        if (Constants.LAF_ADVERT != null && Constants.LAF_ADVERT.trim().length() > 0) {
            ImageView image = findViewById(R.id.advert);
            try {
                Picasso.get().load(Uri.parse(Constants.LAF_ADVERT)).into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Constants.LAF_ADVERT2 != null && Constants.LAF_ADVERT2.trim().length() > 0) {
            ImageView image = findViewById(R.id.advert2);
            try {
                Picasso.get().load(Uri.parse(Constants.LAF_ADVERT2)).into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView tv = findViewById(R.id.mainmenu_userdetails);
        tv.setText(Helpers.createMessage(user));

        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Each step multiplies before it divides, so only the last digits are dropped. With 1080
        // pixels: 1080*55/100=594, halved is 297; then 297*95/100 is 282.
        int width = (metrics.widthPixels * 55 / 100) / 2;


        width = width * 95 / 100;   //5% padding

        recyclerView = findViewById(R.id.menu_recyclerview);
        // The adapter is given the whole item list, the user and the width computed above.
        MenuAdapter adapter = new MenuAdapter(data);

        adapter.setUser(user);
        adapter.setPixelWidth(width);

        recyclerView.setAdapter(adapter);

        // FLATTEN_MENU picks a two-column grid. Otherwise the menu is a horizontal carousel whose
        // first item is centred once it has been laid out.
        if (Constants.FLATTEN_MENU) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(0, 10, 0, 10);
        } else {
            CarouselLayoutManager layoutManager = new CarouselLayoutManager(this, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            layoutManager.scrollToPosition(0);

            // Posted so it runs after layout, when the child widths are known. Scrolling back by
            // half the spare width centres item 0: a 1080-pixel list with a 282-pixel child
            // scrolls by -399. The snap helper is attached after that scroll, so snapping starts
            // from the centred position.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int scrollBy = (recyclerView.getWidth() - recyclerView.getChildAt(0).getWidth()) / 2;

                    recyclerView.scrollBy(-1 * scrollBy, 0);
                    new LinearSnapHelper().attachToRecyclerView(recyclerView);

                }
            });
        }
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        // The progress bar is added before the task starts, and this activity is the callback
        // whose processFinish removes it.
        try {
            //add a little busy widget
            Helpers.addProgressBar(this, R.id.mainmenu_constraint_layout);
            //show the progress bar so that the user know we are doing something...
            //this will remove the lock on completion
            new VODStuff(this, this.getFilesDir().getAbsolutePath(), user, 99, this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after every resume, including the first start right after onCreate, so it replaces the
     * adapter and layout manager built there. The carousel here uses fixed 370-pixel side padding
     * and no centring scroll, and the grid uses 100-pixel vertical padding instead of 10.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = (metrics.widthPixels * 55 / 100) / 2;


        width = width * 95 / 100;   //5% padding

        recyclerView = findViewById(R.id.menu_recyclerview);
        MenuAdapter adapter = new MenuAdapter(data);

        adapter.setUser(user);
        adapter.setPixelWidth(width);

        recyclerView.setAdapter(adapter);

        if (Constants.FLATTEN_MENU) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(0, 100, 0, 100);
        } else {
            CarouselLayoutManager layoutManager = new CarouselLayoutManager(this, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(370, 10, 370, 10);
            layoutManager.scrollToPosition(0);
        }

        recyclerView.setHasFixedSize(true);
    }

    /**
     * The task's result list is not read; completion only removes the progress bar.
     */
    @Override
    public void processFinish(LinkedList results) {
        //remove the progress wheel and allow user interaction
        Helpers.removeProgressBar(this, R.id.mainmenu_constraint_layout);
    }

    @Override
    public void processFinish(String username, String password) {
        //remove the progress wheel and allow user interaction
        Helpers.removeProgressBar(this, R.id.mainmenu_constraint_layout);
    }

    /**
     * Each launcher opens its screen with the user under the 'user' key, the same key this
     * activity reads on creation.
     */
    public void showMultiScreen(View view) {
        Intent intent = new Intent(this, MultiScreen.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    public void ShowTVMenu(View view) {
        Intent intent = new Intent(this, TVCategories.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    public void ShowMoviesMenu(View view) {

        Intent intent = new Intent(this, MovieCategories.class);
        intent.putExtra("user", user);
        startActivity(intent);

    }

    public void ShowSeriesMenu(View view) {
        Intent intent = new Intent(this, SeriesCategories.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    public void showCatchupTVMenu(View view) {
        Intent intent = new Intent(this, CatchupTVCategories.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

}
