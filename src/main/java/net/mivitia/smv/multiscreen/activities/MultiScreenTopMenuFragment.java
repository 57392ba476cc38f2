package net.mivitia.smv.multiscreen.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.mivitia.smv.R;
import net.mivitia.smv.utility.ButtonFocusAlpha;
import net.mivitia.smv.utility.User;

/**
 * The top menu of one MultiScreen pane: Live TV and VOD buttons, whose android:onClick handlers
 * (showLiveTV, showVOD) are MultiScreen's.
 */
public class MultiScreenTopMenuFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_USER = "user";

    /**
     * liveFocus and vodFocus are called right after the commit, before the view exists, so the
     * button to focus is kept until onViewCreated.
     */
    private int focusId = R.id.ms_topmenu_livetv;

    public MultiScreenTopMenuFragment() {}

    public static MultiScreenTopMenuFragment newInstance(User user) {
        MultiScreenTopMenuFragment fragment = new MultiScreenTopMenuFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    public void liveFocus() {
        focusId = R.id.ms_topmenu_livetv;
    }

    public void vodFocus() {
        focusId = R.id.ms_topmenu_vod;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_screen_top_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ms_topmenu_livetv).setOnFocusChangeListener(ButtonFocusAlpha.MultiScreenViewHandler);
        view.findViewById(R.id.ms_topmenu_vod).setOnFocusChangeListener(ButtonFocusAlpha.MultiScreenViewHandler);
        view.findViewById(focusId).requestFocus();
    }

    /**
     * Implemented by the activities that host this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
