/*
 * Carries one live channel's fields as strings, each set and read unchanged through its own
 * accessor pair, with nothing validated, converted or defaulted, so unset fields read back as
 * null.
 */
package net.mivitia.smv.tv.helpers;

/**
 * One live channel from get_live_streams (or the TV_LIVE_STREAMS table).
 */
public class TVLiveStream {
    private String name;
    private String streamType;
    /**
     * Numeric-looking values such as this id stay text, so comparisons on them are textual, where
     * "9" sorts after "10".
     */
    private String streamId;
    private String streamIcon;
    /**
     * Links a stream to a guide channel only by equal text, and it may be null or empty because
     * nothing here checks it.
     */
    private String epgChannelId;
    private String categoryId;
    private String directSource;
    private String added;
    /**
     * The archive flag and its duration are text too, and nothing here turns them into a boolean
     * or a number, so any test on them must parse them first.
     */
    private String tv_archive;
    private String tv_archive_duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public void setEpgChannelId(String epgChannelId) {
        this.epgChannelId = epgChannelId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDirectSource() {
        return directSource;
    }

    public void setDirectSource(String directSource) {
        this.directSource = directSource;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getTv_archive() {
        return tv_archive;
    }

    public void setTv_archive(String tv_archive) {
        this.tv_archive = tv_archive;
    }

    public String getTv_archive_duration() {
        return tv_archive_duration;
    }

    public void setTv_archive_duration(String tv_archive_duration) {
        this.tv_archive_duration = tv_archive_duration;
    }
}
