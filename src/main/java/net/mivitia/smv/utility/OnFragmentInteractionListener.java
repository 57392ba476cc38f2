package net.mivitia.smv.utility;

import android.net.Uri;

/**
 * Callback for passing a fragment interaction to its host.
 */
public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Uri uri);
}
