/*
 * Keeps the app's live TV, EPG, VOD movie, series, genre, configuration and playback-position data
 * in one SQLite file, "<thePath>/vod", and turns rows back into the helper objects the screens
 * use. All twelve tables carry a domain column, and nearly every read and write filters on
 * Constants.LAF_USERS_LAST_USED_DOMAIN, so data for several domains can sit side by side in the
 * same file. No connection is kept in a field: each database method opens one, does its work and
 * closes it. Store methods share one shape: create the table if missing, add any missing columns
 * with ALTER, delete the current domain's rows, then insert the whole list inside one transaction
 * with a compiled statement reused for each row. Load methods map cursor columns by position, and
 * some read CONFIGURATION items that change ordering or filtering.
 */
package net.mivitia.smv.utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;

import net.mivitia.smv.VOD.helpers.VODCategory;
import net.mivitia.smv.VOD.helpers.VODInfo;
import net.mivitia.smv.VOD.helpers.VODMovie;
import net.mivitia.smv.series.helpers.SeriesHeader;
import net.mivitia.smv.tv.helpers.TVChannel;
import net.mivitia.smv.tv.helpers.TVEPGEntry;
import net.mivitia.smv.tv.helpers.TVLiveStream;

/**
 * Instances hold only the database directory plus two caller-set fields, so a DBRoutines can be
 * created freely and discarded. Changing thePath redirects every instance method to another
 * database file.
 */
public class DBRoutines {

	/**
	 * Defaults to Constants.thePath. Every instance method builds the file path as thePath
	 * followed by "/vod". The static dbUpdateCategory overloads ignore this field and take their
	 * own path argument.
	 */
	private String thePath = Constants.thePath;
	private  LinkedList dataToStore = null;
	private  User user = null;
	private int actionToPerform;
	
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public LinkedList getDataToStore() {
		return dataToStore;
	}

	public void setDataToStore(LinkedList dataToStore) {
		this.dataToStore = dataToStore;
	}

	public DBRoutines() {
	}

	public String getThePath() {
		return thePath;
	}

	public void setThePath(String thePath) {
		this.thePath = thePath;
	}
	
	/**
	 * Drops one table on a fresh connection and reports true only if the DROP ran without
	 * throwing. "IF EXISTS" means a table that is already gone counts as success, not as an error.
	 */
	private boolean removeTable(String tablename) {
		boolean rc = false;
		SQLiteDatabase db = createDatabase();

		try {
			db.beginTransaction();
			String sql = String.format("DROP TABLE IF EXISTS %s", tablename);
			db.execSQL(sql);
			db.setTransactionSuccessful();
			// Calling endTransaction after setTransactionSuccessful commits the DROP.
			db.endTransaction();
			rc = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			// No success mark was set before this call, so endTransaction rolls back whatever the
			// transaction had done.
			db.endTransaction();
		}	
		closeDB(db);
		return rc;
	}

	/**
	 * Runs one DDL statement on its own connection, using the same commit-or-rollback pattern as
	 * removeTable, and returns whether it succeeded. recreateAllTables ignores the result, so a
	 * statement that fails only prints a stack trace.
	 */
	private boolean createTable(String sql) {
		boolean rc = false;
		SQLiteDatabase db = createDatabase();

		try {
			db.beginTransaction();
			db.execSQL(sql);
			db.setTransactionSuccessful();
			db.endTransaction();
			rc = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		}	
		closeDB(db);
		return rc;
	}

	public void recreateAllTables() {
		recreateAllTables(false);
	}

	/**
	 * With dontremove false, this first drops all twelve tables and then recreates them empty.
	 * With dontremove true, only the CREATE IF NOT EXISTS pass runs, so missing tables are added
	 * and existing data is kept. Every drop and every create opens and closes its own connection.
	 */
	public void recreateAllTables(boolean dontremove) {
		// This array and the definitions array name the same twelve tables but in a different
		// order. The drop loop and the create loop run independently, so only the set of names has
		// to match.
		String[] tablesToRecreate = {"TV_CATEGORIES", "TV_CHANNELS_NEW", "TV_LIVE_STREAMS",
				"STREAM_POSITION", "CONFIGURATION", "VOD_MOVIES", "VOD_CATEGORIES", "SERIES_HEADERS", "UPDATESTAMP", "SERIES_CATEGORIES", "VOD_GENRE", "SERIES_GENRE"};
		// The size must equal the number of definitions assigned below. A slot left unassigned
		// stays null, and createTable would then pass null to execSQL and only print the resulting
		// exception.
		String[] definitions = new String[12];

		// These column lists are the full schema. storeLiveStreams and dbStoreVODMovies carry
		// their own shorter CREATE statements and add the later columns with ALTER, so a schema
		// change must be made in those places as well.
		definitions[0] = String.format("CREATE TABLE IF NOT EXISTS %s(CategoryID VARCHAR,Category_Name VARCHAR,Parent_ID int(10), visible BOOLEAN, orderValue VARCHAR, domain VARCHAR)", "TV_CATEGORIES");
		definitions[1] = String.format("CREATE TABLE IF NOT EXISTS %s(ID VARCHAR,display_name VARCHAR, visible BOOLEAN, icon VARCHAR, EPG VARCHAR, domain VARCHAR)", "TV_CHANNELS_NEW");
		definitions[2] = String.format("CREATE TABLE IF NOT EXISTS %s(name VARCHAR,streamtype VARCHAR, streamid VARCHAR, streamicon VARCHAR, epgchannelid VARCHAR, categoryid VARCHAR, directsource VARCHAR, added VARCHAR, tv_archive VARCHAR, tv_archive_duration VARCHAR, domain VARCHAR)", "TV_LIVE_STREAMS");
		definitions[3] = String.format("CREATE TABLE IF NOT EXISTS %s(streamtype VARCHAR, stream_id VARCHAR, extension VARCHAR, position INTEGER, domain VARCHAR)", "STREAM_POSITION");
		definitions[4] = String.format("CREATE TABLE IF NOT EXISTS %s (key VARCHAR, value VARCHAR, domain VARCHAR)", "CONFIGURATION");
		definitions[5] = String.format("CREATE TABLE IF NOT EXISTS %s(name VARCHAR, stream_id VARCHAR, icon VARCHAR, rating VARCHAR, extension VARCHAR, category_id VARCHAR, added VARCHAR, domain VARCHAR)", "VOD_MOVIES");
		definitions[6] = String.format("CREATE TABLE IF NOT EXISTS %s(CategoryID VARCHAR,Category_Name VARCHAR,Parent_ID int(10), visible BOOLEAN, orderValue VARCHAR, domain VARCHAR)", "VOD_CATEGORIES");
		definitions[7] = String.format("CREATE TABLE IF NOT EXISTS %s(CategoryID VARCHAR,Category_Name VARCHAR,Parent_ID int(10), visible BOOLEAN, orderValue VARCHAR, domain VARCHAR)", "SERIES_CATEGORIES");
		definitions[8] = String.format("CREATE TABLE IF NOT EXISTS %s(lastupdate VARCHAR, domain VARCHAR)", "UPDATESTAMP");
		definitions[9] = String.format("CREATE TABLE IF NOT EXISTS %s(name VARCHAR, series_id VARCHAR, cover VARCHAR, plots VARCHAR, director VARCHAR, Genre VARCHAR, releaseDate VARCHAR, rating VARCHAR, backdrop_path VARCHAR, category_id  VARCHAR, cast VARCHAR, domain VARCHAR, youtube_trailer VARCHAR)", "SERIES_HEADERS");
		definitions[10] = String.format("CREATE TABLE IF NOT EXISTS %s(Genre VARCHAR, stream_id VARCHAR, domain VARCHAR)", "VOD_GENRE");
		definitions[11] = String.format("CREATE TABLE IF NOT EXISTS %s(Genre VARCHAR, series_id VARCHAR, domain VARCHAR)", "SERIES_GENRE");

		// Skipping the drops is what lets this overload act as a "create whatever is missing"
		// pass.
		if (!dontremove) {
			for (String tablename : tablesToRecreate) {
				removeTable(tablename);
			}
		}
		for (String sql : definitions) {
			createTable(sql);
		}
	}

	/**
	 * Swallows every exception from close, including the NullPointerException thrown when
	 * createDatabase returned null. Callers can therefore always call this without checking the
	 * connection first.
	 */
	private void closeDB(SQLiteDatabase db) {
		try {
			db.close();
		}
		catch (Exception e) {
			
		}
	}

	/**
	 * Opens the "vod" file under thePath and creates it if it does not exist. If opening throws,
	 * this returns null instead. Of the callers, only the stream-position and live-stream methods
	 * check for null before running queries.
	 */
	private SQLiteDatabase createDatabase() {
		SQLiteDatabase db = null;

    	File theFile = new File(String.format("%s/vod", thePath));
		try {
			db = SQLiteDatabase.openDatabase(theFile.getAbsolutePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
		}
		catch(Exception e) {
		}

		return db;
	}
	
	/**
	 * A table exists when sqlite_master lists a row of type 'table' with this exact name. The
	 * caller's connection stays open, because the caller goes on using it.
	 */
	private boolean doesTableExist(String tableName, SQLiteDatabase db) {
		Cursor tableCheckCursor = db.rawQuery(String.format("select name from sqlite_master where type='table' and name='%s'", tableName), null);
		int count = tableCheckCursor.getCount();
		tableCheckCursor.close();
		return count != 0;
	}
	
	private boolean isFieldExist(String tableName, String fieldName) {
		boolean isExist = false;
		String path = String.format("%s/vod", thePath);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(path), null);
		Cursor res = db.rawQuery("PRAGMA table_info(" 
                + tableName + ")", null);
		res.moveToFirst();
		do {
			String currentColumn = res.getString(1);
			if (currentColumn.equals(fieldName)) {
				isExist = true;
			}
		} while (res.moveToNext());
		res.close();
		db.close();
		return isExist;
	}

	/**
	 * Collapses each pair of single quotes into one, so "O''Brien" becomes "O'Brien". replaceAll
	 * reads its pattern as a regex, but "''" contains no special characters, so it matches
	 * literally.
	 */
	private String rrSQ(String s) {
		return s.replaceAll("''", "'");
	}

	/**
	 * Counts the rows of a table that belong to the current domain. Any exception, such as a
	 * missing table, is caught and leaves the result at 0, and forceLoadCheck treats that 0 as "no
	 * data".
	 */
	public int getCount(String tablename) {	
		int i = 0;
		try {
	    	File theFile = new File(String.format("%s/vod", thePath));
			SQLiteDatabase newDB = SQLiteDatabase.openOrCreateDatabase(theFile, null);
			// The table name is formatted straight into the SQL text, so tablename must be a real
			// table name, not user input.
			Cursor cursor = newDB.rawQuery(String.format("select count(*) from %s where domain = '%s'", tablename, Constants.LAF_USERS_LAST_USED_DOMAIN), null);
			if (cursor.moveToNext()) {
				i = cursor.getInt(0);
			}
			cursor.close();	  
			newDB.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Builds the series genre list for a picker. Each distinct SERIES_GENRE value for the current
	 * domain, sorted, becomes a VODCategory with categoryId "GENRE". Then "All" (id "-1") is put
	 * first and "Unclassified" (id "-2") last. For stored genres Drama and Comedy the result is
	 * All, Comedy, Drama, Unclassified.
	 */
	public LinkedList<VODCategory> getUniqueSeriesGenres() {
		SQLiteDatabase db = createDatabase();
		LinkedList<VODCategory> theList = new LinkedList<VODCategory>();
		VODCategory aCategory;
		Cursor cursor = db.rawQuery(String.format("select distinct(Genre) from %s where domain = '%s' order by Genre ", "SERIES_GENRE", Constants.LAF_USERS_LAST_USED_DOMAIN), null);

		while (cursor.moveToNext()) {
			aCategory = new VODCategory();
			aCategory.setCategoryName(cursor.getString(0));
			aCategory.setCategoryId("GENRE");
			theList.addLast(aCategory);
		}

		cursor.close();
		closeDB(db);

		//Add All List At Top
		aCategory = new VODCategory();
		aCategory.setCategoryId("-1");
		aCategory.setCategoryName("All");
		aCategory.setParentID(-1);
		theList.addFirst(aCategory);
		
		aCategory = new VODCategory();
		aCategory.setCategoryId("-2");
		// The "-2" id and the name "Unclassified" are the values that
		// loadSeriesHeadersByGenreFromDB treats as "series with no genre row".
		aCategory.setCategoryName("Unclassified");
		aCategory.setParentID(-1);
		theList.addLast(aCategory);
		
		return theList;
	}
	
	/**
	 * Does the same as getUniqueSeriesGenres but reads VOD_GENRE. Its "-2"/"Unclassified" entry
	 * pairs with the no-genre branch of loadVODStreamsOnGenreFromDB.
	 */
	public LinkedList<VODCategory> getUniqueGenres() {
		SQLiteDatabase db = createDatabase();
		LinkedList<VODCategory> theList = new LinkedList<VODCategory>();
		VODCategory aCategory;
		Cursor cursor = db.rawQuery(String.format("select distinct(Genre) from %s where domain = '%s' order by Genre ", "VOD_GENRE", Constants.LAF_USERS_LAST_USED_DOMAIN), null);

		while (cursor.moveToNext()) {
			aCategory = new VODCategory();
			aCategory.setCategoryName(cursor.getString(0));
			aCategory.setCategoryId("GENRE");
			theList.addLast(aCategory);
		}

		cursor.close();
		closeDB(db);

		//Add All List At Top
		aCategory = new VODCategory();
		aCategory.setCategoryId("-1");
		aCategory.setCategoryName("All");
		aCategory.setParentID(-1);
		theList.addFirst(aCategory);
		
		aCategory = new VODCategory();
		aCategory.setCategoryId("-2");
		aCategory.setCategoryName("Unclassified");
		aCategory.setParentID(-1);
		theList.addLast(aCategory);
		
		return theList;
	}
	
	/**
	 * Replaces the current domain's movie-to-genre rows. When the table is missing it is created
	 * and there is nothing to delete; otherwise only this domain's rows are cleared before the
	 * inserts. This method has no catch, so a null genre or stream id makes bindString throw
	 * IllegalArgumentException up to the caller.
	 */
	public void storeGenres(LinkedList<Genre> genres) {
		SQLiteDatabase db = createDatabase();

		if (!doesTableExist("VOD_GENRE", db)) {
			String createTables = String.format("CREATE TABLE IF NOT EXISTS %s(Genre VARCHAR, stream_id VARCHAR, domain VARCHAR)", "VOD_GENRE");
			db.execSQL(createTables);
		}
		else {
			db.execSQL(String.format("delete from %s where domain = '%s'", "VOD_GENRE", Constants.LAF_USERS_LAST_USED_DOMAIN));
		}

		// The placeholders follow the column order Genre, stream_id, domain.
		String psql = String.format("INSERT INTO %s VALUES(?,?,?)", "VOD_GENRE");
		db.beginTransaction();

		SQLiteStatement statement = db.compileStatement(psql);

		for (Genre aGenre : genres) {
			statement.bindString(1, aGenre.getGenre());
			statement.bindString(2, aGenre.getStreamId());
			statement.bindString(3, Constants.LAF_USERS_LAST_USED_DOMAIN);
			statement.execute();
			// clearBindings resets every parameter, so a value bound for one row cannot carry over
			// into the next.
			statement.clearBindings();
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		statement.close();
		closeDB(db);
	}

	/**
	 * A null channelId, an empty string or the text "null" in any letter case skips the query, and
	 * the result is one empty TVChannel. With fake set, every channel that has no entries gets one
	 * placeholder entry, titled "No EPG data found." with description "**header**", so callers can
	 * always show at least one line per channel.
	 */
	public LinkedList<TVChannel> loadEPGFromDB(String channelId, boolean fake) {
		LinkedList<TVChannel> entries = null;

		if (channelId != null && !channelId.equalsIgnoreCase("null") && !channelId.equals("")) {
			entries = loadEPGFromDB(channelId);
		}
		else {
			entries = new LinkedList<TVChannel>();
			TVChannel aChannel = new TVChannel();	
			entries.addFirst(aChannel);
		}

		if (fake) {
			for (TVChannel aChannel : entries) {
				if (aChannel.getEntries() == null || aChannel.getEntries().size() == 0) {
					TVEPGEntry e = new TVEPGEntry();
					e.setDescription("**header**");
					e.setTitle("No EPG data found.");
					aChannel.addEPGEntry(e);
				}
			}
		}

		return entries;
	}
	
	/**
	 * A null channelId loads every channel in the current domain. Otherwise the ID is bound as a
	 * query argument. The EPG column holds the JSON that storeEPGInDB wrote with makeEPGJSON, and
	 * unmakeEPGJSON turns it back into entries.
	 */
	public LinkedList<TVChannel> loadEPGFromDB(String channelId) {
		LinkedList<TVChannel> entries = new LinkedList<TVChannel>();
		TVChannel aChannel;
		SQLiteDatabase db = createDatabase();
	    Cursor cursor;
	    JSONParsing parser = new JSONParsing();

	    if (channelId == null) {
			cursor = db.rawQuery(String.format("select ID, display_name, visible, icon, EPG from %s where domain = '%s'", "TV_CHANNELS_NEW", Constants.LAF_USERS_LAST_USED_DOMAIN), null);
		}
	    else {
			cursor = db.rawQuery(String.format("select ID, display_name, visible, icon, EPG from %s where id = ? and domain = '%s'", "TV_CHANNELS_NEW", Constants.LAF_USERS_LAST_USED_DOMAIN), new String[] {channelId});
		}

		while (cursor.moveToNext()) {
			aChannel = new TVChannel();
			aChannel.setId(cursor.getString(0));
			aChannel.setDisplayName(cursor.getString(1));
			// visible is stored as 1 or 0, so any other value reads as not visible.
			aChannel.setVisible(cursor.getInt(2) == 1);
			aChannel.setIcon(cursor.getString(3));
        	aChannel.setEPGEntries(parser.unmakeEPGJSON(cursor.getString(4)));
			entries.addLast(aChannel);
		}

		cursor.close();
	    closeDB(db);

		return entries;
	}

	/**
	 * A null list does nothing. Otherwise the current domain's TV_CHANNELS_NEW rows are replaced.
	 * Each channel's EPG entries are serialized to one JSON string and kept in the EPG column,
	 * which loadEPGFromDB parses back. This method has no catch, so exceptions reach the caller.
	 */
	public void storeEPGInDB(LinkedList<TVChannel> channels) {
		if (channels != null) {
			JSONParsing parser = new JSONParsing();
			SQLiteDatabase db = createDatabase();

			if (!doesTableExist("TV_CHANNELS_NEW", db)) {
				String createTables = String.format("CREATE TABLE IF NOT EXISTS %s(ID VARCHAR,display_name VARCHAR, visible BOOLEAN, icon VARCHAR, EPG VARCHAR, domain VARCHAR)", "TV_CHANNELS_NEW");
				db.execSQL(createTables);
			}
			else {
				db.execSQL(String.format("delete from %s where domain = '%s'", "TV_CHANNELS_NEW", Constants.LAF_USERS_LAST_USED_DOMAIN));
			}

			String psql = String.format("INSERT INTO %s VALUES(?,?, ?, ?, ?, ?)", "TV_CHANNELS_NEW");
			db.beginTransaction();

			SQLiteStatement statement = db.compileStatement(psql);

			for(TVChannel aChannel: channels) {
				statement.bindString(1, aChannel.getId());
				statement.bindString(2, aChannel.getDisplayName());
				statement.bindLong(3, aChannel.isVisible() ? 1: 0);

				// An icon that is not bound is inserted as NULL. clearBindings at the end of each
				// row stops the previous channel's icon from filling this slot.
				if (aChannel.getIcon() != null) {
					statement.bindString(4, aChannel.getIcon());
				}
				String epgJson = parser.makeEPGJSON(aChannel.getEntries());

				statement.bindString(5, epgJson);
				statement.bindString(6, Constants.LAF_USERS_LAST_USED_DOMAIN);
				statement.execute();
				statement.clearBindings();
			}

			db.setTransactionSuccessful();
			db.endTransaction();
			statement.close();
			closeDB(db);
		}
	}
	
	/**
	 * Returns the TV categories in the current domain that have at least one live stream whose
	 * tv_archive is not '0'. Because of IS NOT, a NULL tv_archive also counts as archived. The
	 * subquery does not filter streams by domain. On any error, the categories read so far are
	 * returned.
	 */
	public LinkedList<VODCategory> getCatchupTVCategories() {
		LinkedList<VODCategory> allCategories = new LinkedList<VODCategory>();

        try {
        	SQLiteDatabase aDB = createDatabase();
        	VODCategory aCategory;
        	String query = String.format("select CategoryID, category_name, visible from %s where CategoryID in (select distinct categoryid from %s where tv_archive is not '0') and domain = '%s'", "TV_CATEGORIES", "TV_LIVE_STREAMS", Constants.LAF_USERS_LAST_USED_DOMAIN);
        	Cursor cursor = aDB.rawQuery(query, null);

        	while (cursor.moveToNext()) {
        		aCategory = new VODCategory();
        		aCategory.setCategoryId(cursor.getString(0));
        		aCategory.setCategoryName(cursor.getString(1));
        		aCategory.setVisible(cursor.getInt(2) == 1);
        		allCategories.addLast(aCategory);
        	}

        	cursor.close();
        	closeDB(aDB);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        return allCategories;
	}

	/**
	 * Replaces the current domain's live streams. A null list does nothing. When "added" is
	 * missing, the table gets added, tv_archive and tv_archive_duration through ALTER, which
	 * brings it up to the eleven values each insert supplies.
	 */
	public void storeLiveStreams(LinkedList<TVLiveStream> streams) {
        if (streams != null) {
            SQLiteDatabase db = createDatabase();
            if (!doesTableExist("TV_LIVE_STREAMS", db)) {
                String createTables = String.format("CREATE TABLE IF NOT EXISTS %s(name VARCHAR,streamtype VARCHAR, streamid VARCHAR, streamicon VARCHAR, epgchannelid VARCHAR, categoryid VARCHAR, directsource VARCHAR, domain VARCHAR)", "TV_LIVE_STREAMS");
                db.execSQL(createTables);
            } else {
                db.execSQL(String.format("delete from %s where domain = '%s'", "TV_LIVE_STREAMS", Constants.LAF_USERS_LAST_USED_DOMAIN));
            }

            // The CREATE or DELETE above ran outside any transaction and is already committed, so
            // the separate connection opened by isFieldExist sees the current column list.
            if (!isFieldExist("TV_LIVE_STREAMS", "added")) {
                db.execSQL(String.format("alter table %s ADD added VARCHAR", "TV_LIVE_STREAMS"));
                db.execSQL(String.format("alter table %s ADD tv_archive VARCHAR", "TV_LIVE_STREAMS"));
                db.execSQL(String.format("alter table %s ADD tv_archive_duration VARCHAR", "TV_LIVE_STREAMS"));
            }

            String psql = String.format("INSERT INTO %s VALUES(?,?, ?, ?,?,?,?,?,?,?,?)", "TV_LIVE_STREAMS");

            try {
                db.beginTransaction();
                SQLiteStatement statement = db.compileStatement(psql);

                for (TVLiveStream aStream : streams) {
                    statement.bindString(1, aStream.getName());
                    statement.bindString(2, aStream.getStreamType());
                    statement.bindString(3, aStream.getStreamId());

                    // A stream without an icon leaves parameter 4 unbound, and that row stores
                    // NULL.
                    if (aStream.getStreamIcon() != null) {
                        statement.bindString(4, aStream.getStreamIcon());
                    }

                    statement.bindString(5, aStream.getEpgChannelId());
                    statement.bindString(6, aStream.getCategoryId());
                    statement.bindString(7, aStream.getDirectSource());
                    statement.bindString(8, aStream.getAdded());
                    statement.bindString(9, aStream.getTv_archive());
                    statement.bindString(10, aStream.getTv_archive_duration());
                    statement.bindString(11, Constants.LAF_USERS_LAST_USED_DOMAIN);
                    statement.execute();
                    statement.clearBindings();
                }

                db.setTransactionSuccessful();
                db.endTransaction();
                statement.close();
            } catch (Exception e) {
                db.endTransaction();
            }

            closeDB(db);
        }
    }

	/**
	 * A null categoryid or "-1" lists archived streams from every category. Otherwise the category
	 * is bound as an argument. As in getCatchupTVCategories, "is not '0'" also matches a NULL
	 * tv_archive. If the database cannot be opened, the result is an empty list.
	 */
	public LinkedList<TVLiveStream> getCatchupTVLiveStreamFromDB(String categoryid) {
        LinkedList<TVLiveStream> allChannels = new LinkedList<TVLiveStream>();
        SQLiteDatabase aDB = createDatabase();

		if (aDB != null) {
	    	Cursor cursor;
	    	String sql;

	    	if (categoryid != null && !categoryid.equalsIgnoreCase("-1")) {
                sql = String.format("select name,streamtype , streamid , streamicon , epgchannelid , categoryid , directsource, added, tv_archive, tv_archive_duration from %s where categoryid = ? and tv_archive is not '0' and domain = '%s'", "TV_LIVE_STREAMS", Constants.LAF_USERS_LAST_USED_DOMAIN);
                cursor = aDB.rawQuery(sql, new String[] {categoryid});
	    	}
	    	else {
                sql = String.format("select name,streamtype , streamid , streamicon , epgchannelid , categoryid , directsource, added, tv_archive, tv_archive_duration from %s where tv_archive is not '0' and domain = '%s'", "TV_LIVE_STREAMS", Constants.LAF_USERS_LAST_USED_DOMAIN);
				cursor = aDB.rawQuery(sql, null);
	    	}

	        while (cursor.moveToNext()) {
		        TVLiveStream aStream = new TVLiveStream();
		        aStream.setName(cursor.getString(0));
		        aStream.setStreamType(cursor.getString(1));
		        aStream.setStreamId(cursor.getString(2));
		        aStream.setStreamIcon(cursor.getString(3));
		        aStream.setEpgChannelId(cursor.getString(4));
		        aStream.setCategoryId(cursor.getString(5));
		        aStream.setDirectSource(cursor.getString(6));
		        aStream.setAdded(cursor.getString(7));
		        aStream.setTv_archive(cursor.getString(8));
		        aStream.setTv_archive_duration(cursor.getString(9));
		        allChannels.addLast(aStream);
	        }

			cursor.close();
	    	closeDB(aDB);
		}

        return allChannels;
    }
	
	/**
	 * Same mapping as getCatchupTVLiveStreamFromDB but with no archive filter. A null categoryid
	 * or "-1" returns all live streams of the current domain.
	 */
	public LinkedList<TVLiveStream> getTVLiveStreamFromDB(String categoryid) {
        LinkedList<TVLiveStream> allChannels = new LinkedList<TVLiveStream>();
        SQLiteDatabase aDB = createDatabase();

		if (aDB != null) {
	    	Cursor cursor;
	    	String sql;

	    	if (categoryid != null && !categoryid.equalsIgnoreCase("-1")) {
				sql = String.format("select name,streamtype , streamid , streamicon , epgchannelid , categoryid , directsource, added, tv_archive, tv_archive_duration from %s where categoryid = ? and domain = '%s'", "TV_LIVE_STREAMS", Constants.LAF_USERS_LAST_USED_DOMAIN);
                cursor = aDB.rawQuery(sql, new String[] {categoryid});
	    	}
	    	else {
                sql = String.format("select name,streamtype , streamid , streamicon , epgchannelid , categoryid , directsource, added, tv_archive, tv_archive_duration from %s where domain = '%s'", "TV_LIVE_STREAMS", Constants.LAF_USERS_LAST_USED_DOMAIN);
				cursor = aDB.rawQuery(sql, null);
	    	}

	        while (cursor.moveToNext()) {
		        TVLiveStream aStream = new TVLiveStream();
		        aStream.setName(cursor.getString(0));
		        aStream.setStreamType(cursor.getString(1));
		        aStream.setStreamId(cursor.getString(2));
		        aStream.setStreamIcon(cursor.getString(3));
		        aStream.setEpgChannelId(cursor.getString(4));
		        aStream.setCategoryId(cursor.getString(5));
		        aStream.setDirectSource(cursor.getString(6));
		        aStream.setAdded(cursor.getString(7));
		        aStream.setTv_archive(cursor.getString(8));
		        aStream.setTv_archive_duration(cursor.getString(9));
		        allChannels.addLast(aStream);
	        }

			cursor.close();
	    	closeDB(aDB);
		}

        return allChannels;
    }
	
	/**
	 * Makes sure STREAM_POSITION exists before the position methods query it. If the database
	 * cannot be opened, it does nothing.
	 */
	public void checkStreamPositionTable() {
		SQLiteDatabase db = createDatabase();

		if (db != null) {
			if (!doesTableExist("STREAM_POSITION", db)) {
				String sql = String.format("CREATE TABLE IF NOT EXISTS %s(streamtype VARCHAR, stream_id VARCHAR, extension VARCHAR, position INTEGER, domain VARCHAR)", "STREAM_POSITION");
				db.execSQL(sql);
			}

			closeDB(db);
		}
	}

	/**
	 * Looks up a saved playback position by stream type, stream id, container extension and
	 * current domain, and returns null when no row matches. String.valueOf builds the key parts
	 * the same way setStreamPosition does, so a key saved there is found here.
	 */
	public Long getStreamPosition(String streamtype, VODInfo aStream) {
		checkStreamPositionTable();
		SQLiteDatabase db = createDatabase();
		Long rc = null;

		if (db != null) {
			String query = String.format("select position from %s where streamtype = ? and stream_id = ? and extension = ? and domain = '%s'", "STREAM_POSITION", Constants.LAF_USERS_LAST_USED_DOMAIN);
			Cursor res = db.rawQuery(query, new String[] {String.valueOf(streamtype), String.valueOf(aStream.getStream_id()), String.valueOf(aStream.getContainer_extension())});

			if (res.moveToNext()) {
				// The INTEGER column is read as text and parsed into a Long. If several rows
				// match, only the first is used.
				rc = Long.parseLong(res.getString(0));
			}

			res.close();
			closeDB(db);
		}

		return rc;
	}

	/**
	 * Saves a position, updating the row when exactly one row matches the same key and inserting a
	 * new row otherwise. Zero matches and two or more matches both go to the insert branch. Any
	 * exception is only printed.
	 */
	public void setStreamPosition(Long position, String streamtype, VODInfo aStream) {
		checkStreamPositionTable();

		try {
			SQLiteDatabase db = createDatabase();

			if (db != null) {
				String streamId = String.valueOf(aStream.getStream_id());
				String extension = String.valueOf(aStream.getContainer_extension());
				String type = String.valueOf(streamtype);
				String query = String.format("select streamtype, stream_id, extension, position from %s where streamtype = ? and stream_id = ? and extension = ? and domain = '%s'", "STREAM_POSITION", Constants.LAF_USERS_LAST_USED_DOMAIN);
				Cursor res = db.rawQuery(query, new String[] {type, streamId, extension});

				if (res.getCount() == 1) {
					String sql = String.format("UPDATE %s SET position = ? where streamtype = ? and stream_id = ? and extension = ? and domain = '%s'",
							"STREAM_POSITION", Constants.LAF_USERS_LAST_USED_DOMAIN);
					db.execSQL(sql, new Object[] {position, type, streamId, extension});
				}
				else {
					// The domain is written into the SQL as a quoted literal, while the other four
					// values are bound in column order: streamtype, stream_id, extension,
					// position.
					String sql = String.format("INSERT INTO %s VALUES(?, ?, ?, ?, '%s')", "STREAM_POSITION", Constants.LAF_USERS_LAST_USED_DOMAIN);
					db.execSQL(sql, new Object[] {type, streamId, extension, position});
				}

				res.close();
				closeDB(db);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
   }

	/**
	 * Sets a category's visible flag to 1 or 0 in the given category table, for the current domain
	 * only. The flag is formatted into the SQL, and the category id is bound. A null visible fails
	 * when it is unboxed.
	 */
	public static void dbUpdateCategory(String categoryID, Boolean visible, String categoryTable, String thePath, User user) {
    	SQLiteDatabase newDB=SQLiteDatabase.openOrCreateDatabase(new File(String.format("%s/vod", thePath)), null);
    	String sql=String.format("update %s SET visible = %s where categoryid = ? and domain = '%s'", categoryTable, (visible ? 1 : 0), Constants.LAF_USERS_LAST_USED_DOMAIN);
    	newDB.execSQL(sql, new Object[] {categoryID});
    	newDB.close();
    }

	/**
	 * Saves a category's orderValue as text. A null or blank value skips the update entirely, so
	 * it never overwrites a stored order.
	 */
	public static void dbUpdateCategory(String categoryID, String orderValue, String categoryTable, String thePath, User user) {
    	if (orderValue != null && orderValue.trim().length() > 0) {
        	SQLiteDatabase newDB=SQLiteDatabase.openOrCreateDatabase(new File(String.format("%s/vod", thePath)), null);
        	String sql=String.format("update %s SET orderValue = ? where categoryid = ? and domain = '%s'", categoryTable, Constants.LAF_USERS_LAST_USED_DOMAIN);
        	newDB.execSQL(sql, new Object[] {orderValue, categoryID});
        	newDB.close();
    	}
    }

	/**
	 * Derives SERIES_GENRE rows from the headers' Genre strings. Each string is split on commas,
	 * any piece containing "/" is split again, every piece is trimmed, and "n/a" in any case is
	 * dropped. "Action, Sci-Fi/Fantasy, N/A" gives Action, Sci-Fi and Fantasy. Duplicates are
	 * skipped only among the pieces of a "/" split.
	 */
	public void dbStoreSeriesGenres(LinkedList<SeriesHeader> headers) {
		Hashtable<String, LinkedList<String>> ht = new Hashtable<String, LinkedList<String>>();

		try {
			for (SeriesHeader aHeader: headers) {
				// Headers with a null or blank Genre get no rows here, so the genre-based series
				// lookup lists them under its "Unclassified" branch.
				if (aHeader.getGenre() != null && aHeader.getGenre().trim().length() > 0) {
					LinkedList<String> items = new LinkedList<String>();
					String[] theItems = aHeader.getGenre().split(",");

					for (String aGenre : theItems) {
						if (aGenre.indexOf("/") > -1 && !aGenre.trim().equalsIgnoreCase("n/a")) {
							String[] newItems = aGenre.split("/");

							for (String aGenre2 : newItems) {
								if (!items.contains(aGenre2.trim())) {
									items.addLast(aGenre2.trim());	
								}
							}
						}
						else {
							if (!aGenre.trim().equalsIgnoreCase("n/a")) {
								items.addLast(aGenre.trim());
							}
						}
					}
					
					// The map is keyed by series id, so a later header with the same id replaces
					// the earlier list. Hashtable throws on a null key, and the catch below then
					// ends the method before any rows are written.
					ht.put(aHeader.getSeries_id(), items);
				}
			}

			SQLiteDatabase newDB=SQLiteDatabase.openOrCreateDatabase(new File(String.format("%s/vod", thePath)), null);
			String sql = String.format("CREATE TABLE IF NOT EXISTS %s(Genre VARCHAR, series_id VARCHAR, domain VARCHAR)", "SERIES_GENRE");
			newDB.execSQL(sql);
			
			sql = String.format("delete from %s where domain = '%s'", "SERIES_GENRE", Constants.LAF_USERS_LAST_USED_DOMAIN);
			newDB.execSQL(sql);
			
			String psql = String.format("INSERT INTO %s VALUES(?,?,?)", "SERIES_GENRE");
			newDB.beginTransaction();
			
			SQLiteStatement statement = newDB.compileStatement(psql);
			
			// Rows are inserted in Hashtable iteration order, which does not follow the order of
			// the headers.
			for(String key: ht.keySet()) {
				for(String value: ht.get(key)) {
					statement.bindString(1, value);
					statement.bindString(2, key);
					statement.bindString(3, Constants.LAF_USERS_LAST_USED_DOMAIN);
					statement.execute();
					statement.clearBindings();
				}
			}

			newDB.setTransactionSuccessful();
			newDB.endTransaction();
			statement.close();
			newDB.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the user's category order across a reload, then rewrites the table. Before deleting,
	 * it reads the stored categories and copies each one's orderValue onto the first incoming
	 * category with the same name. This changes the objects in the caller's list. The copy runs
	 * only when more than one category is already stored.
	 */
	public void dbStoreCategories(LinkedList<VODCategory> categories, String tablename) {
		try {
			LinkedList<VODCategory> currentCategories = this.loadCategoriesFromDB(tablename, false);
			
			if (currentCategories != null) {
				if (currentCategories.size() > 1) {
					for (VODCategory aCurrentCategory : currentCategories) {
						for (VODCategory aCategory : categories) {
							if (aCategory.getCategoryName() != null && aCategory.getCategoryName().equals(aCurrentCategory.getCategoryName())) {
								aCategory.setOrderValue(aCurrentCategory.getOrderValue());
								break;
							}
						}
					}
				}
			}

			SQLiteDatabase newDB=SQLiteDatabase.openOrCreateDatabase(new File(String.format("%s/vod", thePath)), null);
			String sql = String.format("CREATE TABLE IF NOT EXISTS %s(CategoryID VARCHAR,Category_Name VARCHAR,Parent_ID int(10), visible BOOLEAN, orderValue VARCHAR, domain VARCHAR)", tablename);
			newDB.execSQL(sql);

			// Older tables may lack visible or orderValue. Each missing column is added, which
			// brings the table up to the six values the inserts supply.
			if (!isFieldExist(tablename, "visible")) {
				newDB.execSQL(String.format("alter table %s ADD visible BOOLEAN", tablename));
			}
		
			if (!isFieldExist(tablename, "orderValue")) {
				newDB.execSQL(String.format("alter table %s ADD orderValue VARCHAR", tablename));
			}

			sql=String.format("delete from %s where domain = '%s'", tablename, Constants.LAF_USERS_LAST_USED_DOMAIN);
			newDB.execSQL(sql);

			String psql = String.format("INSERT INTO %s VALUES(?,?,?,?,?,?)", tablename);
			newDB.beginTransaction();
			
			SQLiteStatement statement = newDB.compileStatement(psql);
			for (VODCategory aCategory: categories) {
				statement.bindString(1, aCategory.getCategoryID());
				statement.bindString(2, aCategory.getCategoryName());
				statement.bindLong(3, aCategory.getParentId());
				statement.bindLong(4, aCategory.isVisible() ? 1: 0);

				// A null or blank orderValue is stored as "999". Under numeric ordering, such
				// categories come after any with a smaller number: "2" and "" sort as 2, then 999.
				if (aCategory.getOrderValue() != null) {
					if (aCategory.getOrderValue().trim().length() > 0) {
						statement.bindString(5, aCategory.getOrderValue());
					}
					else {
						statement.bindString(5, "999");
					}
				}
				else {
					statement.bindString(5, "999");
				}

				statement.bindString(6, Constants.LAF_USERS_LAST_USED_DOMAIN);
				statement.execute();
				statement.clearBindings();
			}

			newDB.setTransactionSuccessful();
			newDB.endTransaction();
			statement.close();

			newDB.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a category table for the current domain. When the config item
	 * "config_order_user_order_tv" is "yes", rows are sorted by orderValue as integers; otherwise
	 * they are sorted by name. The same config key applies to whichever table is passed. On error,
	 * whatever was read so far is returned.
	 */
	public LinkedList<VODCategory> loadCategoriesFromDB(String categoriesTableName, boolean msg) {
		LinkedList<VODCategory> theCategories = new LinkedList<VODCategory>();
		String userorder = retrieveConfigItem("config_order_user_order_tv");

		try {
			File theFile = new File(String.format("%s/vod", thePath));
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(theFile, null);
			VODCategory aCategory = null;
			Cursor cursor;

			if (userorder != null && userorder.equals("yes")) {
				// CAST makes the sort numeric, so "9", "10", "999" sort as 9, 10, 999; a plain
				// text sort would give 10, 9, 999.
				cursor = db.rawQuery(String.format("select CategoryID, Category_Name, Parent_ID, visible, orderValue from %s where domain = '%s' order by CAST(orderValue AS INTEGER) ", categoriesTableName, Constants.LAF_USERS_LAST_USED_DOMAIN), null);
			}
			else {
				cursor = db.rawQuery(String.format("select CategoryID, Category_Name, Parent_ID, visible, orderValue from %s where domain = '%s' order by Category_name", categoriesTableName, Constants.LAF_USERS_LAST_USED_DOMAIN), null);
			}

			while (cursor.moveToNext()) {
				aCategory = new VODCategory();
				aCategory.setCategoryId(cursor.getString(0));
				aCategory.setCategoryName(cursor.getString(1));
				aCategory.setParentID(cursor.getInt(2));
				aCategory.setVisible(cursor.getInt(3) == 1);
				aCategory.setOrderValue(cursor.getString(4));
				theCategories.add(aCategory);
			}

			cursor.close();
			db.close();

			//Move the "All" category (or else the last one) to the top
			for (VODCategory b : theCategories) {
				aCategory = b;
				if (b.getCategoryName().equals("All")) {
					break;
				}
			}

			// aCategory stays null only when no rows were read, so an empty list is returned
			// unchanged.
			if (aCategory != null) {
				theCategories.remove(aCategory);
				theCategories.addFirst(aCategory);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return theCategories;
	}

	public LinkedList<VODCategory> loadCategoriesFromDB(String categoriesTableName) {
		return loadCategoriesFromDB(categoriesTableName, false);
	}

	/**
	 * Deletes one key for the current domain, creating CONFIGURATION first if needed, so that a
	 * missing table does not make the DELETE fail.
	 */
	public void removeConfigItem(String key) {
		SQLiteDatabase db = null;

		try {
			db = createDatabase();

		    if (!doesTableExist("CONFIGURATION", db)) {
		    	db.execSQL(String.format("create table %s (key VARCHAR, value VARCHAR, domain VARCHAR)", "CONFIGURATION" ));
		    }

			db.execSQL(String.format("delete from %s where key = ? and domain = '%s'", "CONFIGURATION", Constants.LAF_USERS_LAST_USED_DOMAIN), new Object[] {key});
			closeDB(db);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		db.close();
	}

	/**
	 * Returns the value stored for key in the current domain. If several rows match, the last one
	 * read wins. It returns null when there is no row, or when the query throws, for example
	 * because CONFIGURATION does not exist yet, since this method never creates it.
	 */
	public String retrieveConfigItem(String key) {
		SQLiteDatabase db = null;
		String value = null;

		try {
			db = createDatabase();
			Cursor res = db.rawQuery(String.format("select value from %s where key = ? and domain = '%s'", "CONFIGURATION", Constants.LAF_USERS_LAST_USED_DOMAIN), new String[] {key});

			while (res.moveToNext()) {
				value=res.getString(0);
			}

			res.close();
			closeDB(db);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		if (db != null) {
			db.close();
		}

		return(value);
	}

	/**
	 * Deleting and then inserting keeps at most one row per key and domain. The two statements run
	 * without a transaction, so a failed insert leaves the key deleted. Any exception is only
	 * printed.
	 */
	public void storeConfigItem(String key, String value) {
		SQLiteDatabase db = null;
		
		try {			
			db = createDatabase();

		    if (!doesTableExist("CONFIGURATION", db)) {
		    	db.execSQL(String.format("create table %s (key VARCHAR, value VARCHAR, domain VARCHAR)", "CONFIGURATION" ));
		    }

			db.execSQL(String.format("delete from %s where key = ? and domain = '%s'", "CONFIGURATION", Constants.LAF_USERS_LAST_USED_DOMAIN), new Object[] {key});
			db.execSQL(String.format("insert into %s VALUES(?, ?, '%s')", "CONFIGURATION", Constants.LAF_USERS_LAST_USED_DOMAIN), new Object[] {key, value});
			closeDB(db);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		db.close();
	}

	/**
	 * Replaces the current domain's VOD movies. A new table starts without "added", which is then
	 * added by ALTER so it has the eight values each insert supplies. Every exception, including
	 * bindString rejecting a null field, is caught and printed, so the caller is not told about a
	 * failure.
	 */
	public void dbStoreVODMovies(LinkedList<VODMovie> streams) {
		try {
			SQLiteDatabase newDB=SQLiteDatabase.openOrCreateDatabase(new File(String.format("%s/vod", thePath)), null);
			String createTable = String.format("CREATE TABLE IF NOT EXISTS %s(name VARCHAR, stream_id VARCHAR, icon VARCHAR, rating VARCHAR, extension VARCHAR, category_id VARCHAR, domain VARCHAR)", "VOD_MOVIES");
			newDB.execSQL(createTable);

			if (!isFieldExist("VOD_MOVIES", "added")) {
				newDB.execSQL(String.format("alter table %s ADD added VARCHAR", "VOD_MOVIES"));
			}

			newDB.execSQL(String.format("delete from %s where domain = '%s'", "VOD_MOVIES", Constants.LAF_USERS_LAST_USED_DOMAIN));
			String psql = String.format("INSERT INTO %s VALUES(?,?,?,?,?,?,?,?)", "VOD_MOVIES");

			newDB.beginTransaction();
			SQLiteStatement statement = newDB.compileStatement(psql);

			for (VODMovie aStream: streams) {
				statement.bindString(1, aStream.getName());
				statement.bindString(2, aStream.getStream_id());
				statement.bindString(3, aStream.getIcon());
				statement.bindString(4, aStream.getRating());
				statement.bindString(5, aStream.getExtension());
				statement.bindString(6, aStream.getCategoryId());
				statement.bindString(7, aStream.getAdded());
				statement.bindString(8, Constants.LAF_USERS_LAST_USED_DOMAIN);
				statement.execute();
				statement.clearBindings();
			}

			newDB.setTransactionSuccessful();
			newDB.endTransaction();
			statement.close();
			newDB.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists movies added within the last N days, newest first. N comes from the config item
	 * "recentlyaddedtime" and defaults to "7". A non-numeric setting makes parseLong throw before
	 * the try block, so that exception reaches the caller. Movies whose category has visible = 1
	 * in VOD_CATEGORIES are left out.
	 */
	public LinkedList<VODMovie> dbRetrieveVODMoviesRecent() {
		LinkedList<VODMovie> streams = new LinkedList<VODMovie>();
		VODMovie aStream;
		String recentTime = retrieveConfigItem("recentlyaddedtime");
		long ldays = Long.parseLong(recentTime != null ? recentTime: "7");
        // The cutoff is the current time in milliseconds minus N times Constants.MILLISINADAY.
        // With a setting of "3", that is now minus 3 times that constant.
        long addedFilter = GregorianCalendar.getInstance().getTimeInMillis() - (Constants.MILLISINADAY * ldays);

		try {
			File theFile = new File(String.format("%s/vod", thePath));
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(theFile, null);
			// The cutoff is formatted as a quoted string, so SQLite compares it with the VARCHAR
			// added column as text, character by character, not as a number.
			Cursor cursor = db.rawQuery(String.format("select name, stream_id, icon, rating, extension, category_id, added from %s where added > '%s' and category_id NOT in (select categoryid from %s where visible = 1) and domain = '%s' order by added desc",
					"VOD_MOVIES", addedFilter, "VOD_CATEGORIES", Constants.LAF_USERS_LAST_USED_DOMAIN), null);

			while (cursor.moveToNext()) {
				aStream = new VODMovie();
				aStream.setName(cursor.getString(0));
				aStream.setStream_id(cursor.getString(1));
				aStream.setIcon(cursor.getString(2));
				aStream.setRating(cursor.getString(3));
				aStream.setExtension(cursor.getString(4));
				aStream.setCategoryId(cursor.getString(5));
				aStream.setAdded(cursor.getString(6));

				if ((aStream.getName() == null || aStream.getName().trim().length() == 0) && aStream.getIcon() == null) {
					// Skip streams with neither a name nor an icon
				}
				else {
					streams.add(aStream);
				}
			}

			cursor.close();
			db.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return streams;
	}
	

	/**
	 * Lists movies for one genre, sorted by name. A real genre is matched through an inner join
	 * with VOD_GENRE on stream_id, and the domain filter there applies to the genre rows. A null
	 * genre, "-2" or "unclassified" in any case instead returns the domain's movies whose
	 * stream_id has no genre row at all, in any domain.
	 */
	public LinkedList<VODMovie> loadVODStreamsOnGenreFromDB(String genre) {
		LinkedList<VODMovie> streams = new LinkedList<VODMovie>();
		VODMovie aStream;

		try {
			File theFile = new File(String.format("%s/vod", thePath));
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(theFile, null);			
			String query;
			String[] args = null;

			if (genre != null && !genre.equals("-2") && !genre.equalsIgnoreCase("unclassified")) {
				query = String.format("select name, %1$s.stream_id, icon, rating, extension, category_id, added from %1$s INNER JOIN %2$s ON %1$s.stream_id = %2$s.stream_id AND %2$s.Genre = ? and %2$s.domain = '%3$s' order by %1$s.name", "VOD_MOVIES", "VOD_GENRE", Constants.LAF_USERS_LAST_USED_DOMAIN);		
				args = new String[] {genre};
			}
			else {
				query = String.format("select name, %1$s.stream_id, icon, rating, extension, category_id, added from %1$s where %1$s.stream_id not in (select %2$s.stream_id from %2$s) and domain = '%3$s' order by %1$s.name", "VOD_MOVIES", "VOD_GENRE", Constants.LAF_USERS_LAST_USED_DOMAIN);		
			}

			Cursor cursor = db.rawQuery(query, args);

			while (cursor.moveToNext()) {
				aStream = new VODMovie();
				aStream.setName(cursor.getString(0));
				aStream.setStream_id(cursor.getString(1));
				aStream.setIcon(cursor.getString(2));
				aStream.setRating(cursor.getString(3));
				aStream.setExtension(cursor.getString(4));
				aStream.setCategoryId(cursor.getString(5));
				aStream.setAdded(cursor.getString(6));
  
				if ((aStream.getName() == null || aStream.getName().trim().length() == 0) && aStream.getIcon() == null) {
					// Skip streams with neither a name nor an icon
				}
				else {
					streams.add(aStream);
				}
			}

			cursor.close();
			db.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return streams;
	}

	/**
	 * A null categoryid or "-1" lists every movie of the current domain except those whose
	 * category has visible = 1. Otherwise only the given category is listed. Both cases are sorted
	 * by name, and rows with neither a name nor an icon are skipped.
	 */
	public LinkedList<VODMovie> loadVODStreamsFromDB(String categoryid) {
		LinkedList<VODMovie> streams = new LinkedList<VODMovie>();
		VODMovie aStream;

		try {
			File theFile = new File(String.format("%s/vod", thePath));
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(theFile, null);
			Cursor cursor;

			if (categoryid != null && !categoryid.equals("-1")) {
				cursor = db.rawQuery(String.format("select name, stream_id, icon, rating, extension, category_id, added from %s where category_id = ? and domain = '%s' order by name", "VOD_MOVIES", Constants.LAF_USERS_LAST_USED_DOMAIN), new String[] {categoryid});
			}
			else {
				cursor = db.rawQuery(String.format("select name, stream_id, icon, rating, extension, category_id, added from %s where category_id NOT in (select categoryid from %s where visible = 1) and domain = '%s' order by name",
						"VOD_MOVIES", "VOD_CATEGORIES", Constants.LAF_USERS_LAST_USED_DOMAIN), null);
			}

			while (cursor.moveToNext()) {
				aStream = new VODMovie();
				aStream.setName(cursor.getString(0));
				aStream.setStream_id(cursor.getString(1));
				aStream.setIcon(cursor.getString(2));
				aStream.setRating(cursor.getString(3));
				aStream.setExtension(cursor.getString(4));
				aStream.setCategoryId(cursor.getString(5));
				aStream.setAdded(cursor.getString(6));

				if ((aStream.getName() == null || aStream.getName().trim().length() == 0) && aStream.getIcon() == null) {
					// Skip streams with neither a name nor an icon
				}
				else {
					streams.add(aStream);
				}
			}

			cursor.close();
			db.close();			
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return streams;
	}

	/**
	 * Always clears the current domain's series headers. A null list therefore leaves the domain
	 * with no headers. The thirteen placeholders follow this CREATE's column order, with domain
	 * twelfth and youtube_trailer last.
	 */
	public void dbStoreSeriesHeaders(LinkedList<SeriesHeader> headers) {
		try {
			SQLiteDatabase newDB = SQLiteDatabase.openOrCreateDatabase(new File(String.format("%s/vod", thePath)), null);
			String createTable = String.format("CREATE TABLE IF NOT EXISTS %s(name VARCHAR, series_id VARCHAR, cover VARCHAR, plots VARCHAR, director VARCHAR, Genre VARCHAR, releaseDate VARCHAR, rating VARCHAR, backdrop_path VARCHAR, category_id  VARCHAR, cast VARCHAR, domain VARCHAR, youtube_trailer VARCHAR)", "SERIES_HEADERS");
			newDB.execSQL(createTable);
			newDB.execSQL(String.format("delete from %s where domain = '%s'", "SERIES_HEADERS", Constants.LAF_USERS_LAST_USED_DOMAIN));

			if (headers != null) {
				String psql = String.format("INSERT INTO %s VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", "SERIES_HEADERS");
				newDB.beginTransaction();
				SQLiteStatement statement = newDB.compileStatement(psql);

				for (SeriesHeader aHeader : headers) {
					statement.bindString(1, aHeader.getName());
					statement.bindString(2, aHeader.getSeries_id());
					statement.bindString(3, aHeader.getCover());
					statement.bindString(4, aHeader.getPlots());
					statement.bindString(5, aHeader.getDirector());
					statement.bindString(6, aHeader.getGenre());
					statement.bindString(7, aHeader.getReleaseDate());
					statement.bindString(8, aHeader.getRating());
					statement.bindString(9, aHeader.getBackdrop_path());
					statement.bindString(10, aHeader.getCategory_id());
					statement.bindString(11, aHeader.getCast());
					statement.bindString(12, Constants.LAF_USERS_LAST_USED_DOMAIN);
					statement.bindString(13, aHeader.getYouTubeTrailer());
					statement.execute();
					statement.clearBindings();	
				}

				newDB.setTransactionSuccessful();
				newDB.endTransaction();
				statement.close();
			}
			newDB.close();
		}			
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A real genre selects series whose id appears in SERIES_GENRE with that genre. A null genre,
	 * "-2" or "unclassified" in any case selects series with no SERIES_GENRE row at all. cast is
	 * bracket-quoted because CAST is an SQL keyword.
	 */
	public LinkedList<SeriesHeader> loadSeriesHeadersByGenreFromDB(String genre) {
		LinkedList<SeriesHeader> series = new LinkedList<SeriesHeader>();
		SeriesHeader s;

		try {
			File theFile = new File(String.format("%s/vod", thePath));
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(theFile, null);
			String query;
			String[] args = null;

			if (genre != null && !genre.equals("-2") && !genre.equalsIgnoreCase("unclassified")) {
				query = String.format("select name,  %1$s.series_id, cover, plots, director,  %1$s.Genre, releaseDate, rating, backdrop_path, category_id, [cast], youtube_trailer from %1$s where %1$s.series_id in (select %2$s.series_id from %2$s where %2$s.genre = ?) and domain = '%3$s'", "SERIES_HEADERS", "SERIES_GENRE", Constants.LAF_USERS_LAST_USED_DOMAIN);
				args = new String[] {genre};
			}
			else {
				query = String.format("select name, %1$s.series_id, cover, plots, director, Genre, releaseDate, rating, backdrop_path, category_id, [cast], youtube_trailer from %1$s where %1$s.series_id not in (select distinct(%2$s.series_id) from %2$s) and domain = '%3$s'", "SERIES_HEADERS", "SERIES_GENRE", Constants.LAF_USERS_LAST_USED_DOMAIN);
			}

			Cursor cursor = db.rawQuery(query, args);

			while (cursor.moveToNext()) {
				s = new SeriesHeader();
				s.setName(cursor.getString(0));
				s.setSeries_id(cursor.getString(1));
				s.setCover(cursor.getString(2));
				s.setPlots(cursor.getString(3));
				s.setDirector(cursor.getString(4));
				s.setGenre(cursor.getString(5));
				s.setReleaseDate(cursor.getString(6));
				s.setRating(cursor.getString(7));
				s.setBackdrop_path(cursor.getString(8));
				s.setCategory_id(cursor.getString(9));
				s.setCast(cursor.getString(10));
				s.setYouTubeTrailer(cursor.getString(11));
				series.add(s);
			}

			cursor.close();
			db.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return series;
	}

	/**
	 * A null categoryid or "-1" returns every series header of the current domain, and any other
	 * value filters by category_id. The rows are not sorted.
	 */
	public LinkedList<SeriesHeader> loadSeriesHeadersFromDB(String categoryid) {
		LinkedList<SeriesHeader> series = new LinkedList<SeriesHeader>();
		SeriesHeader s;

		try {
			File theFile = new File(String.format("%s/vod", thePath));
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(theFile, null);
			String query;
			String[] args = null;

			if (categoryid != null && !categoryid.equals("-1")) {
				query = String.format("select name, series_id, cover, plots, director, Genre, releaseDate, rating, backdrop_path, category_id, [cast], youtube_trailer from %s where category_id = ? and domain = '%s'", "SERIES_HEADERS", Constants.LAF_USERS_LAST_USED_DOMAIN);
				args = new String[] {categoryid};
			}
			else {
				query = String.format("select name, series_id, cover, plots, director, Genre, releaseDate, rating, backdrop_path, category_id, [cast], youtube_trailer from %s where domain = '%s'", "SERIES_HEADERS", Constants.LAF_USERS_LAST_USED_DOMAIN);
			}

			Cursor cursor = db.rawQuery(query, args);

			while (cursor.moveToNext()) {
				s = new SeriesHeader();
				s.setName(cursor.getString(0));
				s.setSeries_id(cursor.getString(1));
				s.setCover(cursor.getString(2));
				s.setPlots(cursor.getString(3));
				s.setDirector(cursor.getString(4));
				s.setGenre(cursor.getString(5));
				s.setReleaseDate(cursor.getString(6));
				s.setRating(cursor.getString(7));
				s.setBackdrop_path(cursor.getString(8));
				s.setCategory_id(cursor.getString(9));
				s.setCast(cursor.getString(10));
				s.setYouTubeTrailer(cursor.getString(11));
				series.add(s);
			}

			cursor.close();
			db.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return series;
	}

	/**
	 * Returns the stored update stamp for the current domain, and seeds it with newValue when
	 * there is none. If UPDATESTAMP is missing, the table is created, newValue is inserted and
	 * returned. If the table exists but holds no row for this domain, getString throws, the
	 * handler inserts newValue, and that is returned. On any outer error the result is null.
	 */
	public String checkLastUpdate(String newValue) {
		String rc = null;

		try {
			SQLiteDatabase newDB = SQLiteDatabase.openOrCreateDatabase(new File(String.format("%s/vod", thePath)), null);
			String query = String.format("select name from sqlite_master where type='table' and name='%s'", "UPDATESTAMP" );
			Cursor cursor = newDB.rawQuery(query, null);
			int count = cursor.getCount();
			cursor.close();

			if(count == 0) {
				String createTable = String.format("CREATE TABLE IF NOT EXISTS %s(lastupdate VARCHAR, domain VARCHAR)", "UPDATESTAMP");
				newDB.execSQL(createTable);
				newDB.execSQL(String.format("INSERT INTO %s VALUES('%s', '%s')", "UPDATESTAMP", newValue, Constants.LAF_USERS_LAST_USED_DOMAIN));
			}
			else {
				cursor = newDB.rawQuery(String.format("select lastupdate from %s where domain = '%s'", "UPDATESTAMP", Constants.LAF_USERS_LAST_USED_DOMAIN), null);
				// The result of moveToNext is not checked. An empty cursor is detected by the
				// exception that getString throws in the next step.
				cursor.moveToNext();
				
				try {
					newValue = cursor.getString(0);
				}
				catch (Exception e) {
					cursor.close();
					newDB.execSQL(String.format("INSERT INTO %s VALUES('%s', '%s')", "UPDATESTAMP", newValue, Constants.LAF_USERS_LAST_USED_DOMAIN));
				}
			}

			rc = newValue;
			cursor.close();
			newDB.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return rc;
	}

	/**
	 * Overwrites the current domain's stamp. If no row exists yet, the UPDATE changes nothing, so
	 * checkLastUpdate must have seeded the row first.
	 */
	public void updateLastUpdate(String newValue) {
		try {
			SQLiteDatabase newDB = SQLiteDatabase.openOrCreateDatabase(new File(String.format("%s/vod", thePath)), null);
			String query = String.format("UPDATE %s SET lastupdate = '%s' where domain = '%s'", "UPDATESTAMP", newValue, Constants.LAF_USERS_LAST_USED_DOMAIN);
			newDB.execSQL(query);
			newDB.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when VOD_MOVIES, VOD_CATEGORIES or SERIES_CATEGORIES has no rows for the
	 * current domain, checking them in that order and stopping at the first empty one. Because
	 * getCount returns 0 on error, a missing table also makes this return true.
	 */
	public boolean forceLoadCheck() {
		boolean rc = false;

		if (getCount("VOD_MOVIES") == 0) {
			rc = true;
		}
		else {
			if (getCount("VOD_CATEGORIES") == 0) {
				rc = true;
			}
			else {
				if (getCount("SERIES_CATEGORIES") == 0) {
					rc = true;
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * Formats the date as two-digit day and month and a four-digit year, separated by slashes, in
	 * the default locale and time zone.
	 */
	public String sortDate(Date date) {
		return new  SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	/**
	 * Builds its result from new Date(), so it always returns the current day in the same
	 * dd/MM/yyyy form.
	 */
	public String sortDate(String aDate) {
		return new  SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}
}
