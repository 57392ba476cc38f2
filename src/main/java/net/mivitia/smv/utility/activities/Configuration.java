/*
 * Runs the settings screen. On creation it reads each control's state from config items through
 * DBRoutines, then attaches listeners that write changes back, and some of them also set static
 * flags in Constants. The click handlers that take a View either start VODStuff background jobs
 * behind a progress bar, which the processFinish callbacks remove, or open category screens.
 * Parental control links a switch to a stored password through three dialogs: one sets the
 * password, one clears it, and one guards the category screens. The processingAClick flag is
 * shared by the switch listener and the dialogs, so that toggles made by code are not handled as
 * user clicks.
 */
package net.mivitia.smv.utility.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.LinkedList;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.activities.filterVODCategories;
import net.mivitia.smv.tv.activities.TVCategoriesFilter;
import net.mivitia.smv.tv.activities.TVCategoriesSetOrder;
import net.mivitia.smv.utility.ButtonFocusAlpha;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.DBRoutines;
import net.mivitia.smv.utility.Helpers;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.VODStuff;

/**
 * Implements AsyncResponse so that VODStuff jobs started with this activity as their callback can
 * report back through processFinish.
 */
public class Configuration extends AppCompatActivity implements AsyncResponse {
    /**
     * Holds the activity itself, so that anonymous listeners can pass it where `this` would mean
     * the listener.
     */
    private Configuration context;
    /**
     * A single DBRoutines instance, used for every read in onCreate and for writes from most
     * listeners and handlers. It is null until onCreate runs.
     */
    private DBRoutines dbRoutines;
    private Switch parentalControl;
    /**
     * Last values typed into the password dialogs. pass1 is shared by all three dialogs, so each
     * dialog overwrites the previous entry.
     */
    private String pass1, pass2;

    private User user;
    /**
     * While true, the parental switch listener ignores state changes that did not come from a
     * press.
     */
    private boolean processingAClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        // The parcelable "user" extra from the starting intent. It is passed on to DBRoutines,
        // VODStuff and the category screens, and it is null if the extra is absent.
        user = getIntent().getParcelableExtra("user");



        // Every id in these arrays must exist in activity_configuration, or findViewById returns
        // null and the loop throws. Each group gets the focus handler that matches its widget
        // type.
        int[] codes = {R.id.config_rebuildall_button, R.id.config_ordertvcategories_button, R.id.config_reloadgenres_button,R.id.btn_load_epg,R.id.btn_config_filter_tv_categories,R.id.btn_config_filter_vod_categories,R.id.btn_config_reload_data};
        for(int code: codes){
            View p = findViewById(code);
            p.setOnFocusChangeListener(ButtonFocusAlpha.ButtonHandler);
        }

        codes = new int[]{R.id.config_dp_vlc, R.id.config_dp_exo, R.id.config_dp_gs};
        for(int code: codes){
            RadioButton p = findViewById(code);
            p.setOnFocusChangeListener(ButtonFocusAlpha.RadioButtonHandler);
        }

        codes = new int[]{R.id.configuration_show_uk_top, R.id.config_parentalcontrol, R.id.config_genre,R.id.config_series_genre,R.id.config_processing_data,R.id.config_ordertvcategories_switch,R.id.config_flattenmenu_switch};
        for(int code: codes){
            Switch p = findViewById(code);
            p.setOnFocusChangeListener(ButtonFocusAlpha.SwitchHandler2);
        }

        final EditText editText = (EditText) findViewById(R.id.configuration_recent);
        dbRoutines = new DBRoutines();
        // A null result is handled as "never stored".
        String recentDays = dbRoutines.retrieveConfigItem("recentlyaddedtime");
        // a stored value that is not a non-negative number falls back to the default
        if(recentDays == null || !recentDays.matches("\\d+")) {
            editText.setText("7");
        } else
            editText.setText(recentDays);

        editText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Every edit is stored as typed, including empty or non-numeric text.
                    // Validation happens only when the screen next loads. For example, clearing
                    // the field stores "", which reads back as 7.
                    String recentDays  = editText.getText().toString();
                    // A separate DBRoutines is given the user and the files directory before it
                    // stores the value.
                    DBRoutines db2 = new DBRoutines();
                    db2.setUser(user);
                    db2.setThePath(getApplication().getFilesDir().getAbsolutePath());
                    db2.storeConfigItem("recentlyaddedtime",recentDays);
                } catch(Exception ex){
                    // setText fires this watcher again, so the fallback "7" is stored too.
                    editText.setText("7");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        String player = dbRoutines.retrieveConfigItem("config_default_player");
        // A missing value means VLC. An unrecognised stored value leaves DEFAULT_PLAYER as it was
        // and leaves every radio button unchecked.
        if(player == null || player.equals("vlc")) {
                    Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_VLC;
                    RadioButton playerButton = findViewById(R.id.config_dp_vlc);
                    // toggle() on an unchecked radio button checks it. No handler method runs, so
                    // nothing is written back here.
                    playerButton.toggle();
                } else if(player.equals("exo")){
                    Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_EXO;
                    RadioButton playerButton = findViewById(R.id.config_dp_exo);
                    playerButton.toggle();
                } else if(player.equals("gs")){
                    Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_GS;
                    RadioButton playerButton = findViewById(R.id.config_dp_gs);
                    playerButton.toggle();
                }

        final Switch toggleSwitch = (Switch) findViewById(R.id.configuration_show_uk_top);

        String bubbleUkSetting = dbRoutines.retrieveConfigItem("bubbleuk");
        // With no stored value the switch keeps its state from the layout. Any stored value other
        // than "on" (case-insensitive) turns it off.
        if (bubbleUkSetting != null) {
            if (bubbleUkSetting.equalsIgnoreCase("on")) {
                toggleSwitch.setChecked(true);
            } else {
                toggleSwitch.setChecked(false);
            }
        }

        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // state does not write it back. The same order is used for every switch below.
        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Reads the switch itself rather than the isChecked argument. Both give the new
                // state.
                if (toggleSwitch.isChecked())
                {
                    dbRoutines.storeConfigItem("bubbleuk", "on");
                }
                else
                {
                    dbRoutines.storeConfigItem("bubbleuk", "off");
                }
            }
        });

        final Switch genre = (Switch) findViewById(R.id.config_genre);

        String genreSetting = dbRoutines.retrieveConfigItem("config_genre");
        if (genreSetting != null) {
            if (genreSetting.equalsIgnoreCase("on")) {
                genre.setChecked(true);
            } else {
                genre.setChecked(false);
            }
        }

        genre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (genre.isChecked())
                {
                    // "on" is stored before the genre count is checked, so it is saved whether or
                    // not a fetch starts.
                    dbRoutines.storeConfigItem("config_genre", "on");


                    // Genres are fetched only when the VOD_GENRE table is empty. If the count is
                    // 0, the progress bar is added and VODStuff starts. If the count is 250, only
                    // the toast "DB holds [250] genre records." appears.
                    int cnt = dbRoutines.getCount("VOD_GENRE");
                    if(cnt == 0) {
                        try {
                            Helpers.addProgressBar(context, R.id.rootlayout);
                            new VODStuff(context, getApplication().getFilesDir().getAbsolutePath(), user, 12, getApplication()).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, String.format("DB holds [%s] genre records.",cnt), Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    dbRoutines.storeConfigItem("config_genre", "off");
                }
            }
        });


        final Switch flattenswitch = (Switch) findViewById(R.id.config_flattenmenu_switch);

        String flattenMenuSetting = dbRoutines.retrieveConfigItem("flatten_menu_on_off");
        // Both FLATTEN_MENU and REMOVE_MIRROR follow the one stored flatten key.
        // remove_mirror_on_off is written by the listener below but is not read here. A missing
        // value turns both flags off.
        if (flattenswitch != null) {
            if (flattenMenuSetting != null && flattenMenuSetting.equalsIgnoreCase("on")) {
                Constants.FLATTEN_MENU = true;
                Constants.REMOVE_MIRROR = true;
                flattenswitch.setChecked(true);
            } else {
                flattenswitch.setChecked(false);
                Constants.FLATTEN_MENU = false;
                Constants.REMOVE_MIRROR = false;
            }
        }


        flattenswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (flattenswitch.isChecked())
                {
                    // Both keys and both constants are always set together, so they stay equal.
                    dbRoutines.storeConfigItem("flatten_menu_on_off", "on");
                    dbRoutines.storeConfigItem("remove_mirror_on_off", "on");
                    Constants.FLATTEN_MENU = true;
                    Constants.REMOVE_MIRROR = true;
                }
                else
                {
                    dbRoutines.storeConfigItem("flatten_menu_on_off", "off");
                    dbRoutines.storeConfigItem("remove_mirror_on_off", "off");
                    Constants.FLATTEN_MENU = false;
                    Constants.REMOVE_MIRROR = false;
                }
            }
        });



        final Switch series_genre = (Switch) findViewById(R.id.config_series_genre);

        String seriesGenreSetting = dbRoutines.retrieveConfigItem("config_series_genre");
        if (series_genre != null) {
            if (seriesGenreSetting != null && seriesGenreSetting.equalsIgnoreCase("on")) {
                series_genre.setChecked(true);
            } else {
                series_genre.setChecked(false);
            }
        }

        series_genre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (series_genre.isChecked())
                {
                     dbRoutines.storeConfigItem("config_series_genre", "on");
                }
                else
                {
                    dbRoutines.storeConfigItem("config_series_genre", "off");
                }
            }
        });


        final Switch processing_data = (Switch) findViewById(R.id.config_processing_data);

        String processingSetting = dbRoutines.retrieveConfigItem("PROCESSING");
        if (processing_data != null) {
            // These two settings store "yes"/"no", unlike the "on"/"off" used by the other
            // switches, and they are compared against "yes".
            if (processingSetting != null && processingSetting.equalsIgnoreCase("yes")) {
                processing_data.setChecked(true);
            } else {
                processing_data.setChecked(false);
            }
        }

        processing_data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (processing_data.isChecked())
                {
                    dbRoutines.storeConfigItem("PROCESSING", "yes");
                }
                else
                {
                    dbRoutines.storeConfigItem("PROCESSING", "no");
                }
            }
        });


        final Switch order_tv_categories = (Switch) findViewById(R.id.config_ordertvcategories_switch);

        String userOrderSetting = dbRoutines.retrieveConfigItem("config_order_user_order_tv");
        if (order_tv_categories != null) {
            if (userOrderSetting != null && userOrderSetting.equalsIgnoreCase("yes")) {
                order_tv_categories.setChecked(true);
            } else {
                order_tv_categories.setChecked(false);
            }
        }

        order_tv_categories.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (order_tv_categories.isChecked())
                {
                    dbRoutines.storeConfigItem("config_order_user_order_tv", "yes");
                }
                else
                {
                    dbRoutines.storeConfigItem("config_order_user_order_tv", "no");
                }
            }
        });


        parentalControl = (Switch) findViewById(R.id.config_parentalcontrol);

        String pco = dbRoutines.retrieveConfigItem("parental_control_on_off");
        if(pco!=null && pco.equals("on")) {
            parentalControl.setChecked(true);
        } else {
            parentalControl.setChecked(false);
        }
        // This overrides the check above. The switch ends up checked exactly when a non-empty
        // password is stored, whatever parental_control_on_off says. The listener is not attached
        // yet, so neither call opens a dialog.
        String pwd  = dbRoutines.retrieveConfigItem("parental_control_password");
        if(pwd == null || pwd.length() == 0) {
            parentalControl.setChecked(false);
        } else {
            parentalControl.setChecked(true);
        }



        parentalControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A press always gets through. A programmatic change gets through only while the
                // flag is false, which the dialogs use to restore the switch silently.
                if (buttonView.isPressed() || !processingAClick) {
                    processingAClick = true;
                    // Unchecking asks for the stored password. The dialog does not block, so the
                    // code below runs at once and stores "off" before the user answers.
                    if(isChecked == false) {
                        String pwd2 = dbRoutines.retrieveConfigItem("parental_control_password");
                        if(pwd2 != null)
                            checkPassword(pwd2);
                    }
                    if (parentalControl.isChecked()) {
                        // Checking opens the set-password dialog and stores "on" straight away.
                        // The dialog's answer later sets the final switch state and decides
                        // whether a password is saved.
                        showPasswordDialog();
                        dbRoutines.storeConfigItem("parental_control_on_off", "on");
                    } else {
                        dbRoutines.storeConfigItem("parental_control_on_off", "off");
                    }

                    // The flag is cleared as soon as the dialogs are shown, not when they are
                    // answered.
                    processingAClick = false;
                }
            }
        });
    }

    /**
     * Asks for the current password. A match unchecks the switch and deletes the stored password.
     * A mismatch or Cancel re-checks the switch with processingAClick raised.
     */
    public void checkPassword(final String storedPassword) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.parental_lock_pass, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.config_parent_pass3);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                pass1 = userInput.getText().toString();
                                if(!pass1.equals(storedPassword)) {
                                    Toast.makeText(getApplication(), "Incorrect password", Toast.LENGTH_SHORT).show();
                                    // Raising the flag makes the listener skip this change,
                                    // because isPressed is false. The re-check therefore opens no
                                    // dialog and writes nothing, and parental_control_on_off keeps
                                    // the value the listener stored earlier.
                                    processingAClick = true;
                                    parentalControl.setChecked(true);
                                    processingAClick = false;
                                } else {
                                    // The switch is already off by now, so this call does not fire
                                    // the listener. Removing the password makes the next load show
                                    // the switch unchecked.
                                    parentalControl.setChecked(false);
                                    dbRoutines.storeConfigItem("parental_control_on_off", "off");
                                    dbRoutines.removeConfigItem("parental_control_password");
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                                // Same bracket as the mismatch branch: the switch returns to
                                // checked without running the listener.
                                processingAClick = true;
                                parentalControl.setChecked(true);
                                processingAClick = false;
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Asks for a new password twice. Matching entries save pass1 as the password. A mismatch or
     * Cancel unchecks the switch.
     */
    public void showPasswordDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.parental_lock, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.config_parent_pass1);

        final EditText userInput2 = (EditText) promptsView
                .findViewById(R.id.config_parent_pass2);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                pass1 = userInput.getText().toString();
                                pass2 = userInput2.getText().toString();
                                if(!pass1.equals(pass2)) {
                                    Toast.makeText(getApplication(), "Passwords did not match", Toast.LENGTH_SHORT).show();
                                    // These setChecked calls are not wrapped in processingAClick.
                                    // When one moves the switch from checked to unchecked, the
                                    // listener runs as for an uncheck: it opens checkPassword if a
                                    // password is already stored, and it stores "off".
                                    parentalControl.setChecked(false);
                                } else {
                                    parentalControl.setChecked(true);
                                    // Two empty entries match, and "" is then stored. onCreate
                                    // treats an empty password as none, so the switch loads
                                    // unchecked next time.
                                    dbRoutines.storeConfigItem("parental_control_password", pass1);
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                                parentalControl.setChecked(false);
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Starts intent only when the entered text equals storedPassword exactly. A wrong password or
     * Cancel closes the dialog without any message. If storedPassword is null, equals never matches
     * and the screen cannot be opened.
     */
    public void validatePassword(final String storedPassword, final Intent intent) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.parental_lock_pass, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.config_parent_pass3);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                pass1 = userInput.getText().toString();
                                if(pass1 != null) {
                                    if(pass1.equals(storedPassword)) {
                                        startActivity(intent);
                                    }
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * The value is stored before the constant is set. If the store throws, the exception is only
     * printed and DEFAULT_PLAYER keeps its old value. The exo and gs handlers below follow the
     * same pattern.
     */
    public void vlcDefaultPlayer(View v) {
        try {
            dbRoutines.storeConfigItem("config_default_player", "vlc");
            Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_VLC;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exoDefaultPlayer(View v) {
        try {
            dbRoutines.storeConfigItem("config_default_player", "exo");
            Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_EXO;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gsDefaultPlayer(View v) {
        try {
            dbRoutines.storeConfigItem("config_default_player", "gs");
            Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_GS;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes basics.tsv from the app files directory, if it exists, before starting VODStuff, so
     * the job runs without that file present. Unlike the handlers below, it does not set force
     * reload.
     */
    public void rebuildGenres(View v) {
        try {
            Helpers.addProgressBar(this, R.id.rootlayout);
            String fileName = "basics.tsv";
            String pst = String.format("%s/%s", getApplication().getFilesDir().getAbsolutePath(), fileName);
            File file = new File(pst);
            if(file.exists()) {
                try {
                    // The boolean returned by delete is ignored. A file that cannot be deleted
                    // does not stop the job from starting.
                    file.delete();
                }
                    catch(Exception ex){
                        ex.printStackTrace();
                }
            }
            // Uses the application as the last argument, where the handlers below pass this
            // activity.
            new VODStuff(context, getApplication().getFilesDir().getAbsolutePath(), user, 12, getApplication()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a VODStuff job with force reload enabled. The setter is called before execute so that
     * the job sees the setting.
     */
    public void rebuildDB(View v) {
        try {
            Helpers.addProgressBar(this, R.id.rootlayout);
            VODStuff p = new VODStuff(this, getFilesDir().getAbsolutePath(), user,-1, this);
            p.setForceReload(true);
            p.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as rebuildDB, with a different job code.
     */
    public void loadTVEPG(View v) {
        try {
            Helpers.addProgressBar(this, R.id.rootlayout);
            VODStuff p = new VODStuff(this, getFilesDir().getAbsolutePath(), user,9, this);
            p.setForceReload(true);
            p.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated by the switch state at the moment of the click. When the switch is checked, the screen
     * opens only through validatePassword. The two filter handlers below use the same gate.
     */
    public void orderTVCategories(View v) {
        Intent i = new Intent(this, TVCategoriesSetOrder.class);
        i.putExtra("user", user);

        // If the switch is checked but no password is stored, pwd2 is null and validatePassword
        // never starts the intent.
        if(parentalControl.isChecked()) {
            String pwd2 = dbRoutines.retrieveConfigItem("parental_control_password");
            validatePassword(pwd2, i);
        } else {
            startActivity(i);
        }
    }

    public void filterTVCategories(View v) {
        Intent i = new Intent(this, TVCategoriesFilter.class);
        i.putExtra("user", user);
        if(parentalControl.isChecked()) {
            String pwd2 = dbRoutines.retrieveConfigItem("parental_control_password");
            validatePassword(pwd2, i);
        } else {
            startActivity(i);
        }
    }

    public void filterVODCategories(View v) {
        Intent i = new Intent(this, filterVODCategories.class);
        i.putExtra("user", user);

        if(parentalControl.isChecked()) {
            String pwd2 = dbRoutines.retrieveConfigItem("parental_control_password");
            validatePassword(pwd2, i);
        } else {
            startActivity(i);
        }
    }


    /**
     * Same pattern as rebuildDB: the progress bar first, then force reload, then execute.
     */
    public void reloadData(View v) {
        try {
            Helpers.addProgressBar(this, R.id.rootlayout);
            VODStuff p = new VODStuff(this, getFilesDir().getAbsolutePath(), user, 99, this);
            p.setForceReload(true);
            p.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Both callbacks only remove the progress bar that the launch methods add. The result list and
     * the credentials are not used.
     */
    @Override
    public void processFinish(LinkedList l) {
        Helpers.removeProgressBar(this, R.id.rootlayout);
    }

    @Override
    public void processFinish(String username, String password) {
        Helpers.removeProgressBar(this, R.id.rootlayout);
    }
}
