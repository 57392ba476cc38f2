/*
 * Opens the ExoPlayer multi-screen for the multi account and checks both panes' streams and
 * volumes. It then recreates the activity as a rotation would and checks that it keeps two
 * fragments and a muted right pane.
 */
package net.mivitia.smv.multiscreen.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import net.mivitia.smv.AppTestBase;
import net.mivitia.smv.R;
import net.mivitia.smv.utility.ValidateUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MultiScreenExoTest extends AppTestBase {

    @Test
    public void playsStreams501And510WithTheRightPaneMuted() throws Exception {
        ValidateUser account = new ValidateUser();
        // get() blocks until the log-on task finishes, so getUser() below returns its result.
        account.execute("multi", "multi1234", "http://localhost:18080").get();
        ActivityController<MultiScreenExo> controller = controller(new Intent(RuntimeEnvironment.getApplication(), MultiScreenExo.class)
                .putExtra("user", account.getUser()));
        MultiScreenExo screen = controller.get();
        Player left = player(screen, R.id.ms_fragment_container1);
        Player right = player(screen, R.id.ms_fragment_container2);
        assertEquals("http://localhost:18080/live/multi/multi1234/501.ts", left.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("http://localhost:18080/live/multi/multi1234/510.ts", right.getCurrentMediaItem().playbackProperties.uri.toString());
        // Only the left pane plays sound: volume 1 against 0 on the right.
        assertEquals(1f, left.getVolume(), 0);
        assertEquals(0f, right.getVolume(), 0);

        // turned, the screen is made again from its saved state
        screen = controller.recreate().get();
        assertEquals(2, screen.getSupportFragmentManager().getFragments().size());
        assertEquals(0f, player(screen, R.id.ms_fragment_container2).getVolume(), 0);
    }

    private static Player player(MultiScreenExo screen, int pane) {
        // Each pane holds its own PlayerView, found under the pane container, and that view's
        // player is the one checked.
        return ((PlayerView) screen.findViewById(pane).findViewById(R.id.tvplay_exo_playerview)).getPlayer();
    }
}
