package net.mivitia.smv.tv.helpers;

import java.util.LinkedList;

/**
 * One guide channel (XMLTV channel, or a TV_CHANNELS_NEW row) with its programmes. entries stays
 * null until an entry is added or a list is set.
 */
public class TVChannel {
    private String id;
    private String displayName;
    private String icon;
    private boolean visible;
    private LinkedList<TVEPGEntry> entries;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public LinkedList<TVEPGEntry> getEntries() {
        return entries;
    }

    public void setEPGEntries(LinkedList<TVEPGEntry> entries) {
        this.entries = entries;
    }

    public void addEPGEntry(TVEPGEntry entry) {
        if (entries == null) {
            entries = new LinkedList<TVEPGEntry>();
        }
        entries.addLast(entry);
    }
}
