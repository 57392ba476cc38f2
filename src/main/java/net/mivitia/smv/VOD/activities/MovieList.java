/*
 * Shows the VOD movies of one category or genre as a four-column poster grid, with a search box
 * and an A–Z/Z–A sort button. onCreate reads the user, category id and genre from the launching
 * intent, wires the search and sort listeners, and starts a VODStuff load. That load later calls
 * processFinish with the movie list. processFinish is the only place the adapter is created, so a
 * search submit or a sort click before then changes nothing.
 */
package net.mivitia.smv.VOD.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.adapters.VODMoviesAdapter;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class MovieList extends AppCompatActivity implements AsyncResponse {
    String category_id;
    User user;
    VODMoviesAdapter adapter;
    String genre = null;
    /**
     * Direction for the next adapter.order call. Starting from false, the first click sets it to
     * true, sorts A–Z and shows the atoz icon; the second click sorts Z–A.
     */
    Boolean toggleOrder = false;

    /**
     * Searches view's subtree depth-first in child order and returns the first EditText found.
     * Returns null when there is none or when any exception is thrown during the walk; context is
     * only passed along the recursion.
     */
    private EditText getEditText(Context context, View view) {
        try {
            EditText editText;
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    editText = getEditText(context, viewGroup.getChildAt(i));
                    if (editText != null)
                        return editText;
                }
            } else if (view instanceof EditText) {
                Log.d("TAG", "found edit text");
                return (EditText) view;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_list);
        // Focus goes to the grid here and again at the end of onCreate, so the search box does not
        // start focused.
        View thefocus = findViewById(R.id.vodMoviesList);
        thefocus.requestFocus();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));
        Intent intent = getIntent();

        category_id = intent.getStringExtra("category_id");
        user = intent.getParcelableExtra("user");
        genre = intent.getStringExtra("GENRE");


        TextView tv = this.findViewById(R.id.mainmenu_userdetails);
        tv.setText(Helpers.createMessage(user));

        SearchView searchView = findViewById(R.id.vodMoviesListSearch);

        // SearchView does not expose its text field, so it is found by walking its children. When
        // none is found, the editor, key and focus listeners below are not attached.
        EditText et = getEditText(this, searchView);
        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Does nothing until the list has loaded, since adapter is assigned only in
                // processFinish.
                if (adapter != null) adapter.filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing does not filter. Clearing the text therefore keeps the last filter until
                // an empty query is submitted, which filter treats as showing every movie.
                return false;
            }

        };
        searchView.setOnQueryTextListener(queryListener);

        // Attach the search listeners to the EditText inside the SearchView
        if (et != null) {
            final EditText finalEt = et;
            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Any editor action submits the current query, then hides the keyboard and
                    // puts focus back on the text field.
                    queryListener.onQueryTextSubmit(searchView.getQuery().toString());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    finalEt.requestFocus();
                    return false;
                }
            });
            final EditText finalEt1 = et;
            et.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The D-pad centre key opens the keyboard and empties the field. Returning
                    // true consumes the key so nothing else handles it.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(finalEt1, InputMethodManager.SHOW_FORCED);
                        finalEt1.setText("");
                        return true;
                    }
                    return false;
                }
            });
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        searchView.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox_highlighted, null));
                    } else {
                        searchView.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox, null));
                    }
                }
            });
        }
        final ImageView orderMovies = findViewById(R.id.sortOrder);
        orderMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the load finishes leave the toggle unchanged, so the icon and the
                // list order stay in step.
                if (adapter == null) return;
                toggleOrder = !toggleOrder;
                adapter.order(toggleOrder);
                if (toggleOrder) orderMovies.setImageResource(R.drawable.atoz);
                else orderMovies.setImageResource(R.drawable.ztoa);
            }
        });
        orderMovies.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox_highlighted, null));
                } else {
                    v.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox, null));
                }
            }
        });
        try {
            VODStuff dbo = null;
            // A GENRE extra selects the load with 13 and the genre text. Without it, the id "-2"
            // also uses 13 and any other id uses 2. VODCategoriesAdapter sets GENRE for id -2, so
            // that launch takes the first branch. If category_id is missing here, the exception is
            // printed and nothing loads.
            if (genre != null) {
                dbo = new VODStuff(this, getFilesDir().getAbsolutePath(), user, 13, genre, this);
            } else {
                if (category_id.equalsIgnoreCase("-2")) {
                    dbo = new VODStuff(this, getFilesDir().getAbsolutePath(), user, 13, category_id, this);
                } else
                    dbo = new VODStuff(this, getFilesDir().getAbsolutePath(), user, 2, category_id, this);
            }
            dbo.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        thefocus.requestFocus();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void processFinish(LinkedList theVODMovies) {
        RecyclerView rv = (RecyclerView) findViewById(R.id.vodMoviesList);
        // The adapter keeps the loaded list as its working list. User and context are set before
        // setAdapter because binding needs the context for the placeholder image.
        adapter =
                new VODMoviesAdapter(theVODMovies);
        adapter.setUser(this.user);
        adapter.setContext(this);
        rv.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rv.setLayoutManager(gridLayoutManager);
        // The adapter needs this layout manager to scroll a focused poster's row to the top.
        adapter.setGridLayoutManager(gridLayoutManager);
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(20);
        // After loading, focus moves to the grid and the keyboard is hidden in case the search box
        // had opened it.
        findViewById(R.id.vodMoviesList).requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

    }

    /**
     * This screen uses only the list result; the two-string callback does nothing.
     */
    @Override
    public void processFinish(String output1, String output2) {

    }
}
