package net.mivitia.smv;

import java.util.LinkedList;

/**
 *
 *  Using an interface to get callback functionality working.
 */

public interface AsyncResponse {

    public void processFinish(LinkedList results);

    /**
     * Delivers stored logon details; MainActivity fills fields and may log on.
     */
    public void processFinish(String username, String password);

}
