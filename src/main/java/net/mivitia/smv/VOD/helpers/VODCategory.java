/*
 * Holds one category record: an id, a display name, a parent id, a visible flag and an order
 * value, each set and read through plain accessors. Only the name setter changes its input,
 * doubling any apostrophe.
 */
package net.mivitia.smv.VOD.helpers;

public class VODCategory {
    private String categoryID;
    private String categoryName;
    private int parentId;
    private boolean visible;
    private String orderValue;

    public String getOrderValue() {
        return orderValue;
    }
    public void setOrderValue(String orderValue) {
        this.orderValue = orderValue;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public VODCategory() {

    }

    // Getter Methods

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getParentId() {
        return parentId;
    }

    // Setter Methods

    public void setCategoryId( String categoryId ) {
        this.categoryID = categoryId;
    }

    public void setCategoryName( String categoryName ) {
        this.categoryName = categoryName;
        // A null name throws NullPointerException here. The check only skips the regex replace
        // when there is nothing to double, e.g. Kid's Films is stored as Kid''s Films.
        if (this.categoryName.indexOf("'") > -1)
            this.categoryName = this.categoryName.replaceAll("'", "''");
    }

    public void setParentID( int parentId ) {
        this.parentId = parentId;
    }
}
