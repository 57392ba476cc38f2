/*
 * Holds one movie listing entry with a name, stream id, icon, rating, added value, category id and
 * extension. Every setter stores its input as given except setAdded.
 */
package net.mivitia.smv.VOD.helpers;

public class VODMovie {
    private String name;
    private String stream_id;
    private String icon;
    private String rating;
    private String added;
    private String categoryId;
    private String extension;

    public VODMovie() {

    }

    public String getAdded() {
        return this.added;
    }
    public void setAdded(String added ) {
        // Parses the text as a long and stores it multiplied by 1000 as a string, e.g. 1600000000
        // becomes 1600000000000. Null or non-numeric text throws NumberFormatException, and values
        // above Long.MAX_VALUE / 1000 overflow and wrap around.
        this.added = ( Long.parseLong(added) * 1000L ) + "";
    }
    public String getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(String category_id) {
        this.categoryId = category_id;
    }

    // Getter Methods

    public String getName() {
        return name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getIcon() {
        return icon;
    }

    public String getRating() {
        return rating;
    }

    public String getExtension() {
        return extension;
    }

    // Setter Methods

    public void setName( String name ) {
        this.name = name;
    }

    public void setStream_id( String stream_id ) {
        this.stream_id = stream_id;
    }

    public void setIcon( String icon ) {
        this.icon = icon;
    }

    public void setRating( String rating ) {
        this.rating = rating;
    }

    public void setExtension( String extension ) {
        this.extension = extension;
    }
}
