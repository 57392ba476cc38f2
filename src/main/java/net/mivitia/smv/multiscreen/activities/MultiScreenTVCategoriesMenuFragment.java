package net.mivitia.smv.multiscreen.activities;

import android.content.Context;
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
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.tv.adapters.TVCategoriesAdapter;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MultiScreenTVCategoriesMenuFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 *
 */
public class MultiScreenTVCategoriesMenuFragment extends Fragment implements AsyncResponse  {

    // the fragment initialization parameters
    private static final String ARG_USER = "user";

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while detached.
     */
    private OnFragmentInteractionListener mListener;



    private User user;

    private MultiScreen multiScreen;

    public MultiScreen getMultiScreen() {
        return multiScreen;
    }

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
    public void processFinish(LinkedList categories ) {
        if (getView() == null)
            return;
        //now sort the categories and create adapter and add to RecyclerView
        LinkedList<VODCategory> visibles = new LinkedList<VODCategory>();
        // Categories whose isVisible() is true are collected and then removed in a second loop,
        // which avoids changing the list while iterating it. Only the rest are listed.
        for( VODCategory visible:  (LinkedList<VODCategory>) categories ) {
            if( visible.isVisible())
                visibles.add( visible );
        }
        for( VODCategory visible:  visibles ){
            categories.remove( visible );
        }
        DBRoutines dbRoutines = new DBRoutines();
        dbRoutines.setUser( user );
        String  order_me_boss = dbRoutines.retrieveConfigItem( "config_order_user_order_tv" );
        // Bubble ordering applies only when the user-order setting is missing or "no".
        if( order_me_boss == null || order_me_boss.equals( "no" ) ){
            //is there "Bubble" field in config table?
            String bubble = dbRoutines.retrieveConfigItem( "bubbleuk" );
            if( bubble != null && bubble.equalsIgnoreCase( "on" )) {
                //check for start with UK, if UK shift it towards position 1
                LinkedList<VODCategory> first = new LinkedList<VODCategory>();
                // i and si_pos start at 1, so index 0 stays put. Names starting with "UK"
                // (case-sensitive) move up to si_pos in their original order; a move shifts only
                // entries already read. "all" in any case is never moved.
                // Example: [All, A, UK1, B, UK2] becomes [All, UK1, UK2, A, B].
                int si_pos = 1;
                for( int i=1;i < categories.size(); i++ ){
                    VODCategory vodCategory1 = (VODCategory) categories.get(i);
                    if (vodCategory1.getCategoryName().equalsIgnoreCase("all")) {
                    } else {
                        if (vodCategory1.getCategoryName().startsWith("UK")) {
                            categories.remove(i);
                            categories.add(si_pos, vodCategory1);
                            si_pos++;
                        }
                    }
                }
            }  //end of bubble

        }
        //at top of category list we need to add a BACK button, that sends user back to main menu.
        VODCategory back = new VODCategory();
        // Added after sorting so Back is always first. MultiScreen treats id "-10" as a return to
        // the top menu.
        back.setCategoryName("Back");
        back.setCategoryId("-10");
        categories.addFirst(back);

        RecyclerView rv = (RecyclerView) (getView().findViewById(R.id.multiscreen_tvcategories_menu_recyclerview));
        TVCategoriesAdapter tvca = new TVCategoriesAdapter(categories);
        tvca.setMultiScreen(multiScreen);
        tvca.setUser( user );
        tvca.setTv(true);
        rv.setAdapter( tvca );
        // Two-column grid.
        rv.setLayoutManager( new GridLayoutManager(getActivity(), 2) );
        rv.setHasFixedSize(true);
        rv.requestFocus();
    }


    /**
     * The framework re-creates fragments through this empty constructor. The user is restored from
     * the arguments set in newInstance.
     */
    public MultiScreenTVCategoriesMenuFragment() {}

    @Override
    public void processFinish(String output_stream, String next_page) {

    }

    public static MultiScreenTVCategoriesMenuFragment newInstance(User user) {
        MultiScreenTVCategoriesMenuFragment fragment = new MultiScreenTVCategoriesMenuFragment();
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
        //load live TV categories
        try {
            // VODStuff reports back through processFinish on this fragment. If it throws, the
            // error is printed and the menu stays empty.
            VODStuff categories = new VODStuff(this, getActivity().getFilesDir().getAbsolutePath(), user, 8, getActivity( ) );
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

    public void onButtonPressed(int command) {
        if (mListener != null) {
            mListener.onFragmentInteraction( command );
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts must implement the nested listener. MultiScreen does, and any other host fails on
        // attach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int  command);
    }
}
