package net.mivitia.smv.players;

import net.mivitia.smv.VOD.helpers.VODMovie;

/**
 * A player fragment in one pane of MultiScreen, which holds it as this interface.
 */
public interface PlayerInterface {
    /**
     * Stops playback. A non-null id is the stream that the same fragment plays when it is added
     * again.
     */
    void shutDown(String nextStreamId);

    void changeChanel(String streamId);

    /**
     * A movie set here is played instead of the live stream; null goes back to live TV.
     */
    void setVodMovie(VODMovie vodMovie);

    void setScreenNumber(int screenNumber);

    void setStartWith0Volume(boolean startWith0Volume);
}
