/*
 * Holds one server's address and display name plus six boolean switches for the menu entries it
 * offers, each read and written through a plain accessor pair.
 */
package net.mivitia.smv.utility;

/**
 * One provider server from the app-info: its base address (no trailing slash), the name shown in
 * the logon spinner, and which menu items it offers.
 */
public class smvdomain {
    /**
     * Nothing here enforces the no-trailing-slash form, so getDomain returns exactly what
     * setDomain received.
     */
    private String domain;
    private String domainName;
    /**
     * Each switch defaults to false, so a domain whose setters are never called offers no menu
     * entries.
     */
    private boolean showtv;
    private boolean showvod;
    private boolean showseries;
    private boolean showcatchup;
    private boolean showmultiscreen;
    private boolean showconfig;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean isShowtv() {
        return showtv;
    }

    public void setShowtv(boolean showtv) {
        this.showtv = showtv;
    }

    public boolean isShowvod() {
        return showvod;
    }

    public void setShowvod(boolean showvod) {
        this.showvod = showvod;
    }

    public boolean isShowseries() {
        return showseries;
    }

    public void setShowseries(boolean showseries) {
        this.showseries = showseries;
    }

    public boolean isShowcatchup() {
        return showcatchup;
    }

    public void setShowcatchup(boolean showcatchup) {
        this.showcatchup = showcatchup;
    }

    public boolean isShowmultiscreen() {
        return showmultiscreen;
    }

    public void setShowmultiscreen(boolean showmultiscreen) {
        this.showmultiscreen = showmultiscreen;
    }

    public boolean isShowconfig() {
        return showconfig;
    }

    public void setShowconfig(boolean showconfig) {
        this.showconfig = showconfig;
    }
}
