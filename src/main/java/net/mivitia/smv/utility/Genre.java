/*
 * Simple holder that pairs a genre string with a stream id; both are strings, read and set through
 * accessors.
 */
package net.mivitia.smv.utility;

public class Genre {

    private String genre;
    private String streamId;

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

}
