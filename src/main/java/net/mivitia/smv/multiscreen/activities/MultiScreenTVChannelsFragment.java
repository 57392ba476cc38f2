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
import net.mivitia.smv.tv.adapters.TVChannelListAdapter;
import net.mivitia.smv.tv.helpers.TVLiveStream;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

/**
 * The channels of one live TV category in a MultiScreen pane. A click goes to
 * MultiScreen.channelClicked, which plays the channel in the pane's player, or goes back to the
 * categories for the BACK entry.
 */
public class MultiScreenTVChannelsFragment extends Fragment implements AsyncResponse {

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
     * Called back by VODStuff with the category's channels. It uses getView(), so it does nothing
     * once the view is gone.
     */
    public void processFinish(LinkedList channels) {
        if (getView() == null)
            return;
        // BACK goes last: the adapter clicks the first item by itself when it is first bound.
        TVLiveStream back = new TVLiveStream();
        back.setName("BACK");
        channels.addLast(back);

        RecyclerView rv = (RecyclerView) (getView().findViewById(R.id.multiscreen_tvcategories_menu_recyclerview));
        TVChannelListAdapter adapter = new TVChannelListAdapter(channels);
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

    public MultiScreenTVChannelsFragment() {}

    @Override
    public void processFinish(String output_stream, String next_page) {

    }

    public static MultiScreenTVChannelsFragment newInstance(String categoryId, User user) {
        MultiScreenTVChannelsFragment fragment = new MultiScreenTVChannelsFragment();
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
        //load the category's live TV channels
        try {
            VODStuff channels = new VODStuff(this, getActivity().getFilesDir().getAbsolutePath(), user, 11, categoryId, getActivity());
            channels.execute();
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
