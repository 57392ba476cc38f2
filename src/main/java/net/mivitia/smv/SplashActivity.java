/*
 * Shows the splash layout and runs a VODStuff task with this activity as its callback. When the
 * task reports back, the activity either hands over to SplashMovie or waits three seconds before
 * opening MainActivity, depending on how Constants.LAF_INTRO compares with a path derived from the
 * domain resource.
 */
package net.mivitia.smv;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.MashString;
import net.mivitia.smv.utility.VODStuff;

public class SplashActivity extends AppCompatActivity implements AsyncResponse {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        String mashedString = MashString.MashString(getResources().getString(R.string.domain));

        String checkString = getResources().getString(R.string.checkstring);

        // result of the check is not used
        mashedString.equals(checkString);



        try {
            // No user is passed. Start-up only continues from processFinish(LinkedList), so if
            // this throws the screen stays on the splash.
            new VODStuff(this, this.getFilesDir().getAbsolutePath(),null,70,this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void processFinish(LinkedList results) {

        String domain =  getResources().getString(R.string.domain);
            // The intro counts as absent when it equals the domain resource with its
            // 'home.php?action=appinfo' part swapped for 'mp4/'.
            domain = domain.replace("home.php?action=appinfo", "mp4/");

        if (Constants.LAF_INTRO != null && Constants.LAF_INTRO.trim().length() > 0 && !Constants.LAF_INTRO.equalsIgnoreCase(domain)) {
            startActivity(new Intent(this,SplashMovie.class));
            finish();
        }else{

            Constants.handleLAFOverLoad(findViewById(R.id.backgroundlayout));
            // The wait runs on a background thread in 100 ms steps up to 3000 ms. The finally
            // block starts MainActivity and finishes the splash even if the sleep is interrupted.
            Thread td = new Thread() {

                int wait = 0;

                public void run() {

                    try {
                        super.run();
                        while (wait < 3000) {
                            sleep(100);
                            wait += 100;
                        }
                    } catch (Exception e) {
                        System.out.println("EXc=" + e);
                    } finally {
                        Intent i = new Intent(SplashActivity.this,
                                MainActivity.class);
                        startActivity(i);
                        SplashActivity.this.finish();
                    }
                }
            };

            td.start();
        }
    }

    @Override
    public void processFinish(String username, String password) {

    }
}
