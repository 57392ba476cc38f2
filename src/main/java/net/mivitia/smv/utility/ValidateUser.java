package net.mivitia.smv.utility;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the account. Params: username, password, domain (base address, no trailing
 * slash). Returns the reply, or "" when the request fails or the reply holds no user (a refused
 * logon gets only auth 0). getUser() holds the parsed user once the task has run.
 */
public class ValidateUser extends AsyncTask<String, Void, String> {

    private User user;

    public User getUser() {
        return user;
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder stringbuilder = new StringBuilder();
        try {
            URL url = new URL(String.format("%s/player_api.php?username=%s&password=%s", params[2], params[0], params[1]));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = reader.readLine()) != null) {
                stringbuilder.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        user = JSONParsing.parseUserJSON(stringbuilder.toString());
        if (user.getUsername() == null || user.getUsername().length() == 0) {
            return "";
        }
        return stringbuilder.toString();
    }
}
