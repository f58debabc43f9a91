/*
 * Defines the schema of a local SQLite database holding files, events, tags, albums, share targets
 * and pending uploads, and builds or migrates it through the open-helper callbacks. Each nested
 * class holds one table's name, its column-name constants and a CREATE statement assembled once in
 * a static initializer. onCreate runs all ten of those statements inside one transaction, and
 * onUpgrade steps an older database forward by falling through a switch on its old version.
 * Existing databases never rerun onCreate, so a column added to a CREATE string reaches them only
 * if onUpgrade also adds it, as case 2 does for the media source column.
 */
package net.taldalor.xfinityshare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.taldalor.xfinityshare.utilities.Log;

public class ActivityDBManager extends BaseDBManager {
    private static final String TAG = ActivityDBManager.class.getSimpleName();

    /**
     * The same file name is passed to the base class and to checkIfDBExists, so both always refer
     * to one database file.
     */
    private static final String DB_NAME = "_activity.db";
    /**
     * Raising this value is what makes onUpgrade run on existing installs; the switch there
     * handles old versions 1 and 2, so a version 4 would need a case 3 placed after case 2 to keep
     * the fallthrough chain.
     */
    private static final int DB_VERSION = 3;

    /**
     * These three names have no CREATE statement anywhere here; they exist only so onUpgrade and
     * dropTables can drop tables that older databases may still contain.
     */
    private static final String DELETED_TABLE_NAME_EVENT_FILES = "TABLE_Event_Files";
    private static final String DELETED_TABLE_NAME_FILE_CACHE = "TABLE_File_Cache";
    private static final String DELETED_TABLE_NAME_TAGS_CACHE = "TABLE_Tags_Cache";

    /**
     * checkDataBase passes the same name and the same true value to checkIfDBExists, so if either
     * argument changes here it has to change there too.
     */
    public ActivityDBManager(Context context) {
        super(context, DB_NAME, true, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Creating activity database");
        // If any CREATE throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every table made before it, so a failed create leaves no partial schema behind.
        db.beginTransaction();
        try {
            createTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void createTables(SQLiteDatabase db) {
        // No table declares a foreign key, so this order is not forced by constraints. Each
        // statement is a plain CREATE TABLE without IF NOT EXISTS, which is why this runs only
        // from onCreate, on a database with none of these tables.
        db.execSQL(TABLE_Files.CREATE.toString());
        db.execSQL(TABLE_Events.CREATE.toString());
        db.execSQL(TABLE_Event_Mapping.CREATE.toString());
        db.execSQL(TABLE_Album_Details.CREATE.toString());
        db.execSQL(TABLE_Share_To.CREATE.toString());
        db.execSQL(TABLE_Upload_Events.CREATE.toString());
        db.execSQL(TABLE_Upload_Files.CREATE.toString());
        db.execSQL(TABLE_Upload_Share_To.CREATE.toString());
        db.execSQL(TABLE_Tags.CREATE.toString());
        db.execSQL(TABLE_Tag_Mapping.CREATE.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading activity database, old version:" + oldVersion + ", new:" + newVersion);
        db.beginTransaction();
        try {
            // The case 1 block has no break, so steps accumulate. With oldVersion 1 the drops,
            // creates and deletes run, then control falls into case 2 and the column is added.
            // With oldVersion 2 only the ALTER runs. Any other value runs no statement, and the
            // empty transaction still commits.
            switch(oldVersion) {
                case 1:
                {
                    //drop obsolete tables
                    db.execSQL("DROP TABLE IF EXISTS " + DELETED_TABLE_NAME_TAGS_CACHE);
                    db.execSQL("DROP TABLE IF EXISTS " + DELETED_TABLE_NAME_FILE_CACHE);
                    db.execSQL("DROP TABLE IF EXISTS " + DELETED_TABLE_NAME_EVENT_FILES);

                    // create tables and cleanup existing data
                    db.execSQL(TABLE_Files.CREATE.toString());
                    // Only these four tables are created here; the Album_Details, Share_To and
                    // three Upload tables are not created in this step.
                    db.execSQL(TABLE_Tags.CREATE.toString());
                    db.execSQL(TABLE_Tag_Mapping.CREATE.toString());
                    db.execSQL(TABLE_Event_Mapping.CREATE.toString());
                    // Events and Share_To keep their structure but lose every row, so a database
                    // upgraded from version 1 holds no events or share targets until new ones are
                    // written.
                    db.delete(TABLE_Events.TBL_NAME, null, null);
                    db.delete(TABLE_Share_To.TBL_NAME, null, null);
                }
                case 2:
                {
                    // ALTER TABLE ADD COLUMN appends at the end, while a fresh database has
                    // evn_media_src before the three extra columns. With SELECT *, a fresh table
                    // puts it at index 15 and an upgraded one at index 18, so cursors must look
                    // columns up by name, not by position.
                    String sql = "ALTER TABLE " + TABLE_Events.TBL_NAME + " ADD COLUMN " +
                            TABLE_Events.FIELD_MEDIA_SRC + "  VARCHAR(128)";

                    db.execSQL(sql);
                }
            }
            // Reached only after every step of the fallthrough succeeded; an exception in any
            // step, including the drops, rolls back all of them together.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns whatever checkIfDBExists reports for the activity file name, using the same true
     * value the constructor passes.
     */
    public boolean checkDataBase(Context context) {
        return checkIfDBExists(context, DB_NAME, true);
    }

    /**
     * Every statement uses IF EXISTS, so the method completes whether or not each table is
     * present, including the three retired names. It removes the ten current tables without
     * recreating them, so createTables would have to run afterwards before the schema is usable
     * again.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Files.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Events.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Event_Mapping.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Album_Details.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Share_To.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Upload_Events.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Upload_Files.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Upload_Share_To.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Tags.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Tag_Mapping.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DELETED_TABLE_NAME_TAGS_CACHE);
        db.execSQL("DROP TABLE IF EXISTS " + DELETED_TABLE_NAME_FILE_CACHE);
        db.execSQL("DROP TABLE IF EXISTS " + DELETED_TABLE_NAME_EVENT_FILES);
    }

    /**
     * Pairs of tag GUID and file GUID strings. With no primary key, UNIQUE or foreign key, the
     * same pair can be stored twice, and nothing ties either value to a row in Tags or Files.
     */
    public static final class TABLE_Tag_Mapping {

        public static final String TBL_NAME = "TABLE_Tag_Mapping";

        public static final String FIELD_TAGGUID = "tfm_tag_guid";
        public static final String FIELD_FILEGUID = "tfm_file_guid";
        public static final String FIELD_EXTRA_1 = "xx_tfm_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_tfm_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_tfm_extra_3";

        /**
         * Filled once when the class is first initialized. Here it yields "CREATE TABLE
         * TABLE_Tag_Mapping(tfm_tag_guid VARCHAR(64),... xx_tfm_extra_3 INTEGER);", where only the
         * last column omits the trailing comma. The builder is shared, so anything appended to it
         * later would change the statement for every later toString().
         */
        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            CREATE.append(FIELD_TAGGUID + " VARCHAR(64),");
            CREATE.append(FIELD_FILEGUID + " VARCHAR(64),");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /**
     * One row per tag. The counters and dates all default to 0, so a row inserted with only a GUID
     * and a name reads 0 for each of them rather than null.
     */
    public static final class TABLE_Tags {

        public static final String TBL_NAME = "TABLE_Tags";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_TAGGUID = "tag_guid";
        public static final String FIELD_NAME = "tag_name";
        public static final String FIELD_LATEST_TAGGED_DATE = "tag_latest_tag_date";
        public static final String FIELD_CREATE_DATE = "tag_created_date";
        public static final String FIELD_LAST_MODIFIED_DATE = "tag_last_modified_date";
        public static final String FIELD_FILE_COUNT= "tag_file_count";
        public static final String FIELD_ACTIVE_FILE_COUNT= "tag_active_file_count";
        public static final String FIELD_DEL_FILE_COUNT= "tag_soft_deleted_count";
        public static final String FIELD_COVER_URL = "tag_thumbnail_url";
        public static final String FIELD_COVER_PATH = "tag_thumbnail_local";
        public static final String FIELD_UPDATED_DATE = "tag_updated_date";
        public static final String FIELD_EXTRA_1 = "xx_tag_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_tag_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_tag_extra_3";

        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row. The _id name is the
            // column Android cursor adapters look for.
            CREATE.append(FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            // UNIQUE means a second insert carrying an existing tag_guid fails on the constraint
            // unless the caller picks a conflict strategy such as replace.
            CREATE.append(FIELD_TAGGUID + " VARCHAR(64) UNIQUE,");
            CREATE.append(FIELD_NAME + " VARCHAR(128),");
            CREATE.append(FIELD_LATEST_TAGGED_DATE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_CREATE_DATE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_LAST_MODIFIED_DATE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_FILE_COUNT + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_ACTIVE_FILE_COUNT + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_DEL_FILE_COUNT + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_COVER_URL + "  VARCHAR(128),");
            CREATE.append(FIELD_COVER_PATH + "  VARCHAR(128),");
            CREATE.append(FIELD_UPDATED_DATE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /**
     * One row per album, with the album GUID unique as in Tags.
     */
    public static final class TABLE_Album_Details {

        public static final String TBL_NAME = "TABLE_Album_Details";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_ALBUMGUID = "alb_albumguid";
        public static final String FIELD_FILE_COUNT = "alb_file_count";
        public static final String FIELD_LAST_MOD_DATE= "alb_last_modified_date";
        public static final String FIELD_ALBUM_NAME = "alb_name";
        public static final String FIELD_EXTRA_1 = "xx_alb_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_alb_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_alb_extra_3";

        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            CREATE.append(FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            CREATE.append(FIELD_ALBUMGUID + " VARCHAR(64) UNIQUE,");
            CREATE.append(FIELD_FILE_COUNT + " INTEGER,");
            // Unlike every other date column in this file, this one is declared VARCHAR, which
            // gives it text affinity, so ordering or comparing on it compares strings rather than
            // numbers.
            CREATE.append(FIELD_LAST_MOD_DATE + " VARCHAR(64),");
            CREATE.append(FIELD_ALBUM_NAME + " VARCHAR(128),");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }

    }

    /**
     * Share targets of a pending upload, linked by an INTEGER event id rather than by the GUID
     * string that Share_To uses.
     */
    public static final class TABLE_Upload_Share_To {

        public static final String TBL_NAME = "TABLE_Upload_Share_To";

        public static final String FIELD_EVENT_ID = "ust_event_id";
        public static final String FIELD_SHARE_ID = "ust_share_id";
        public static final String FIELD_SHARE_TYPE = "ust_share_type";
        public static final String FIELD_ID_TYPE = "ust_id_type";
        public static final String FIELD_DISPLAY_NAME = "ust_display_name";
        /**
         * FIELD_MAPPED_ID and FIELD_CONTACT_DB_ID are named views of the extra_1 and extra_3
         * columns. Renaming these constants is harmless, but changing their string values would
         * point them at columns that do not exist.
         */
        public static final String FIELD_MAPPED_ID = "xx_ust_extra_1";
        public static final String FIELD_CONTACT_DB_ID = "xx_ust_extra_3";
        public static final String FIELD_EXTRA_2 = "xx_ust_extra_2";

        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            CREATE.append(FIELD_EVENT_ID + " INTEGER,");
            CREATE.append(FIELD_SHARE_ID + " VARCHAR(128),");
            CREATE.append(FIELD_SHARE_TYPE + " INTEGER,");
            CREATE.append(FIELD_ID_TYPE + " INTEGER,");
            CREATE.append(FIELD_DISPLAY_NAME + " VARCHAR(128),");
            CREATE.append(FIELD_MAPPED_ID + " VARCHAR(32),");
            // The space after the comma is ignored by SQL, so the statement is the same as for the
            // other columns.
            CREATE.append(FIELD_CONTACT_DB_ID + " INTEGER, ");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32)");
            CREATE.append(");");
        }
    }

    /**
     * Share targets of a downloaded event, keyed by event GUID text and with no uniqueness, so a
     * target may be listed more than once per event.
     */
    public static final class TABLE_Share_To {

        /**
         * The table name differs from the class name ("Event" is included), so SQL built from the
         * class name would hit a missing table; always use TBL_NAME.
         */
        public static final String TBL_NAME = "TABLE_Event_Share_To";

        public static final String FIELD_EVENT_FGUID = "est_event_fguid";
        public static final String FIELD_SHARE_ID = "est_share_id";
        public static final String FIELD_ID_TYPE = "est_id_type";
        public static final String FIELD_DISPLAY_NAME = "est_display_name";
        public static final String FIELD_EXTRA_1 = "xx_est_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_est_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_est_extra_3";

        /**
         * This name is not part of CREATE, so the table has no such column; it can name a value
         * only where a query computes it, for example as an alias on a grouped count.
         */
        public static final String FIELD_SHARED_COUNT = "est_shared_count";

        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            CREATE.append(FIELD_EVENT_FGUID+ " VARCHAR(64),");
            CREATE.append(FIELD_SHARE_ID + " VARCHAR(128),");
            CREATE.append(FIELD_ID_TYPE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_DISPLAY_NAME + " VARCHAR(128),");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER" );
            CREATE.append(");");
        }
    }

    /**
     * One row per file. The GUID is unique, and the three from_* flags and is_deleted are separate
     * integer columns defaulting to 0, so one file can be marked as coming from several sources at
     * once.
     */
    public static final class TABLE_Files {

        public static final String TBL_NAME = "TABLE_Files";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_FILEGUID = "fle_fileguid";
        public static final String FIELD_FILE_NAME = "fle_file_name";
        public static final String FIELD_FILE_SIZE = "fle_file_size";
        public static final String FIELD_DATE = "fle_date";
        public static final String FIELD_LAST_MOD_DATE = "fle_last_mod_date";
        public static final String FIELD_DURATION = "fle_duration";
        public static final String FIELD_MIME = "fle_mime_type";
        public static final String FIELD_ETAG = "fle_etag";
        public static final String FIELD_MEDIA_STATUS = "fle_media_status";
        public static final String FIELD_ALBUMGUID = "fle_albumguid";
        public static final String FIELD_DERIVED_FILE_TYPE = "fle_derived_file_type";
        /**
         * The constant's name says URL but the column string says path; queries use the string, so
         * it is the stored name.
         */
        public static final String FIELD_SERVER_ASSET_URL = "fle_server_asset_path";
        public static final String FIELD_LOCAL_ASSET_PATH = "fle_local_asset_path";
        public static final String FIELD_SERVER_COVER_PATH = "fle_server_cover_path";
        public static final String FIELD_LOCAL_COVER_PATH = "fle_local_cover_path";
        public static final String FIELD_IS_DELETED = "fle_is_deleted";
        public static final String FIELD_FROM_GET_FILES = "fle_from_get_files";
        public static final String FIELD_FROM_SHARE = "fle_from_share";
        public static final String FIELD_FROM_TAGS = "fle_from_tags";
        public static final String FIELD_SHARE_SOURCE_TN = "fle_share_src_tn";
        public static final String FIELD_SHARE_SOURCE_UID = "fle_share_src_uid";
        public static final String FIELD_SHARE_SOURCE_NAME = "fle_share_src_disp_name";
        public static final String FIELD_EXTRA_1 = "xx_fle_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_fle_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_fle_extra_3";

        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            CREATE.append(FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            CREATE.append(FIELD_FILEGUID + " VARCHAR(64) UNIQUE,");
            CREATE.append(FIELD_FILE_NAME + " VARCHAR(128),");
            CREATE.append(FIELD_FILE_SIZE + " INTEGER,");
            CREATE.append(FIELD_DATE + " INTEGER,");
            CREATE.append(FIELD_LAST_MOD_DATE + " INTEGER,");
            CREATE.append(FIELD_DURATION + " INTEGER,");
            CREATE.append(FIELD_MIME + " VARCHAR(32),");
            CREATE.append(FIELD_ETAG + " VARCHAR(64),");
            CREATE.append(FIELD_MEDIA_STATUS + " VARCHAR(24),");
            CREATE.append(FIELD_ALBUMGUID + " VARCHAR(64),");
            CREATE.append(FIELD_DERIVED_FILE_TYPE + " INTEGER,");
            CREATE.append(FIELD_SERVER_ASSET_URL + " VARCHAR(128),");
            CREATE.append(FIELD_LOCAL_ASSET_PATH + " VARCHAR(128),");
            CREATE.append(FIELD_SERVER_COVER_PATH + " VARCHAR(128),");
            CREATE.append(FIELD_LOCAL_COVER_PATH + " VARCHAR(128),");
            // Deletion is a flag, so rows with is_deleted set stay in the table and are still
            // matched by the UNIQUE GUID on a later insert.
            CREATE.append(FIELD_IS_DELETED + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_FROM_GET_FILES + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_FROM_SHARE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_FROM_TAGS + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_SHARE_SOURCE_TN + " VARCHAR(32),");
            CREATE.append(FIELD_SHARE_SOURCE_UID + " VARCHAR(128),");
            CREATE.append(FIELD_SHARE_SOURCE_NAME + " VARCHAR(128),");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /**
     * Pairs of event GUID and file GUID strings, built like Tag_Mapping, with no key, so duplicate
     * pairs are possible and nothing checks either side.
     */
    public static final class TABLE_Event_Mapping {

        public static final String TBL_NAME = "TABLE_Event_Mapping";

        public static final String FIELD_EVENTGUID = "efm_event_guid";
        public static final String FIELD_FILEGUID = "efm_file_guid";
        public static final String FIELD_EXTRA_1 = "xx_efm_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_efm_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_efm_extra_3";

        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            CREATE.append(FIELD_EVENTGUID + " VARCHAR(64),");
            CREATE.append(FIELD_FILEGUID + " VARCHAR(64),");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /**
     * Events queued for upload. It reuses the evn_ column names of TABLE_Events but is a separate
     * table with its own columns, and it has no GUID, so rows are found by _id; the upf_event_id
     * and ust_event_id columns are INTEGER, matching that id's type.
     */
    public static final class TABLE_Upload_Events {

        public static final String TBL_NAME = "TABLE_Upload_Events";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_TITLE = "evn_title";
        /**
         * Here evn_type is declared INTEGER, while TABLE_Events declares the same column name as
         * VARCHAR(32), so a value copied between the two tables may change storage class.
         */
        public static final String FIELD_TYPE = "evn_type";
        public static final String FIELD_DATE = "evn_date";
        public static final String FIELD_SOURCE = "evn_from_source";
        public static final String FIELD_SOURCE_ID_TYPE = "evn_source_id_type";
        public static final String FIELD_DISPLAY_NAME = "evn_display_name";
        public static final String FIELD_ALBUMGUID = "evn_albumguid";
        public static final String FIELD_TAGGUID = "evn_tag_guid";
        public static final String FIELD_LOCATION = "evn_location";
        public static final String FIELD_FILEGUID = "evn_file_guid";
        public static final String FIELD_LOCAL_COVER_PATH = "evn_local_cover_path";
        public static final String FIELD_TOTAL_FILES = "evn_total_files";
        public static final String FIELD_NO_OF_RETRIES = "evn_retries";
        /**
         * Trace id is an alias of the first extra column, which TABLE_Events exposes as its own
         * FIELD_EXTRA_1 under the same string.
         */
        public static final String FIELD_TRACE_ID = "xx_evn_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_evn_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_evn_extra_3";
        public static final String FIELD_IS_TAGGED = "evn_is_tagged";
        public static final String FIELD_IS_SHARED = "evn_is_shared";
        public static final String FIELD_IS_NOTIFIED = "evn_is_notified";
        public static final String FIELD_STATUS_MESSAGE = "evn_status_message";
        public static final String FIELD_IS_ABORTED = "evn_is_aborted";


        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            CREATE.append(FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            CREATE.append(FIELD_TITLE + " VARCHAR(128),");
            CREATE.append(FIELD_TYPE + " INTEGER,");
            CREATE.append(FIELD_DATE + " INTEGER,");
            CREATE.append(FIELD_SOURCE + " VARCHAR(128),");
            CREATE.append(FIELD_SOURCE_ID_TYPE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_DISPLAY_NAME + " VARCHAR(128),");
            CREATE.append(FIELD_ALBUMGUID + " VARCHAR(64),");
            CREATE.append(FIELD_TAGGUID + " VARCHAR(64),");
            CREATE.append(FIELD_LOCATION + " VARCHAR(64),");
            CREATE.append(FIELD_FILEGUID + " VARCHAR(64),");
            CREATE.append(FIELD_LOCAL_COVER_PATH + " VARCHAR(128),");
            CREATE.append(FIELD_TOTAL_FILES + " INTEGER,");
            // Retries start at 0 and each of the is_* flags starts at 0, so a newly inserted event
            // needs none of them set.
            CREATE.append(FIELD_NO_OF_RETRIES + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_IS_TAGGED + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_IS_SHARED + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_IS_NOTIFIED + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_STATUS_MESSAGE + " VARCHAR(256),");
            CREATE.append(FIELD_IS_ABORTED + " INTEGER DEFAULT 0,");
            // Declared earlier among the constants but created after the status columns; only the
            // order in CREATE decides column position, and lookups by name are unaffected.
            CREATE.append(FIELD_TRACE_ID + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /**
     * Files belonging to an upload event. fileguid is not UNIQUE here, unlike in TABLE_Files, so
     * the same GUID can be queued under several events or several times under one.
     */
    public static final class TABLE_Upload_Files {

        public static final String TBL_NAME = "TABLE_Upload_Files";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_EVENT_ID = "upf_event_id";
        public static final String FIELD_FILEGUID = "upf_fileguid";
        public static final String FIELD_ETAG = "upf_etag";
        public static final String FIELD_UPLOAD_URL = "upf_upload_url";
        public static final String FIELD_FILE_NAME = "upf_file_name";
        public static final String FIELD_FILE_SIZE = "upf_file_size";
        public static final String FIELD_DURATION = "upf_duration";
        public static final String FIELD_MIME = "upf_mime_type";
        public static final String FIELD_DATE = "upf_date";
        public static final String FIELD_LOCAL_ASSET_PATH = "upf_local_asset_path";
        public static final String FIELD_LOCAL_COVER_PATH = "upf_local_cover_path";
        public static final String FIELD_UPLOAD_STATUS = "upf_status";
        public static final String FIELD_EXTRA_1 = "xx_upf_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_upf_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_upf_extra_3";

        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            CREATE.append(FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            CREATE.append(FIELD_EVENT_ID + " INTEGER,");
            CREATE.append(FIELD_FILEGUID + " VARCHAR(64),");
            CREATE.append(FIELD_ETAG + " VARCHAR(64),");
            CREATE.append(FIELD_UPLOAD_URL + " VARCHAR(128),");
            CREATE.append(FIELD_FILE_NAME + " VARCHAR(128),");
            CREATE.append(FIELD_FILE_SIZE + " INTEGER,");
            CREATE.append(FIELD_DURATION + " INTEGER,");
            CREATE.append(FIELD_MIME + " VARCHAR(32),");
            CREATE.append(FIELD_DATE + " INTEGER,");
            CREATE.append(FIELD_LOCAL_ASSET_PATH + " VARCHAR(128),");
            CREATE.append(FIELD_LOCAL_COVER_PATH + " VARCHAR(128),");
            // Declared without a default, so an upload status is null until a value is written,
            // unlike the 0-defaulting flags elsewhere.
            CREATE.append(FIELD_UPLOAD_STATUS + " INTEGER,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /**
     * Events held locally; the column set matches what a version-3 database gets either by fresh
     * creation or by onUpgrade, apart from column order.
     */
    public static final class TABLE_Events {

        public static final String TBL_NAME = "TABLE_Events";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_TITLE = "evn_title";
        public static final String FIELD_TYPE = "evn_type";
        public static final String FIELD_DATE = "evn_date";
        public static final String FIELD_SOURCE = "evn_from_source";
        public static final String FIELD_SOURCE_ID_TYPE = "evn_source_id_type";
        public static final String FIELD_SOURCE_DISPLAY_NAME = "evn_source_disp_name";
        public static final String FIELD_ALBUMGUID = "evn_albumguid";
        public static final String FIELD_TAGGUID = "evn_tag_guid";
        public static final String FIELD_LOCATION = "evn_location";
        public static final String FIELD_FILEGUID = "evn_file_guid";
        public static final String FIELD_SERVER_COVER_PATH = "evn_server_cover_path";
        public static final String FIELD_LOCAL_COVER_PATH = "evn_local_cover_path";
        public static final String FIELD_TOTAL_FILES = "evn_total_files";
        public static final String FIELD_IS_DELETED = "evn_is_deleted";
        public static final String FIELD_EXTRA_1 = "xx_evn_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_evn_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_evn_extra_3";
        /**
         * Added to existing databases by the case 2 ALTER in onUpgrade, which uses this constant
         * so the column names match.
         */
        public static final String FIELD_MEDIA_SRC = "evn_media_src";

        public static final StringBuilder CREATE = new StringBuilder();
        static {
            CREATE.append("CREATE TABLE ");
            CREATE.append(TBL_NAME + "(");
            CREATE.append(FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            CREATE.append(FIELD_TITLE + " VARCHAR(128),");
            CREATE.append(FIELD_TYPE + " VARCHAR(32),");
            CREATE.append(FIELD_DATE + " INTEGER,");
            CREATE.append(FIELD_SOURCE + " VARCHAR(128),");
            CREATE.append(FIELD_SOURCE_ID_TYPE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_SOURCE_DISPLAY_NAME + " VARCHAR(128),");
            CREATE.append(FIELD_ALBUMGUID + " VARCHAR(64),");
            CREATE.append(FIELD_TAGGUID + " VARCHAR(64),");
            CREATE.append(FIELD_LOCATION + " VARCHAR(64),");
            CREATE.append(FIELD_FILEGUID + " VARCHAR(64),");
            CREATE.append(FIELD_SERVER_COVER_PATH + " VARCHAR(128),");
            CREATE.append(FIELD_LOCAL_COVER_PATH + " VARCHAR(128),");
            CREATE.append(FIELD_TOTAL_FILES + " INTEGER,");
            CREATE.append(FIELD_IS_DELETED + " INTEGER DEFAULT 0,");
            // In a fresh database this column comes before the extras; in one upgraded through
            // onUpgrade it is the last column.
            CREATE.append(FIELD_MEDIA_SRC + " VARCHAR(128),");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }
}
