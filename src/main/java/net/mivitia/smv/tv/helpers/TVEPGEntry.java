/*
 * Holds one programme guide entry as raw strings and derives display times and durations from its
 * start and stop timestamps. Two timestamp layouts are accepted. One contains a dash, with the
 * date in characters 0-9, the hour at 11-12 and the minutes at 14-15. The other is a compact
 * yyyyMMddHHmm layout with no dash. Each derived getter picks the layout by looking for a dash and
 * then slices fixed positions, so shorter strings throw StringIndexOutOfBoundsException. The class
 * is Parcelable so entries can travel inside Android bundles and intents.
 */
package net.mivitia.smv.tv.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class TVEPGEntry implements Parcelable {
    private String channel;
    private String start;
    private String stop;
    private String title;
    private String description;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Both layouts come out as the date, a colon, then hour and minute joined by a dash, so
     * compact "yyyyMMddHHmm" becomes "yyyy-MM-dd:HH-mm". Dashed input keeps its first ten
     * characters verbatim.
     */
    public String getStartDateAndTime() {
        int index = start.indexOf("-");

        if (index > -1) {
            return String.format("%s:%s-%s", start.substring(0, 10), start.substring(11, 13), start.substring(14, 16));
        } else {
            return String.format("%s-%s-%s:%s-%s", start.substring(0, 4), start.substring(4, 6), start.substring(6, 8), start.substring(8, 10), start.substring(10, 12));
        }
    }

    /**
     * Returns the whole minutes from start to stop as a decimal string. Only start is checked for
     * a dash, so stop must use the same layout. For start 20:15 and stop 21:45 on the same day the
     * difference is 5,400,000 ms, which gives "90". A stop on the next day adds 1440 minutes, and
     * a stop before start gives a negative count.
     */
    public String getTimeElapsed()  {
        int startDay;
        int startMonth;
        int startYear;
        int startHour;
        int startMinutes;

        int stopDay;
        int stopMonth;
        int stopYear;
        int stopHour;
        int stopMinutes;

        int index = start.indexOf("-");

        if (index > -1) {
            startDay = Integer.parseInt(start.substring(8, 10));
            startMonth = Integer.parseInt(start.substring(5, 7));
            startYear = Integer.parseInt(start.substring(0, 4));
            startHour = Integer.parseInt(start.substring(11, 13));
            startMinutes = Integer.parseInt(start.substring(14, 16));

            stopDay = Integer.parseInt(stop.substring(8, 10));
            stopMonth = Integer.parseInt(stop.substring(5, 7));
            stopYear = Integer.parseInt(stop.substring(0, 4));
            stopHour = Integer.parseInt(stop.substring(11, 13));
            stopMinutes = Integer.parseInt(stop.substring(14, 16));
        } else {
            startDay = Integer.parseInt(start.substring(6, 8));
            startMonth = Integer.parseInt(start.substring(4, 6));
            startYear = Integer.parseInt(start.substring(0, 4));
            startHour = Integer.parseInt(start.substring(8, 10));
            startMinutes = Integer.parseInt(start.substring(10, 12));

            stopDay = Integer.parseInt(stop.substring(6, 8));
            stopMonth = Integer.parseInt(stop.substring(4, 6));
            stopYear = Integer.parseInt(stop.substring(0, 4));
            stopHour = Integer.parseInt(stop.substring(8, 10));
            stopMinutes = Integer.parseInt(stop.substring(10, 12));
        }

        // GregorianCalendar months are zero-based
        GregorianCalendar startTime = new GregorianCalendar(startYear, startMonth - 1, startDay, startHour, startMinutes);
        // Both calendars use the default time zone, so a daylight-saving change between the two
        // instants shifts the result by that offset.
        GregorianCalendar stopTime = new GregorianCalendar(stopYear, stopMonth - 1, stopDay, stopHour, stopMinutes);

        long elapsedMillis = stopTime.getTimeInMillis() - startTime.getTimeInMillis();
        // convert truncates toward zero. Seconds are never parsed, so the difference is already a
        // whole number of minutes.
        long elapsedMinutes = TimeUnit.MINUTES.convert(elapsedMillis, TimeUnit.MILLISECONDS);
        return String.format("%s", elapsedMinutes);
    }

    /**
     * Returns only "HH:mm" from start. getEndTime does the same for stop but checks stop's own
     * layout for the dash.
     */
    public String getStartTime() {
        int index = start.indexOf("-");

        if (index > -1) {
            return String.format("%s:%s", start.substring(11, 13), start.substring(14, 16));
        } else {
            return String.format("%s:%s", start.substring(8, 10), start.substring(10, 12));
        }
    }

    public String getEndTime() {
        int index = stop.indexOf("-");

        if (index > -1) {
            return String.format("%s:%s", stop.substring(11, 13), stop.substring(14, 16));
        } else {
            return String.format("%s:%s", stop.substring(8, 10), stop.substring(10, 12));
        }
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TVEPGEntry() {
    }

    /**
     * Field order must match writeToParcel exactly, since a Parcel is read back sequentially.
     */
    public TVEPGEntry(Parcel in) {
        channel = in.readString();
        start = in.readString();
        stop = in.readString();
        title = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields come back as null after unparcelling.
        dest.writeString(channel);
        dest.writeString(start);
        dest.writeString(stop);
        dest.writeString(title);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<TVEPGEntry> CREATOR = new Creator<TVEPGEntry>() {
        @Override
        public TVEPGEntry createFromParcel(Parcel in) {
            return new TVEPGEntry(in);
        }

        @Override
        public TVEPGEntry[] newArray(int size) {
            return new TVEPGEntry[size];
        }
    };
}
