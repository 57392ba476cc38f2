package net.mivitia.smv.utility;

/**
 * One main menu entry: its label and the activity a click opens.
 */
public class MenuItem {
    private String title;
    private Class<?> classToLinkTo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Class<?> getClassToLinkTo() {
        return classToLinkTo;
    }

    public void setClassToLinkTo(Class<?> classToLinkTo) {
        this.classToLinkTo = classToLinkTo;
    }
}
