/*
 * Carries the details of one video item as fifteen strings and lets Android pass it between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two lists must
 * change together. Apart from setBackdrop_path, which strips bracket, quote and backslash
 * characters from its input, the accessors store and return values unchanged.
 */
package net.mivitia.smv.VOD.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class VODInfo implements Parcelable {
    /**
     * Fields are package-private, so classes in this package can read and write them directly,
     * bypassing the accessors and the backdrop cleanup.
     */
    String name;
    String movie_image;
    String releasedate;
    String director;
    String actors;
    String description;
    String plot;
    String age;
    String mpaa_rating;
    String genre;
    String backdrop_path;
    String duration;
    String stream_id;
    String container_extension;
    String youtubetrailer;


    public VODInfo(){}

    /**
     * Reads fifteen strings in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on only one side shifts every later value into the wrong field.
     */
    public VODInfo( Parcel in ){
        this.name = in.readString();
        this.movie_image = in.readString();
        this.releasedate = in.readString();
        this.director = in.readString();
        this.actors = in.readString();
        this.description = in.readString();
        this.plot = in.readString();
        this.age = in.readString();
        this.mpaa_rating = in.readString();
        this.genre = in.readString();
        this.backdrop_path = in.readString();
        this.duration = in.readString();
        this.stream_id = in.readString();
        this.container_extension = in.readString();
        this.youtubetrailer = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero reports that the flattened form holds no special objects such as file descriptors;
        // it holds only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts nulls, and readString returns them as null on the reading side.
        dest.writeString(this.name);
        dest.writeString(this.movie_image);
        dest.writeString(this.releasedate);
        dest.writeString(this.director);
        dest.writeString(this.actors);
        dest.writeString(this.description);
        dest.writeString(this.plot);
        dest.writeString(this.age);
        dest.writeString(this.mpaa_rating);
        dest.writeString(this.genre);
        dest.writeString(this.backdrop_path);
        dest.writeString(this.duration);
        dest.writeString(this.stream_id);
        dest.writeString(this.container_extension);
        dest.writeString(this.youtubetrailer);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<VODInfo> CREATOR = new Parcelable.Creator<VODInfo>() {
        @Override
        public VODInfo createFromParcel(Parcel source) {
            return new VODInfo( source );
        }

        @Override
        public VODInfo[] newArray(int size) {
            return new VODInfo[size];
        }
    };

    public String getYoutubetrailer() {
        return youtubetrailer;
    }

    public void setYoutubetrailer(String youtubetrailer) {
        this.youtubetrailer = youtubetrailer;
    }

    // Getter Methods


    public String getName() {
        return name;
    }

    public String getMovie_image() {
        return movie_image;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public String getDirector( ) {
        return director;
    }

    public String getActors() {
        return actors;
    }

    public String getDescription() {
        return description;
    }

    public String getPlot() {
        return plot;
    }

    public String getAge() {
        return age;
    }

    public String getMpaa_rating() {
        return mpaa_rating;
    }

    public String getGenre() {
        return genre;
    }

    public String getBackdrop_path() {
        return backdrop_path;
    }

    public String getDuration() {
        return duration;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    // Setter Methods

    public void setName( String name ) {
        this.name = name;
    }

    public void setMovie_image( String movie_image ) {
        this.movie_image = movie_image;
    }

    public void setReleasedate( String releasedate ) {
        this.releasedate = releasedate;
    }

    public void setDirector( String director ) {
        this.director = director;
    }

    public void setActors( String actors ) {
        this.actors = actors;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public void setPlot( String plot ) {
        this.plot = plot;
    }

    public void setAge( String age ) {
        this.age = age;
    }

    public void setMpaa_rating( String mpaa_rating ) {
        this.mpaa_rating = mpaa_rating;
    }

    public void setGenre( String genre ) {
        this.genre = genre;
    }

    public void setBackdrop_path( String backdrop_path ) {
        this.backdrop_path = backdrop_path;
        // A null path is stored as null. Otherwise all backslashes are removed first, then every
        // [" and "] pair, so a one-element array string such as ["\/img\/b.jpg"] is stored as
        // /img/b.jpg.
        if (this.backdrop_path != null) {
            this.backdrop_path = this.backdrop_path.replaceAll("\\\\", "");
            // These patterns match anywhere in the string, not only at its ends.
            this.backdrop_path = this.backdrop_path.replaceAll("\\[\"", "");
            this.backdrop_path = this.backdrop_path.replaceAll("\"\\]", "");
        }
    }

    public void setDuration( String duration ) {
        this.duration = duration;
    }

    public void setStream_id( String stream_id ) {
        this.stream_id = stream_id;
    }

    public void setContainer_extension( String container_extension ) {
        this.container_extension = container_extension;
    }
}
