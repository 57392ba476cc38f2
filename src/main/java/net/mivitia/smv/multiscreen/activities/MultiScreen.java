/*
 * Runs two players side by side in landscape, each with its own menu pane: screen 1's menu sits in
 * container 3 and its player in container 1, while screen 2's menu sits in container 4 and its
 * player in container 2. Menu fragments report clicks through the public click methods, passing
 * the clicked view. These methods climb the view tree to the menu container, whose id tells
 * handleNavigationTV or handleNavigationVOD which screen's menu state to advance (top menu,
 * categories, list). A pick from a list either creates that screen's player or switches the
 * existing one, and the sound switch decides which screen starts at zero volume.
 */
package net.mivitia.smv.multiscreen.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.VOD.helpers.VODMovie;
import net.mivitia.smv.players.GStreamerPlayerFragment;
import net.mivitia.smv.players.PlayerInterface;
import net.mivitia.smv.players.TVPlayFragment;
import net.mivitia.smv.tv.helpers.TVLiveStream;
import net.mivitia.smv.utility.ButtonFocusAlpha;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.OnFragmentInteractionListener;
import net.mivitia.smv.utility.User;

public class MultiScreen extends AppCompatActivity implements TVPlayFragment.OnFragmentInteractionListener, MultiScreenTopMenuFragment.OnFragmentInteractionListener, OnFragmentInteractionListener, MultiScreenTVCategoriesMenuFragment.OnFragmentInteractionListener {


    /**
     * Player fragments for the two panes. Each stays null until the first stream or movie pick on
     * its screen, and every use below checks for null first.
     */
    PlayerInterface screen1, screen2;
    User user;
    FragmentTransaction screen1_transaction, menu1_transaction, menu2_transaction;
    String category_id;
    /**
     * Menu states for each screen: 1 is the top menu, the 10s are the VOD path (categories, movie
     * list) and the 20s are the live TV path (categories, channel list). handleNavigationTV has
     * cases only for 1 and the 20s, and handleNavigationVOD only for 1 and the 10s. A click
     * handled by the other family's method therefore falls through its switch and changes nothing.
     */
    public static final int MENU_STATE_INITIAL_MENU = 1;
    public static final int MENU_STATE_VOD_CATEGORIES = 10;
    public static final int MENU_STATE_VOD_MOVIELIST = 11;

    public static final int MENU_STATE_TV_CATEGORIES = 20;
    public static final int MENU_STATE_TV_CHANNELLIST = 21;

    /**
     * Each screen's state advances on its own and must match the fragment shown in that screen's
     * menu container, because the next click on that pane is interpreted through it.
     */
    int screen1_MenuState = MENU_STATE_INITIAL_MENU;
    int screen2_MenuState = MENU_STATE_INITIAL_MENU;

    MultiScreenTopMenuFragment screen1_menu, screen2_menu;
    /** The sound switch, whose state each pane's new player takes. */
    Switch mySwitch;
    /**
     * Sets up both top menus, the sound switch and a fullscreen, always-on window. No player
     * exists until a stream or movie is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Constants.handleLAFOverLoad(findViewById( R.id.rootactivity ));
        Intent intent = getIntent();
        category_id = intent.getStringExtra( "category_id" );
        user = intent.getParcelableExtra( "user" );


        // Both menus start as the top menu, matching the initial value of both screen*_MenuState
        // fields. replace, here and where a screen's first player is made, drops the fragments
        // restored from saved state, which these fields do not track.
        screen1_menu = MultiScreenTopMenuFragment.newInstance( user );
        menu1_transaction = getSupportFragmentManager().beginTransaction();
        menu1_transaction.replace( R.id.ms_fragment_container3, screen1_menu);
        menu1_transaction.commit();

        screen2_menu = MultiScreenTopMenuFragment.newInstance( user );
        getSupportFragmentManager().beginTransaction().replace( R.id.ms_fragment_container4, screen2_menu).commit();

        mySwitch = (Switch) findViewById(R.id.multi_switch1);

        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked gives screen 1 setStartWith0Volume(true) and screen 2 false, and
                // unchecked does the reverse. Only players that already exist are changed; a
                // player created later takes the switch's state then.
                if(mySwitch.isChecked()){
                    if(screen1 != null)
                        screen1.setStartWith0Volume(true);
                    if(screen2 != null)
                        screen2.setStartWith0Volume(false);
                }else {
                    if(screen1 != null)
                        screen1.setStartWith0Volume(false);
                    if(screen2 != null)
                        screen2.setStartWith0Volume(true);
                }
            }
        });
        mySwitch.setOnFocusChangeListener( ButtonFocusAlpha.SwitchHandler );
        //immersive fullscreen, keep screen on
        View decorView = getWindow().getDecorView();
        // IMMERSIVE, not the sticky variant, hides the status and navigation bars until the user
        // swipes from an edge. The LAYOUT flags lay content out as if the bars were absent, so the
        // panes keep their size when the bars reappear.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Called when a channel is picked in a TV channel list. The item view sits four parents below
     * its menu container (3 or 4), and that container's id identifies the screen. Changing the
     * nesting depth of the list layout breaks this lookup.
     */
    public void channelClicked(View view, TVLiveStream tvLiveStream ) {
        ViewParent topMenufragmentView = view.getParent().getParent().getParent().getParent();
        handleNavigationTV(topMenufragmentView, null, tvLiveStream);
    }
    @Override
    protected void onDestroy()
    {
        // Players are shut down with a null argument. A screen that never got a player is skipped.
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(screen1 != null)
            screen1.shutDown(null);
        if(screen2 != null)
            screen2.shutDown(null);
    }

    /**
     * Called when a category is picked in a TV categories menu. The category, which may be the
     * Back entry, drives the next state of that screen.
     */
    public void navigateFromMenuItem(View v, VODCategory category){
        ViewParent topMenufragmentView = v.getParent().getParent().getParent().getParent();
        handleNavigationTV(topMenufragmentView,category,null);
    }
    /**
     * Live TV button on a top menu. It climbs only three parents because the button sits one level
     * closer to the container than list items. Category and stream are both null, so the call only
     * works while the screen is at the top menu, where neither is read.
     */
    public void showLiveTV(View v){
        ViewParent topMenufragmentView = v.getParent().getParent().getParent();
        handleNavigationTV(topMenufragmentView,null, null);
    }
    /**
     * The two halves mirror each other, one per screen. The cast requires the caller's parent to
     * be a FrameLayout, and a container id other than 3 or 4 is ignored. In the categories state
     * category must be non-null, and in the channel list state stream must be non-null, since each
     * is dereferenced.
     */
    private void handleNavigationTV(ViewParent topmenuView, VODCategory category, TVLiveStream stream){
        FrameLayout topmenufl =(FrameLayout)topmenuView;
        if(topmenufl.getId() == R.id.ms_fragment_container4) {//LIVE TV SCREEN 2
            switch (screen2_MenuState) {
                case MENU_STATE_INITIAL_MENU:
                    //Replace top menu with TV categories
                    screen2_MenuState = MENU_STATE_TV_CATEGORIES;
                    MultiScreenTVCategoriesMenuFragment menu_tv_categories = MultiScreenTVCategoriesMenuFragment.newInstance(user);
                    menu_tv_categories.setMultiScreen(this);
                    getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container4, menu_tv_categories).commit();
                    break;
                case MENU_STATE_TV_CATEGORIES:
                    // "-10" is the id of the Back entry that MultiScreenTVCategoriesMenuFragment
                    // adds at the top of its list.
                    if (category.getCategoryID().equals("-10")) {
                        //user has selected BACK from categories menu,show top menu
                        screen2_MenuState = MENU_STATE_INITIAL_MENU;
                        MultiScreenTopMenuFragment topMenu = MultiScreenTopMenuFragment.newInstance(user);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container4, topMenu).commit();
                        topMenu.liveFocus();
                    } else {
                        screen2_MenuState = MENU_STATE_TV_CHANNELLIST;
                        MultiScreenTVChannelsFragment tvcf=MultiScreenTVChannelsFragment.newInstance(category.getCategoryID(),user);
                        tvcf.setMultiScreen(this);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container4, tvcf).commit();
                    }
                    break;

                case MENU_STATE_TV_CHANNELLIST:
                    // A stream named "BACK" returns to the categories. The new categories fragment
                    // loads them again, because it starts a fetch when its view is created.
                    if (stream.getName().equals("BACK")) {
                        screen2_MenuState = MENU_STATE_TV_CATEGORIES;
                        MultiScreenTVCategoriesMenuFragment tvcmf = MultiScreenTVCategoriesMenuFragment.newInstance(user);
                        tvcmf.setMultiScreen(this);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container4, tvcmf).commit();
                    } else {
                        if (screen2 != null) {
                            // Clearing the movie before changeChanel means the player no longer
                            // carries a movie that the VOD path set earlier on it.
                            screen2.setVodMovie( null );
                            screen2.changeChanel(stream.getStreamId());
                        } else {
                            // The first pick on screen 2 creates its player in container 2,
                            // muted unless the switch is checked.
                            screen2 = TVPlayFragment.newInstance( stream.getStreamId(), user );
                            screen2.setScreenNumber(2);
                            screen2.setStartWith0Volume(!mySwitch.isChecked());
                            getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container2, (Fragment) screen2).commit();
                        }
                    }
                    break;
            }
        } else if (topmenufl.getId() == R.id.ms_fragment_container3) {//LIVE TV SCREEN 1
            switch (screen1_MenuState) {
                case MENU_STATE_INITIAL_MENU:
                    //Replace top menu with TV categories
                    screen1_MenuState = MENU_STATE_TV_CATEGORIES;
                    MultiScreenTVCategoriesMenuFragment menu_tv_categories = MultiScreenTVCategoriesMenuFragment.newInstance(user);
                    menu_tv_categories.setMultiScreen(this);
                    getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container3, menu_tv_categories).commit();
                    break;
                case MENU_STATE_TV_CATEGORIES:
                    if (category.getCategoryID().equals("-10")) {
                        screen1_MenuState = MENU_STATE_INITIAL_MENU;
                        //USER HAS SELECTED BACK
                        MultiScreenTopMenuFragment topMenu = MultiScreenTopMenuFragment.newInstance(user);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container3, topMenu).commit();
                        topMenu.liveFocus();
                    } else {
                        screen1_MenuState = MENU_STATE_TV_CHANNELLIST;
                        MultiScreenTVChannelsFragment tvcf=MultiScreenTVChannelsFragment.newInstance(category.getCategoryID(),user);
                        tvcf.setMultiScreen(this);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container3, tvcf).commit();
                    }
                    break;
                case MENU_STATE_TV_CHANNELLIST:
                    if( stream.getName().equals("BACK")){
                        //Replace channel list with TV categories
                        screen1_MenuState = MENU_STATE_TV_CATEGORIES;
                        MultiScreenTVCategoriesMenuFragment tvcmf = MultiScreenTVCategoriesMenuFragment.newInstance(user);
                        tvcmf.setMultiScreen(this);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container3, tvcmf).commit();
                    } else {
                        if( screen1 != null ) {
                            if( screen1 instanceof GStreamerPlayerFragment ) { //GStreamer player is recreated instead of switching channel
                                // The old player is shut down and removed. A new
                                // GStreamerPlayerFragment for the picked stream is then added to
                                // container 1, following the same volume rule as a fresh screen 1
                                // player.
                                screen1.shutDown(null);
                                getSupportFragmentManager().beginTransaction().remove( (Fragment)screen1).commit();
                                screen1 = GStreamerPlayerFragment.newInstance( stream.getStreamId(), user );
                                screen1.setScreenNumber(1);
                                screen1.setStartWith0Volume(mySwitch.isChecked());
                                screen1_transaction = getSupportFragmentManager().beginTransaction();
                                screen1_transaction.add(R.id.ms_fragment_container1, (Fragment) screen1);
                                screen1_transaction.commit();
                            } else {
                                screen1.setVodMovie( null );
                                screen1.changeChanel(stream.getStreamId());
                            }
                        } else {
                            // First pick on screen 1 creates a TVPlayFragment. It starts muted
                            // when the switch is checked, the reverse of screen 2.
                            screen1 = TVPlayFragment.newInstance( stream.getStreamId(), user );
                            screen1.setScreenNumber(1);
                            screen1.setStartWith0Volume(mySwitch.isChecked());
                            getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container1, (Fragment) screen1).commit();
                        }
                    }
                    break;
            }
        }
    }




    /**
     * VOD counterpart of handleNavigationTV, with matching preconditions: a non-null category in
     * the categories state and a non-null movie in the movie list state. Players receive the movie
     * through setVodMovie together with its stream id.
     */
    private void handleNavigationVOD(ViewParent topmenuView, VODCategory category, VODMovie movie){
            FrameLayout topmenufl =(FrameLayout)topmenuView;
            if(topmenufl.getId() == R.id.ms_fragment_container4){//secondscreen
                switch (screen2_MenuState){
                case MENU_STATE_INITIAL_MENU:
                    //Replace top menu with VOD categories
                    screen2_MenuState = MENU_STATE_VOD_CATEGORIES;
                    MultiScreenVODCategoriesMenuFragment vcmf = MultiScreenVODCategoriesMenuFragment.newInstance(user);
                    vcmf.setMultiScreen(this);
                    getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container4, vcmf).commit();
                    break;
                case MENU_STATE_VOD_CATEGORIES:
                    if (category.getCategoryID().equals("-10")) {
                        //user has selected BACK from categories menu,show top menu
                        screen2_MenuState = MENU_STATE_INITIAL_MENU;
                        MultiScreenTopMenuFragment topMenu = MultiScreenTopMenuFragment.newInstance(user);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container4, topMenu).commit();
                        topMenu.vodFocus();
                        } else {
                        screen2_MenuState = MENU_STATE_VOD_MOVIELIST;
                        MultiScreenVODListFragment vlf=MultiScreenVODListFragment.newInstance(category.getCategoryID(),user);
                        vlf.setMultiScreen(this);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container4, vlf).commit();
                        }
                    break;
                case MENU_STATE_VOD_MOVIELIST:
                    // A movie named "BACK" returns to the VOD categories of the same screen.
                    if( movie.getName().equals("BACK")){
                        screen2_MenuState = MENU_STATE_VOD_CATEGORIES;
                        MultiScreenVODCategoriesMenuFragment vcmf2 = MultiScreenVODCategoriesMenuFragment.newInstance(user);
                        vcmf2.setMultiScreen(this);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container4, vcmf2).commit();
                    } else {
                        if( screen2 != null ) {
                            // Unlike the live path, the movie is set rather than cleared before
                            // the player switches to its stream id.
                            screen2.setVodMovie( movie );
                            screen2.changeChanel(movie.getStream_id());
                        } else {
                            screen2 = TVPlayFragment.newInstance( movie.getStream_id(), user );
                            screen2.setVodMovie( movie );
                            screen2.setScreenNumber(2);
                            screen2.setStartWith0Volume(!mySwitch.isChecked());
                            getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container2, (Fragment) screen2).commit();
                        }
                    }
                    break;
            }
        }else if (topmenufl.getId() == R.id.ms_fragment_container3) {//firstscreen
                switch (screen1_MenuState) {
                    case MENU_STATE_INITIAL_MENU:
                        //Replace top menu with VOD categories
                        screen1_MenuState = MENU_STATE_VOD_CATEGORIES;
                        MultiScreenVODCategoriesMenuFragment vcmf = MultiScreenVODCategoriesMenuFragment.newInstance(user);
                        vcmf.setMultiScreen(this);
                        getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container3, vcmf).commit();
                        break;
                    case MENU_STATE_VOD_CATEGORIES:
                        if (category.getCategoryID().equals("-10")) {
                            screen1_MenuState = MENU_STATE_INITIAL_MENU;
                            //USER HAS SELECTED BACK
                            MultiScreenTopMenuFragment topMenu = MultiScreenTopMenuFragment.newInstance(user);
                            getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container3, topMenu).commit();
                            topMenu.vodFocus();
                        } else {
                            screen1_MenuState = MENU_STATE_VOD_MOVIELIST;
                            MultiScreenVODListFragment vlf=MultiScreenVODListFragment.newInstance(category.getCategoryID(),user);
                            vlf.setMultiScreen(this);
                            getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container3, vlf).commit();
                        }
                        break;
                    case MENU_STATE_VOD_MOVIELIST:
                        if( movie.getName().equals("BACK")){
                            screen1_MenuState = MENU_STATE_VOD_CATEGORIES;
                            MultiScreenVODCategoriesMenuFragment vcmf2 = MultiScreenVODCategoriesMenuFragment.newInstance(user);
                            vcmf2.setMultiScreen(this);
                            getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container3, vcmf2).commit();
                        } else {
                            if( screen1 != null ){
                                if( screen1 instanceof GStreamerPlayerFragment ) { //GStreamer player is shut down with the new stream and added again
                                    screen1.setVodMovie( movie );
                                    screen1.shutDown( movie.getStream_id() );
                                    // Here the same fragment instance is kept: shutDown receives
                                    // the movie's stream id instead of null, and the fragment is
                                    // added to container 1 again instead of being replaced by a
                                    // new one.
                                    getSupportFragmentManager().beginTransaction().add(R.id.ms_fragment_container1, (Fragment)screen1).commit();
                                } else {
                                    screen1.setVodMovie( movie );
                                    screen1.changeChanel(movie.getStream_id());
                                }
                            } else {
                                // First movie pick on screen 1 builds a TVPlayFragment, not a
                                // GStreamer one, and uses the same volume rule as the live path.
                                screen1 = TVPlayFragment.newInstance( movie.getStream_id(), user );
                                screen1.setVodMovie( movie );
                                screen1.setScreenNumber(1);
                                screen1.setStartWith0Volume(mySwitch.isChecked());
                                getSupportFragmentManager().beginTransaction().replace(R.id.ms_fragment_container1, (Fragment)screen1).commit();
                            }
                        }
                        break;
                }
            }
    }

    /**
     * Movie picked in a VOD list. It climbs four parents to the menu container, as channel items
     * do.
     */
    public void showVOD(View v, VODMovie movie ){
            ViewParent topMenufragmentView = v.getParent().getParent().getParent().getParent();
            handleNavigationVOD(topMenufragmentView,null, movie);
    }
    /**
     * Category picked in a VOD categories menu, the Back entry with id "-10" included.
     */
    public void showVOD(View v, VODCategory category ){
            ViewParent topMenufragmentView = v.getParent().getParent().getParent().getParent();
            handleNavigationVOD(topMenufragmentView,category, null);
    }
    /**
     * VOD button on a top menu. It climbs three parents, and because both arguments are null it
     * only works while the screen is at the top menu, where they are not read.
     */
    public void showVOD(View v){
            ViewParent topMenufragmentView = v.getParent().getParent().getParent();
            handleNavigationVOD(topMenufragmentView, null, null);
    }
    /**
     * The three onFragmentInteraction callbacks fulfil the listener interfaces of the menu and
     * player fragments. Navigation reaches this activity through the public click methods instead,
     * so these take no action.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentInteraction(String id) {

    }

    @Override
    public void onFragmentInteraction(int command) {

    }

}
