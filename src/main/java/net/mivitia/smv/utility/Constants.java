/*
 * Holds the app's shared constants (request codes, configuration keys and values, database table
 * names) and a set of mutable static look-and-feel settings, plus one method that applies them to
 * a screen. handleLAFOverLoad reads LAF_BACKGROUND_IMAGE, LAF_BACKGROUND_COLOUR and LAF_LOGO, and
 * Helpers.createMessage reads LAF_WELCOME and LAF_MOTD, so those fields act as global state.
 * Assign them before those methods run; otherwise the defaults below apply, such as a black
 * background and no logo.
 */
package net.mivitia.smv.utility;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.LinkedList;

import net.mivitia.smv.R;

public class Constants {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds. Helpers.createMessage divides a millisecond
     * gap by this to get whole days.
     */
    public static final long MILLISINADAY = 86400000;
    /**
     * No two request codes in this class share a value, and they are not in sequence (GET_VOD_INFO
     * is 3, GET_VOD_STREAMS_OPTIMISED is 4), so pick an unused number when adding one.
     */
    public static final int GET_VOD_CATEGORIES = 1;
    public static final int GET_VOD_STREAMS = 2;
    public static final int GET_VOD_STREAMS_OPTIMISED = 4;
    public static final int GET_VOD_INFO = 3;
    public static final int GET_TV_CATEGORIES = 8;
    public static final int GET_TV_LIVE_STREAMS = 11;

    public static final int GET_SERIES_CATEGORIES = 5;
    public static final int GET_SERIES = 6;
    public static final int GET_SERIES_INFO = 7;
    public static final int GET_SERIES_GENRES = 15;

    public static final int GET_CATCHUP_TV_CATEGORIES = 30;
    public static final int GET_CATCHUP_TV_STREAMS = 31;
    public static final int GET_CATCHUP_DATA_TABLE = 32;

    /**
     * The stored key strings do not follow the constant names (CONFIG_LAST_PROCESSING_DATE is
     * "LPDATE", CONFIG_BUBBLE_UK is "bubbleuk"), so always refer to keys through these constants
     * rather than retyping them.
     */
    public static final String CONFIG_BUBBLE_UK = "bubbleuk";
    public static final String CONFIG_DAYS_FOR_MOST_RECENT = "recentlyaddedtime";
    public static final String CONFIG_LAST_PROCESSING_DATE = "LPDATE";
    public static final String CONFIG_PROCESSING = "PROCESSING";
    public static final String CONFIG_SERIES_GENRE_ON_OFF = "config_series_genre";
    public static final String CONFIG_GENRE = "config_genre";
    public static final String CONFIG_LAST_EPG_LOAD_DATE = "last_epg_load_date";
    public static final String CONFIG_DEFAULT_PLAYER = "config_default_player";
    public static final String CONFIG_FLATTEN_MENU_ON_OFF = "flatten_menu_on_off";
    public static final String CONFIG_ORDER_USER_ORDER_TV = "config_order_user_order_tv";
    public static final String CONFIG_REMOVE_MIRROR_ON_OFF = "remove_mirror_on_off";
    public static final String CONFIG_PARENTAL_CONTROL_ON_OFF = "parental_control_on_off";
    public static final String CONFIG_PARENTAL_CONTROL_PASSWORD = "parental_control_password";

    /**
     * A player choice has two forms here: these string values and the int codes 1 to 3 below.
     * DEFAULT_PLAYER holds the int form.
     */
    public static final String CONFIG_DEFAULT_PLAYER_VLC = "vlc";
    public static final String CONFIG_DEFAULT_PLAYER_Gs = "gs";
    public static final String CONFIG_DEFAULT_PLAYER_Exo = "exo";
    public static final int CONFIG_PREFERRED_PLAYER_VLC = 1;
    public static final int CONFIG_PREFERRED_PLAYER_EXO = 2;
    public static final int CONFIG_PREFERRED_PLAYER_GS = 3;

    public static final String CONFIG_ON = "on";
    public static final String CONFIG_OFF = "off";
    public static final String CONFIG_YES = "yes";
    public static final String CONFIG_NO = "no";

    /**
     * These flags are not final and start false, so any code can change them at run time and every
     * reader sees the change.
     */
    public static boolean SERIES_AS_GENRE = false;
    public static boolean MOVIES_AS_GENRE = false;

    public static boolean REMOVE_MIRROR = false;
    public static boolean FLATTEN_MENU = false;
    /**
     * Stays null until something assigns it.
     */
    public static String thePath;
    public static final int CHECK_YOUTUBE_LINK = 20;
    public static final int CHECK_ALL_DATA = 99;
    public static final String DB_CONFIGURATION_TABLE = "CONFIGURATION";
    public static final String DB_SERIES_CATEGORIES_TABLE = "SERIES_CATEGORIES";
    public static final String DB_VOD_CATEGORIES_TABLE = "VOD_CATEGORIES";
    public static final String DB_VOD_GENRE = "VOD_GENRE";
    public static final String DB_VOD_MOVIES_TABLE = "VOD_MOVIES";
    public static final String DB_SERIES_GENRE_TABLE = "SERIES_GENRE";
    public static final String DB_TV_CATEGORIES_TABLE = "TV_CATEGORIES";
    public static final String DB_TV_LIVE_STREAMS = "TV_LIVE_STREAMS";
    public static final String DB_SERIES_HEADERS_TABLE = "SERIES_HEADERS";
    public static final String DB_UPDATESTAMP_TABLE = "UPDATESTAMP";
    public static final String DB_TV_CHANNELS_NEW = "TV_CHANNELS_NEW";
    /**
     * The only negative code in the class.
     */
    public static final int WIPE_REBUILD_DB = -1;
    public static final int LOAD_USER = 96;

    public static final int GET_STREAM_POSITION = 97;
    public static final int SET_STREAM_POSITION = 98;
    public static final int SPLASH_SCREEN = 80;
    public static final int LOAD_TV_EPG = 9;
    public static final int LOAD_TV_FROM_DB_EPG = 10;
    public static final int LOAD_GENRES = 12;
    public static final String DB_STREAM_POSITION_TABLE = "STREAM_POSITION";
    /**
     * Not final, so it can be replaced at run time.
     */
    public static String THEDNS = "http://media-portal.example";
    public static final int GET_VOD_STREAMS_GENRES = 13;
    public static final String GENRE = "GENRE";
    public static final int GET_REMOTE_CONFIG = 70;
    /**
     * These four start as null. handleLAFOverLoad skips the logo while LAF_LOGO is null, and
     * createMessage leaves out a null or blank welcome or MOTD.
     */
    public static String LAF_LOGO;
    public static String LAF_INTRO;
    public static String LAF_WELCOME;
    public static String LAF_MOTD;
    public static String LAF_ADVERT = "";
    public static String LAF_ADVERT2 = "";
    /**
     * Passed to Color.parseColor, which throws IllegalArgumentException for text it cannot parse,
     * so keep it in a form such as "#RRGGBB".
     */
    public static String LAF_BACKGROUND_COLOUR = "#000000";
    public static String LAF_BACKGROUND_IMAGE;
    public static String LAF_USERS_LAST_USED_DOMAIN;
    /**
     * Null until a list is assigned.
     */
    public static LinkedList<smvdomain> LAF_DOMAINS;
    public static boolean LAF_SHOW_VOD = true;
    public static boolean LAF_SHOW_TV = true;
    public static boolean LAF_SHOW_SERIES = true;
    public static boolean LAF_SHOW_MULTISCREEN = true;
    public static boolean LAF_SHOW_CONFIG = true;
    public static boolean LAF_SHOW_CATCH_UP = true;
    /**
     * Starts as CONFIG_PREFERRED_PLAYER_VLC, which is 1.
     */
    public static int DEFAULT_PLAYER = CONFIG_PREFERRED_PLAYER_VLC;

    /**
     * Runs two independent steps. First it sets the background: an image when LAF_BACKGROUND_IMAGE
     * is non-null, otherwise the colour, never both. Then it loads the logo if one is configured.
     * The image arrives asynchronously, so rootView keeps its current background until
     * onBitmapLoaded runs.
     */
    public static void handleLAFOverLoad(View rootView) {
        // Root Colour or image
        if (Constants.LAF_BACKGROUND_IMAGE == null) {
            rootView.setBackgroundColor(Color.parseColor(Constants.LAF_BACKGROUND_COLOUR));
        } else {
            // Kept in a local variable so the same instance can be stored on the view once Picasso
            // has it.
            Target target;
            Picasso.get()
                    .load(Uri.parse(Constants.LAF_BACKGROUND_IMAGE))
                    .into(target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Wraps the bitmap with the view's resources so the drawable is scaled
                            // for the screen density.
                            rootView.setBackground(new BitmapDrawable(rootView.getResources(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // A failed load is only logged. The configured colour is not applied
                            // as a fallback, so the old background stays.
                            Log.d("TAG", "FAILED");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            Log.d("TAG", "Prepare Load");
                        }
                    });
            // Picasso holds the target only weakly; the view keeps it until the image arrives.
            rootView.setTag(target);
        }
        if (Constants.LAF_LOGO != null) {
            // Searched inside rootView only. Layouts without a view with this id simply get no
            // logo.
            ImageView logoImageView = rootView.findViewById(R.id.logo);
            if (logoImageView != null) {
                // Picasso loads straight into the ImageView, so no Target has to be kept here.
                Picasso.get().load(Uri.parse(Constants.LAF_LOGO)).into(logoImageView);
            }
        }
    }
}
