/*
 * Sets up a SQLite database with a recents table and a user profile table, on the base helper that
 * adds the stored prefix to the file name and places it under the app's databases folder. Each
 * CREATE statement is built once in a static block and run by the open helper's create callback
 * inside one transaction. Upgrades from earlier versions rebuild only the recents table.
 */
package net.taldalor.xfinityshare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import net.taldalor.xfinityshare.utilities.Log;

public class ContactsDBManager extends BaseDBManager {
	private static final String TAG = ContactsDBManager.class.getSimpleName();

	/**
	 * Raising this makes the open helper call onUpgrade with the stored version as oldVersion; the
	 * switch there has cases only up to 3.
	 */
	private static final int DB_VERSION = 3;
	private static final String DB_NAME = "_contacts.db";

	// SUPPRESS CHECKSTYLE Static Class
	public static final class TABLE_Recents {

		public static final String TBL_NAME = "TABLE_Recents";

		// Known field names ...
		public static final String FIELD_ID = BaseColumns._ID;
		public static final String FIELD_GROUP_ID = "rec_group_id";
		public static final String FIELD_SHARED_IDS = "rec_shared_ids";
		public static final String FIELD_COUNT = "rec_count";
		public static final String FIELD_USED_MODE = "rec_used_mode";
		public static final String FIELD_LAST_USED_DATE = "rec_date_used";
		/**
		 * The display name lives in the column named like the first extra column, so queries must
		 * use this constant, not a literal column name.
		 */
		public static final String FIELD_DISPLAY_NAME = "xx_rec_extra_1";
		public static final String FIELD_EXTRA_2 = "xx_rec_extra_2";
		public static final String FIELD_EXTRA_3 = "xx_rec_extra_3";

		public static final StringBuilder CREATE = new StringBuilder();

		static {
			CREATE.append("CREATE TABLE ");
			CREATE.append(TBL_NAME).append("(");
			// Set the unique id
			CREATE.append(FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			// Set the group id
			CREATE.append(FIELD_GROUP_ID).append(" TEXT,");
			CREATE.append(FIELD_SHARED_IDS).append(" TEXT,");
			// The short count 
			CREATE.append(FIELD_COUNT).append(" INTEGER,");
			// Rows inserted without a mode get 0.
			CREATE.append(FIELD_USED_MODE).append(" INTEGER DEFAULT 0,");
			CREATE.append(FIELD_LAST_USED_DATE).append(" INTEGER,");
			// Extra cols
			CREATE.append(FIELD_DISPLAY_NAME).append(" VARCHAR(32),");
			CREATE.append(FIELD_EXTRA_2).append(" VARCHAR(32),");
			CREATE.append(FIELD_EXTRA_3).append(" INTEGER");
			// Close the statement
			CREATE.append(");");
		}
	}
	

	protected static final class TABLE_User_Profile {

		public static final String TBL_NAME = "TBL_USER_PROFILE";
		
		public static final String FIELD_PROFILE_IMAGE = "upr_profile_image";
		public static final String FIELD_EXTRA_1 = "xx_upr_extra_1";
		public static final String FIELD_EXTRA_2 = "xx_upr_extra_2";
		public static final String FIELD_EXTRA_3 = "xx_upr_extra_3";
		
		// Build the "Create" sql statement
		private static final StringBuilder CREATE = new StringBuilder();
		static {
			CREATE.append("CREATE TABLE ");
			CREATE.append(TBL_NAME).append("(");
			// Set the profile image
			CREATE.append(FIELD_PROFILE_IMAGE).append(" BLOB,");
			CREATE.append(FIELD_EXTRA_2).append(" VARCHAR(32),");
			CREATE.append(FIELD_EXTRA_3).append(" INTEGER");
			// Close the statement
			CREATE.append(");");
		}
	}	
	
	public ContactsDBManager(Context context) {
		super(context, DB_NAME, true, null, DB_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Creating contacts database");
		// The transaction makes creation all-or-nothing: if the second CREATE throws,
		// endTransaction rolls back the first, so no half-built schema is left.
		db.beginTransaction();
		try {
			createTables(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Upgrading video database, old version:" + oldVersion + ", new:" + newVersion);
		db.beginTransaction();
		try {
			// Cases fall through: an old version of 1 runs on into case 2, so both 1 and 2 drop
			// and recreate the recents table, discarding its rows, while the profile table is left
			// as it is.
			switch(oldVersion){
			
				case 1:
					
				case 2:
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_Recents.TBL_NAME);
					db.execSQL(TABLE_Recents.CREATE.toString());

				case 3:
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Opens the same prefixed file read-only and gives true only if that open succeeds; a missing
	 * or unreadable file gives false.
	 */
	public boolean checkDataBase( Context ctx ) {
		return checkIfDBExists(ctx, DB_NAME, true );
	}

	private void createTables(SQLiteDatabase db) {
		db.execSQL(TABLE_Recents.CREATE.toString());
		db.execSQL(TABLE_User_Profile.CREATE.toString());
	}

	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Recents.TBL_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_User_Profile.TBL_NAME);
	}
}
