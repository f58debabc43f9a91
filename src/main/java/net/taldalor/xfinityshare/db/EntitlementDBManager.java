/*
 * Defines the schema of the entitlement SQLite file and builds or migrates it when the base helper
 * opens that file. Each nested table class holds its column-name constants and a CREATE statement
 * that its static initializer assembles once. onCreate runs the eleven CREATE statements for a
 * fresh file. onUpgrade instead applies the version steps in order, from the stored version up to
 * DB_VERSION. Both run inside one transaction, so a failed step leaves the file as it was.
 */
package net.taldalor.xfinityshare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.taldalor.xfinityshare.utilities.Log;

/**
 * Database helper class for managing entitlement
 *
 */
public class EntitlementDBManager extends BaseDBManager {

    /**
     * Log tag taken from the class's simple name, so it follows a rename of the class.
     */
    private static final String TAG = EntitlementDBManager.class.getSimpleName();
    /**
     * File name shared by the constructor and checkDataBase, so the existence check looks at the
     * same file this helper opens.
     */
    private static final String DB_NAME = "etl.db";
    /**
     * Schema version handed to the base helper; the last migration step (case 5) takes a file to
     * this value, so raising it needs a matching new case in onUpgrade.
     */
    private static final int DB_VERSION = 6;

    public EntitlementDBManager(final Context context) {
        // Passes the file name and schema version together with the same false flag that
        // checkDataBase uses, which keeps both pointed at one file.
        super(context, DB_NAME, false, null, DB_VERSION);
    }

    /**
     * Runs only for a file with no schema yet, so every table comes from its current CREATE
     * statement and no ALTER step is needed.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.d(TAG, "Creating etl database");
        // Wraps all table creation in one transaction: if any execSQL throws, endTransaction runs
        // without the success mark and no table is kept.
        db.beginTransaction();
        try {
            createTables(db);
            // Must stay the last step in the try block, because marking success before a later
            // statement would commit a partial schema.
            db.setTransactionSuccessful();
        } finally {
            // In the finally block, so the transaction is closed on both success and exception;
            // the exception still reaches the caller.
            db.endTransaction();
        }
    }

    /**
     * Brings an older file up to DB_VERSION by replaying each step after its stored version, all
     * inside one transaction.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.d(TAG, "Upgrading etl database, old version:" + oldVersion + ", new:" + newVersion);
        db.beginTransaction();
        try {
            // each case falls through so that all later migration steps are applied too
            switch (oldVersion) {
                // Example: a file at version 3 enters at case 3, creates TBL_Devices, falls into
                // case 4 for TBL_Dictionary, then runs both case 5 ALTERs and stops at the break.
                // A file already at 6 or at any unlisted value goes to default and nothing
                // changes.
                case 1:
                    // These CREATE statements have no IF NOT EXISTS, so a table that already
                    // exists makes execSQL throw and the whole upgrade rolls back.
                    db.execSQL(TABLE_Config_Constants.CREATE.toString());
                    db.execSQL(TABLE_ServiceIdentity.CREATE.toString());
                case 2:
                    db.execSQL(TABLE_Policies.CREATE.toString());
                case 3:
                    db.execSQL(TABLE_Devices.CREATE.toString());
                case 4:
                    db.execSQL(TABLE_Dictionary.CREATE.toString());
                // The step from 5 to 6 adds the two columns that a fresh CREATE of TBL_ENTITLEMENT
                // already contains; the column names and TEXT type must stay the same in both
                // places.
                case 5:
                    // An added nullable TEXT column holds NULL in every row that existed before
                    // the upgrade.
                    db.execSQL(
                            "ALTER TABLE " + TABLE_Entitlement.TBL_NAME + " ADD COLUMN " + TABLE_Entitlement.FIELD_CUST_GUID + " TEXT");
                    db.execSQL(
                            "ALTER TABLE " + TABLE_Entitlement.TBL_NAME + " ADD COLUMN " + TABLE_Entitlement.FIELD_DB_PREF_KEY + " TEXT");
                    // Stops the fall-through after the newest step; a future step goes as a new
                    // case above this break, and the existing break then moves to the new case.
                    break;
                default:
                    break;
            }
            // Commits only after every step has run, so a file never records a partly applied
            // migration.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reports whether the database file is already present by delegating to the base helper's
     * checkIfDBExists, using the same name and flag as the constructor.
     */
    public boolean checkDataBase(final Context context) {
        return checkIfDBExists(context, DB_NAME, false);
    }

    /**
     * Called only from onCreate, inside its transaction; every table in the schema must be listed
     * here, or fresh installs will lack it.
     */
    private void createTables(final SQLiteDatabase db) {
        // create tables
        db.execSQL(TABLE_Entitlement.CREATE.toString());
        db.execSQL(TABLE_Services.CREATE.toString());
        db.execSQL(TABLE_ServiceParams.CREATE.toString());
        db.execSQL(TABLE_ServiceIdentity.CREATE.toString());
        db.execSQL(TABLE_Api_Meta.CREATE.toString());
        db.execSQL(TABLE_Api_Error.CREATE.toString());
        db.execSQL(TABLE_User_Errors.CREATE.toString());
        db.execSQL(TABLE_Config_Constants.CREATE.toString());
        db.execSQL(TABLE_Policies.CREATE.toString());
        db.execSQL(TABLE_Devices.CREATE.toString());
        db.execSQL(TABLE_Dictionary.CREATE.toString());
    }

    private void dropTables(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Entitlement.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Services.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ServiceParams.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ServiceIdentity.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Api_Meta.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Api_Error.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_User_Errors.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Config_Constants.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Policies.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Devices.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Dictionary.TBL_NAME);
    }

    /***************
     * TABLES *
     ***************/
    /*
     * 			TABLE TBL_DICTIONARY
     * 
     */
    protected static final class TABLE_Dictionary {
        /**
         * Stores string pairs keyed by key; key is NOT NULL but has no UNIQUE, so the schema
         * itself allows several rows with the same key.
         */
        public static final String TBL_NAME = "TBL_Dictionary";

        public static final String FIELD_KEY = "key";
        public static final String FIELD_VALUE = "value";
        public static final String FIELD_EXTRA_1 = "xx_dictionary_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_dictionary_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_dictionary_extra_3";

        /**
         * Built once by the static block when the class is first used; callers take toString() of
         * it and never append to it.
         */
        private static final StringBuilder CREATE = new StringBuilder();

        static {
            // Example result: "CREATE TABLE TBL_Dictionary(key TEXT NOT NULL,value
            // TEXT,xx_dictionary_extra_1 VARCHAR(32),xx_dictionary_extra_2
            // VARCHAR(32),xx_dictionary_extra_3 INTEGER);". Every column but the last ends with a
            // comma.
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_KEY + " TEXT NOT NULL,");
            CREATE.append(FIELD_VALUE + " TEXT,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }


    /*
     * 			TABLE TBL_DEVICES
     * 
     */
    protected static final class TABLE_Devices {
        /**
         * One row per device entry; name and uid are NOT NULL, so an insert with either one
         * missing fails.
         */
        public static final String TBL_NAME = "TBL_Devices";

        public static final String FIELD_DEVICE_NAME = "device_name";
        public static final String FIELD_DEVICE_ID = "device_id";
        public static final String FIELD_IS_CAST_READY = "device_cast_ready";
        public static final String FIELD_UID = "device_uid";
        public static final String FIELD_EXTRA_1 = "xx_devices_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_devices_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_devices_extra_3";

        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_DEVICE_NAME + " TEXT NOT NULL,");
            CREATE.append(FIELD_DEVICE_ID + " TEXT,");
            // Flag stored as an integer, 0 unless set, since SQLite has no boolean type.
            CREATE.append(FIELD_IS_CAST_READY + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_UID + " TEXT NOT NULL,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /*
     * TABLE TBL_POLICIES
     *
     */
    protected static final class TABLE_Policies {
        /**
         * Name/value rows; plc_name must be non-null, and VARCHAR(32) gives TEXT affinity only, so
         * SQLite does not cut off or reject longer names.
         */
        public static final String TBL_NAME = "TBL_POLICIES";

        public static final String FIELD_POLICY_NAME = "plc_name";
        public static final String FIELD_POLICY_VALUE = "plc_value";
        public static final String FIELD_EXTRA_1 = "xx_plc_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_plc_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_plc_extra_3";

        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_POLICY_NAME + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_POLICY_VALUE + " TEXT,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /*
     * 			TABLE TBL_CONFIG_CONSTANTS
     *
     */
    protected static final class TABLE_Config_Constants {
        /**
         * Key/value/type rows where coc_key is UNIQUE: a second plain insert of the same key
         * fails, though SQLite still lets several rows have a NULL key.
         */
        public static final String TBL_NAME = "TBL_CONFIG_CONSTANTS";

        public static final String FIELD_KEY = "coc_key";
        public static final String FIELD_VALUE = "coc_value";
        public static final String FIELD_TYPE = "coc_type";
        public static final String FIELD_EXTRA_1 = "xx_coc_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_coc_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_coc_extra_3";

        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_KEY + " VARCHAR(64) UNIQUE,");
            CREATE.append(FIELD_VALUE + " VARCHAR(512),");
            // Type code defaults to 0 when an insert omits it.
            CREATE.append(FIELD_TYPE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }


    /*
     * 			TABLE TBL_USER_ERRORS
     *
     */
    protected static final class TABLE_User_Errors {
        /**
         * Message rows keyed by uer_key, which is UNIQUE with the same NULL exception as the
         * config table.
         */
        public static final String TBL_NAME = "TBL_USER_ERRORS";

        public static final String FIELD_KEY = "uer_key";
        public static final String FIELD_MESSAGE = "uer_message";
        public static final String FIELD_EXTRA_1 = "xx_ape_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_ape_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_ape_extra_3";

        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_KEY + " VARCHAR(64) UNIQUE,");
            CREATE.append(FIELD_MESSAGE + " VARCHAR(256),");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /*
     * 			TABLE TBL_API_ERROR
     *
     */
    protected static final class TABLE_Api_Error {
        /**
         * Error entries per API name and service, both NOT NULL; neither column is unique, so
         * several rows may share a pair.
         */
        public static final String TBL_NAME = "TBL_API_ERROR";

        public static final String FIELD_API_NAME = "ape_descriptor";
        public static final String FIELD_API_SERVICE = "ape_service";
        public static final String FIELD_ERROR_TYPE = "ape_error_type";
        public static final String FIELD_HTTP_CODE = "ape_http_code";
        public static final String FIELD_RESPONSE_BODY = "ape_response_body";
        public static final String FIELD_MESSAGE = "ape_error_message";
        public static final String FIELD_IS_DEFAULT = "ape_is_default";
        public static final String FIELD_EXTRA_1 = "xx_ape_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_ape_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_ape_extra_3";

        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_API_NAME + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_API_SERVICE + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_ERROR_TYPE + " VARCHAR(32),");
            // HTTP status kept as an integer, 0 when not given.
            CREATE.append(FIELD_HTTP_CODE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_RESPONSE_BODY + " VARCHAR(128),");
            CREATE.append(FIELD_MESSAGE + " VARCHAR(256),");
            // Integer flag, 0 by default.
            CREATE.append(FIELD_IS_DEFAULT + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /*
     * 			TABLE TBL_API_META
     * 
     */
    protected static final class TABLE_Api_Meta {
        /**
         * One row per API name with its URL, HTTP method, service and service URL; name and
         * service are required.
         */
        public static final String TBL_NAME = "TBL_API_META";

        public static final String FIELD_API_NAME = "apm_descriptor";
        public static final String FIELD_API_URL = "apm_url";
        public static final String FIELD_API_HTTP = "apm_http_method";
        public static final String FIELD_API_SERVICE = "apm_service";
        public static final String FIELD_API_SERVICE_URL = "apm_service_dom_url";
        public static final String FIELD_EXTRA_1 = "xx_apm_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_apm_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_apm_extra_3";

        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_API_NAME + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_API_URL + " VARCHAR(128),");
            CREATE.append(FIELD_API_HTTP + " VARCHAR(32),");
            CREATE.append(FIELD_API_SERVICE + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_API_SERVICE_URL + " VARCHAR(128),");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /*
     * 			TABLE TBL_SRV_IDENTITY
     * 
     */
    protected static final class TABLE_ServiceIdentity {
        /**
         * Identity rows per service; _id is assigned by SQLite, and service name and uid are NOT
         * NULL.
         */
        public static final String TBL_NAME = "TBL_SRV_IDENTITY";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_SERVICE_NAME = "sri_name";
        public static final String FIELD_IDENTITY_PARAM = "sri_identity_param";
        public static final String FIELD_IDENTITY_TYPE = "sri_identity_type";
        public static final String FIELD_IDENTITY_VALUE = "sri_identity_value";
        public static final String FIELD_UID = "sri_uid";
        public static final String FIELD_EXTRA_1 = "xx_sri_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_sri_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_sri_extra_3";

        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
            // deleted.
            CREATE.append(FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            CREATE.append(FIELD_SERVICE_NAME + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_IDENTITY_PARAM + " VARCHAR(32),");
            // Identity type is an integer code that defaults to 0.
            CREATE.append(FIELD_IDENTITY_TYPE + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_IDENTITY_VALUE + " VARCHAR(32),");
            CREATE.append(FIELD_UID + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /*
     * 			TABLE TBL_SRV_PARAMS
     * 
     */
    protected static final class TABLE_ServiceParams {
        /**
         * Named parameter values per service and uid; _id is an autoincrement key like the
         * identity table.
         */
        public static final String TBL_NAME = "TBL_SRV_PARAMS";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_SERVICE_NAME = "srp_name";
        public static final String FIELD_PARAM_NAME = "srp_param_name";
        public static final String FIELD_PARAM_VALUE = "srp_param_value";
        public static final String FIELD_HAS_CHANGED = "srp_has_changed";
        public static final String FIELD_UID = "srp_uid";
        public static final String FIELD_EXTRA_1 = "xx_srp_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_srp_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_srp_extra_3";

        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            CREATE.append(FIELD_SERVICE_NAME + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_PARAM_NAME + " VARCHAR(32),");
            CREATE.append(FIELD_PARAM_VALUE + " VARCHAR(32),");
            // Integer marker with no default, so rows inserted without it hold NULL rather than 0.
            CREATE.append(FIELD_HAS_CHANGED + " INTEGER,");
            CREATE.append(FIELD_UID + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

    /*
     * 			TABLE TBL_SERVICES
     * 
     */
    protected static final class TABLE_Services {
        /**
         * One row per service per user, enforced by the composite primary key on srv_name plus
         * srv_uid.
         */
        public static final String TBL_NAME = "TBL_SERVICES";

        public static final String FIELD_SERVICE_NAME = "srv_name";
        public static final String FIELD_SERVICE_STATE = "srv_state";
        public static final String FIELD_UID = "srv_uid";
        public static final String FIELD_EXTRA_1 = "xx_srv_extra_1";
        public static final String FIELD_EXTRA_2 = "xx_srv_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_srv_extra_3";

        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_SERVICE_NAME + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_SERVICE_STATE + " VARCHAR(32),");
            CREATE.append(FIELD_UID + " VARCHAR(32) NOT NULL,");
            CREATE.append(FIELD_EXTRA_1 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            // Ends with a comma, unlike the last column of the other tables, because the PRIMARY
            // KEY clause follows; moving or removing that clause means fixing this comma.
            CREATE.append(FIELD_EXTRA_3 + " INTEGER,");
            // Inserting the same service name and uid twice conflicts with this key instead of
            // adding a second row.
            CREATE.append("PRIMARY KEY (" + FIELD_SERVICE_NAME + "," + FIELD_UID + ")");
            CREATE.append(");");
        }
    }

    /*
     * 			TABLE TBL_ENTITLEMENT
     * 
     */
    protected static final class TABLE_Entitlement {
        /**
         * Holds one row per user's entitlement, tokens and config version; etl_uid is UNIQUE and
         * etl_date is required.
         */
        public static final String TBL_NAME = "TBL_ENTITLEMENT";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_STATUS_CODE = "etl_status_code";
        public static final String FIELD_STATUS_MSG = "etl_status_msg";
        public static final String FIELD_IS_HSD_ENABLED = "etl_hsd_enabled";
        public static final String FIELD_IS_CDV_ENABLED = "etl_cdv_enabled";
        public static final String FIELD_IS_VIDEO_ENABLED = "etl_video_enabled";
        public static final String FIELD_IS_RTC2TV_ENABLED = "etl_rtc2tv_enabled";
        public static final String FIELD_DATE = "etl_date";
        public static final String FIELD_UID = "etl_uid";
        public static final String FIELD_ACCESS_TOKEN = "etl_access_token";
        public static final String FIELD_REFRESH_TOKEN = "etl_refresh_token";
        public static final String FIELD_TOKEN_EXPIRY = "etl_expiry_period";
        public static final String FIELD_TOKEN_TYPE = "etl_token_type";
        public static final String FIELD_TOKEN_SCOPE = "etl_token_scope";
        public static final String FIELD_CONFIG_VERSION = "etl_config_version";
        /**
         * Reuses the first spare column name, so the mapped uid is stored in xx_etl_extra_1 and
         * the class has no separate FIELD_EXTRA_1 constant.
         */
        public static final String FIELD_MAPPED_UID = "xx_etl_extra_1";
        /**
         * Together with FIELD_DB_PREF_KEY, also added by the version-5 ALTER in onUpgrade; a
         * rename here changes both the fresh schema and that migration.
         */
        public static final String FIELD_CUST_GUID = "etl_cguid";
        public static final String FIELD_DB_PREF_KEY = "etl_db_pref_key";
        public static final String FIELD_EXTRA_2 = "xx_etl_extra_2";
        public static final String FIELD_EXTRA_3 = "xx_etl_extra_3";


        private static final StringBuilder CREATE = new StringBuilder();

        static {
            CREATE.append("CREATE TABLE " + TBL_NAME + "(");
            CREATE.append(FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            CREATE.append(FIELD_STATUS_CODE + " VARCHAR(32),");
            CREATE.append(FIELD_STATUS_MSG + " VARCHAR(256),");
            // Each of the four service flags is an integer, 0 unless an insert sets it.
            CREATE.append(FIELD_IS_HSD_ENABLED + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_IS_CDV_ENABLED + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_IS_VIDEO_ENABLED + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_IS_RTC2TV_ENABLED + " INTEGER DEFAULT 0,");
            // NOT NULL with no default, so every insert has to supply a date value.
            CREATE.append(FIELD_DATE + " INTEGER NOT NULL,");
            // UNIQUE uid means a second plain insert for the same user fails; a new entitlement
            // for an existing user needs an update or a replacing insert.
            CREATE.append(FIELD_UID + " VARCHAR(32) UNIQUE,");
            // Declared lengths like 1024 are not enforced by SQLite, so longer tokens are still
            // stored whole.
            CREATE.append(FIELD_ACCESS_TOKEN + " VARCHAR(1024),");
            CREATE.append(FIELD_REFRESH_TOKEN + " VARCHAR(256),");
            // Expiry period stored as an integer, 0 when not given.
            CREATE.append(FIELD_TOKEN_EXPIRY + " INTEGER DEFAULT 0,");
            CREATE.append(FIELD_TOKEN_TYPE + " VARCHAR(32),");
            CREATE.append(FIELD_TOKEN_SCOPE + " VARCHAR(256),");
            CREATE.append(FIELD_CONFIG_VERSION + " VARCHAR(32),");
            CREATE.append(FIELD_MAPPED_UID + " VARCHAR(32),");
            CREATE.append(FIELD_CUST_GUID + " TEXT,");
            CREATE.append(FIELD_DB_PREF_KEY + " TEXT,");
            CREATE.append(FIELD_EXTRA_2 + " VARCHAR(32),");
            CREATE.append(FIELD_EXTRA_3 + " INTEGER");
            CREATE.append(");");
        }
    }

}
