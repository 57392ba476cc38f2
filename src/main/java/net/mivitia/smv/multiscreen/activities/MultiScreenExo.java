/*
 * Opens the same two-pane layout in landscape with a TVPlayFragmentExo player in each of
 * containers 1 and 2, on fixed streams. There are no menus, no navigation and no sound switch
 * here. Only the screen number and the starting volume differ between the two players.
 */
package net.mivitia.smv.multiscreen.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import net.mivitia.smv.R;
import net.mivitia.smv.players.TVPlayFragmentExo;
import net.mivitia.smv.utility.OnFragmentInteractionListener;
import net.mivitia.smv.utility.User;

public class MultiScreenExo extends AppCompatActivity implements OnFragmentInteractionListener {



    User user;
    String category_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        // user comes from the "user" parcelable extra and is passed to both players. If the extra
        // is missing, user is null.
        Intent intent = getIntent();
        category_id = intent.getStringExtra( "category_id" );
        user = intent.getParcelableExtra( "user" );

        // The stream ids are fixed. Screen 2 gets setStartWith0Volume(true), while screen 1 keeps
        // its default. replace drops the players restored from saved state, which lack these.
        TVPlayFragmentExo screen1 = TVPlayFragmentExo.newInstance("501", user );
        screen1.setScreenNumber(1);
        FragmentTransaction screen1_transaction = getSupportFragmentManager().beginTransaction();
        screen1_transaction.replace(R.id.ms_fragment_container1, screen1);
        screen1_transaction.commit();

        TVPlayFragmentExo screen2 = TVPlayFragmentExo.newInstance("510", user );
        screen2.setScreenNumber(2);
        screen2.setStartWith0Volume(true);
        FragmentTransaction screen2_transaction = getSupportFragmentManager().beginTransaction();
        screen2_transaction.replace(R.id.ms_fragment_container2, screen2);
        screen2_transaction.commit();

    }

    /**
     * Listener callbacks required by the player fragments. This activity takes no action on them.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public void onFragmentInteraction(String id) {

    }
}
