/*
 * Turns JSON text from the server into app objects and settings. Remote messages and look-and-feel
 * settings are written straight into static fields of Constants, while the other parsers return
 * new lists or objects built from JSON arrays and objects. Every parser catches any exception,
 * prints its stack trace and returns what it had built up to that point, so one bad entry cuts a
 * list short rather than failing the call. Series data is parsed in two steps: parseSeriesInfo
 * builds season buckets keyed by season number, then the parseJSONArrayForSeries overloads drop
 * each episode into its bucket. makeEPGJSON writes an EPG list as a JSON array string, and
 * unmakeEPGJSON reads that shape back.
 */
package net.mivitia.smv.utility;

import android.util.Base64;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.VOD.helpers.VODInfo;
import net.mivitia.smv.VOD.helpers.VODMovie;
import net.mivitia.smv.series.helpers.SeriesDetail;
import net.mivitia.smv.series.helpers.SeriesHeader;
import net.mivitia.smv.series.helpers.SeriesOverview;
import net.mivitia.smv.tv.helpers.TVEPGEntry;
import net.mivitia.smv.tv.helpers.TVLiveStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParsing {

    /**
     * Fills the message of the day and welcome text. If "motd" parses but "welcome" is missing,
     * getString throws after LAF_MOTD was already set, so LAF_WELCOME keeps its earlier value.
     */
    public static void parseRemoteMessages(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            Constants.LAF_MOTD = jsonObj.getString("motd");
            Constants.LAF_WELCOME = jsonObj.getString("welcome");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Domains are numbered from 1 (domain1, domain2, ...) and the loop stops at the first number
     * that is absent or blank. For example, domain1 "a", domain2 "b" and domain3 "" give two
     * entries. Each listed domain also needs its name key and six flag keys. A missing key throws
     * and ends the whole method, so every Constants field after that point keeps its old value.
     */
    public static void parseRemoteLAFSettings(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            int i=1;
            smvdomain d;
            // The list is replaced before parsing starts, so an exception partway through leaves a
            // partial list in place of the old one.
            Constants.LAF_DOMAINS = new LinkedList<smvdomain>();
            while ((jsonObj.has(String.format("domain%s",i)))&&(jsonObj.getString(String.format("domain%s",i)) != null)&&(jsonObj.getString(String.format("domain%s",i)).trim().length()>0)) {
                d = new smvdomain();
                d.setDomain(jsonObj.getString(String.format("domain%s",i)));
                d.setDomainName(jsonObj.getString(String.format("domain%sname",i)));
                // Per-domain flags are read with getInt, and only 1 means true. The top-level
                // flags further down are compared as the string "1" instead.
                d.setShowtv(jsonObj.getInt(String.format("domain%sshowtv",i))==1);
                d.setShowvod(jsonObj.getInt(String.format("domain%sshowvod",i))==1);
                d.setShowseries(jsonObj.getInt(String.format("domain%sshowseries",i))==1);
                d.setShowcatchup(jsonObj.getInt(String.format("domain%sshowcatchup",i))==1);
                d.setShowmultiscreen(jsonObj.getInt(String.format("domain%sshowmultiscreen",i))==1);
                d.setShowconfig(jsonObj.getInt(String.format("domain%sshowconfig",i))==1);
                Constants.LAF_DOMAINS.addLast(d);
                i += 1;
            }
            Constants.LAF_ADVERT = jsonObj.getString("advert");
            if(Constants.LAF_ADVERT!=null){
                // Only spaces are turned into %20, so "my advert.png" becomes "my%20advert.png".
                // Other characters are stored as they arrive.
                Constants.LAF_ADVERT=Constants.LAF_ADVERT.replace(" ","%20");
            }
            Constants.LAF_ADVERT2 = jsonObj.getString("advert2");
            if(Constants.LAF_ADVERT2!=null){
                Constants.LAF_ADVERT2=Constants.LAF_ADVERT2.replace(" ","%20");
            }
            Constants.LAF_BACKGROUND_COLOUR = jsonObj.getString("backgroundcolour");
            Constants.LAF_BACKGROUND_IMAGE = jsonObj.getString("backgroundimage");
            if(Constants.LAF_BACKGROUND_IMAGE!=null){
               Constants.LAF_BACKGROUND_IMAGE=Constants.LAF_BACKGROUND_IMAGE.replace(" ","%20");
            }
            Constants.LAF_LOGO = jsonObj.getString("logo");
            if(Constants.LAF_LOGO!=null){
                Constants.LAF_LOGO=Constants.LAF_LOGO.replace(" ","%20");
            }
            Constants.LAF_INTRO = jsonObj.getString("intro");
            if(Constants.LAF_INTRO!=null){
                Constants.LAF_INTRO=Constants.LAF_INTRO.replace(" ","%20");
            }
            // A blank logo or background image is stored as null, so callers can test for null
            // alone. Advert and intro values are not normalised this way.
            if ((Constants.LAF_LOGO != null) && (Constants.LAF_LOGO.trim().length() == 0)) {
                Constants.LAF_LOGO = null;
            }
            if ((Constants.LAF_BACKGROUND_IMAGE != null) && (Constants.LAF_BACKGROUND_IMAGE.trim().length() == 0)) {
                Constants.LAF_BACKGROUND_IMAGE = null;
            }
            // Any value other than exactly "1" gives false. A missing key throws here, and the
            // flags after it keep their previous values.
            if (jsonObj.getString("showtv").equals("1")) {
               Constants.LAF_SHOW_TV = true;
            } else {
                Constants.LAF_SHOW_TV = false;
            }
            if (jsonObj.getString("showvod").equals("1")) {
                Constants.LAF_SHOW_VOD = true;
            } else {
                Constants.LAF_SHOW_VOD = false;
            }
            if (jsonObj.getString("showseries").equals("1")) {
                Constants.LAF_SHOW_SERIES = true;
            } else {
                Constants.LAF_SHOW_SERIES = false;
            }
            if (jsonObj.getString("showcatchup").equals("1")) {
                Constants.LAF_SHOW_CATCH_UP = true;
            } else {
                Constants.LAF_SHOW_CATCH_UP = false;
            }
            if (jsonObj.getString("showmultiscreen").equals("1")) {
                Constants.LAF_SHOW_MULTISCREEN = true;
            } else {
                Constants.LAF_SHOW_MULTISCREEN = false;
            }
            if (jsonObj.getString("showconfig").equals("1")) {
                Constants.LAF_SHOW_CONFIG = true;
            } else {
                Constants.LAF_SHOW_CONFIG = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns the seasons in input order, with a "Miscellaneous" bucket (season number -1) in
     * front to catch episodes whose season is not listed. The hashtable shares these same objects,
     * so episodes added through it appear in the returned list. If "seasons" is missing, the
     * method returns an empty list because the exception comes before the bucket is added. If a
     * season entry fails, the catch skips the removal step below, so the bucket stays even when it
     * is empty.
     */
    public static LinkedList<SeriesOverview> parseSeriesInfo(String json){
        LinkedList<SeriesOverview> seriesOverviewStack=new LinkedList<SeriesOverview>();
        try{
            JSONObject jsonObj = new JSONObject(json);
            JSONArray seasons=jsonObj.getJSONArray("seasons");
            Hashtable<String,SeriesOverview> seriesOverviewHashtable=new Hashtable<String,SeriesOverview>();
            SeriesOverview thisOverView=new SeriesOverview();
            thisOverView.setSeasonNumber("-1");
            thisOverView.setName("Miscellaneous");
            seriesOverviewHashtable.put(thisOverView.getSeasonNumber(),thisOverView);
            seriesOverviewStack.addFirst(thisOverView);

            for (int i = 0; i <seasons.length() ; i++) {
                thisOverView=new SeriesOverview();
                thisOverView.setName(seasons.getJSONObject(i).getString("name"));
                thisOverView.setReleasedate(seasons.getJSONObject(i).getString("air_date"));
                thisOverView.setEpisodeCount(seasons.getJSONObject(i).getString("episode_count"));
                thisOverView.setSeasonNumber(seasons.getJSONObject(i).getString("season_number"));   // Key used to attach episodes to this season
                thisOverView.setMovie_image(seasons.getJSONObject(i).getString("cover"));
                thisOverView.setStream_id(seasons.getJSONObject(i).getString("id"));
                // With duplicate season numbers, the later season replaces the earlier one in the
                // table and receives all their episodes, but both stay in the list.
                seriesOverviewHashtable.put(thisOverView.getSeasonNumber(),thisOverView);
                seriesOverviewStack.addLast(thisOverView);
            }
            // If "episodes" is missing altogether, the getJSONObject call in the catch also
            // throws, and the outer catch returns the seasons with the bucket still in place.
            try {
                // 'episodes' may be either a JSONArray or a JSONObject
                JSONArray episodes = jsonObj.getJSONArray("episodes");
                parseJSONArrayForSeries(episodes, seriesOverviewHashtable);
            } catch (Exception e) {
                JSONObject episodes = jsonObj.getJSONObject("episodes");
                parseJSONArrayForSeries(episodes, seriesOverviewHashtable);
            }
            // Remove the "misc" series if not required

            thisOverView=seriesOverviewStack.get(0);
            // The bucket is kept only when at least one episode had a season number that matched
            // no listed season.
            if( (thisOverView.getSeriesDetailList()==null) || (thisOverView.getSeriesDetailList().size()==0)){
                seriesOverviewStack.removeFirst();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return seriesOverviewStack;
    }

    /**
     * Extract all the episodes and add them to the season in the Hashtable whose key is the season number.
     * If the season number does not exist in the Hashtable, the episode is added to the miscellaneous season.
     */
    public static void parseJSONArrayForSeries(JSONObject seasons, Hashtable<String,SeriesOverview> hs){
        // Each key's value must be an array of episodes. A value that is not an array throws
        // JSONException and ends the loop, so the keys after it are not read. Keys are visited in
        // the order the JSONObject iterator gives.
        try {
            Iterator<String> keys = seasons.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                parseJSONArrayForSeries(seasons.getJSONArray(key), hs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts two shapes: an array of arrays (one inner array per season) or a flat array of
     * episode objects. For [[e1,e2],[e3]], each element is read as an inner array in turn. For
     * [e1,e2], getJSONArray(0) throws, the flag is set, the whole array is treated as episodes,
     * and the break stops after one pass.
     */
    public static void parseJSONArrayForSeries(JSONArray array, Hashtable<String,SeriesOverview> hs) {
        boolean jsonCastHelp = false;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONArray innerArr = null;
                try {
                    if (!jsonCastHelp) {
                        innerArr = array.getJSONArray(i);
                    }
                } catch (Exception e) {
                    jsonCastHelp = true; //The elements are episode objects rather than nested arrays
                    innerArr = array;
                }
                // innerArr is never null here. The flag is set only in the catch that also assigns
                // innerArr, and the break below ends the outer loop before a later pass could skip
                // that assignment.
                for (int j = 0; j < innerArr.length(); j++) {
                    JSONObject singleStream = innerArr.getJSONObject(j);
                    SeriesDetail sd=new SeriesDetail();
                    sd.setId(singleStream.getString("id"));
                    sd.setTitle(singleStream.getString("title"));
                    sd.setEpisode_num(singleStream.getString("episode_num"));
                    sd.setContainer_extension(singleStream.getString("container_extension"));
                    // The "season" value is the lookup key into the season table. It is matched as
                    // a string, so "1" and "01" are different seasons.
                    sd.setSeries_number(singleStream.getString("season"));
                    JSONObject infoObject=singleStream.getJSONObject("info");
                    if(infoObject.has("movie_image")) {
                        sd.setMovie_image(infoObject.getString("movie_image"));
                    }
                    if(infoObject.has("releaseDate")) {
                        sd.setReleasedate(infoObject.getString("releaseDate"));
                    }
                    if(infoObject.has("plot")) {
                        sd.setPlot(infoObject.getString("plot"));
                    }
                    if(infoObject.has("duration")) {
                        sd.setDuration(infoObject.getString("duration"));
                    }
                    // When both "duration" and "episode_run_time" exist, the run time wins because
                    // it is set last.
                    if(infoObject.has("episode_run_time")) {
                        sd.setDuration(infoObject.getString("episode_run_time"));
                    }
                    // The fallback relies on the table holding a "-1" entry, as parseSeriesInfo
                    // sets up. Without it, sv is null and the exception ends parsing of the rest
                    // of the array.
                    SeriesOverview sv=hs.get(sd.getSeries_number());
                    if(sv==null){
                        sv=hs.get("-1");
                    }
                    sv.addSeriesDetailItem(sd);
                }
                    if (jsonCastHelp) {
                        break;
                }
            }
        } catch (Exception e) {
            // A failing episode stops this array. Episodes already attached stay in their seasons.
            e.printStackTrace();
        }
    }

    /**
     * Every header needs all twelve keys read below. The first entry missing one ends the list,
     * and only the headers before it are returned.
     */
    public static LinkedList<SeriesHeader> parseSeriesHeaders(String json){
        LinkedList<SeriesHeader> headers=new LinkedList<SeriesHeader>();
        try{
            JSONArray jsonArr=new JSONArray(json);
            for (int i = 0; i <jsonArr.length() ; i++) {
                SeriesHeader seriesHeader=new SeriesHeader();
                seriesHeader.setName(jsonArr.getJSONObject(i).getString("name"));
                seriesHeader.setSeries_id(jsonArr.getJSONObject(i).getString("series_id"));
                seriesHeader.setCover(jsonArr.getJSONObject(i).getString("cover"));
                seriesHeader.setPlots(jsonArr.getJSONObject(i).getString("plot"));
                seriesHeader.setDirector(jsonArr.getJSONObject(i).getString("director"));
                seriesHeader.setGenre(jsonArr.getJSONObject(i).getString("genre"));
                seriesHeader.setReleaseDate(jsonArr.getJSONObject(i).getString("releaseDate"));
                seriesHeader.setRating(jsonArr.getJSONObject(i).getString("rating"));
                seriesHeader.setBackdrop_path(jsonArr.getJSONObject(i).getString("backdrop_path"));
                seriesHeader.setCategory_id(jsonArr.getJSONObject(i).getString("category_id"));
                seriesHeader.setCast(jsonArr.getJSONObject(i).getString("cast"));
                seriesHeader.setYouTubeTrailer(jsonArr.getJSONObject(i).getString("youtube_trailer"));
                headers.addLast(seriesHeader);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return headers;
    }

    /**
     * Builds categories from the server list, copies visibility from the stored ones, then puts an
     * "All" entry with id -1 first. Because "All" is added after the merge, it never picks up a
     * stored visibility. If parsing fails, "All" is not added and the list holds only the entries
     * parsed so far.
     */
    public static LinkedList<VODCategory> parseCategories(String jsonData, String tableName, LinkedList<VODCategory> categoriesInDb) {
        LinkedList<VODCategory> categories = new LinkedList<>();
        try {
            JSONArray jsonArr = new JSONArray(jsonData);
            for (int i = 0; i < jsonArr.length(); i++) {
                VODCategory c = new VODCategory();
                c.setCategoryId(jsonArr.getJSONObject(i).getString("category_id"));
                c.setCategoryName(jsonArr.getJSONObject(i).getString("category_name"));
                // parent_id is read as an int, unlike the id, which is kept as a string.
                c.setParentID(jsonArr.getJSONObject(i).getInt("parent_id"));
                categories.addLast(c);
            }
            //copy the visibility setting from the existing categories
            if (categoriesInDb != null) {
                for (VODCategory c : categoriesInDb) {
                    if (c != null) {
                        for (VODCategory cr : categories) {
                            // Categories are matched by name, not id. The break gives the setting
                            // to the first fresh category with that name only, so a later
                            // duplicate name keeps its default visibility.
                            if (cr.getCategoryName().equals(c.getCategoryName())) {
                                cr.setVisible(c.isVisible());
                                break;
                            }
                        }
                    }
                }
            }
            VODCategory c = new VODCategory();
            c.setCategoryId("-1");
            c.setCategoryName("All");
            c.setParentID(-1);
            categories.addFirst(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Fields under "info" are optional and set only when present. "movie_data" is required: if it
     * or its stream_id is missing, the exception leaves the stream id and extension unset while
     * the info fields already read remain.
     */
    public static VODInfo parseVodInfo(String json){
        VODInfo vodInfo=new VODInfo();
        try{
            JSONObject jsonObj = new JSONObject(json);
            JSONObject info=jsonObj.getJSONObject("info");

            if(info.has("youtube_trailer")) {
                vodInfo.setYoutubetrailer(info.getString("youtube_trailer"));
            }
            if(info.has("name")) {
                vodInfo.setName(info.getString("name"));
            }
            if(info.has("movie_image")) {
                vodInfo.setMovie_image(info.getString("movie_image"));
            }
            // Keys are matched exactly. Here the key is "releasedate" in lower case, while series
            // headers use "releaseDate", and genre is read from "Genre" with a capital G.
            if(info.has("releasedate")) {
                vodInfo.setReleasedate(info.getString("releasedate"));
            }
            if(info.has("director")) {
                vodInfo.setDirector(info.getString("director"));
            }
            //Actors may be given as "actors" or "cast"
            if(info.has("actors")){
                vodInfo.setActors(info.getString("actors"));
            }else if(info.has("cast")){
                vodInfo.setActors(info.getString("cast"));
            }
            if(info.has("description")) {
                vodInfo.setDescription(info.getString("description"));
            }
            if(info.has("plot")) {
                vodInfo.setPlot(info.getString("plot"));
            }
            if(info.has("age")) {
                vodInfo.setAge(info.getString("age"));
            }
            if(info.has("mpaa_rating")) {
                vodInfo.setMpaa_rating(info.getString("mpaa_rating"));
            }
            if(info.has("Genre")) {
                vodInfo.setGenre(info.getString("Genre"));
            }
            if(info.has("backdrop_path")) {
                vodInfo.setBackdrop_path(info.getString("backdrop_path"));
            }
            if(info.has("duration")) {
                vodInfo.setDuration(info.getString("duration"));
            }

            JSONObject movie_data=jsonObj.getJSONObject("movie_data");
            vodInfo.setStream_id(movie_data.getString("stream_id"));
            // The name from movie_data is used only when info supplied none, so a name under info
            // always takes precedence.
            if(vodInfo.getName()==null && movie_data.has("name")) {
                vodInfo.setName(movie_data.getString("name"));
            }
            vodInfo.setContainer_extension(movie_data.getString("container_extension"));

        }catch (Exception e){
            e.printStackTrace();
        }

        return vodInfo;
    }

    /**
     * Each stream needs all seven keys. The first entry missing one ends the list at that point.
     */
    public static LinkedList<VODMovie> parseVodStreams(String json){
        LinkedList<VODMovie> vodStreamStack=new LinkedList<VODMovie>();
        try{
            JSONArray jsonArr=new JSONArray(json);
            for (int i = 0; i <jsonArr.length() ; i++) {
                VODMovie vodStream=new VODMovie();
                vodStream.setName( jsonArr.getJSONObject(i).getString("name"));
                vodStream.setStream_id(jsonArr.getJSONObject(i).getString("stream_id"));
                vodStream.setIcon(jsonArr.getJSONObject(i).getString("stream_icon"));
                vodStream.setRating(jsonArr.getJSONObject(i).getString("rating"));
                vodStream.setExtension(jsonArr.getJSONObject(i).getString("container_extension"));
                vodStream.setCategoryId(jsonArr.getJSONObject(i).getString("category_id"));
                vodStream.setAdded(jsonArr.getJSONObject(i).getString("added"));
                vodStreamStack.addLast(vodStream);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return vodStreamStack;
    }

    /**
     * Each live stream needs all ten keys read below. Values are kept as strings, including the
     * archive flag and duration. The first failing entry ends the list.
     */
    public static LinkedList<TVLiveStream> parseTVLiveStreams(String json) {
        LinkedList<TVLiveStream> tvLiveStreams=new LinkedList<TVLiveStream>();
        try{
            JSONArray jsonArr=new JSONArray(json);
            for (int i = 0; i <jsonArr.length() ; i++) {
                TVLiveStream tvLiveStream=new TVLiveStream();
                tvLiveStream.setName(jsonArr.getJSONObject(i).getString("name"));
                tvLiveStream.setStreamType(jsonArr.getJSONObject(i).getString("stream_type"));
                tvLiveStream.setStreamId(jsonArr.getJSONObject(i).getString("stream_id"));
                tvLiveStream.setStreamIcon(jsonArr.getJSONObject(i).getString("stream_icon"));
                tvLiveStream.setEpgChannelId(jsonArr.getJSONObject(i).getString("epg_channel_id"));
                tvLiveStream.setCategoryId(jsonArr.getJSONObject(i).getString("category_id"));
                tvLiveStream.setDirectSource(jsonArr.getJSONObject(i).getString("direct_source"));
                tvLiveStream.setAdded(jsonArr.getJSONObject(i).getString("added"));
                tvLiveStream.setTv_archive(jsonArr.getJSONObject(i).getString("tv_archive"));
                tvLiveStream.setTv_archive_duration(jsonArr.getJSONObject(i).getString("tv_archive_duration"));
                tvLiveStreams.addLast(tvLiveStream);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return tvLiveStreams;
    }

    /**
     * Escapes the text (quotes, backslashes, line breaks) so it can sit inside a JSON string
     * literal in makeEPGJSON.
     */
    private String escapeQuotes(String data) {
        if (data != null) {
            // JSONObject.quote wraps the text in double quotes and escapes it, and the substring
            // strips the outer pair. For example, a"b becomes "a\"b" and then a\"b. A null input
            // is returned as null, which String.format in makeEPGJSON writes as the text null.
            String quoted = JSONObject.quote(data);
            return quoted.substring(1, quoted.length() - 1);
        }
        return data;
    }

    /**
     * Doubles each single quote, so O'Neil becomes O''Neil. A null input comes back as null.
     */
    private String rSQ(String data) {
        if (data != null) {
            return data.replaceAll("'", "''");
        }
        return data;
    }

    /**
     * Keeps only listings whose has_archive is "1", compared ignoring case. Title and description
     * arrive Base64-encoded and are decoded into Strings using the platform default charset. The
     * channel is taken from the listing's "id". A listing that fails to decode or lacks a key ends
     * the list.
     */
    public LinkedList<TVEPGEntry> parseCatchupEPG(String json) {
        LinkedList<TVEPGEntry> epgData=new LinkedList<TVEPGEntry>();
        try{
            JSONObject jsonObject=new JSONObject(json);
            JSONArray jsonArr=jsonObject.getJSONArray("epg_listings");

            for (int i  = 0; i <jsonArr.length(); i++) {
                if (!jsonArr.getJSONObject(i).getString("has_archive").equalsIgnoreCase("1")){
                  continue;
                }
                TVEPGEntry tve=new TVEPGEntry();
                byte[] valueDecoded = Base64.decode(jsonArr.getJSONObject(i).getString("description"), Base64.DEFAULT);
                tve.setDescription(new String(valueDecoded));
                valueDecoded = Base64.decode(jsonArr.getJSONObject(i).getString("title"), Base64.DEFAULT);
                tve.setTitle(new String(valueDecoded));
                tve.setStart(jsonArr.getJSONObject(i).getString("start"));
                tve.setStop(jsonArr.getJSONObject(i).getString("end"));
                tve.setChannel(jsonArr.getJSONObject(i).getString("id"));
                epgData.addLast(tve);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return epgData;
    }
    /**
     * Reads back the shape makeEPGJSON writes, but only title, description, start and stop. The
     * channel written by makeEPGJSON is not restored.
     */
    public LinkedList<TVEPGEntry> unmakeEPGJSON(String json) {
        LinkedList<TVEPGEntry> epgData = new LinkedList<TVEPGEntry>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i=0;i<jsonArray.length();i++) {
                TVEPGEntry tvEPGEntry=new TVEPGEntry();
                tvEPGEntry.setTitle(jsonArray.getJSONObject(i).getString("title"));
                tvEPGEntry.setDescription(jsonArray.getJSONObject(i).getString("description"));
                tvEPGEntry.setStart(jsonArray.getJSONObject(i).getString("start"));
                tvEPGEntry.setStop(jsonArray.getJSONObject(i).getString("stop"));
                epgData.addLast(tvEPGEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epgData;
    }

    /**
     * Builds the JSON text by hand, so commas go between objects only. A null or empty list gives
     * "[]". Title and description are escaped with escapeQuotes, the channel gets quote doubling
     * through rSQ, and start and stop are inserted as they are. A two-entry list yields
     * [{...},{...}].
     */
    public String makeEPGJSON(LinkedList<TVEPGEntry> tvEPGEntries)  {
        StringBuilder jsonArraySb=new StringBuilder();
        jsonArraySb.append("[");
        if(tvEPGEntries!=null) {
            boolean first = true;
            for (TVEPGEntry entry : tvEPGEntries) {
                if (first) {
                    first = false;
                } else {
                    jsonArraySb.append(",");
                }
                jsonArraySb.append("{");
                jsonArraySb.append(String.format("\"channel\": \"%s\",", rSQ(entry.getChannel())));
                jsonArraySb.append(String.format("\"start\": \"%s\",", entry.getStart()));
                jsonArraySb.append(String.format("\"stop\": \"%s\",", entry.getStop()));
                jsonArraySb.append(String.format("\"title\": \"%s\",", escapeQuotes(entry.getTitle())));
                jsonArraySb.append(String.format("\"description\": \"%s\"", escapeQuotes(entry.getDescription())));
                jsonArraySb.append("}");
            }
        }
        jsonArraySb.append("]");
        return jsonArraySb.toString();
    }
    /**
     * Reads account fields from "user_info" and then connection fields from "server_info", all as
     * strings. A missing key stops at that point, and the returned User keeps the fields set
     * before it.
     */
    public static User parseUserJSON(String json){
        User user=new User();
        try{

            JSONObject jsonObject=new JSONObject(json);
            JSONObject jsonArr=jsonObject.getJSONObject("user_info");
            user.setUsername(jsonArr.getString("username"));
            user.setPassword(jsonArr.getString("password"));
            user.setAuth(jsonArr.getString("auth"));
            user.setMax_connections(jsonArr.getString("max_connections"));
            user.setExp_date(jsonArr.getString("exp_date"));
            user.setStatus(jsonArr.getString("status"));
            user.setActive_cons(jsonArr.getString("active_cons"));

            // The same variable is reused to hold "server_info"; the root object is not needed
            // after this point.
            jsonObject=jsonObject.getJSONObject("server_info");
            user.setUrl(jsonObject.getString("url"));
            user.setPort(jsonObject.getString("port"));
            user.setHttps_port(jsonObject.getString("https_port"));
            user.setProtocol(jsonObject.getString("server_protocol"));
            user.setRtmp_port(jsonObject.getString("rtmp_port"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return user;
    }
}
