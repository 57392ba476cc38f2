package net.mivitia.smv.multiscreen.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.adapters.VODMoviesSimpleAdapter;
import net.mivitia.smv.VOD.helpers.VODMovie;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

/**
 * The movies of one VOD category in a MultiScreen pane. A click goes to MultiScreen.showVOD,
 * which plays the movie in the pane's player, or goes back to the categories for the BACK entry.
 */
public class MultiScreenVODListFragment extends Fragment implements AsyncResponse {

    // the fragment initialization parameters
    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_USER = "user";

    private String categoryId;
    private User user;

    private MultiScreen multiScreen;

    /**
     * This is not in the arguments bundle, so it must be set after newInstance. processFinish
     * hands it to the adapter.
     */
    public void setMultiScreen(MultiScreen multiScreen) {
        this.multiScreen = multiScreen;
    }

    /**
     * Called back by VODStuff with the category's movies. It uses getView(), so it does nothing
     * once the view is gone.
     */
    public void processFinish(LinkedList movies) {
        if (getView() == null)
            return;
        // BACK goes first, as Back does in the categories menus.
        VODMovie back = new VODMovie();
        back.setName("BACK");
        movies.addFirst(back);

        RecyclerView rv = (RecyclerView) (getView().findViewById(R.id.multiscreen_tvcategories_menu_recyclerview));
        VODMoviesSimpleAdapter adapter = new VODMoviesSimpleAdapter(movies);
        adapter.setMultiScreen(multiScreen);
        adapter.setUser(user);
        adapter.setContext(getActivity());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        adapter.setGridLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);
        rv.setLayoutManager(gridLayoutManager);
        rv.setHasFixedSize(true);
        rv.requestFocus();
    }

    public MultiScreenVODListFragment() {}

    @Override
    public void processFinish(String output_stream, String next_page) {

    }

    public static MultiScreenVODListFragment newInstance(String categoryId, User user) {
        MultiScreenVODListFragment fragment = new MultiScreenVODListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            user = getArguments().getParcelable(ARG_USER);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //load the category's movies
        try {
            VODStuff movies = new VODStuff(this, getActivity().getFilesDir().getAbsolutePath(), user, 2, categoryId, getActivity());
            movies.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_screen_tvcategories_menu, container, false);
    }
}
