/*
 * Lists series for either one genre or one category in a four-column grid, with a search box and
 * an ascending/descending toggle. onCreate reads category_id, user and GENRE from the intent,
 * wires the search field and the sort button, then starts a VODStuff task. It uses the genre form
 * when GENRE is present and the category form otherwise. processFinish(LinkedList) creates the
 * SeriesHeaderAdapter that both controls act on.
 */
package net.mivitia.smv.series.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import net.mivitia.smv.series.adapters.SeriesHeaderAdapter;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

public class SeriesHeaders extends AppCompatActivity implements AsyncResponse {

	String category_id;
	User user;
	/**
	 * A non-null value from the "GENRE" extra makes the load use the genre request instead of
	 * category_id.
	 */
	String genre = null;
	/**
	 * Starts false; the first sort click makes it true and shows the atoz icon.
	 */
	Boolean toggleOrder = false;
	/**
	 * Assigned only in processFinish, so the search and sort handlers below do nothing until the
	 * list has loaded.
	 */
	SeriesHeaderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_series_headers);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));
		final View seriesListView = findViewById(R.id.vw_seriesList);
		seriesListView.requestFocus();

		// user stuff
		Intent intent = getIntent();
		category_id = intent.getStringExtra("category_id");
		user = intent.getParcelableExtra("user");
		genre = intent.getStringExtra("GENRE");

		final TextView txtUserDetail = (TextView) findViewById(R.id.mainmenu_userdetails);
		txtUserDetail.setText(Helpers.createMessage(user));

		// search bar
		SearchView searchView = (SearchView) findViewById(R.id.searchBar);
		// Only submitting filters the list; onQueryTextChange returns false and does nothing, so
		// typing alone does not refilter.
		SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				if (adapter != null) adapter.filter(query);
				// Returning false lets SearchView carry out its own default submit handling as
				// well.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		};
		searchView.setOnQueryTextListener(listener);

		// Fetches the SearchView's inner text field; when none is found, the remote-friendly
		// handlers below are skipped.
		final EditText et = Helpers.getEditText(this, searchView);

		if (et != null) {
			// The keyboard's action key runs the same filter as a submit, using the current query,
			// then hides the keyboard and keeps focus on the field.
			et.setOnEditorActionListener((view, actionId, event) -> {
				listener.onQueryTextSubmit(searchView.getQuery().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				et.requestFocus();
				return false;
			});
			et.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// On a TV remote, centre-press on the field forces the soft keyboard open;
					// returning true consumes the key so nothing else acts on it.
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
						return true;
					}
					return false;
				}
			});
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// The whole search bar, not just the inner field, switches to the
						// highlighted background while the field has focus.
						searchView.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox_highlighted, null));
					} else {
						searchView.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox, null));
					}
				}
			});
		}

		// Inverse ordering
		ImageView orderMovies = (ImageView)findViewById(R.id.sortOrder);
		orderMovies.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter == null) return;
				// Each click flips the flag and passes the new value to adapter.order; for
				// example, false→true shows atoz and true→false shows ztoa.
				toggleOrder = !toggleOrder;
				adapter.order(toggleOrder);
				if (toggleOrder) orderMovies.setImageResource(R.drawable.atoz);
				else orderMovies.setImageResource(R.drawable.ztoa);
			}
		});

		orderMovies.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox_highlighted, null));
				} else {
					v.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox, null));
				}
			}
		});

		// async call, parsing & recycling list below
		try {
			// The two requests differ in their code (15 or 6) and in whether the genre or the
			// category id is passed.
			if (genre != null) {
				new VODStuff(this, getFilesDir().getAbsolutePath(), user, 15,
						genre, this).execute();
			} else {
				new VODStuff(this, getFilesDir().getAbsolutePath(), user, 6,
						category_id, this).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Focus is requested again after wiring the search field, so the list rather than the
		// search bar holds it.
		seriesListView.requestFocus();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void processFinish(LinkedList seriesList) {
		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.vw_seriesList);
		// Assigning the field here is what lets the search and sort handlers start working.
		adapter = new SeriesHeaderAdapter(seriesList);
		adapter.setUser(user);
		recyclerView.setAdapter(adapter);
		// Four columns; the adapter is given this manager too.
		GridLayoutManager recyclerLayoutManager = new GridLayoutManager(this, 4);
		recyclerView.setLayoutManager(recyclerLayoutManager);
		adapter.setGridLayoutManager(recyclerLayoutManager);
		recyclerView.setHasFixedSize(true);
		// Keeps up to 20 off-screen item views ready, so scrolling back does not rebind them.
		recyclerView.setItemViewCacheSize(20);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes any keyboard left open from searching before focus moves to the new list.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		findViewById(R.id.vw_seriesList).requestFocus();
	}

	@Override
	public void processFinish(String output, String filename) {

	}
}
