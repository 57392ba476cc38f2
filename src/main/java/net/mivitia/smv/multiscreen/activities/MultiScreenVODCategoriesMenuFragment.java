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
import net.mivitia.smv.VOD.adapters.VODCategoriesAdapter;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

/**
 * The VOD categories in a MultiScreen pane. A click goes to MultiScreen.showVOD, which opens the
 * category's movies, or the top menu for the Back entry.
 */
public class MultiScreenVODCategoriesMenuFragment extends Fragment implements AsyncResponse {

    // the fragment initialization parameters
    private static final String ARG_USER = "user";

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
     * Called back by VODStuff with the loaded categories. It uses getView(), so it does nothing
     * once the view is gone.
     */
    public void processFinish(LinkedList categories) {
        if (getView() == null)
            return;
        // Categories whose isVisible() is true are hidden, as in the TV categories menu.
        LinkedList<VODCategory> visibles = new LinkedList<VODCategory>();
        for( VODCategory visible:  (LinkedList<VODCategory>) categories ) {
            if( visible.isVisible())
                visibles.add( visible );
        }
        for( VODCategory visible:  visibles ){
            categories.remove( visible );
        }
        // Back goes first. MultiScreen treats id "-10" as a return to the top menu.
        VODCategory back = new VODCategory();
        back.setCategoryName("Back");
        back.setCategoryId("-10");
        categories.addFirst(back);

        RecyclerView rv = (RecyclerView) (getView().findViewById(R.id.multiscreen_tvcategories_menu_recyclerview));
        VODCategoriesAdapter adapter = new VODCategoriesAdapter(categories);
        adapter.setMultiScreen(multiScreen);
        adapter.setUser(user);
        rv.setAdapter(adapter);
        // Two-column grid.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv.setHasFixedSize(true);
        rv.requestFocus();
    }

    public MultiScreenVODCategoriesMenuFragment() {}

    @Override
    public void processFinish(String output_stream, String next_page) {

    }

    public static MultiScreenVODCategoriesMenuFragment newInstance(User user) {
        MultiScreenVODCategoriesMenuFragment fragment = new MultiScreenVODCategoriesMenuFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getParcelable(ARG_USER);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //load VOD categories
        try {
            VODStuff categories = new VODStuff(this, getActivity().getFilesDir().getAbsolutePath(), user, 1, getActivity());
            categories.execute();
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
