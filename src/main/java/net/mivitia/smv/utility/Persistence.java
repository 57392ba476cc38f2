/*
 * Background task that stores or reads login credentials keyed by domain in a SQLite file named
 * "vod" under a configured directory, then reports to an AsyncResponse. The caller sets the path,
 * the type and the needed fields before execute. doInBackground dispatches on the selected method,
 * and any exception is printed and swallowed. Storing replaces the domain's row, records it as the
 * last used domain, then loads configuration into Constants. Retrieving hands username and
 * password to the delegate from onPostExecute.
 */
package net.mivitia.smv.utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.File;

import net.mivitia.smv.AsyncResponse;

public class Persistence extends AsyncTask<String, Void, String>{

	public enum PersistenceMethod {STOREUSER, RETRIEVEUSER};
	
	private String username;
	private String password;
	private String domain;
	/**
	 * Written only by retrieveUser as {username, password}. Both elements stay null when no row
	 * matches the domain.
	 */
	private String[] retrievedUser;
	private String thePath;
	private PersistenceMethod selectedMethod;
	public AsyncResponse delegate = null;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String[] getRetrievedUser() {
		return retrievedUser;
	}

	public String getPassword() {
		return password;
	}
	
	public String getUsername() {
		return username;
	}

	public String getPath() {
		return thePath;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setPath(String path) {
		this.thePath = path;
	}
	
	public void setType(PersistenceMethod thetype) {
		this.selectedMethod = thetype;
	}
	
	public Persistence(AsyncResponse delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void onPostExecute(String s) {
		
		// selectedMethod must be set before execute, because switching on null throws. On
		// retrieval failure retrievedUser stays null and the delegate is not called at all.
		switch (this.selectedMethod) {
		case STOREUSER:
			this.delegate.processFinish(null);
			break;
		case RETRIEVEUSER:
			if (this.retrievedUser != null) {
				this.delegate.processFinish(this.retrievedUser[0], this.retrievedUser[1]);
			}
			break;
		}
		
	}
	
	@Override
	public String doInBackground(String ... path) {
		try {
			switch (selectedMethod) {
			case STOREUSER:
				//Store the user to DB.
				this.storeUser();
				break;
			case RETRIEVEUSER:
				//Retrieve from DB.
				this.retrieveUser();				
				break;
			}
			
		} catch (Exception o) {
			o.printStackTrace();
		}
		return "";
	}
	
	
	
	private SQLiteDatabase getDB() {
		File f = new File(String.format("%s/vod", thePath));			
		// Creates the database file if it does not exist.
		return SQLiteDatabase.openOrCreateDatabase(f.getAbsoluteFile(), null);
	}
	
	private void createUserTableIfNotAlreadyExists(SQLiteDatabase db) {
	    final String CREATE_USER_QUERY = "CREATE TABLE IF NOT EXISTS " + "users" + "(username VARCHAR,password VARCHAR, domain VARCHAR)"; 
	    db.execSQL(CREATE_USER_QUERY);
		
		//Make sure we have the column in the table
	    final String GET_TABLE_CONTENT_QUERY = "PRAGMA table_info(" + "users" + ")";
	    Cursor cursor = db.rawQuery(GET_TABLE_CONTENT_QUERY, null);
	    // Reading the first row unchecked works because the table has at least one column once the
	    // CREATE has run.
	    cursor.moveToFirst();
	    boolean exists = false;
	    
	    do  {
	    	if (cursor.getString(1).equals("domain"))  {
	    		exists = true;
	    		break;
	    	}
	    } while (cursor.moveToNext());
	    cursor.close();
	    
	    if (!exists) {
	    	//We need to add the column
	    	final String ADD_COLUMN_QUERY = String.format("alter table %s ADD domain VARCHAR", "users");
	    	db.execSQL(ADD_COLUMN_QUERY);
	    }

	}
	
	/**
	 * Does not create the table, so a missing table makes the query throw. The exception is caught
	 * and retrievedUser is left null. SQLite table names ignore case, so USERS matches users.
	 */
	private void retrieveUser() {
		SQLiteDatabase db = null;
		
		try {
			db = getDB();
			
		    String[] retrieved = new String[2];
		    
		    String query = "select username, password from USERS where domain = ?";
		    Cursor c = db.rawQuery(query, new String[] { String.valueOf(this.domain) });
		    	    
		    // If several rows match, the last one read wins.
		    while(c.moveToNext()) {
		    	retrieved[0] = c.getString(0);
		    	retrieved[1] = c.getString(1);
		    }
		    
		    c.close();
		    db.close();
		    
		    this.retrievedUser = retrieved;
		    
		} catch (Exception o) {
			o.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
	}

/**
 * Copies stored configuration into the static flags in Constants. Only "on", in any case, enables
 * both menu flags. An empty, blank or literal "null" player value selects VLC, and an unrecognised
 * value leaves DEFAULT_PLAYER unchanged.
 */
private void preLoadDomainSpecificVariables() {
		
		try {
			
			DBRoutines routines = new DBRoutines();
			routines.setThePath(this.thePath);
			
			String tmpVal = routines.retrieveConfigItem("flatten_menu_on_off");
			
			if (tmpVal != null && tmpVal.equalsIgnoreCase("on")){
										
				Constants.FLATTEN_MENU = true;
				Constants.REMOVE_MIRROR = true;
			
			}
			else {
				Constants.FLATTEN_MENU = false;
				Constants.REMOVE_MIRROR = false;
			}
			
			tmpVal = routines.retrieveConfigItem("config_default_player");

			if (tmpVal != null && tmpVal.trim().length() != 0 && tmpVal.trim().equalsIgnoreCase("null") == false) {
				if (tmpVal.equalsIgnoreCase("vlc")) {
					Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_VLC;
				}
				else if (tmpVal.equalsIgnoreCase("exo")) {
					Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_EXO;
				}
				else if (tmpVal.equalsIgnoreCase("gs")) {
					Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_GS;
				}
			}
			else {
				//default to vlc
				Constants.DEFAULT_PLAYER = Constants.CONFIG_PREFERRED_PLAYER_VLC;
			}
			
		} catch (Exception o) {	
			o.printStackTrace();
		}
	
		
	}
	
	private void storeUser() {
				
		SQLiteDatabase db = null;

		try {
			
			db = getDB();
			
			this.createUserTableIfNotAlreadyExists(db);
						
			// Deleting before the insert keeps at most one credentials row per domain.
			String deleteQuery = "delete from USERS where domain = ?";			
			db.execSQL(deleteQuery, new Object[] { String.valueOf(this.domain) });
			
			String insertQuery = "INSERT INTO USERS VALUES(?,?, ?)";
			db.execSQL(insertQuery, new Object[] { String.valueOf(this.username), String.valueOf(this.password), String.valueOf(this.domain) });

			//Clear the last config setting
			deleteQuery = String.format("delete from %s where key = '%s' and domain = ?", "CONFIGURATION", "LAF_USERS_LAST_USED_DOMAIN");
			db.execSQL(deleteQuery, new Object[] { String.valueOf(this.domain) });
			
			//Store the last used domain in the configuration table
			insertQuery = String.format("insert into %s VALUES('%s',?, ?)", "CONFIGURATION", "LAF_USERS_LAST_USED_DOMAIN");
			db.execSQL(insertQuery, new Object[] { String.valueOf(this.domain), String.valueOf(this.domain) });
			
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		//Set the user vars accordingly
		this.preLoadDomainSpecificVariables();
		
	}
	

	
}
