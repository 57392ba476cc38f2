/*
 * Runs the app from splash to its logon screen and builds a text picture of that screen: the
 * server choices, each field's hint and contents, and the log-on button's label.
 */
package net.mivitia.smv;

import android.widget.Button;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): starts the provider stand-in, launches SplashActivity under
 * Robolectric through its load and wait, and prints what the logon screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = start(nextStarted());
        StringBuilder screen = new StringBuilder("Logon screen (" + main.getClass().getSimpleName() + ")\n");
        Spinner servers = main.findViewById(R.id.logonserver);
        screen.append("  Server:");
        for (int i = 0; i < servers.getCount(); i++) {
            // The selected server is bracketed, so with the first of two selected the line reads
            // Server: [Main server] Backup server.
            screen.append(i == servers.getSelectedItemPosition() ? " [" : " ").append(servers.getItemAtPosition(i)).append(i == servers.getSelectedItemPosition() ? "]" : "");
        }
        for (int id : new int[] {R.id.username_layout, R.id.password_layout}) {
            TextInputLayout field = main.findViewById(id);
            // Each field prints as hint: [typed text], so an empty field shows as empty brackets.
            screen.append("\n  ").append(field.getHint()).append(": [").append(field.getEditText().getText()).append("]");
        }
        screen.append("\n  (").append(((Button) main.findViewById(R.id.logonbutton)).getText()).append(")");
        System.out.println(screen);
    }
}
