/*
 * Runs one panel-server or local-database operation per instance on a background thread and hands
 * the outcome to an AsyncResponse delegate. The integer getMethodToUse picks the operation in
 * three places that must stay in step: getData turns it into a player_api.php action (or xmltv.php
 * for the guide), doInBackground dispatches to a loader that fills one list or info field, and
 * onPostExecute passes that field to the delegate. Loaders either fetch and parse JSON or XML and
 * store it through DBRoutines, or read back what was stored. Bulk routines such as checkAll,
 * rebuildDatabase and cleanAndRebuild reassign getMethodToUse step by step to reuse getData, then
 * set it to the code whose onPostExecute branch should report completion. A PROCESSING config item
 * keeps guide loads and rebuilds that check it from running over each other.
 */
package net.mivitia.smv.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import net.mivitia.smv.AsyncResponse;
import net.mivitia.smv.R;
import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.VOD.helpers.VODInfo;
import net.mivitia.smv.VOD.helpers.VODMovie;
import net.mivitia.smv.series.helpers.SeriesHeader;
import net.mivitia.smv.series.helpers.SeriesOverview;
import net.mivitia.smv.tv.helpers.TVChannel;
import net.mivitia.smv.tv.helpers.TVEPGEntry;
import net.mivitia.smv.tv.helpers.TVLiveStream;

import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;

/**
 * The String parameters passed to execute are never read. Progress values are strings that are
 * shown as toasts. The String result is the raw server text for most fetching operations, or empty
 * or null otherwise; the real payload travels in fields that onPostExecute reads.
 */
public class VODStuff extends AsyncTask <String, String, String> {

    /**
     * Account whose username and password go into every panel URL built in getData; operation 96
     * replaces it with the account parsed from the server.
     */
    private User user = null;
    private String rootURL;
    private String rootOfConnection;
    public AsyncResponse delegate = null;
    private String thePath;
    private DBRoutines dbRoutines;
    private boolean CHECK_ALL_DATA_FLAG = false;
    /**
     * Operation code read by getData, doInBackground and onPostExecute; the default -1 makes
     * doInBackground run rebuildDatabase.
     */
    private int getMethodToUse = -1;
    /**
     * Holds a category id, series id, catch-up stream id, video id or the "lastmonth" marker,
     * depending on the operation.
     */
    private String getMethodCategoryID;
    private String vodId;
    private String theChannelID = null;
    private Context context;
    private LinkedList<VODCategory> vodCategoriesList = null;
    private LinkedList<VODMovie> vodMoviesList = null;
    private LinkedList<SeriesHeader> seriesHeaders = null;
    private LinkedList<TVChannel> channelList = null;
    private LinkedList<TVLiveStream> tvLiveStreamList = null;
    private LinkedList<TVEPGEntry> epgList = null;
    private VODInfo vodInfo = null;
    private LinkedList<SeriesOverview> seriesHeaderList;
    /**
     * Result of checkYouTubeLink, reported by onPostExecute as "true" or "false".
     */
    private boolean youTubeLinkLooksOk = true;
    /**
     * Playback position that operation 3 reads, 97 reads and 98 writes, keyed by streamType and
     * vodInfo.
     */
    private Long positionAsLong = null;
    private String streamType = null;
    /**
     * Makes checkAll reload whatever the age of the data, and lets cleanAndRebuild reload inside
     * its 5-day window.
     */
    private boolean forceReload = false;


    /**
     * Leaves every field at its default, including a null dbRoutines and operation -1, because
     * setVariables is only called by the other constructors.
     */
    public VODStuff() {
    }

    /**
     * Same as the six-argument form with no id, so getMethodCategoryID and vodId both end up null.
     */
    public VODStuff(AsyncResponse delegate, String thePath, User user, int getMethodtoUse, Context context){

        this.setVariables(delegate, thePath, user, getMethodtoUse, null, context);
    }

    public VODStuff(AsyncResponse delegate, String thePath, User user, int getMethodtoUse, String categoryID, Context context) {

        this.setVariables(delegate, thePath, user, getMethodtoUse, categoryID, context);
    }

    public Long getPositionAsLong() {
        return positionAsLong;
    }
    public void setPositionAsLong(Long positionAsLong) {
        this.positionAsLong = positionAsLong;
    }
    public String getStreamType() {
        return streamType;
    }
    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }
    public VODInfo getVodInfo() {
        return vodInfo;
    }
    public void setVodInfo(VODInfo vodInfo) {
        this.vodInfo = vodInfo;
    }
    public String getTheChannelID() {
        return theChannelID;
    }

    public void setTheChannelID(String theChannelID) {
        this.theChannelID = theChannelID;
    }

    /**
     * Prepares the state that every operation reads: the delegate, the server root, the operation
     * code, a DB helper and the id that goes with the operation.
     */
    private void setVariables(AsyncResponse delegate, String thePath, User userin, int getMethodtoUse, String categoryID, Context ctx) {

        this.delegate = delegate;
        this.thePath = thePath;

        if (userin != null) {
            if (userin.getProtocol().equalsIgnoreCase("http")) {
                rootURL = String.format("http://%s:%s/", userin.getUrl(), userin.getPort());
            } else {
                rootURL = String.format("https://%s:%s/", userin.getUrl(), userin.getHttps_port());
            }
        }
        this.user = userin;

        this.getMethodToUse = getMethodtoUse;

        // Each task gets its own helper bound to the same path and user.
        dbRoutines = new DBRoutines();
        dbRoutines.setThePath(this.thePath);
        dbRoutines.setUser(user);

        context = ctx;

        // Operation 3 reads vodId when getData builds its URL, so its id is stored there; every
        // other operation reads getMethodCategoryID.
        if (categoryID != null) {
            if (getMethodtoUse == 2) {
                this.getMethodCategoryID = categoryID;
            } else if (getMethodtoUse == 3) {
                vodId = categoryID;
            } else {
                this.getMethodCategoryID = categoryID;
            }
        } else {
            getMethodCategoryID = null;
            vodId = null;
        }
    }


    /**
     * Parses XMLTV text into channelList. Channels go into a Hashtable keyed by id when their end
     * tag is reached. Each programme is attached at its end tag to the channel whose id equals the
     * programme's channel attribute, so programmes for ids never declared are dropped. The result
     * follows the Hashtable's key order, not the document order. A parse exception stops reading,
     * but channels indexed up to that point are still returned, and channelList is rebuilt after
     * the try, possibly empty.
     */
    @SuppressWarnings("All")
    private void ParseEPGDataMkII(String xmlData) {
        Hashtable myIndex = new Hashtable();
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            // The text is encoded with the platform default charset, and the null encoding passed
            // to setInput leaves detection to the parser.
            ByteArrayInputStream stream = new ByteArrayInputStream(xmlData.getBytes());
            xpp.setInput(stream, null);

            // Steps onto the root element so the loop starts inside it.
            xpp.nextTag();

            TVChannel tvChannel = null;
            TVEPGEntry tvEPGEntry = null;

            while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                String tagName = xpp.getName();

                // Text and similar events have no name and are skipped here; element text is read
                // further down by stepping forward from a named event.
                if (tagName == null) {
                    continue;
                }

                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("channel")) {
                            // The channel id is taken from the first attribute by position, not by
                            // name.
                            if ((xpp.getAttributeValue(0) != null) && (xpp.getAttributeValue(0).length()) > 0) {
                                tvChannel = new TVChannel();
                                tvChannel.setId(xpp.getAttributeValue(0));
                            } else {
                                // skip a channel element that has no id
                                while (true) {
                                    // Stops at the first end tag, the first event without a name
                                    // (such as text), or another channel start tag, whichever
                                    // comes first.
                                    if (xpp.next() == XmlPullParser.END_TAG || xpp.getName() == null || xpp.getName().equals("channel")) {
                                        break;
                                    }
                                }
                            }
                        } else if (tagName.equals("icon")) {
                            // The icon is applied to the channel currently being built, using its
                            // first attribute.
                            if (tvChannel != null) {
                                tvChannel.setIcon(xpp.getAttributeValue(0));
                            }
                        } else if (tagName.equals("programme")) {
                            tvEPGEntry = new TVEPGEntry();
                            // Programme attributes are matched by name, so their order does not
                            // matter and unknown ones are ignored.
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("channel")) {
                                    tvEPGEntry.setChannel(xpp.getAttributeValue(i));
                                } else if (xpp.getAttributeName(i).equals("start")) {
                                    tvEPGEntry.setStart(xpp.getAttributeValue(i));
                                } else if (xpp.getAttributeName(i).equals("stop")) {
                                    tvEPGEntry.setStop(xpp.getAttributeValue(i));
                                }
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equals("channel")) {
                            if (tvChannel != null) {
                                // Registering at the end tag means the display name and icon are
                                // already set; a second channel with the same id replaces the
                                // first.
                                myIndex.put(tvChannel.getId(), tvChannel);
                            }
                        } else if (tagName.equals("programme")) {
                            // tvChannel is reused for this lookup, so afterwards it refers to the
                            // programme's channel, or to null when the id is unknown.
                            tvChannel = (TVChannel) myIndex.get(tvEPGEntry.getChannel());
                            if (tvChannel != null) {
                                tvChannel.addEPGEntry(tvEPGEntry);
                            }
                        }
                        break;
                }

                // This runs for start and end events alike; when the next event is text, that text
                // becomes the value and nextTag moves on to the following tag.
                if (tagName.equals("display-name")) {
                    if (tvChannel != null) {
                        if (xpp.next() == XmlPullParser.TEXT) {
                            tvChannel.setDisplayName(xpp.getText());
                            xpp.nextTag();

                        }
                    }
                } else if (tagName.equals("title")) {
                    if (xpp.next() == XmlPullParser.TEXT) {
                        tvEPGEntry.setTitle(xpp.getText());
                        xpp.nextTag();

                    }
                } else if (tagName.equals("desc")) {
                    if (xpp.next() == XmlPullParser.TEXT) {
                        tvEPGEntry.setDescription(xpp.getText());
                        xpp.nextTag();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        channelList = new LinkedList<TVChannel>();

        // Copies the indexed channels into a fresh list in Hashtable iteration order.
        Set keys = myIndex.keySet();
        for (Object key : keys) {
            channelList.addLast((TVChannel) myIndex.get(key));
        }

    }

    /**
     * Fetches the guide through getData, which uses xmltv.php only while getMethodToUse is 9, so
     * every caller sets 9 first. It then parses the guide, prunes it with ManipulateEPG, stores it
     * and records the load date. It returns the raw XML text, which is empty when the fetch
     * failed.
     */
    private String LoadTVEPG(){

        publishProgress("Loading EPG data.");

        String response = getData();

        ParseEPGDataMkII(response);

        // The before and after counts only feed the log line. For example, 1200 before and 900
        // after shows that removeChaff dropped 300 entries.
        int before =0;
        int after = 0;

        for (TVChannel tvChannel : channelList) {
            if (tvChannel.getEntries() != null) {
                for (TVEPGEntry tvEPGEntry : tvChannel.getEntries()) {
                    before++;
                }
            }
        }

        new ManipulateEPG().removeChaff(channelList);

        for (TVChannel tvChannel : channelList) {
            if (tvChannel.getEntries() != null) {
                for (TVEPGEntry tvEPGEntry : tvChannel.getEntries()) {
                    after++;
                }
            }
        }

        Log.i("****REMOVECHAFF", String.format("before %s after %s", before, after));

        publishProgress("EPG retrieved from server.");

        // Stores only the channels and entries that survived pruning.
        dbRoutines.storeEPGInDB(channelList);

        publishProgress("EPG stored.");

        try {
            // A separate helper with only the user set, shadowing the field, records today's date
            // through sortDate; a failure here is logged and does not change the return value.
            DBRoutines dbRoutines = new DBRoutines();
            dbRoutines.setUser(user);
            dbRoutines.storeConfigItem("last_epg_load_date", dbRoutines.sortDate(new Date()));
        } catch (Exception e){
            e.printStackTrace();
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(response);

        return stringBuilder.toString();
    }

    /**
     * Operation 7 fetches series info for the series id held in getMethodCategoryID. The parsed
     * list goes to seriesHeaderList for onPostExecute, the raw JSON is returned, and nothing is
     * stored.
     */
    private String get_Series_Info(){
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getData());

        seriesHeaderList = JSONParsing.parseSeriesInfo(stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * Operation 15 reads the database only, loading headers for the genre in getMethodCategoryID;
     * it returns null because the result travels in seriesHeaders.
     */
    private String get_SeriesHeadersGenres(){
        seriesHeaders = dbRoutines.loadSeriesHeadersByGenreFromDB(getMethodCategoryID);

        return null;
    }

    /**
     * Operation 6 either fetches and parses the series list (flag set) or loads the stored headers
     * for getMethodCategoryID.
     */
    private String get_SeriesHeaders(){

        if (CHECK_ALL_DATA_FLAG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getData());
            seriesHeaders = JSONParsing.parseSeriesHeaders(stringBuilder.toString());
            // This branch stores the headers' genres; checkAll stores both the header rows and
            // their genres.
            dbRoutines.dbStoreSeriesGenres(seriesHeaders);
            return stringBuilder.toString();
        } else {
            seriesHeaders = dbRoutines.loadSeriesHeadersFromDB(getMethodCategoryID);
            return null;
        }
    }

    /**
     * Operation 1 returns VOD categories: fetched and stored when the flag is set, otherwise read
     * from the database as server categories or as genres.
     */
    private String get_Vod_Categories() {

        if (CHECK_ALL_DATA_FLAG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getData());
                // The current vodCategoriesList is passed into parseCategories, and the list it
                // returns is what gets stored.
                vodCategoriesList = JSONParsing.parseCategories(stringBuilder.toString(), "VOD_CATEGORIES", vodCategoriesList);
                dbRoutines.dbStoreCategories(vodCategoriesList, "VOD_CATEGORIES");
            return stringBuilder.toString();

        } else {

            String gsr = dbRoutines.retrieveConfigItem("config_genre");
            // Only "on", in any case, switches to genre mode; null or any other value loads the
            // stored server categories. This method only ever sets MOVIES_AS_GENRE to true, never
            // back to false.
            if ((gsr == null) || (!gsr.equalsIgnoreCase("on"))){
                vodCategoriesList = dbRoutines.loadCategoriesFromDB("VOD_CATEGORIES");
            } else {
                vodCategoriesList = dbRoutines.getUniqueGenres();
                Constants.MOVIES_AS_GENRE = true;
            }
            return null;
        }
    }

    private String get_Series_Categories(){

        if (CHECK_ALL_DATA_FLAG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getData());
            vodCategoriesList = JSONParsing.parseCategories(stringBuilder.toString(), "SERIES_CATEGORIES", vodCategoriesList);
            dbRoutines.dbStoreCategories(vodCategoriesList, "SERIES_CATEGORIES");
            return stringBuilder.toString();

        } else {

            String gsr = dbRoutines.retrieveConfigItem("config_series_genre");
            // The default runs the other way from movies: only null or "off" (any case) load
            // server categories, and any other value, not just "on", switches to genres and sets
            // SERIES_AS_GENRE. For example, "OFF" gives categories and "yes" gives genres.
            if ((gsr == null) || (gsr.equalsIgnoreCase("off"))){
                vodCategoriesList = dbRoutines.loadCategoriesFromDB("SERIES_CATEGORIES");

            } else {
                vodCategoriesList = dbRoutines.getUniqueSeriesGenres();
                Constants.SERIES_AS_GENRE = true;
            }
            return null;
        }
    }

    /**
     * Operation 30 reads the catch-up categories from the database only.
     */
    private void loadCatchupTVCategories() {
        vodCategoriesList = dbRoutines.getCatchupTVCategories();
    }

    /**
     * Operation 8 returns live TV categories: fetched and stored when the flag is set, otherwise
     * read from the database.
     */
    private String GetTVCategories(){

        if (CHECK_ALL_DATA_FLAG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getData());

            vodCategoriesList = JSONParsing.parseCategories(stringBuilder.toString(), "TV_CATEGORIES", vodCategoriesList);
            dbRoutines.dbStoreCategories(vodCategoriesList, "TV_CATEGORIES");

            return stringBuilder.toString();

        } else {
            vodCategoriesList = dbRoutines.loadCategoriesFromDB("TV_CATEGORIES");
            return null;
        }
    }

    /**
     * Operation 31 reads the catch-up streams for the category in getMethodCategoryID.
     */
    private void loadCatchupStreams() {
        tvLiveStreamList = dbRoutines.getCatchupTVLiveStreamFromDB(getMethodCategoryID);
    }

    /**
     * Operation 11: doInBackground ignores this return value, and onPostExecute delivers
     * tvLiveStreamList.
     */
    private String loadTVLiveStreams() {
        if (CHECK_ALL_DATA_FLAG) {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getData());

            return stringBuilder.toString();

        } else {
            tvLiveStreamList = dbRoutines.getTVLiveStreamFromDB(getMethodCategoryID);
            return null;
        }
    }

    /**
     * Operation 13 reads the movies stored under the genre in getMethodCategoryID.
     */
    private String get_VOD_Genre_Streams(){

        vodMoviesList = dbRoutines.loadVODStreamsOnGenreFromDB(getMethodCategoryID);
        return null;
    }

    /**
     * Operation 2 returns VOD movies: fetched and stored when the flag is set, otherwise read from
     * the database.
     */
    private String get_Vod_Streams(){

        if (CHECK_ALL_DATA_FLAG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getData());

                vodMoviesList = JSONParsing.parseVodStreams(stringBuilder.toString());
                dbRoutines.dbStoreVODMovies(vodMoviesList);

            return stringBuilder.toString();

        } else {
            // In the database branch getMethodCategoryID must not be null; "lastmonth" in any case
            // selects recently added movies instead of a category.
            if (getMethodCategoryID.equalsIgnoreCase("lastmonth")){
                vodMoviesList = dbRoutines.dbRetrieveVODMoviesRecent();
            } else {
                    vodMoviesList = dbRoutines.loadVODStreamsFromDB(getMethodCategoryID);
            }
            return null;
        }
    }

    /**
     * Operation 3 fetches the movie info for vodId and looks up its saved position, so
     * onPostExecute can deliver both together. streamType is fixed to "movie" here, and callers
     * can read it back with getStreamType.
     */
    private String get_Vod_Info(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getData());

        vodInfo = JSONParsing.parseVodInfo(stringBuilder.toString());

        streamType = "movie";
        positionAsLong = dbRoutines.getStreamPosition(streamType, vodInfo);

        return stringBuilder.toString();
    }

    /**
     * Operation 97 needs streamType and vodInfo set through their setters before execute.
     */
    private String get_Stream_Position(){
        positionAsLong = dbRoutines.getStreamPosition(streamType, vodInfo);

        return null;
    }

    /**
     * Operation 98 also needs positionAsLong set before execute, alongside streamType and vodInfo.
     */
    private String set_Stream_Position(){
        dbRoutines.setStreamPosition(positionAsLong, streamType, vodInfo);

        return null;
    }

    /**
     * Operation 96 makes getData use the URL without an action. The parsed account replaces the
     * user field, and onPostExecute wraps it in a one-item list.
     */
    private void loadUser(){
        String resp = getData();
        user = JSONParsing.parseUserJSON(resp);
    }

    /**
     * Operation 32 uses the stream id in getMethodCategoryID; unlike the other parsers here, the
     * catch-up parser is called on an instance.
     */
    private  void loadCatchupDataTable(){
        String resp = getData();
        JSONParsing jsonParsing = new JSONParsing();
        epgList = jsonParsing.parseCatchupEPG(resp);
    }

    /**
     * Operation 70, also public so it can be called directly on the calling thread. It loads
     * look-and-feel settings from a remote resource into Constants and copies them into config
     * items. If that fails or yields no domains, it rebuilds the settings from the stored items.
     * It then applies the show flags of the user's last used domain and passes the resource named
     * motd to parseRemoteMessages.
     */
    public void getRemoteConfig(){
            boolean haveDoneAlready = false;
            StringBuilder stringBuilder = new StringBuilder();

            // Runs before any of the config reads and writes below.
            dbRoutines.recreateAllTables(true);

            String sResp = dbRoutines.retrieveConfigItem("flatten_menu_on_off");

            // Only the exact, case-sensitive "on" enables the flag; null or anything else disables
            // it.
            if ((sResp == null) || (!sResp.equals("on"))) {
                Constants.FLATTEN_MENU = false;
            } else {
                Constants.FLATTEN_MENU = true;
            }

            sResp = dbRoutines.retrieveConfigItem("remove_mirror_on_off");

            if ((sResp == null) || (!sResp.equals("on"))) {
                Constants.REMOVE_MIRROR = false;
            } else {
                Constants.REMOVE_MIRROR = true;
            }

            try {

                    // The address comes from the string resource named domain; the read and
                    // connect timeouts are 15 seconds each.
                    URL url = new URL(context.getResources().getString(R.string.domain));

                    HttpURLConnection conn;

                    conn = (HttpURLConnection) url.openConnection();

                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);

                    int response_code = conn.getResponseCode();
                    // Only a 200 response is read. Any other status, or an exception, leaves
                    // haveDoneAlready false, so the stored copy is used instead.
                    if (response_code == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader;

                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        reader.close();

                        JSONParsing.parseRemoteLAFSettings(stringBuilder.toString());

                        // Domains are stored under 1-based numbered keys. For example, the second
                        // domain's name goes to LAF_DOMAIN2NAME and its TV flag to
                        // LAF_DOMAIN2showtv, as "1" or "0".
                        int iCount = 1;

                        for (smvdomain smvDom : Constants.LAF_DOMAINS) {
                            dbRoutines.storeConfigItem(String.format("LAF_DOMAIN%s", iCount), smvDom.getDomain());
                            dbRoutines.storeConfigItem(String.format("LAF_DOMAIN%sNAME", iCount), smvDom.getDomainName());

                            dbRoutines.storeConfigItem(String.format("LAF_DOMAIN%sshowtv", iCount), smvDom.isShowtv() ? "1" : "0");
                            dbRoutines.storeConfigItem(String.format("LAF_DOMAIN%sshowvod", iCount),smvDom.isShowvod() ? "1" : "0");
                            dbRoutines.storeConfigItem(String.format("LAF_DOMAIN%sshowseries", iCount),smvDom.isShowseries() ? "1" : "0");
                            dbRoutines.storeConfigItem(String.format("LAF_DOMAIN%sshowcatchup", iCount),smvDom.isShowcatchup() ? "1" : "0");
                            dbRoutines.storeConfigItem(String.format("LAF_DOMAIN%sshowmultiscreen", iCount),smvDom.isShowmultiscreen() ? "1" : "0");
                            dbRoutines.storeConfigItem(String.format("LAF_DOMAIN%sshowconfig", iCount),smvDom.isShowconfig() ? "1" : "0");

                            iCount++;
                        }

                        dbRoutines.storeConfigItem("LAF_ADVERT", Constants.LAF_ADVERT);
                        dbRoutines.storeConfigItem("LAF_ADVERT2", Constants.LAF_ADVERT2);
                        dbRoutines.storeConfigItem("LAF_BACKGROUND_COLOUR", Constants.LAF_BACKGROUND_COLOUR);
                        dbRoutines.storeConfigItem("LAF_BACKGROUND_IMAGE", Constants.LAF_BACKGROUND_IMAGE);
                        dbRoutines.storeConfigItem("LAF_LOGO", Constants.LAF_LOGO);

                        // A response that yields no domains counts as a failure, so the fallback
                        // below runs.
                        if ((Constants.LAF_DOMAINS != null) && (Constants.LAF_DOMAINS.size() > 0)) {
                            haveDoneAlready = true;
                        } else {
                            haveDoneAlready = false;
                        }


                    }
                    conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!haveDoneAlready) { // if we haven't managed to grab the remote file then just grab what we already have in the db:
                Constants.LAF_DOMAINS = new LinkedList<smvdomain>();

                // Reads LAF_DOMAIN1, LAF_DOMAIN2 and so on, stopping at the first missing domain
                // key. For example, if keys 1 and 2 exist and 3 does not, two domains are built. A
                // flag is true only when "1" is stored, so a missing flag reads as false.
                String domain = dbRoutines.retrieveConfigItem("LAF_DOMAIN1");
                String domainName = dbRoutines.retrieveConfigItem("LAF_DOMAIN1NAME");
                boolean showtv1 = "1".equals(dbRoutines.retrieveConfigItem("LAF_DOMAIN1showtv"));
                boolean showvod1 = "1".equals(dbRoutines.retrieveConfigItem("LAF_DOMAIN1showvod"));
                boolean showseries1 = "1".equals(dbRoutines.retrieveConfigItem("LAF_DOMAIN1showseries"));
                boolean showcatchup1 = "1".equals(dbRoutines.retrieveConfigItem("LAF_DOMAIN1showcatchup"));
                boolean showmultiscreen1 = "1".equals(dbRoutines.retrieveConfigItem("LAF_DOMAIN1showmultiscreen"));
                boolean showconfig1 = "1".equals(dbRoutines.retrieveConfigItem("LAF_DOMAIN1showconfig"));

                // The counter starts at 2 because set 1 is read before the loop; each pass builds
                // a domain from the values already read, then reads the next index.
                int iCounter = 2;

                while (domain != null) {

                    smvdomain mysmvdomain = new smvdomain();
                    mysmvdomain.setDomain(domain);
                    mysmvdomain.setDomainName(domainName);
                    mysmvdomain.setShowtv(showtv1);
                    mysmvdomain.setShowvod(showvod1);
                    mysmvdomain.setShowseries(showseries1);
                    mysmvdomain.setShowcatchup(showcatchup1);
                    mysmvdomain.setShowmultiscreen(showmultiscreen1);
                    mysmvdomain.setShowconfig(showconfig1);

                    Constants.LAF_DOMAINS.addLast(mysmvdomain);

                    domain = dbRoutines.retrieveConfigItem(String.format("LAF_DOMAIN%s", iCounter));
                    domainName = dbRoutines.retrieveConfigItem(String.format("LAF_DOMAIN%sNAME", iCounter));

                    showtv1 = "1".equals(dbRoutines.retrieveConfigItem(String.format("LAF_DOMAIN%sshowtv", iCounter)));
                    showvod1 = "1".equals(dbRoutines.retrieveConfigItem(String.format("LAF_DOMAIN%sshowvod", iCounter)));
                    showseries1 = "1".equals(dbRoutines.retrieveConfigItem(String.format("LAF_DOMAIN%sshowseries", iCounter)));
                    showcatchup1 = "1".equals(dbRoutines.retrieveConfigItem(String.format("LAF_DOMAIN%sshowcatchup", iCounter)));
                    showmultiscreen1 = "1".equals(dbRoutines.retrieveConfigItem(String.format("LAF_DOMAIN%sshowmultiscreen", iCounter)));
                    showconfig1 = "1".equals(dbRoutines.retrieveConfigItem(String.format("LAF_DOMAIN%sshowconfig", iCounter)));


                    iCounter++;
                }

                Constants.LAF_ADVERT = dbRoutines.retrieveConfigItem("LAF_ADVERT");
                Constants.LAF_ADVERT2 = dbRoutines.retrieveConfigItem("LAF_ADVERT2");
                Constants.LAF_BACKGROUND_COLOUR = dbRoutines.retrieveConfigItem("LAF_BACKGROUND_COLOUR");
                Constants.LAF_BACKGROUND_IMAGE = dbRoutines.retrieveConfigItem("LAF_BACKGROUND_IMAGE");
                Constants.LAF_LOGO = dbRoutines.retrieveConfigItem("LAF_LOGO");

            }

            // Each domain is compared to the stored last used domain without regard to case. The
            // first match sets all six show flags; with no match, the flags keep their earlier
            // values.
            Constants.LAF_USERS_LAST_USED_DOMAIN = dbRoutines.retrieveConfigItem("LAF_USERS_LAST_USED_DOMAIN");

            for (smvdomain smvdom : Constants.LAF_DOMAINS){
                if (smvdom.getDomain().equalsIgnoreCase(Constants.LAF_USERS_LAST_USED_DOMAIN)) {
                    Constants.LAF_SHOW_TV = smvdom.isShowtv();
                    Constants.LAF_SHOW_VOD = smvdom.isShowvod();
                    Constants.LAF_SHOW_SERIES = smvdom.isShowseries();
                    Constants.LAF_SHOW_CATCH_UP = smvdom.isShowcatchup();
                    Constants.LAF_SHOW_MULTISCREEN = smvdom.isShowmultiscreen();
                    Constants.LAF_SHOW_CONFIG = smvdom.isShowconfig();

                    break;
                }
            }

        try {
            // This second fetch is separate: a failure here is only logged, and stringBuilder is
            // replaced so the look-and-feel body is not parsed again.
            URL url = new URL(context.getResources().getString(R.string.motd));

            HttpURLConnection conn;

            conn = ( HttpURLConnection ) url.openConnection();

            conn.setReadTimeout(15000 );
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);

            int response_code = conn.getResponseCode();


            if(response_code == HttpURLConnection.HTTP_OK)
            {
                String line;

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                stringBuilder = new StringBuilder();

                while ((line = reader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }
                reader.close();

                    JSONParsing.parseRemoteMessages(stringBuilder.toString());
            }
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the request URL from getMethodToUse and the ids, performs a GET, and returns the body
     * with its line breaks removed. On a non-200 status or any exception it returns an empty
     * string. For example, operation 2 with category "7" adds
     * action=get_vod_streams&category_id=7, while null or "-1" leaves out category_id. Codes not
     * listed leave the action empty.
     */
    private String getData() {

        StringBuilder stringbuilder = new StringBuilder();

        String action ="";

        if (getMethodToUse == 1) {
            action = "get_vod_categories";
        } else if (getMethodToUse == 2) {
            if ((getMethodCategoryID != null) && (!getMethodCategoryID.equals("-1"))) {
                action = String.format("get_vod_streams&category_id=%s", getMethodCategoryID);
            } else {
                action = "get_vod_streams";
            }
        } else if (getMethodToUse == 3) {
            // vodId is set in setVariables only for operation 3.
            action = String.format("get_vod_info&vod_id=%s", vodId);


        } else if (getMethodToUse == 5) {
            action = "get_series_categories";
        } else if (getMethodToUse == 6) {
            action = "get_series";
        } else if (getMethodToUse == 7) {
            action = String.format("get_series_info&series_id=%s", getMethodCategoryID);

        } else if (getMethodToUse == 8) {
            action = "get_live_categories";
        } else if (getMethodToUse == 11) {
            if ((getMethodCategoryID != null) && (!getMethodCategoryID.equals("-1"))) {

                action = String.format("get_live_streams&category_id=%s", getMethodCategoryID);

            } else {
                action = "get_live_streams";
            }

        } else if (getMethodToUse == 32) {
            action = String.format("get_simple_data_table&stream_id=%s", getMethodCategoryID);

        }

        try {

            URL url;

            // 9 fetches the XMLTV guide, 96 the account details without an action
            if (getMethodToUse == 9) {
                url = new URL(String.format("%sxmltv.php?username=%s&password=%s", rootURL, user.getUsername(), user.getPassword()));
            } else {
                if (getMethodToUse == 96){
                    url = new URL(String.format("%splayer_api.php?username=%s&password=%s", rootURL, user.getUsername(), user.getPassword()));
                } else {
                    url = new URL(String.format("%splayer_api.php?username=%s&password=%s&action=%s", rootURL, user.getUsername(), user.getPassword(), action));
                }
            }

            HttpURLConnection conn;

            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);

            int response_code = conn.getResponseCode();


            if (response_code == HttpURLConnection.HTTP_OK) {
                String line;


                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // readLine drops line terminators, so the lines are joined with nothing between
                // them.
                while ((line = reader.readLine()) != null) {
                    stringbuilder.append(line);
                }
                reader.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringbuilder.toString();
    }

    /**
     * Operation 12 downloads a gzip-compressed tab-separated title list once into basics.tsv under
     * thePath. It matches each stored movie's name and year against the list's rows and stores one
     * Genre per matching row per genre name.
     */
    private void retrieveAndStoreGenres(){

        publishProgress("Retrieving genre data.");

        String genreFilePath = String.format("%s/basics.tsv", thePath);

        File genreFile = new File(genreFilePath);

        // The file acts as a cache: when it already exists, no download happens.
        if (!genreFile.exists()) {

            int read = 0;

            try {
                URL url = new URL("http://downloads.example/dev/title.basics.movies.tsv.gz");
                URLConnection urlConnection = url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();


                GZIPInputStream zin = new GZIPInputStream(inputStream);
                InputSource is = new InputSource(zin);
                InputStream in = new BufferedInputStream(is.getByteStream());

                OutputStream out = new FileOutputStream(genreFilePath);

                // Each read fills at most 2,097,152 bytes (2 MiB).
                byte[] buffer = new byte[2097152];

                while ((read = in.read(buffer)) != -1) {

                    out.write(buffer, 0, read);
                }

                out.flush();
                out.close();

                in.close();

            } catch (Exception e) {
                e.printStackTrace();
                genreFile.delete(); // a part-written file would never be fetched again
            }
        }

        publishProgress("Grabbing movie data.");

        DBRoutines dbRoutinesLocal = new DBRoutines();
        dbRoutinesLocal.setUser(user);

        // Loads the stored movies using category id "-1".
        LinkedList<VODMovie> localVODMovies = dbRoutinesLocal.loadVODStreamsFromDB("-1");

        Hashtable myHashTable = new Hashtable();

        for (VODMovie vodMovie : localVODMovies){

            String name = vodMovie.getName();
            String year = "9999";

            // get the name or check out if there are brackets on the end, if found then we will
            // use the name up to that point and use the "year":
            if (name.matches(".*\\(....\\)$")) {
                year = name.substring(name.lastIndexOf("(")+1).replace(")", "");
                name = name.substring(0, name.lastIndexOf("(")).trim();
            }

            // Doubled single quotes collapse to one before uppercasing; when two movies build the
            // same key, the later one replaces the earlier.
            myHashTable.put(String.format("%s %s", name.replace("''", "'").toUpperCase(), year), vodMovie);
        }

        publishProgress("Parsing genre data.");

        String line;
        BufferedReader br = null;

        //1	tt0000001	short	Carmencita	                Carmencita                      0	1894	1	\N	    \N	        Documentary,Short
        //[0][1]        [2]                [3]                                            [5]     [8]

        LinkedList<Genre> genreList = new LinkedList<Genre>();

        try {
            br = new BufferedReader(new FileReader(genreFilePath));
            while ((line = br.readLine()) != null) {
                // This is a substring test on the whole line, so "movie" in any column lets the
                // row through.
                if (line.contains("movie")) {

                    String[] localContent = line.split("\t");

                    // Following the column layout above, the row's column 2 is uppercased and
                    // joined with column 5 the same way the keys were built, so a row with "Some
                    // Film" and "ABCD" matches the key "SOME FILM ABCD".
                    if (myHashTable.containsKey(String.format("%s %s",localContent[2].toUpperCase(),localContent[5]))) {
                        String[] genreNames = localContent[8].split(",");

                        // "\N" means no genres. A value such as "Drama,Comedy" gives two Genre
                        // rows with the same stream id.
                        if (!localContent[8].equalsIgnoreCase("\\N")) {
                            for (String genreName : genreNames) {
                                Genre genre = new Genre();
                                genre.setGenre(genreName);
                                genre.setStreamId(((VODMovie) myHashTable.get(String.format("%s %s", localContent[2].toUpperCase(), localContent[5]))).getStream_id());
                                genreList.add(genre);


                            }
                        }
                    }
                }
            }
            br.close();

        } catch (Exception e) {
            // A read failure keeps the genres collected so far, and they are still stored below.
            e.printStackTrace();
        }

        publishProgress("Genre data parsed.");

        dbRoutinesLocal.storeGenres(genreList);

        publishProgress("Genre data loaded.");

    }

    /**
     * Operation 20 asks YouTube's oEmbed endpoint about the video id in getMethodCategoryID. The
     * result is false on a non-200 status, on a body of "Not Found", or on any exception, and true
     * otherwise.
     */
    private void checkYouTubeLink(){
        youTubeLinkLooksOk = true;

        try {

            String oembedUrl = String.format("https://www.youtube.com/oembed?format=json&url=https://www.youtube.com/watch?v=%s", getMethodCategoryID);

            StringBuilder stringBuilder = new StringBuilder();

            URL url = new URL(oembedUrl);

            HttpsURLConnection conn;

            conn = (HttpsURLConnection) url.openConnection();

            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");

            int response_code = conn.getResponseCode();


            if (response_code == HttpURLConnection.HTTP_OK) {
                String line;

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();
            } else {
                youTubeLinkLooksOk = false;
            }
            conn.disconnect();

            if (stringBuilder.toString().trim().equalsIgnoreCase("Not Found")){
                youTubeLinkLooksOk = false;
            }
        } catch (Exception e) {
            youTubeLinkLooksOk = false;
        }

    }

        /**
         * Reloads VOD, series and live TV data from the server into the database when the last
         * update is more than 5 days old, when forceReload is set, or when forceLoadCheck says so.
         */
        private void checkAll() {

            try {

                // The date parsing only succeeds if sortDate and checkLastUpdate return text in
                // dd/MM/yyyy form; otherwise the exception skips the reload entirely.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

                String today = dbRoutines.sortDate(new Date());
                String lastCheck = dbRoutines.checkLastUpdate(today);

                Date d1;
                Date d2;

                d1 = df.parse(today);
                d2 = df.parse(lastCheck);

                long diff = d1.getTime() - d2.getTime();
                // Counts whole days. For example, 6 days apart is 518,400,000 ms divided by
                // 86,400,000, which gives 6 and triggers a reload; exactly 5 does not.
                long diffDays = diff / (24 * 60 * 60 * 1000);

                if ((diffDays > 5) || (forceReload) || (dbRoutines.forceLoadCheck())) {

                    publishProgress("Re-loading data");

                    // Each assignment picks the action that the next getData call builds, so each
                    // assignment must stay directly before its call.
                    getMethodToUse = 1;
                    vodCategoriesList = dbRoutines.loadCategoriesFromDB("VOD_CATEGORIES");
                    dbRoutines.dbStoreCategories(JSONParsing.parseCategories(getData(), "VOD_CATEGORIES", vodCategoriesList), "VOD_CATEGORIES");

                    // When getMethodCategoryID is null or "-1", this fetches every VOD stream.
                    getMethodToUse = 2;
                    dbRoutines.dbStoreVODMovies(JSONParsing.parseVodStreams(getData()));

                    publishProgress("VOD re-loaded");

                    getMethodToUse = 5;
                    dbRoutines.dbStoreCategories(JSONParsing.parseCategories(getData(), "SERIES_CATEGORIES", vodCategoriesList), "SERIES_CATEGORIES");

                    getMethodToUse = 6;
                    LinkedList<SeriesHeader> loadedSeriesHeaders = JSONParsing.parseSeriesHeaders(getData());
                    dbRoutines.dbStoreSeriesHeaders(loadedSeriesHeaders);
                    dbRoutines.dbStoreSeriesGenres(loadedSeriesHeaders);

                    publishProgress("Series re-loaded");

                    getMethodToUse = 8;
                    vodCategoriesList = dbRoutines.loadCategoriesFromDB("TV_CATEGORIES");
                    dbRoutines.dbStoreCategories(JSONParsing.parseCategories(getData(), "TV_CATEGORIES", vodCategoriesList), "TV_CATEGORIES");

                    getMethodToUse = 11;

                    dbRoutines.storeLiveStreams(JSONParsing.parseTVLiveStreams(getData()));

                    publishProgress("Live TV re-loaded");

                    publishProgress("Data load complete");

                    // The date is written only after every step succeeds; an exception earlier
                    // keeps the old date, so the next run tries again.
                    dbRoutines.updateLastUpdate(today);

                    // Code 99 makes onPostExecute report through processFinish(null, null) if
                    // nothing changes it afterwards.
                    getMethodToUse = 99;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Dispatches on getMethodToUse. Most results travel in fields rather than in the returned
         * string, and many branches return an empty string that onPostExecute ignores.
         */
        @Override
        protected String doInBackground(String...params){

        String toReturn="";

        if (getMethodToUse == 1){
            return get_Vod_Categories();

        } else if (getMethodToUse == 2) {
            return get_Vod_Streams();

        } else if (getMethodToUse == 3) {
            return get_Vod_Info();

        } else if (getMethodToUse == 5) {
            return get_Series_Categories();

        } else if (getMethodToUse == 6) {
            return get_SeriesHeaders();

        } else if (getMethodToUse == 7) {
            return get_Series_Info();

        } else if (getMethodToUse == 97) {
            return get_Stream_Position();

        } else if (getMethodToUse == 98) {
            return set_Stream_Position();

        } else if (getMethodToUse == 8) {
            return GetTVCategories();

        } else if (getMethodToUse == 9) {

            // PROCESSING acts as a busy marker across tasks: a run that finds "yes" skips the load
            // and returns an empty string, and onPostExecute then delivers channelList, which is
            // still null.
            String processing = dbRoutines.retrieveConfigItem("PROCESSING");

            if ((processing == null) || (processing.equals("no"))) {
                dbRoutines.storeConfigItem("PROCESSING", "yes");
                toReturn = LoadTVEPG();
                dbRoutines.storeConfigItem("PROCESSING", "no");
            }
            return toReturn;
        } else if (getMethodToUse == 10) {
            // Operation 10 loads the stored guide for theChannelID, which must be set through its
            // setter before execute.
            channelList = dbRoutines.loadEPGFromDB(theChannelID);

        } else if (getMethodToUse == 11) {
            loadTVLiveStreams();

        } else if (getMethodToUse == 96) {
            loadUser();

        } else if (getMethodToUse == 30) {
            loadCatchupTVCategories();

        } else if (getMethodToUse == 31) {
            loadCatchupStreams();

        } else if (getMethodToUse == 32) {
            loadCatchupDataTable();

        } else if (getMethodToUse == -1) {
            // Code -1 is also the default, so a task built without an operation code rebuilds the
            // database.
            rebuildDatabase();

        } else if (getMethodToUse == 12) {
            retrieveAndStoreGenres();

        } else if (getMethodToUse == 13) {
            get_VOD_Genre_Streams();

        } else if (getMethodToUse == 70) {
            getRemoteConfig();

        } else if (getMethodToUse == 20) {
            checkYouTubeLink();

        } else if (getMethodToUse == 99) {
            cleanAndRebuild();

        } else if (getMethodToUse == 15) {
                return get_SeriesHeadersGenres();
            }

        return toReturn;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    /**
     * Runs on the UI thread after doInBackground and reads getMethodToUse as the background work
     * left it, which is why the bulk routines reset it at the end. Operation 3 delivers the list
     * [vodInfo, position], and operations 96 and 97 each deliver a one-item list.
     */
    @Override
    public void onPostExecute(String response){
        if (getMethodToUse == 1){
            delegate.processFinish(vodCategoriesList);
        } else if (getMethodToUse == 2){
            delegate.processFinish(vodMoviesList);
        } else if (getMethodToUse == 3){

            LinkedList<Object> myReturnStuff = new LinkedList<Object>();
            myReturnStuff.add(vodInfo);
            myReturnStuff.addLast(positionAsLong);

            delegate.processFinish(myReturnStuff);
        } else if (getMethodToUse == 5){
            delegate.processFinish(vodCategoriesList);
        } else if (getMethodToUse == 6){
            delegate.processFinish(seriesHeaders);
        } else if (getMethodToUse == 7){
            delegate.processFinish(seriesHeaderList);
        } else if (getMethodToUse == 97){

            LinkedList<Object> myReturnStuff = new LinkedList<Object>();
            myReturnStuff.add(positionAsLong);

            delegate.processFinish(myReturnStuff);
        } else if (getMethodToUse == 8){
            delegate.processFinish(vodCategoriesList);
        }else if (getMethodToUse == 9){

            delegate.processFinish(channelList);

        } else if (getMethodToUse == 10){
            delegate.processFinish(channelList);
        } else if (getMethodToUse == 11) {
            delegate.processFinish(tvLiveStreamList);
        } else if (getMethodToUse == 96) {

            LinkedList<Object> myReturnStuff = new LinkedList<Object>();
            myReturnStuff.add(user);

            delegate.processFinish(myReturnStuff);
        } else if (getMethodToUse == 30) {
            delegate.processFinish(vodCategoriesList);
        } else if (getMethodToUse == 31) {
            delegate.processFinish(tvLiveStreamList);
        } else if (getMethodToUse == 32) {
            delegate.processFinish(epgList);
        } else if (getMethodToUse == 12) {
            delegate.processFinish(null);
        } else if (getMethodToUse == 13) {
            delegate.processFinish(vodMoviesList);
        } else if (getMethodToUse == 70) {
            delegate.processFinish(null);
        } else if (getMethodToUse == 20) {
            // The two-argument form carries the link check result as the string "true" or "false".
            delegate.processFinish(youTubeLinkLooksOk ? "true" : "false", null);
        } else if (getMethodToUse == 99) {
            delegate.processFinish(null, null);
        } else if (getMethodToUse == 15) {
            delegate.processFinish(seriesHeaders);
        } else {
                // Reached for -1 (rebuildDatabase) and for any code not listed above.
                delegate.processFinish(null);
        }
    }

    @Override
    protected void onProgressUpdate(String... theseAreProgressValues) {
        // Only the first progress value is shown, as a short toast.
        Toast.makeText(context, theseAreProgressValues[0], Toast.LENGTH_SHORT).show();

    }

    /**
     * Recreates the tables, forces a full server reload through checkAll, loads the guide, and
     * then resets three settings to "off".
     */
    private void rebuildDatabase(){

        publishProgress("Regenerating database");

        // Uses the no-argument variant, unlike the recreateAllTables(true) calls elsewhere.
        dbRoutines.recreateAllTables();

        publishProgress("Database rebuilt");


        // Makes checkAll reload whatever its last update date says.
        forceReload = true;

        checkAll();

        publishProgress("Grabbing EPG");

        // Code 9 makes getData build the xmltv URL; this call does not check or set PROCESSING.
        getMethodToUse = 9;
        LoadTVEPG();

        // Restoring -1 sends onPostExecute to its default branch, so the delegate gets
        // processFinish(null).
        getMethodToUse = -1;
        // These three settings are overwritten every time, whereas cleanAndRebuild only fills them
        // when they are absent.
        dbRoutines.storeConfigItem("bubbleuk", "off");
        dbRoutines.storeConfigItem("parental_control_on_off", "off");
        dbRoutines.storeConfigItem("config_series_genre", "off");

    }

    /**
     * Operation 99 runs only when PROCESSING is not "yes". It rebuilds and reloads everything when
     * LPDATE is missing or more than 5 days old; otherwise it reloads only if forceReload is set.
     */
    private void cleanAndRebuild(){

        String processing = dbRoutines.retrieveConfigItem("PROCESSING");

        if ((processing == null) || (processing.equals("no"))) {

            dbRoutines.storeConfigItem("PROCESSING", "yes");

            String LPDATE = dbRoutines.retrieveConfigItem("LPDATE");

            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

            String today = dbRoutines.sortDate(new Date());

            Date d1;
            Date d2;

            long diffDays = 0;

            // If parsing fails, for example when LPDATE is null, the exception is swallowed and
            // diffDays stays 0. A null LPDATE still triggers the rebuild through the test below,
            // but an unparsable non-null one does not.
            try {
                d1 = df.parse(today);
                d2 = df.parse(LPDATE);

                long diff = d1.getTime() - d2.getTime();
                diffDays = diff / (24 * 60 * 60 * 1000);
            } catch (Exception e) {

            }

            // full rebuild on first run or when the last one is more than 5 days old
            if ((LPDATE == null) || (diffDays > 5)) {

                publishProgress("Checking database");

                dbRoutines.recreateAllTables(true);

                publishProgress("Database check complete");

                // Makes checkAll reload whatever the last update date is.
                forceReload = true;

                checkAll();

                publishProgress("Grabbing EPG");

                // getData needs code 9 for the guide, and 99 is restored afterwards so
                // onPostExecute reports through processFinish(null, null).
                getMethodToUse = 9;
                LoadTVEPG();

                getMethodToUse = 99;
                // LPDATE is stamped only on the full rebuild path, so a forced reload does not
                // restart the 5-day window.
                dbRoutines.storeConfigItem("LPDATE", dbRoutines.sortDate(new Date()));

            } else {

                // Inside the window, a reload happens only when the caller set forceReload, which
                // also satisfies checkAll's own test.
                if (forceReload) {
                    checkAll();
                    publishProgress("Grabbing EPG");

                    getMethodToUse = 9;
                    LoadTVEPG();

                    getMethodToUse = 99;


                }
            }

            // A null LPDATE marks the first run, and the defaults are filled only then.
            if (LPDATE == null) {
                checkAndCreateConfigItem("bubbleuk", "off");
                checkAndCreateConfigItem("parental_control_on_off", "off");
                checkAndCreateConfigItem("config_series_genre", "off");
            }


            // Clears the busy marker once the work is done.
            dbRoutines.storeConfigItem("PROCESSING", "no");
        }


    }

    /**
     * Writes the default only when the item is missing, so an existing value, including "on", is
     * kept.
     */
    private void checkAndCreateConfigItem(String configItem, String defaultValue){
        if (dbRoutines.retrieveConfigItem(configItem) == null) {
            dbRoutines.storeConfigItem(configItem, defaultValue);
        }
    }
}
