/*
 * Runs the logon screen: it lays out the credential fields and an optional server spinner, checks
 * the typed credentials against the chosen service, and opens MainMenu. The spinner and logon()
 * both read the shared Constants.LAF_DOMAINS list, and logon() copies the chosen entry's feature
 * flags into Constants for the menu to use. Stored details come back through processFinish(String,
 * String), which fills the fields and may start logon() itself; the counter
 * loadingNewUserForDropDown decides whether it does. processFinish(LinkedList) is the only place
 * that opens MainMenu, and it carries the user set by the last logon().
 */
package net.mivitia.smv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import net.mivitia.smv.utility.ButtonFocusAlpha;
import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.Persistence;
import net.mivitia.smv.utility.User;
import net.mivitia.smv.utility.ValidateUser;
import net.mivitia.smv.utility.smvdomain;

public class MainActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Set by logon() from the validator, even when the account checks then refuse the logon.
     * processFinish(LinkedList) sends it on as the 'user' extra, and it stays null until logon()
     * reaches that point.
     */
    User user;

    /**
     * The activity itself, kept so the anonymous spinner listener can pass it to Persistence as
     * the callback and reach the files directory.
     */
    Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity));
        // The app's private files directory, shared through Constants; the Persistence calls below
        // are also given the same path directly.
        Constants.thePath = this.getFilesDir().getAbsolutePath();

        TextInputLayout ll = findViewById(R.id.username_layout);

        TextInputEditText et = findViewById(R.id.username);

        // The three focus listeners only swap a highlight drawable onto the surrounding layout
        // while its field has focus, and clear it when focus leaves.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll.setBackground(v.getResources().getDrawable(R.drawable.logon_box_highlighted, null));
                } else {
                    ll.setBackground(null);

                }
            }
        });

        TextInputLayout ll2 = findViewById(R.id.password_layout);

        TextInputEditText et2 = findViewById(R.id.password);


        et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll2.setBackground(v.getResources().getDrawable(R.drawable.logon_box_highlighted, null));
                } else {
                    ll2.setBackground(null);

                }
            }
        });

        Spinner sp = findViewById(R.id.logonserver);
        TextInputLayout ll3 = findViewById(R.id.spinner_layout);

        sp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll3.setBackground(v.getResources().getDrawable(R.drawable.spinner_highlighted, null));
                } else {
                    ll3.setBackground(null);

                }
            }
        });

        //only show if we have more than 1 record
        if (Constants.LAF_DOMAINS != null && Constants.LAF_DOMAINS.size() >= 2) {
            //initialize the adapter with the domain names
            List<String> domains = new ArrayList<>();
            // Entries with a blank service address are skipped, so spinner positions index this
            // filtered list, not LAF_DOMAINS. With entries A, blank and C, the spinner shows A and
            // C, and position 1 is C.
            for (smvdomain domain : Constants.LAF_DOMAINS) {
                if (domain.getDomain() != null && domain.getDomain().trim().length() > 0)
                    domains.add(domain.getDomainName());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, domains);
            //set the adapter's drop down view resource to our custom styled view
            adapter.setDropDownViewResource(R.layout.simple_spinner);
            //attach the adapter to the spinner
            sp.setAdapter(adapter);

            if (Constants.LAF_USERS_LAST_USED_DOMAIN != null) {

                // Walks the whole list, so with duplicate names the last match wins. The last used
                // domain is a service address, so each name is matched through its domain entry.
                int spinnerPosition = 0;
                for (String domain : domains) {
                    for (smvdomain entry : Constants.LAF_DOMAINS) {
                        if (Constants.LAF_USERS_LAST_USED_DOMAIN.equals(entry.getDomain()) && entry.getDomainName().equals(domain)) {
                            sp.setSelection(spinnerPosition);
                        }
                    }
                    spinnerPosition++;
                }
            }
        } else {
            //hide the spinner as its not needed
            Spinner spinner = findViewById(R.id.logonserver);
            // INVISIBLE still keeps the spinner's space in the layout. logon() treats a spinner
            // that is not VISIBLE as the single-domain case and uses the first LAF_DOMAINS entry.
            spinner.setVisibility(View.INVISIBLE);
        }

        // Registered even when the spinner is hidden. Each selection asks Persistence for the
        // details stored under the selected display name, which is the same key storeUserDetails()
        // saves with.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                String domain = (String) sp.getSelectedItem();

                try {
                    // The cast works because context is this activity, which is also the callback
                    // Persistence reports back to.
                    Persistence persistence = new Persistence((MainActivity) context);
                    persistence.setPath(context.getFilesDir().getAbsolutePath());
                    persistence.setType(Persistence.PersistenceMethod.RETRIEVEUSER);
                    persistence.setDomain(domain);

                    // Counted before execute so the details this load returns fill the fields
                    // without an automatic logon in processFinish.
                    loadingNewUserForDropDown++;
                    persistence.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        new ButtonFocusAlpha();


        // When the button loses focus it hands focus to the password layout, so moving off the
        // button lands back on the password entry.
        Button button = findViewById(R.id.logonbutton);
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Button b = (Button) v;
                if (hasFocus) {
                    b.setBackground(v.getResources().getDrawable(R.drawable.rounded_button_highlighted, null));
                } else {
                    b.setBackground(v.getResources().getDrawable(R.drawable.rounded_button, null));
                    findViewById(R.id.password_layout).requestFocus();
                }
            }
        });

        TextInputEditText textView = findViewById(R.id.password);


        // The keyboard's Done action on the password field clicks the logon button. Other actions
        // return false and are left to the default handling.
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    button.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * The list is not read. MainMenu is started with the user from the most recent logon(), which
     * is null if none has run.
     */
    @Override
    public void processFinish(LinkedList items) {

        Intent intent = new Intent(this, MainMenu.class);
        intent.putExtra("user", user);
        startActivity(intent);

    }

    /**
     * Number of spinner-triggered loads whose details have not yet come back through
     * processFinish(String, String). It is raised only by the spinner listener and lowered only in
     * that method, and it never goes below zero.
     */
    public int loadingNewUserForDropDown = 0;

    @Override
    public void processFinish(String username, String password) {

        // The fields are filled first because logon() reads the credentials back from the views,
        // not from these arguments. For example, with one load pending and username 'a', the
        // fields are filled, logon() is skipped and the counter drops to 0.
        TextInputEditText et = findViewById(R.id.username);
        et.setText(username);

        TextInputEditText et2 = findViewById(R.id.password);
        et2.setText(password);

        // Auto-logon runs only for details not loaded by a spinner change. Each such load is
        // counted off as it arrives, so a second change made before the first load ends counts too.
        if (username != null && username.trim().length() > 0 && loadingNewUserForDropDown == 0) {
            logon(findViewById(R.id.logonbutton));
        }

        if (loadingNewUserForDropDown > 0)
            loadingNewUserForDropDown--;

        // Focus goes to the first empty field, or to the logon button when both fields hold text.
        // A blank username takes focus even if a password is present.
        if (et.getText() != null && et.getText().toString().trim().length() != 0) {
            if (et2.getText() == null || et2.getText().toString().trim().length() == 0) {
                et2.requestFocus();
            } else {
                findViewById(R.id.logonbutton).requestFocus();
            }
        } else {
            et.requestFocus();
        }

    }

    /**
     * Saves the credentials under the display name. When the spinner is hidden, logon() passes
     * null for domain.
     */
    public void storeUserDetails(String username, String password, String domain) {

        try {
            Persistence persistence = new Persistence(this);
            persistence.setPath(this.getFilesDir().getAbsolutePath());
            persistence.setType(Persistence.PersistenceMethod.STOREUSER);
            persistence.setUsername(username);
            persistence.setPassword(password);
            persistence.setDomain(domain);
            persistence.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The text is taken straight from the fields, so spaces around it are kept and sent as typed.
     */
    public void logon(View view) {

        try {

            TextInputEditText t = findViewById(R.id.username);
            String username = t.getText().toString();

            TextInputEditText tp = findViewById(R.id.password);
            String password = tp.getText().toString();

            ValidateUser validateUser = new ValidateUser();

            Spinner spinner = findViewById(R.id.logonserver);
            String domainFromUI = null;
            String webservice = null;

            // Visibility, not the list size, picks the branch. With a visible spinner, the
            // selected name is looked up in LAF_DOMAINS, and the first match supplies the service
            // address and the feature flags. With no match, webservice stays null and the flags
            // keep their previous values.
            if (spinner.getVisibility() == View.VISIBLE) {
                String selectedItem = (String) spinner.getSelectedItem();

                for (smvdomain domain : Constants.LAF_DOMAINS) {
                    if (domain.getDomainName().equals(selectedItem)) {
                        webservice = domain.getDomain();
                        domainFromUI = domain.getDomainName();

                        Constants.LAF_SHOW_TV = domain.isShowtv();
                        Constants.LAF_SHOW_VOD = domain.isShowvod();
                        Constants.LAF_SHOW_SERIES = domain.isShowseries();
                        Constants.LAF_SHOW_CATCH_UP = domain.isShowcatchup();
                        Constants.LAF_SHOW_MULTISCREEN = domain.isShowmultiscreen();
                        Constants.LAF_SHOW_CONFIG = domain.isShowconfig();


                        break;
                    }
                }
            } else {
                // On an empty list getFirst throws, and the outer catch turns that into the
                // generic error toast. domainFromUI stays null on this path.
                smvdomain domain = Constants.LAF_DOMAINS.getFirst();
                webservice = domain.getDomain();
                Constants.LAF_SHOW_TV = domain.isShowtv();
                Constants.LAF_SHOW_VOD = domain.isShowvod();
                Constants.LAF_SHOW_SERIES = domain.isShowseries();
                Constants.LAF_SHOW_CATCH_UP = domain.isShowcatchup();
                Constants.LAF_SHOW_MULTISCREEN = domain.isShowmultiscreen();
                Constants.LAF_SHOW_CONFIG = domain.isShowconfig();

            }

            // get() blocks until the validation task finishes, so the calling thread waits here. A
            // non-empty result means the credentials were accepted.
            String result = validateUser.execute(username, password, webservice).get();

            user = validateUser.getUser();

            if (result != null && result.length() > 0) {

                // Only a real expiry value turns on the checks below. A blank value or the text
                // 'null' skips all of them, including the auth, status and connection checks, and
                // goes straight to storing the details.
                if (user.getExp_date() != null && user.getExp_date().trim().length() > 0 && !user.getExp_date().trim().equalsIgnoreCase("null")) {

                    Long currentTime = GregorianCalendar.getInstance().getTimeInMillis();

                    // exp_date holds seconds, so it is scaled to milliseconds to compare with the
                    // clock: '1700000000' becomes 1700000000000. A non-numeric value throws and
                    // falls into the catch.
                    Long expiry = Long.parseLong(user.getExp_date()) * 1000;

                    // An expired account returns without storing anything, so the last used domain
                    // is not updated.
                    if (expiry < currentTime) {
                        //error time
                        Toast toast = Toast.makeText(this, "Account expired. Please contact your provider", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    if (!user.getAuth().equalsIgnoreCase("1")) {
                        //error time
                        Toast toast = Toast.makeText(this, "Account is not authorised. Please contact your provider", Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!user.getStatus().equalsIgnoreCase("active")) {
                        //error time
                        Toast toast = Toast.makeText(this, "Account is not active. Please contact your provider", Toast.LENGTH_LONG);
                        toast.show();
                    } else if (Integer.parseInt(user.getActive_cons()) >= Integer.parseInt(user.getMax_connections())) {
                        //error time
                        String msg = String.format("All connections currently in use. Active connections [%s] max allowed [%s]", Integer.parseInt(user.getActive_cons()), Integer.parseInt(user.getMax_connections()));

                        // Reached when active connections are at or over the limit: with 2 active
                        // and a maximum of 2, the logon is refused. If either count fails to
                        // parse, it throws into the catch.
                        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                        toast.show();

                    } else {

                        //save the domain as last used
                        Constants.LAF_USERS_LAST_USED_DOMAIN = webservice;

                        //store the user so we can re-select them
                        storeUserDetails(username, password, domainFromUI);


                    }
                } else {
                    //save the domain as last used
                    Constants.LAF_USERS_LAST_USED_DOMAIN = webservice;

                    //store the user so we can re-select them
                    storeUserDetails(username, password, domainFromUI);

                }
            } else {

                // An empty or null result from the validator, as opposed to an exception, gives
                // the '(2)' message.
                Toast toast = Toast.makeText(this, "Invalid Username / Password. (2)", Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (Exception e) {
            // Any exception in the steps above, such as an unparsable number or a missing user
            // field, ends here with the '(1)' message.
            Toast toast = Toast.makeText(this, "Error logging on. (1)", Toast.LENGTH_LONG);
            toast.show();

        }
    }

}
