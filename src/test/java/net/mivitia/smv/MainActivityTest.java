package net.mivitia.smv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import net.mivitia.smv.utility.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void logsOnAndOpensTheMainMenuWithTheUser() {
        MainMenu menu = logOn("demo", "demo1234");
        assertEquals("demo", user(menu).getUsername());
        assertEquals("http://localhost:18080", user(menu).getURLAndPort());
        // The logon records the domain it used in this process-wide constant, which the base class
        // sets back to null before each test.
        assertEquals("http://localhost:18080", Constants.LAF_USERS_LAST_USED_DOMAIN);
    }

    @Test
    public void refusesEachAccountItCannotUseWithItsOwnMessage() {
        MainActivity main = logonScreen();
        String[][] refusals = {
                {"demo", "wrong", "Invalid Username / Password. (2)"},
                {"expired", "expired1234", "Account expired. Please contact your provider"},
                {"unauthorised", "unauthorised1234", "Account is not authorised. Please contact your provider"},
                {"disabled", "disabled1234", "Account is not active. Please contact your provider"},
                {"full", "full1234", "All connections currently in use. Active connections [1] max allowed [1]"}};
        for (String[] refusal : refusals) {
            // Cleared on each round so that getTextOfLatestToast can only return this attempt's
            // message.
            ShadowToast.reset();
            logon(main, refusal[0], refusal[1]);
            settle();
            assertEquals(refusal[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused accounts may leave the logon screen.
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fillsBackTheUserStoredForTheChosenServer() {
        MainActivity main = logonScreen();
        Spinner servers = main.findViewById(R.id.logonserver);
        servers.setSelection(1);
        settle();
        logon(main, "multi", "multi1234");
        settle();
        nextStarted();

        MainActivity again = logonScreen();
        // A fresh logon screen starts blank, and the stored account appears only once that server
        // is chosen.
        assertEquals("", ((EditText) again.findViewById(R.id.username)).getText().toString());
        ((Spinner) again.findViewById(R.id.logonserver)).setSelection(1);
        settle();
        assertEquals("multi", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("multi1234", ((EditText) again.findViewById(R.id.password)).getText().toString());

        // the server chosen twice before the first load ends: filled back, and no logon either time
        Spinner servers2 = again.findViewById(R.id.logonserver);
        servers2.getOnItemSelectedListener().onItemSelected(servers2, null, 1, 1);
        servers2.getOnItemSelectedListener().onItemSelected(servers2, null, 1, 1);
        settle();
        // Filling the fields back must not start a logon on its own.
        assertNull(org.robolectric.Shadows.shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void showsTheServerChoiceOnlyForTwoServersOrMore() throws Exception {
        assertEquals(View.VISIBLE, logonScreen().findViewById(R.id.logonserver).getVisibility());
        // Renaming the second domain key in appinfo.txt leaves a single server, so the choice is
        // made invisible.
        serveChanged("appinfo.txt", "domain2=", "retired2=");
        assertEquals(View.INVISIBLE, logonScreen().findViewById(R.id.logonserver).getVisibility());
    }
}
