/*
 * Holds the descriptive fields of one series as twelve nullable strings and lets them pass between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The two
 * sequences must always change together: a field added to one but not the other shifts every later
 * value into the wrong field. The cast is stored in theCast but exposed as getCast and setCast.
 */
package net.mivitia.smv.series.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No field is checked or given a default; each getter returns exactly what was last set or read
 * from the parcel, null included.
 */
public class SeriesHeader implements Parcelable {
    private String name;
    private String series_id;
    private String cover;
    private String plots;
    private String director;
    private String genre;
    private String releaseDate;
    private String rating;
    private String backdrop_path;
    private String category_id;
    private String theCast;

    public String getYouTubeTrailer() {
        return youTubeTrailer;
    }

    public void setYouTubeTrailer(String youTubeTrailer) {
        this.youTubeTrailer = youTubeTrailer;
    }

    /**
     * Declared after its accessors, but in the parcel it comes last, after theCast.
     */
    private String youTubeTrailer;

    public String getCast() {
        return theCast;
    }

    public void setCast(String theCast) {
        this.theCast = theCast;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPlots() {
        return plots;
    }

    public void setPlots(String plots) {
        this.plots = plots;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getBackdrop_path() {
        return backdrop_path;
    }

    public void setBackdrop_path(String backdrop_path) {
        this.backdrop_path = backdrop_path;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances and typed arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<SeriesHeader> CREATOR = new Parcelable.Creator<SeriesHeader>() {
        @Override
        public SeriesHeader createFromParcel(Parcel parcel) {
            return new SeriesHeader(parcel);
        }

        @Override
        public SeriesHeader[] newArray(int size) {
            return new SeriesHeader[size];
        }
    };

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public SeriesHeader() {

    }
    /**
     * Reads twelve strings in the exact order writeToParcel wrote them. A null written by
     * writeString reads back as null, so unset fields stay null after the round trip.
     */
    public SeriesHeader(Parcel parcel) {
        name  = parcel.readString();
        series_id  = parcel.readString();
        cover  = parcel.readString();
        plots  = parcel.readString();
        director  = parcel.readString();
        genre  = parcel.readString();
        releaseDate  = parcel.readString();
        rating  = parcel.readString();
        backdrop_path  = parcel.readString();
        category_id  = parcel.readString();
        theCast  = parcel.readString();
        youTubeTrailer  = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the layout the Parcel constructor reads, so keep the two in step.
        parcel.writeString(name);
        parcel.writeString(series_id);
        parcel.writeString(cover);
        parcel.writeString(plots);
        parcel.writeString(director);
        parcel.writeString(genre);
        parcel.writeString(releaseDate);
        parcel.writeString(rating);
        parcel.writeString(backdrop_path);
        parcel.writeString(category_id);
        parcel.writeString(theCast);
        parcel.writeString(youTubeTrailer);
    }
}
