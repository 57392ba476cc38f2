package net.mivitia.smv.multiscreen.activities;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import net.mivitia.smv.AppTestBase;
import net.mivitia.smv.R;
import net.mivitia.smv.utility.ValidateUser;

import org.junit.Test;

public class MultiScreenExoTest extends AppTestBase {

    @Test
    public void playsStreams501And510WithTheRightPaneMuted() throws Exception {
        ValidateUser account = new ValidateUser();
        account.execute("multi", "multi1234", "http://localhost:18080").get();
        MultiScreenExo screen = start(MultiScreenExo.class, account.getUser());
        Player left = player(screen, R.id.ms_fragment_container1);
        Player right = player(screen, R.id.ms_fragment_container2);
        assertEquals("http://localhost:18080/live/multi/multi1234/501.ts", left.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("http://localhost:18080/live/multi/multi1234/510.ts", right.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(1f, left.getVolume(), 0);
        assertEquals(0f, right.getVolume(), 0);
    }

    private static Player player(MultiScreenExo screen, int pane) {
        return ((PlayerView) screen.findViewById(pane).findViewById(R.id.tvplay_exo_playerview)).getPlayer();
    }
}
