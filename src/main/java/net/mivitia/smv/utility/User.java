/*
 * Holds the account and server fields of a logon reply as strings and carries them between screens
 * as a Parcelable. getURLAndPort builds the stream base address from protocol, url and the
 * matching port. The Parcel constructor reads fields back in the order writeToParcel wrote them,
 * and CREATOR is the hook Android calls to rebuild a User from a parcel.
 */
package net.mivitia.smv.utility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-on account: user_info and server_info of the player_api reply. Passed between screens
 * as the "user" extra.
 */
public class User implements Parcelable {
    private String username;
    private String password;
    private String auth;
    private String status;
    private String active_cons;
    private String max_connections;
    private String exp_date;
    private String url;
    private String port;
    private String https_port;
    private String protocol;
    /**
     * This field is set and parcelled but has no getter, so it is only carried along.
     */
    private String rtmp_port;

    /**
     * Base of the stream addresses, e.g. "http://host:8080" (https uses https_port), no trailing
     * slash.
     */
    public String getURLAndPort() {
        if ("https".equalsIgnoreCase(protocol)) {
            return String.format("https://%s:%s", url, https_port);
        }
        return String.format("http://%s:%s", url, port);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActive_cons() {
        return active_cons;
    }

    public void setActive_cons(String active_cons) {
        this.active_cons = active_cons;
    }

    public String getMax_connections() {
        return max_connections;
    }

    public void setMax_connections(String max_connections) {
        this.max_connections = max_connections;
    }

    public String getExp_date() {
        return exp_date;
    }

    public void setExp_date(String exp_date) {
        this.exp_date = exp_date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getHttps_port() {
        return https_port;
    }

    public void setHttps_port(String https_port) {
        this.https_port = https_port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRtmp_port(String rtmp_port) {
        this.rtmp_port = rtmp_port;
    }

    /**
     * This empty constructor is for building a user field by field through the setters.
     */
    public User() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    public User(Parcel in) {
        // Nulls survive the round trip, because readString returns null wherever writeString wrote
        // null.
        username = in.readString();
        password = in.readString();
        auth = in.readString();
        status = in.readString();
        active_cons = in.readString();
        max_connections = in.readString();
        exp_date = in.readString();
        url = in.readString();
        port = in.readString();
        https_port = in.readString();
        protocol = in.readString();
        rtmp_port = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field has to go at the same position here and in the Parcel constructor, or every
        // later field is read into the wrong slot.
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(auth);
        dest.writeString(status);
        dest.writeString(active_cons);
        dest.writeString(max_connections);
        dest.writeString(exp_date);
        dest.writeString(url);
        dest.writeString(port);
        dest.writeString(https_port);
        dest.writeString(protocol);
        dest.writeString(rtmp_port);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            // Parcelable requires this for typed arrays, and its entries start as null.
            return new User[size];
        }
    };
}
