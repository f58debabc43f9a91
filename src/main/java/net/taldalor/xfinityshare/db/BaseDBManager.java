package net.taldalor.xfinityshare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import net.taldalor.xfinityshare.login.utilities.EStub;

public abstract class BaseDBManager extends SQLiteOpenHelper {
	
	private static final boolean DEBUG = false;
	
	public BaseDBManager(Context context, String name, boolean prefix,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, getDatabaseFullPath(context, name, prefix), factory, version);
		
	}
	
	/**
	 * With usePrefix, the value from EStub.getDBPrefKeyValue is put in front of the file name, so
	 * each prefix value gets its own database file under the app's databases directory.
	 */
	private static String getDatabaseFullPath(Context context, String dbName, boolean usePrefix){
		
		// Generate the DB name
		if(usePrefix){
			dbName = EStub.getDBPrefKeyValue(context) + dbName;
		}
		
		return context.getApplicationInfo().dataDir + "/databases/" + dbName;
	}
	
	private static boolean checkDebugPath(String path){
		File file = new File(path);
		return file.exists() || file.mkdir();
	}
	
	/**
	 * Checks that the database file exists to determine if the table needs 
	 * populated with data into the tables for the first time.
	 *
	 * @param dbName - name of the database to check to see if it is created
	 */
	protected static boolean checkIfDBExists(Context context, String dbName, boolean usePrefix) {
	    // Opening read-only shows whether the file opens as a database. Any SQLiteException gives
	    // false, and the handle is closed in every case.
	    SQLiteDatabase checkDB = null;
	    boolean result;
	    try {

			String path = getDatabaseFullPath(context, dbName, usePrefix);
	        checkDB = SQLiteDatabase.openDatabase(path, null,
	                SQLiteDatabase.OPEN_READONLY);
	        if (checkDB != null) {
	        	result = true;
	        }else{
	        	result = false;
	        }
	    } catch (SQLiteException e) {
	    	result = false;
	    } finally {
	        if (checkDB != null) {
	            checkDB.close();
	        }
	    }

	    return result;
	}

}
