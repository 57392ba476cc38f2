/*
 * Extends VODInfo with a season number, an episode count and an ordered list of SeriesDetail
 * episodes, and carries all of it through a Parcel. The write side sends fourteen inherited
 * VODInfo values through their getters, then episodeCount and seasonNumber, then an int with the
 * list size, then nine strings per episode. The Parcel constructor reads exactly that sequence
 * back through the matching setters. episodeCount is a separate string and is never compared with
 * the list size that is parcelled. The list may be set whole, grown one item at a time, or left
 * null until first use.
 */
package net.mivitia.smv.series.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

import net.mivitia.smv.VOD.helpers.VODInfo;

/**
 * Adds season data and an episode list to VODInfo. Everything is parcelled as a flat run of
 * strings, the episodes after their count.
 */
public class SeriesOverview extends VODInfo implements Parcelable {
    /**
     * Both values are kept as strings and passed through unchanged; neither is parsed.
     */
    private String seasonNumber, episodeCount;
    /**
     * Package-private. It is null after the default constructor until setSeriesDetailList or
     * addSeriesDetailItem runs, but never null after parcel construction.
     */
    LinkedList<SeriesDetail> seriesDetailList;

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object and in
     * what writeToParcel later writes.
     */
    public LinkedList<SeriesDetail> getSeriesDetailList() {
        return seriesDetailList;
    }

    public String getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(String seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(String episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setSeriesDetailList(LinkedList<SeriesDetail> seriesDetailList) {
        this.seriesDetailList = seriesDetailList;
    }

    /**
     * Creates the list on first use, so items can be added to an instance from the default
     * constructor without setting a list first.
     */
    public void addSeriesDetailItem(SeriesDetail seriesDetail) {
        if (seriesDetailList == null) {
            seriesDetailList = new LinkedList<SeriesDetail>();
        }
            seriesDetailList.add(seriesDetail);
    }

    public static final Parcelable.Creator<SeriesOverview> CREATOR = new Parcelable.Creator<SeriesOverview>() {
        @Override
        public SeriesOverview createFromParcel(Parcel parcel) {
            return new SeriesOverview(parcel);
        }

        @Override
        public SeriesOverview[] newArray(int size) {
            return new SeriesOverview[size];
        }
    };

    public SeriesOverview() {

    }

    /**
     * The read order below mirrors writeToParcel field for field; changing one without the other
     * misaligns every value that follows.
     */
    public SeriesOverview(Parcel parcel) {
        setName(parcel.readString());
        setMovie_image(parcel.readString());
        setReleasedate(parcel.readString());
        setDirector(parcel.readString());
        setActors(parcel.readString());
        setDescription(parcel.readString());
        setPlot(parcel.readString());
        setAge(parcel.readString());
        setMpaa_rating(parcel.readString());
        setGenre(parcel.readString());
        setBackdrop_path(parcel.readString());
        setDuration(parcel.readString());
        setStream_id(parcel.readString());
        setContainer_extension(parcel.readString());

        // episodeCount is read before seasonNumber, the same order in which they are written.
        episodeCount = parcel.readString();
        seasonNumber = parcel.readString();
        // Any exception while reading the episodes is swallowed. The list keeps the episodes
        // finished before the failure, and the instance is still returned.
        try {
            seriesDetailList = new LinkedList<SeriesDetail>();
            // As many episode details follow as the count written before them
            for (int count = parcel.readInt(); count > 0; count--) {
                // Each episode is nine strings, in the order used by the write loop in
                // writeToParcel.
                SeriesDetail seriesDetail = new SeriesDetail();
                seriesDetail.setId(parcel.readString());
                seriesDetail.setEpisode_num(parcel.readString());
                seriesDetail.setTitle(parcel.readString());
                seriesDetail.setContainer_extension(parcel.readString());
                seriesDetail.setReleasedate(parcel.readString());
                seriesDetail.setPlot(parcel.readString());
                seriesDetail.setDuration(parcel.readString());
                seriesDetail.setSeries_number(parcel.readString());
                seriesDetail.setMovie_image(parcel.readString());
                // addLast keeps the episodes in the order they were written.
                seriesDetailList.addLast(seriesDetail);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getName());
        parcel.writeString(getMovie_image());
        parcel.writeString(getReleasedate());
        parcel.writeString(getDirector());
        parcel.writeString(getActors());
        parcel.writeString(getDescription());
        parcel.writeString(getPlot());
        parcel.writeString(getAge());
        parcel.writeString(getMpaa_rating());
        parcel.writeString(getGenre());
        parcel.writeString(getBackdrop_path());
        parcel.writeString(getDuration());
        parcel.writeString(getStream_id());
        parcel.writeString(getContainer_extension());
        parcel.writeString(episodeCount);
        parcel.writeString(seasonNumber);
        // A null list writes a count of 0 and no episode records, so the copy read back has an
        // empty list rather than null.
        parcel.writeInt(seriesDetailList == null ? 0 : seriesDetailList.size());
        if (seriesDetailList != null) {
            for (SeriesDetail details : seriesDetailList) {
                // Nine strings per episode; the Parcel constructor reads them back in this order.
                parcel.writeString(details.getId());
                parcel.writeString(details.getEpisode_num());
                parcel.writeString(details.getTitle());
                parcel.writeString(details.getContainer_extension());
                parcel.writeString(details.getReleasedate());
                parcel.writeString(details.getPlot());
                parcel.writeString(details.getDuration());
                parcel.writeString(details.getSeries_number());
                parcel.writeString(details.getMovie_image());
            }
        }
    }
}
