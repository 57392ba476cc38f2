/*
 * Holds one episode's fields as plain strings, with a getter and a setter for each and no checks
 * or conversion, so any field that was never set reads back as null.
 */
package net.mivitia.smv.series.helpers;

/**
 * One episode from get_series_info. Parcelled field by field inside SeriesOverview.
 */
public class SeriesDetail {
    private String id;
    private String title;
    /**
     * Episode and series numbers are text exactly as set, so comparing them as strings is textual,
     * where "10" sorts before "2"; nothing here parses them.
     */
    private String episode_num;
    /**
     * Stored unchanged, so whether it carries a leading dot depends only on what the setter
     * received.
     */
    private String container_extension;
    private String series_number;
    private String movie_image;
    private String releasedate;
    private String plot;
    private String duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEpisode_num() {
        return episode_num;
    }

    public void setEpisode_num(String episode_num) {
        this.episode_num = episode_num;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public void setContainer_extension(String container_extension) {
        this.container_extension = container_extension;
    }

    public String getSeries_number() {
        return series_number;
    }

    public void setSeries_number(String series_number) {
        this.series_number = series_number;
    }

    public String getMovie_image() {
        return movie_image;
    }

    public void setMovie_image(String movie_image) {
        this.movie_image = movie_image;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public void setReleasedate(String releasedate) {
        this.releasedate = releasedate;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
