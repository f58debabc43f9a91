package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.login.EnvironmentManager;
import net.taldalor.xfinityshare.login.utilities.EStub;

/**
 * <p>
 * This class will provide the interface to get and set shared local preferences.
 * </p>
 *
 */
public class XSPrefManager {

    /**
     * Default for several string getters. getString returns the default only when the key is
     * absent, so callers see the same result for an absent entry and a stored empty string.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Tag for the error logged by getKey when a user-based entry is accessed with no stored user
     * ID.
     */
    private static final String TAG = XSPrefManager.class.getSimpleName();

    /**
     * Every key this class reads or writes. Each entry pairs the stored key string with a flag
     * that picks the store: user-based entries go to the private file named by
     * EStub.getDBPrefKeyValue(context), and all others go to the default shared preferences. Two
     * entries can share a key string without clashing when their flags differ, as
     * USER_AGREED_TO_EULA (user-based) and DEPRECATED_EULA (not) do. A key must always be written
     * and read with the same type, since SharedPreferences throws ClassCastException when the
     * stored type doesn't match the getter.
     */
    enum Preference {

        /**
         * id for log in.
         * Holds users email
         */
        USER_ID("net.taldalor.xfinityshare.username"),

        /**
         * id for log in.
         * Holds users email
         */
        REMEMBER_ID("net.taldalor.xfinityshare.rememberid"),
        /**
         * Flag used to determine if the app has conducted one time sync set up tasks for the
         * current account holder.
         */
        IS_FIRST_SYNC("net.taldalor.xfinityshare.isFirstSync", true),

        NO_MEDIA("net.taldalor.xfinityshare.noMedia"),
        /**
         * Config API Version.
         */
        CONFIG_API_VERSION("net.taldalor.xfinityshare.configapi.version"),


        LAST_RECORDED_LOCATION("net.taldalor.xfinityshare.location.last"),

        /**
         * Holds a boolean indicating if the EULA has been accepted.
         */
        USER_AGREED_TO_EULA("net.taldalor.xfinityshare.eulaAgreed",true),


        /**
         * @deprecated this is for looking up existence of the deprecated eula property
         */
        @Deprecated
        DEPRECATED_EULA("net.taldalor.xfinityshare.eulaAgreed"),

        /**
         * Holds the version of the EULA agreed by the user
         */
        EULA_VERSION_AGREED("net.taldalor.xfinityshare.eula_versionAgreed",true),

        /**
         * Preferred server environment.
         * @see EnvironmentManager
         */
        SERVER_ENVIRONMENT("net.taldalor.xfinityshare.environment.selected"),

        /**
         * When we've updated the app user feed, store the refresh date
         */
        LAST_FEED_REFRESH_TIMESTAMP("net.taldalor.xfinityshare.feed.refreshtimestamp",true),

        /** Holds the guid for the share to tv album */
        SHARE2TV_ALBUM_GUID("net.taldalor.xfinityshare.albums.share2tvguid",true),

        /** Flag for determining there are more ACTIVITY FEED events to be retrieved */
        MORE_EVENTS_ON_SERVER("net.taldalor.xfinityshare.feed.moremessagesflag",true),

        /** Flag for determining if FTUE has been shown to the user */
        FTUE_SHOWN("net.taldalor.xfinityshare.ftue.shown",true),

        /** Flag for determining if the activity feed is dirty */
        ACTIVITY_FEED_DIRTY_FLAG("net.taldalor.xfinityshare.feed.dirtyflag",true),

        /** Flag for determining if cast to tv FTUE has been shown to the user */
        CAST_TO_TV_FTUE_SHOWN("net.taldalor.xfinityshare.cast.tv.ftue.shown",true),


        /** For holding the GCM Reg Token */
        GCM_REG_TOKEN("net.taldalor.ottclient.gcmToken",true),

        /** Recording DVR threshold time for devices */
        LOCAL_RECORDING_THRESHOLD("net.taldalor.xfinityshare.recording.threshold",true),

        /**
         * X1 NOT Detected message need to be shown at app launch or not
         */
        X1_NOT_DETECTED_MESSAGE("net.taldalor.xfinityshare.stream.x1",true),


        /**
         * Lastmodified PreferenceFor Get FIles For Album
         */
        LAST_MODIFIED_GET_FILES_FOR_ALBUM("net.taldalor.xfinityshare.api.lm.gffa",true),
        /**
         * Lastmodified PreferenceFor Get Shares
         */
        LAST_MODIFIED_GET_SHARES("net.taldalor.xfinityshare.api.lm.getshares",true),
        /**
         * Like the other two last-modified entries, this is stored as a long in the user-based
         * file, and its clear method removes only this one.
         */
        LAST_MODIFIED_GET_TAGS("net.taldalor.xfinityshare.api.lm.gettags",true),

        /**
         * stored version code for the apk. used to determine when an app upgrade has occurred.
         */
        APP_VERSION_CODE("net.taldalor.xfinityshare.app.version"),

        /**
         * Language of the associated config.xml currently loaded
         */
        LOADED_CONFIG_LANG("net.taldalor.xfinityshare.app.lang"),

        /**
         * For below dialogs Don't remind me checkboxes
         *
         * 1. Stream Live low storage
         * 2. Stream Live device full
         *
         */
        LOW_STORAGE_DONT_REMIND_ME("net.taldalor.xfinityshare.stream.lowstorage",true),
        DEVICE_FULL_DONT_REMIND_ME("net.taldalor.xfinityshare.stream.devicefull",true),

        CHANGE_TITLE_ALERT("net.taldalor.xfinityshare.cameraroll.changetitle",true),


        /**
         * Coach mark for on streams live contact list selection box
         */
        COACH_MARKS_STREAMLIVE_CONTACT("net.taldalor.xfinityshare.coachmarks.streamlive.contact",true),

        /**
         * Coach mark for on camera roll contact list  during share
         */
        COACH_MARKS_CAMERAROLL_CONTACT("net.taldalor.xfinityshare.coachmarks.cameraroll.contact",true),

        /**
         * Coach mark for on upload complete is dispalayed or not
         */
        COACH_MARKS_CAMERAROLL_UPLOAD_COMPLETE("net.taldalor.xfinityshare.coachmarks.uploadcomplete",true),

        /**
         * Coach mark for on album Display after selecting x1 settop
         */
        COACH_MARKS_ALBUM_VIEW("net.taldalor.xfinityshare.coachmarks.albumview",true),

        /**
         * Coach mark for on single contact selection for camera roll is displayed or not
         */
        COACH_MARKS_SINGLE_CONTACT_SELECTION("net.taldalor.xfinityshare.single.contact.selection",true),

        /**
         * Coach mark for on Cast STB album view
         */
        COACH_MARKS_CAST_ALBUM_VIEW("net.taldalor.xfinityshare.cast.album.view",true),

        /**
         * Timestamp of the decommission message coach mark
         */
        COACH_MARKS_DECOMMISSION_MSG_TIMESTAMP("net.taldalor.xfinityshare.coachmarks.decommission",true),

        /**
         * TImestamp of the last DS Task run
         */
        LAST_DAILY_SYNC_TIMESTAMP("net.taldalor.xfinityshare.scheduler.DSalarm"),

        /**
         * Count of how many times(non distinct) user has been prompted with sw update dialog
         */
        SW_UPDATE_TOTAL_PROMPT("net.taldalor.xfinityshare.swupdate.prompt.count"),

        /**
         * Timestamp of the last sw update prompt
         */
        SW_UPDATE_CHECK_TIMESTAMP("net.taldalor.xfinityshare.swupdate.check.ts"),


        /**
         * Suppress prompt to user to rate app
         */
        APPIRATOR_SUPPRESS_DIALOG("net.taldalor.xfinityshare.suppress_appirator"),

        /**
         * # of times user has been prompted to rate app.
         */
        APPIRATOR_TOTAL_PROMPTS("net.taldalor.xfinityshare.appirator_prompt_count"),
        /**
         * # of times user has visited the share view after install
         */
        SHARE_VISIT_CNT("net.taldalor.xfinityshare.share_visit_cnt"),

        /**
         * # of times user has visited the stream view after install
         */
        STREAM_VISIT_CNT("net.taldalor.xfinityshare.stream_visit_cnt"),

        /**
         * Prompt user if device resolution is set incorrectly
         */
        VIDEO_RESOLUTION_CHECK("net.taldalor.xfinityshare.resolution"),

        /**
         * Not user-based, so this flag lives in the default store, apart from the user-based file,
         * and reads false when absent.
         */
        LOGOUT_IN_PROCESS("net.taldalor.xfinityshare.settings.logout"),

        /** Timestamp of the last STB device info update */
        LAST_STB_DEVICE_UPDATE_TIMESTAMP("net.taldalor.xfinityshare.sharecast.stbdeviceinfo",true),

        /** timestamp for lastFetchedResource Calling Time*/
        LAST_GET_RESOURCE_UPDATE_TIMESTAMP("net.taldalor.xfinityshare.resource",true),

        /**
         * Holds the routingID
         */
        ROUTING_ID("net.taldalor.xfinityshare.routing_id",true),

        /**
         * Holds cust guid
         */
        CUST_GUID("net.taldalor.xfinityshare.custGuid",true),

        /** Count of times user has started cast to a settop */
        CAST_TO_TV_CNT("net.taldalor.xfinityshare.cast_cnt");



        /**
         * Set once by the constructor and never changed afterwards.
         */
        private String mPreferenceName;
        private boolean mIsUserBased;

        /**
         * The one-argument form makes the entry not user-based, so it is kept in the default
         * shared preferences.
         */
        Preference(String name) {
            this(name,false);
        }

        /**
         * isUserBased picks the store for every read, write and clear of this entry, so changing
         * it moves the entry to the other file and the old value is no longer found.
         */
        Preference(String name, boolean isUserBased) {
            mPreferenceName = name;
            mIsUserBased = isUserBased;
        }

        /**
         * The exact key string written to storage; getKey returns it unchanged.
         */
        public final String getPreferenceName() {
            return mPreferenceName;
        }

        public final boolean isUserBasedPreference() {
            return mIsUserBased;
        }

    }

    /**
     * Cached fallback for the ringtone getter. It is filled lazily and kept for the life of the
     * process once it is non-empty.
     */
    private static String defaultRingtonePath;
    /**
     * Stores String value for the preference key in the specified context.
     *
     * @param context reference needed to fetch the default SharedPreferences.
     * @param preference appropriate preference entry to store in persistent storage.
     * @param value for the preference
     */
    private static void putStringValue(Context context, Preference preference, String value) {

        // The store is chosen again on every call, so the user-based file name is re-evaluated
        // each time rather than cached.
        SharedPreferences prefs;
        //check if it is user based (stored under different storage than generic preferences) value
        if(preference.isUserBasedPreference()){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor edit = prefs.edit();
        // The key goes through getKey, which logs an error when a user-based entry is written with
        // no stored user ID; the write still happens.
        edit.putString(getKey(context, preference), value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following read in this process sees the new value. A null value removes the entry.
        edit.apply();
    }

    /**
     * Raw-key variant: the caller supplies both the key and the store choice. The key does not go
     * through getKey, so there is no user ID check or log. Used here for keys read from string
     * resources.
     */
    private static void putStringValue(Context context,final String name,final boolean isUserBased,final String value) {

        SharedPreferences prefs;
        //check if it is user based (stored under different storage than generic preferences) value
        if(isUserBased){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(name, value);
        edit.apply();
    }

    /**
     * Returns the associated String value for the specified {@code preference}
     *
     * @return String value stored with the specified preference key. {@code def} is returned if no entry
     * exists
     */
    static String getStringValue(Context context, Preference preference, final String def) {

        SharedPreferences prefs;
        //check if preference is user based or not
        if(preference.isUserBasedPreference()){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // def is returned only when the key is absent; a stored value, even an empty one, is
        // returned as is.
        return prefs.getString(getKey(context, preference), def);
    }

    /**
     * Raw-key read. The caller must pass the same store flag used when writing, or the lookup hits
     * the other file and returns def.
     */
    private static String getStringValue(Context context, final String key, final boolean isUserBased,final  String def) {

        SharedPreferences prefs;
        //check if preference is user based or not
        if(isUserBased){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs.getString(key, def);
    }




    /**
     * Stores boolean value for the preference key in the specified context.
     *
     * @param context reference needed to fetch the default SharedPreferences.
     * @param preference appropriate preference entry to store in persistent storage.
     * @param value for the preference
     */
    private static void putBooleanValue(Context context, Preference preference, boolean value) {
        SharedPreferences prefs;
        //check if it is user based (stored under different storage than generic preferences) value
        if(preference.isUserBasedPreference()){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(getKey(context,preference), value);
        edit.apply();
    }

    /**
     * Raw-key boolean write. The callers in this class always pass true, so these settings live in
     * the user-based file.
     */
    private static void putBooleanValue(Context context,final String key,final boolean isUserBased, boolean value) {
        SharedPreferences prefs;
        //check if it is user based (stored under different storage than generic preferences) value
        if(isUserBased){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * Returns the associated boolean value for the specified {@code preference}
     *
     * @return boolean value stored with the specified preference key. {@code def} is returned if no entry
     * exists
     */
    private static boolean getBooleanValue(final Context context,final  Preference preference, boolean def) {
        SharedPreferences prefs;
        //check if preference is user based or not
        if(preference.isUserBasedPreference()){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs.getBoolean(getKey(context,preference), def);
    }

    private static boolean getBooleanValue(final Context context,final  String key, final boolean isUserBased, boolean def) {
        SharedPreferences prefs;
        //check if preference is user based or not
        if(isUserBased){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs.getBoolean(key, def);
    }

    /**
     * Stores int value for the preference key in the specified context.
     *
     * @param context reference needed to fetch the default SharedPreferences.
     * @param preference appropriate preference entry to store in persistent storage.
     * @param value for the preference
     */
    private static void putIntegerValue(Context context, Preference preference, int value) {
        SharedPreferences prefs;
        //check if it is user based (stored under different storage than generic preferences) value
        if(preference.isUserBasedPreference()){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(getKey(context, preference), value);
        edit.apply();
    }

    /**
     * Returns the associated int value for the specified {@code preference}
     *
     * @return int value stored with the specified preference key.
     */
    private static int getIntegerValue(final Context context,final  Preference preference,final int def) {
        SharedPreferences prefs;
        //check if preference is user based or not
        if(preference.isUserBasedPreference()){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Only SERVER_ENVIRONMENT, APP_VERSION_CODE and the prompt, visit and cast counters use
        // the int pair. Reading one of them through getLongValue would throw ClassCastException.
        return prefs.getInt(getKey(context,preference), def);
    }

    /**
     * Returns the associated long value for the specified {@code preference}
     *
     * @return preference value stored with the specified preference key. {@code defaultValue} is returned if no entry
     * exists for the given {@code preference}.
     */
    private static long getLongValue(Context context, Preference preference, long defaultValue) {
        SharedPreferences prefs;
        //check if preference is user based or not
        if(preference.isUserBasedPreference()){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Timestamps, thresholds and last-modified dates use the long pair. Reading them as int
        // would throw ClassCastException.
        return prefs.getLong(getKey(context,preference), defaultValue);
    }

    /**
     * Stores long value for the preference key in the specified context.
     *
     * @param context reference needed to fetch the default SharedPreferences.
     * @param preference appropriate preference entry to store in persistent storage.
     * @param value for the preference
     */
    private static void putLongValue(Context context, Preference preference, long value) {
        SharedPreferences prefs;
        //check if it is user based (stored under different storage than generic preferences) value
        if(preference.isUserBasedPreference()){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(getKey(context,preference), value);
        edit.apply();
    }


    /**
     * Deletes the associated value for the specified {@code preference}
     */
    private static void clearPreference(Context context, Preference preference) {
        SharedPreferences prefs;
        //check if it is user based (stored under different storage than generic preferences) value
        if(preference.isUserBasedPreference()){
            prefs = context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor edit = prefs.edit();
        // After removal, each getter returns the default its caller passes, so "cleared" means
        // that default: false for the activity feed dirty flag, true for isFirstSync.
        edit.remove(getKey(context, preference));
        edit.apply();
    }

    /**
     * @param name name is the preference key to look up
     * @param isUserBased checks if the preferernce is user based or not
     * @return returns a boolean value , if present or not
     */
    private static boolean checkIfPresent(final Context context,final String name,final boolean isUserBased){
        // Checks presence only in the chosen store. The name is used as given, not through getKey.
        SharedPreferences prefs;
        if(isUserBased){
            prefs= context.getSharedPreferences(EStub.getDBPrefKeyValue(context), Context.MODE_PRIVATE);
        }
        else {
            prefs= PreferenceManager.getDefaultSharedPreferences(context);
        }

        return prefs.contains(name);


    }

    /**
     * @return - The key name to use for the particular preference.
     */
    private static String getKey(Context context, Preference pref) {

        // The result is always the enum's key string; the store, not the key, separates user-based
        // entries from the rest.
        String key = pref.getPreferenceName();
        // USER_ID must stay non-user-based. The read below goes through getStringValue and back
        // into getKey, so if USER_ID were user-based the two would call each other without end.
        if(pref.isUserBasedPreference()){
            //only prefs that are storing user related information will need a valid userName
            // if check get userName from preference store
            String userName = getStringValue(context, Preference.USER_ID, EMPTY_STRING);
            // An empty user ID is only logged; the caller's read or write goes ahead with the same
            // key.
            if(TextUtils.isEmpty(userName)){
                Log.e(TAG, "Couldnt retrieve user name for pref: "+pref.name());
            }

        }
        return key;
    }

    /**
     * recording the language of the loaded config file
     *
     * @param context
     * @param lang
     */
    public static void setConfigLanguage(Context context, String lang) {
        putStringValue(context, Preference.LOADED_CONFIG_LANG, lang);
    }

    /**
     * return the language of the loaded config file
     *
     * @param context
     * @return
     */
    public static String getConfigLanguage(Context context, String def) {
        // def is returned only when no language has been stored.
        String storedValue = getStringValue(context, Preference.LOADED_CONFIG_LANG, def);
        return storedValue;
    }

    public static void setGCMToken(Context context, String id) {
        putStringValue(context, XSPrefManager.Preference.GCM_REG_TOKEN, id);
    }

    public static String getGCMToken(Context context){
        // Empty when no token has been stored or after clearGCMToken.
        return getStringValue(context, XSPrefManager.Preference.GCM_REG_TOKEN, EMPTY_STRING);
    }

    public static void clearGCMToken(Context context){
        clearPreference(context, Preference.GCM_REG_TOKEN);
    }

     /***
     * If user has seen a FTUE
      * @param context
     * @param defaultValue
     */
    public static boolean ftueShown(Context context,boolean defaultValue) {
        // Returns the caller's default until setFTUEShown runs, and again after clearFTUEShown.
        return getBooleanValue(context, Preference.FTUE_SHOWN,defaultValue);
    }

    /**
     * mark the FTUE as shown
     * @param context
     */
    public static void setFTUEShown(Context context) {
        // Only ever writes true; clearFTUEShown is the way back to unset.
        putBooleanValue(context, Preference.FTUE_SHOWN, true);
    }

    /**
     * returns whether the cast to tv ftue has been shown
     * @param context
     */
    public static boolean cast2TVftueShown(Context context,boolean defaultValue) {
        return getBooleanValue(context, Preference.CAST_TO_TV_FTUE_SHOWN,defaultValue);
    }

    public static void setcast2TVftueShown(Context context) {
        // Only ever writes true, and this class has no clear for this flag.
        putBooleanValue(context, Preference.CAST_TO_TV_FTUE_SHOWN, true);
    }

    /**
     * clear the flag if ftue has been shown
     * @param context
     */
    public static void clearFTUEShown(Context context) {
        clearPreference(context, Preference.FTUE_SHOWN);
    }

    /**
     * Stores the users ID for use in accessing the data base
     * @param context The context
     * @param id The user ID
     */
    public static void setUserID(Context context, String id) {
        // The ID is lowercased before storing, so mixed-case input is saved in lower case. A null
        // id throws NullPointerException here and nothing is written.
        id = id.toLowerCase();
        putStringValue(context,Preference.USER_ID, id);
    }

    public static void setRememberID(Context context, String id){
        // Lowercased like the user ID; a null id throws NullPointerException before anything is
        // stored.
        id = id.toLowerCase();
        putStringValue(context,Preference.REMEMBER_ID, id);
    }

    /**
     * Retrieves the users ID from storage
     * @param context The context
     * @return the current users ID
     */
    public static String getUserID(Context context) {
        // Same as getUserID(context, false): the full stored value, or empty when none is stored.
        return getUserID(context,false);
    }

    public static String getRememberID(Context context){
        return getStringValue(context,Preference.REMEMBER_ID, EMPTY_STRING);
    }
    /**
     * Retrieves the users ID from storage with option to
     * strip the domain.
     * @param context The context
     * @param stripDomain flag, set to true to remove the @domain part of the user ID
     * @return the current users ID
     */
    public static String getUserID(Context context, boolean stripDomain) {
        // Empty when unset. That same empty value is what getKey logs about.
        String storedValue = getStringValue(context, Preference.USER_ID, EMPTY_STRING);

        //check if caller wants the domain removed from userName
        if(stripDomain){
            //did they have a domain associated to the email/user id to strip off?
            int indexOf = storedValue.indexOf("@");
            //now strip off domain
            storedValue = indexOf>=0? storedValue.substring(0,indexOf) : storedValue;
        }

        // With stripping, only the text before the first "@" is kept: "ab@cd" becomes "ab". A
        // value with no "@" is returned whole, and one starting with "@" becomes empty.
        return storedValue;
    }

    /**
     * clear User ID from preference store
     *
     * @param context
     */
    public static void clearUserID(Context context) {
        // After clearing, getUserID returns empty and every user-based access logs the
        // missing-name error in getKey.
        clearPreference(context, Preference.USER_ID);
    }

    public static void setFirstSync(Context context, boolean firstTime) {
        putBooleanValue(context, Preference.IS_FIRST_SYNC, firstTime);
    }

    public static boolean isFirstSync(Context context) {
        // Absent means true, so a never-set or cleared entry counts as a first sync;
        // setFirstSync(false) marks setup as done.
        return getBooleanValue(context, Preference.IS_FIRST_SYNC, true);
    }

    public static void setConfigAPIVersion(final Context context,  String version){
        putStringValue(context,Preference.CONFIG_API_VERSION,version);
    }

    public static String getConfigAPIVersion(final Context context){
        // Empty when no version has been stored or after clearConfigAPIVersion.
        return getStringValue(context, Preference.CONFIG_API_VERSION,EMPTY_STRING);
    }

    public static void clearConfigAPIVersion(final Context context){
        clearPreference(context,Preference.CONFIG_API_VERSION);
    }
    /**
     * Grab the timestamp of the last feed refresh.
     *
     * @param context our reference to persistent storage.
     * @param defaultValue what to return if one has never been persisted
     * @return the stored refresh timestamp
     */
    public static long getFeedRefreshTimestamp(Context context, long defaultValue) {
        // defaultValue is returned when nothing is stored or after clearFeedRefreshTimestamp.
        return getLongValue(context, Preference.LAST_FEED_REFRESH_TIMESTAMP,defaultValue);
    }

    /**
     * Store the timestamp of the last feed refresh.
     *
     * @param context our reference to persistent storage.
     * @param refreshTimestamp the refresh timestamp.
     */
    public static void setFeedRefreshTimestamp(Context context, long refreshTimestamp) {
        putLongValue(context, Preference.LAST_FEED_REFRESH_TIMESTAMP, refreshTimestamp);
    }

    /**
     * Remove the stored feed refresh timestamp.
     *
     * @param context reference needed to fetch the default SharedPreferences.
     */
    public static void clearFeedRefreshTimestamp(Context context) {
        clearPreference(context, Preference.LAST_FEED_REFRESH_TIMESTAMP);
    }

    public static String getLastRecordedLocation(Context context,String def) {
        return getStringValue(context, Preference.LAST_RECORDED_LOCATION,def);
    }

    public static void setLastRecordedLocation(Context context, String location) {
        putStringValue(context, Preference.LAST_RECORDED_LOCATION, location);
    }

    /**
     * Retrieves the users share to tv album GUID from storage
     * @param context The context
     * @return the share to tv album GUID
     */
    public static String getShare2TvAlbumGuid(Context context,String def) {
        return getStringValue(context, Preference.SHARE2TV_ALBUM_GUID, def);
    }

    /**
     * Stores the share to tv albums guid in preferences.
     *
     * @param context The context
     * @param shareToTvAlbumGuid The guid that was created for the Share2TV Album
     */
    public static void setShare2TvAlbumGuid(Context context,String shareToTvAlbumGuid) {
        putStringValue(context, Preference.SHARE2TV_ALBUM_GUID, shareToTvAlbumGuid);
    }

    /**
     * Remove the local reference of share to tv albums guid.
     *
     * @param context reference needed to fetch the default SharedPreferences.
     */
    public static void clearShare2TvAlbumGuid(Context context) {
        clearPreference(context,Preference.SHARE2TV_ALBUM_GUID);
    }

    /**
     * Set a reference to determining if there is more activity feed remaining
     * to be retrieved
     *
     * @param context our reference to persistent storage.
     * @param moreMesages indicate what to return if more activity events exist
     */
    public static void setMoreServerEventsFlag(Context context, boolean moreMesages) {
        putBooleanValue(context, Preference.MORE_EVENTS_ON_SERVER, moreMesages);
    }

    /**
     * Determine if there are more activity feed events to be loaded or not.
     *
     * @param context our reference to persistent storage.
     * @return true, if more events exist
     */
    public static boolean areMoreEventsPresent(Context context) {
        // False when absent, so no stored flag means no more events to load.
        return getBooleanValue(context, Preference.MORE_EVENTS_ON_SERVER, false);
    }

    /**
     * Set flag in prefs that store this information
     *
     * @see {@link XSPrefManager}
     *
     * @param context our reference to persistent storage.
     * @param eulaVersionCode Holds the version of the agreed to EULA
     */
    public static void setEulaToAgreed(final Context context, final String eulaVersionCode){
        //store version AND also the fact we agreed
        putBooleanValue(context, Preference.USER_AGREED_TO_EULA, true);
        // The flag and the version are written by two separate edits, not one editor, flag first.
        // hasUserAgreedToEula checks only the flag, never the version.
        putStringValue(context, Preference.EULA_VERSION_AGREED,eulaVersionCode);
    }

    public static boolean hasUserAgreedToEula(final Context context){
        // False when absent. This reads the user-based copy of the eulaAgreed key.
        return getBooleanValue(context,Preference.USER_AGREED_TO_EULA,false);
    }


    /**
     * Look for user who agreed BEFORE EULA version was also captured, this will tell us if a user
     * was prompted before EULA 3.2.
     *
     * @param context
     * @return old value of EULA agreed if it exists
     */
    @Deprecated
    public static boolean getVersionPre3_2Eula(final Context context){
        // Reads the same key string as USER_AGREED_TO_EULA but from the default store, because
        // DEPRECATED_EULA is not user-based. setEulaToAgreed never writes that store, so this
        // returns false unless the default store already holds the key.
        return getBooleanValue(context,Preference.DEPRECATED_EULA,false);
    }

    /**
     * Returns the EULA version agreed by the user
     * @param context
     * @return
     */
    public static String getEULAVersionAgreed(final Context context){
        // Empty when no version has been recorded.
        return getStringValue(context, Preference.EULA_VERSION_AGREED, EMPTY_STRING);
    }


    /**
     * store server environment id in preferences
     *
     * @param context
     * @param avail
     @see {@link XSPrefManager}
     */
    public static void setEnvironment(Context context, final EnvironmentManager.EnvAvail avail) {
        // A null avail throws NullPointerException. The id is stored as an int in the default
        // store, not the user-based file.
        putIntegerValue(context, Preference.SERVER_ENVIRONMENT, avail.getEnvironmentId());

    }

    /**
     * return server environment that is associated with the current saved server enviroment id in preferences
     *
     * @param context
     @see {@link XSPrefManager}
     */
    public static EnvironmentManager.EnvAvail getEnvironment(final Context context,
            final EnvironmentManager.EnvAvail defaultEnv) {

        // defaultEnv.getEnvironmentId() is evaluated before the read, so a null defaultEnv throws
        // even when a value is stored. The stored id is mapped back through fromValue.
        return EnvironmentManager.EnvAvail.fromValue(getIntegerValue(context, Preference.SERVER_ENVIRONMENT,
                defaultEnv.getEnvironmentId()));
    }


    /**
     * The three last-modified dates (files for album, tags, shares) are separate long entries in
     * the user-based file, and each clear method resets only its own.
     */
    public static long lastModifiedDateGFFA(Context context, long def) {
        return getLongValue(context, Preference.LAST_MODIFIED_GET_FILES_FOR_ALBUM,def);
    }

    public static void setLastModifiedDateGFFA(Context context, long date) {
        putLongValue(context, Preference.LAST_MODIFIED_GET_FILES_FOR_ALBUM,date);
    }
    /**
     * Remove the local reference of last modified date.
     *
     * @param context reference needed to fetch the default SharedPreferences.
     */
    public static void clearLastModifiedDateGFFA(Context context) {
        clearPreference(context, Preference.LAST_MODIFIED_GET_FILES_FOR_ALBUM);
    }

    public static long lastModifiedDateGetTagsAPI(Context context, long def) {
        return getLongValue(context, Preference.LAST_MODIFIED_GET_TAGS,def);
    }

    public static void setLastModifiedDateGetTagsAPI(Context context,
            long date) {
        putLongValue(context, Preference.LAST_MODIFIED_GET_TAGS,date);
    }
    /**
     * Remove the local reference of last modified date.
     *
     * @param context reference needed to fetch the default SharedPreferences.
     */
    public static void clearLastModifiedDateGetTagsApi(Context context) {
        clearPreference(context, Preference.LAST_MODIFIED_GET_TAGS);
    }

    public static long lastModifiedDateGetShareApi(Context context, long def) {
        return getLongValue(context, Preference.LAST_MODIFIED_GET_SHARES,def);
    }

    public static void setLastModifiedDateGetShareApi(Context context,
            long date) {
        putLongValue(context, Preference.LAST_MODIFIED_GET_SHARES, date);
    }
    /**
     * Remove the local reference of last modified date.
     *
     * @param context reference needed to fetch the default SharedPreferences.
     */
    public static void clearLastModifiedDateGetShareApi(Context context) {
        clearPreference(context, Preference.LAST_MODIFIED_GET_SHARES);
    }


    /**
     * Get the saved app version code.
     *
     * <p>
     *     This should check {@link Preference#APP_VERSION_CODE} and return its value.  If
     *     its never a been persisted, then the passed in {@code legacyValue} should be returned.
     * </p>
     *
     * @param context
     * @param legacyValue - The VERSION_CODE value that should be used as a baseline if this
     *                    value was never previously persisted for this client.
     *
     *
     * @return
     */
    public static int getSavedAppVersionCode(Context context,  int legacyValue) {
        // Returns legacyValue only while nothing has been saved. Once saveAppVersionCode has run,
        // the saved value always wins.
        return getIntegerValue(context, Preference.APP_VERSION_CODE, legacyValue);
    }

    /**
     * Save the app version code.  Used to record when an app upgrade has occurred.
     *
     * @param context
     * @param versionCode - The app's VERSION_CODE value.
     */
    public static void saveAppVersionCode(Context context, int versionCode){
        putIntegerValue(context, Preference.APP_VERSION_CODE, versionCode);
    }

    public static void setLocalNotificationStatus(Context context, boolean status) {
        // The key comes from a string resource, not the enum, and the value goes to the user-based
        // file. The getter must use the same resource key and store flag to find it.
        putBooleanValue(context, context.getString(R.string.setting_notification_all),true, status);
    }

    public static boolean getLocalNotificationStatus(Context context) {
        // When unset, the default comes from a boolean resource that is read on every call.
        return getBooleanValue(context, context.getString(R.string.setting_notification_all),true,context.getResources().getBoolean(R.bool.setting_default_notification_all));
    }

    public static void setDownloadOnWifiStatus(Context context, boolean status) {
        // Same scheme as the notification setting: resource key, user-based file.
        putBooleanValue(context, context.getString(R.string.setting_wifi_all),true, status);
    }

    public static boolean getDownloadOnWifiStatus(Context context) {
        // When unset, falls back to the boolean resource default.
        return getBooleanValue(context, context.getString(R.string.setting_wifi_all),true,context.getResources().getBoolean(R.bool.setting_default_wifi_all));
    }

    public static boolean shouldSetDefaultResolution(Context context) {
        // While nothing is stored, the default is computed by DeviceStateUtils.isDefaultResolution
        // on every call. Once setDefaultResolution writes a value, that value is returned instead.
        boolean shouldSetResolution = getBooleanValue(context, Preference.VIDEO_RESOLUTION_CHECK, DeviceStateUtils.isDefaultResolution(context));

        return shouldSetResolution;
    }

    public static void setNotificationRingtone(Context context, String path) {
        // Stored in the user-based file under a resource-named key. A null path removes the entry,
        // so the getter then falls back to the default sound.
        putStringValue(context,context.getString(R.string.setting_notification_ringtone_name),true,path);

    }

    public static String getNotificationRingtone(Context context) {
        // The fallback is evaluated before the lookup, so the default path is read and cached even
        // when a ringtone is stored.
        return getStringValue(context, context.getString(R.string.setting_notification_ringtone_name), true, getNotificationRingtonePath(context));
    }

    private static String getNotificationRingtonePath(Context context) {
        // The resource is re-read only while the cache is null or empty; after the first non-empty
        // read, the cached string is reused.
        if(TextUtils.isEmpty(defaultRingtonePath)) {
            defaultRingtonePath = setNotificationRingTonePath(context);
        }
         return defaultRingtonePath;
    }

    private static String  setNotificationRingTonePath(Context context) {
        // This only reads the default-sound string resource; the caller stores it in the cache.
        String ringToneUri = context.getString(R.string.setting_default_sound);
        return ringToneUri;
    }

    /**
     * Flag used to determine if the feed is dirty.
     *
     * @param context application context.
     * @return true, if the event feed is dirty and requires to fetch events from the server.
     */
    public static boolean isActivityFeedDirty(final Context context){
        // False when absent, so a cleared flag reads as not dirty.
        return getBooleanValue(context, Preference.ACTIVITY_FEED_DIRTY_FLAG,false);
    }

    /**
     * Mark the activity feed as dirty.
     *
     * @param context application context.
     */
    public static void setActivityFeedFlagAsDirty(final Context context){
        // Only ever sets true; clearActivityFeedDirtyFlag removes the entry, which then reads as
        // false.
        putBooleanValue(context, Preference.ACTIVITY_FEED_DIRTY_FLAG, true);
    }

    /**
     * Clear the activity feed dirty flag
     * @param context
     */
    public static void clearActivityFeedDirtyFlag(final Context context) {

        clearPreference(context, Preference.ACTIVITY_FEED_DIRTY_FLAG);

    }

    /**
     * Recording DVR Threshold
     *
     * @param context reference needed to fetch the default SharedPreferences.
     */
    public static long getLocalRecordingThreshold(Context context, long defaultValue) {
        return getLongValue(context, Preference.LOCAL_RECORDING_THRESHOLD,defaultValue);
    }

    public static void setLocalRecordingThreshold(Context context, long recordingThreshold) {
        putLongValue(context, Preference.LOCAL_RECORDING_THRESHOLD, recordingThreshold);
    }


    public static boolean getX1DetectionDisplayStatus(Context context, boolean def) {
        // Returns def until setX1DetectionDisplayStatus has stored a value; this class never
        // clears it.
        return getBooleanValue(context, Preference.X1_NOT_DETECTED_MESSAGE,def);
    }

    public static boolean getLowStorageDontRemindMeStatus(final Context context, boolean def) {
        return getBooleanValue(context, Preference.LOW_STORAGE_DONT_REMIND_ME, def);
    }

    public static boolean getDeviceFullDontRemindMeStatus(final Context context, boolean def) {
        return getBooleanValue(context, Preference.DEVICE_FULL_DONT_REMIND_ME, def);
    }


    /**
     * Method to enter the flag  X1_NOT_DETECTED_MESSAGE
     * @param context
     * @param status
     */
    public static void setX1DetectionDisplayStatus(final Context context, boolean status) {

        putBooleanValue(context, Preference.X1_NOT_DETECTED_MESSAGE,status);
    }

    /**
     * Method to enter the Low Storage flag Status
     * @param context
     * @param status
     */
    public static void setLowStorageDontRemindMeStatus(final Context context,boolean status){
        putBooleanValue(context,Preference.LOW_STORAGE_DONT_REMIND_ME,status);
    }

    /**
     * Method to enter the Device Full flag Status
     * @param context
     * @param status
     */
    public static void setDeviceFullDontRemindMeStatus(final Context context,boolean status){
        putBooleanValue(context,Preference.DEVICE_FULL_DONT_REMIND_ME,status);
    }

    /**
     * Method to enter the default resolution to be set
     * @param context
     * @param status
     */
    public static void setDefaultResolution(final Context context,boolean status){
        putBooleanValue(context,Preference.VIDEO_RESOLUTION_CHECK,status);
    }

    public static boolean getChangeTitleAlertShowStatus(final Context context, boolean def) {
        return getBooleanValue(context, Preference.CHANGE_TITLE_ALERT, def);
    }

    /**
     * Method to enter the change title alert
     * @param context
     * @param status
     */
    public static void setChangeTitleAlertShowStatus(final Context context,boolean status){
        putBooleanValue(context,Preference.CHANGE_TITLE_ALERT,status);
    }

    /**
     * Method to get the coach mark flag for contact list for StreamLive action tyoe
     *
     * @param context
     * @param def
     */
    public static boolean getStreamLiveContactStatus(final Context context, boolean def) {
        // Each coach-mark getter returns the caller's def until its setter has stored a value.
        // None of these flags is cleared in this class.
        return getBooleanValue(context, Preference.COACH_MARKS_STREAMLIVE_CONTACT, def);
    }

    /**
     * Method to enter the coach mark flag for contact list for StreamLive action type
     *
     * @param context
     * @param status
     */
    public static void setStreamLiveContactStatus(final Context context,boolean status){
        putBooleanValue(context, Preference.COACH_MARKS_STREAMLIVE_CONTACT,status);
    }

    /**
     * Method to get the coach mark for contact list for Share action type
     *
     * @param context
     * @param def
     */
    public static boolean getShareContactStatus(final Context context, boolean def) {
        return getBooleanValue(context, Preference.COACH_MARKS_CAMERAROLL_CONTACT, def);
    }

    /**
     * Method to enter the coach mark for contact list for Share action type
     *
     * @param context
     * @param status
     */
    public static void setShareContactStatus(final Context context,boolean status){
        putBooleanValue(context, Preference.COACH_MARKS_CAMERAROLL_CONTACT,status);
    }

    /**
     * Returns the coach mark preference for Album view after X1 fragment
     *
     * @param context
     * @param def
     * @return
     */
    public static boolean getAlbumViewStatus(final Context context, boolean def) {
        return getBooleanValue(context, Preference.COACH_MARKS_ALBUM_VIEW, def);
    }

    /**
     * store the coach mark preference for Album view after X1 fragment
     *
     * @param context
     * @param status
     */
    public static void setAlbumViewStatus(final Context context,boolean status){
        putBooleanValue(context, Preference.COACH_MARKS_ALBUM_VIEW,status);
    }

    /**
     * Method to get the coach marks for Upload completion
     *
     * @param context
     * @param def
     */
    public static boolean getUploadCompleteStatus(final Context context, boolean def) {
        return getBooleanValue(context, Preference.COACH_MARKS_CAMERAROLL_UPLOAD_COMPLETE, def);
    }

    /**
     * Method to enter the coach mark flag for upload complete
     * @param context
     * @param status
     */
    public static void setUploadCompleteStatus(final Context context,boolean status){
        putBooleanValue(context, Preference.COACH_MARKS_CAMERAROLL_UPLOAD_COMPLETE,status);
    }

    /**
     * Method to get the coach mark flag for single contact selection of
     * camera roll
     * @param context
     * @param def
     */
    public static boolean getSingleContactSelectionStatus(final Context context, boolean def) {
        return getBooleanValue(context, Preference.COACH_MARKS_SINGLE_CONTACT_SELECTION, def);
    }

    /**
     * Method to enter the coach mark flag for single contact selection of
     * camera roll
     * @param context
     * @param status
     */
    public static void setSingleContactSelectionStatus(final Context context,boolean status){
        putBooleanValue(context, Preference.COACH_MARKS_SINGLE_CONTACT_SELECTION,status);
    }

    /**
     * Set the current users app rating prompt counter.
     *
     *
     * <p>
     *     We're most interested in the count of times that the dialog has been
     *     presented to the user.
     * </p>
     *
     * @param context application context
     */
    public static void setAppiratorPromptCount(Context context, int count) {

        putIntegerValue(context, Preference.APPIRATOR_TOTAL_PROMPTS,count);
    }

    /**
     * Get the current users app rating prompt counter.
     *
     *
     * <p>
     *     We're most interested in the count of times that the dialog has been
     *     presented to the user.
     * </p>
     *
     * @param context application context
     */
    public static int getAppiratorPromptCount(Context context){
        // 0 when absent, including after suppressAppirator has removed it.
        return getIntegerValue(context, Preference.APPIRATOR_TOTAL_PROMPTS,0);
    }

    /**
     * Suppression only occurs if the user opts to not rate the app again.
     *
     * @param context
     * @param suppressApp true to suppress rate app prompt,
     *                    false to allow rate app prompt.
     *
     */
    public static void suppressAppirator(Context context, boolean suppressApp) {
        // The flag is written before the counters are removed. The counters are removed whatever
        // suppressApp is, so calling this with false still resets every count to 0.
        putBooleanValue(context, Preference.APPIRATOR_SUPPRESS_DIALOG, suppressApp);

        //when suppressing app, remove all preferences for performing the analytics logic
        removeAppiratorCountPreference(context);
    }

    /**
     * Get the current suppression status of the rate app prompt.
     *
     * @see #suppressAppirator(android.content.Context, boolean)
     *
     * @param context {@code Activity} to be referenced in the expression.
     * @return
     */
    public static boolean isAppiratorSuppressed(Context context) {
        // False when absent, so the prompt is allowed until suppression is stored.
        return getBooleanValue(context,Preference.APPIRATOR_SUPPRESS_DIALOG,false);
    }

    /**
     * Returns how many times user has visited the stream view
     * @return int value
     */
    public static int getStreamVisitCount(Context context){
       return getIntegerValue(context,Preference.STREAM_VISIT_CNT,0);
    }

    /**
     * sets how many times user has visited the stream view
     * @param count
     */
    public static void setStreamVisitCount(Context context, int count){
        putIntegerValue(context, Preference.STREAM_VISIT_CNT,count);
    }


    /**
     * Returns how many times user has visited the share view
     * @return int value
     */
    public static int getShareVisitCount(Context context){
        return getIntegerValue(context,Preference.SHARE_VISIT_CNT,0);
    }

    /**
     * sets how many times user has visited the share view
     * @param count
     */
    public static void setShareVisitCount(Context context, int count){
        putIntegerValue(context, Preference.SHARE_VISIT_CNT,count);
    }

    /**
     * Returns how many times user has cast a file to a settop
     * @return int value
     */
    public static int getCastCount(Context context){
        // This count is also removed by suppressAppirator, after which it reads 0.
        return getIntegerValue(context,Preference.CAST_TO_TV_CNT,0);
    }

    /**
     * sets how many times user has casted
     * @param count
     */
    public static void setCastCount(Context context, int count){
        putIntegerValue(context, Preference.CAST_TO_TV_CNT,count);
    }

    /**
     * clears the app rating counters when user opts to not rate the app
     * @param context
     */
    private static void removeAppiratorCountPreference(final Context context) {
        // All four entries are non-user-based, so they are removed from the default store;
        // afterwards each count getter returns 0.
        clearPreference(context, Preference.SHARE_VISIT_CNT);
        clearPreference(context, Preference.STREAM_VISIT_CNT);
        clearPreference(context, Preference.APPIRATOR_TOTAL_PROMPTS);
        clearPreference(context,Preference.CAST_TO_TV_CNT);
    }

    /**
     * set the time stamp of when the task runs ..
     * @param dateTime
     */
    public static void setLastDailyTaskDateTime(Context context, Long dateTime) {
        // The Long is unboxed when passed on, so null throws NullPointerException and nothing is
        // written.
        putLongValue(context, Preference.LAST_DAILY_SYNC_TIMESTAMP, dateTime);
    }
    /**
     * returns the time stamp of when the daily sync task runs ..
     */
    public static Long getLastDailyTaskDateTime(Context context,Long timeToGet) {

        // timeToGet is unboxed before the read, so a null default throws even when a timestamp is
        // stored. The result is boxed again on return.
        return getLongValue(context, Preference.LAST_DAILY_SYNC_TIMESTAMP,timeToGet);
    }

    public static void clearLastDailyTaskDateTime(Context context) {
        clearPreference(context, Preference.LAST_DAILY_SYNC_TIMESTAMP);
    }
    /**
     * @param context
     * @return timestamp of sw update
     */
    public static Long getLastSWUpdatePromptTimeStamp(Context context,long def) {
        // def when absent, boxed into a Long on return.
        return getLongValue(context,Preference.SW_UPDATE_CHECK_TIMESTAMP,def);
    }

    /**
     * Stores the timestamp of the last sw update prompt
     * @param context
     * @param timeInMillis
     */
    public static void setLastSWUpdatePromptTimeStamp(Context context, long timeInMillis) {
        putLongValue(context, Preference.SW_UPDATE_CHECK_TIMESTAMP, timeInMillis);
    }

    /**
     * Clear the Last SW update prompt time stamp
     * @param context
     */
    public static void clearLastSWUpdatePromptTimeStamp(Context context) {
        clearPreference(context,Preference.SW_UPDATE_CHECK_TIMESTAMP);
    }

    /**
     * @param context
     * @return total count of the times user has been prompted with sw update dialog
     */
    public static int getTotalSWUpdatePrompt(Context context) {
        return getIntegerValue(context,Preference.SW_UPDATE_TOTAL_PROMPT,0);
    }

    /**
     * Set the total sw update prompts
     * @param context
     * @param count
     */
    public static void setTotalSWUpdatePrompt(Context context, int count) {
        putIntegerValue(context, Preference.SW_UPDATE_TOTAL_PROMPT, count);
    }

    /**
     * Increments the sw update dialog prompt.
     * @param context
     */
    public static void incrementSWUpdatePromptCounter(Context context) {

        // Read, add one, write back: with nothing stored, the first call saves 1. At
        // Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE.
        int count = getIntegerValue(context, Preference.SW_UPDATE_TOTAL_PROMPT, 0);
        //increment the count of # of times user is prompted
        setTotalSWUpdatePrompt(context, (1 + count));
    }

    /**
     * @param context
     * Clear the Sw update
     */
    public static void clearTotalSWUpdatePrompt(Context context) {
        clearPreference(context,Preference.SW_UPDATE_TOTAL_PROMPT);
    }


    /**
     * Returns the coach mark preference for Cast to STB Album view after X1 fragment
     *
     * @param context
     * @param def
     * @return
     */
    public static boolean getCastAlbumViewStatus(final Context context, boolean def) {
        return getBooleanValue(context, Preference.COACH_MARKS_CAST_ALBUM_VIEW, def);
    }

    /**
     * store the coach mark preference for Cast to STB Album view after fetching X1's list
     *
     * @param context
     * @param status
     */
    public static void setCastAlbumViewStatus(final Context context,boolean status){
        putBooleanValue(context, Preference.COACH_MARKS_CAST_ALBUM_VIEW,status);
    }

    /**
     * Store a value representing if the user is logging out
     * @param context
     * @param logoutflag
     */
    public static void setLogoutProcessFlag(final Context context, final boolean logoutflag){
        putBooleanValue(context,Preference.LOGOUT_IN_PROCESS,logoutflag);
    }

    /**
     * check if the user is still logging out
     * @param context
     * @return
     */
    public static boolean isLogoutProcessRunning(final Context context){
        // False when absent or after clearLogoutProcessFlag.
        return getBooleanValue(context,Preference.LOGOUT_IN_PROCESS,false);
    }

    /**
     * clears the stored value representing if the user is logging out
     * @param context
     */
    public static void clearLogoutProcessFlag(final Context context) {
        clearPreference(context,Preference.LOGOUT_IN_PROCESS);
    }

    public static void setSTBDeviceInfoTimeStamp(final Context context, final long value) {
        putLongValue(context, Preference.LAST_STB_DEVICE_UPDATE_TIMESTAMP, value);
    }

    public static long getSTBDeviceInfoTimeStamp(final Context context) {
        // 0 when never set or after clearSTBDeviceInfoTimeStamp.
        return  getLongValue(context, Preference.LAST_STB_DEVICE_UPDATE_TIMESTAMP, 0);
    }

    public static void clearSTBDeviceInfoTimeStamp(final Context context) {
        clearPreference(context, Preference.LAST_STB_DEVICE_UPDATE_TIMESTAMP);
    }


    public static String getRoutingID(final Context context) {
        // Empty when unset; kept in the user-based file.
        return getStringValue(context, Preference.ROUTING_ID, EMPTY_STRING);
    }

    public static void setRoutingID(final Context context, final String routingId) {
        putStringValue(context, Preference.ROUTING_ID,routingId);
    }


    public static String getCustGuid(final Context context) {
        // Empty when unset; kept in the user-based file.
        return getStringValue(context, Preference.CUST_GUID, EMPTY_STRING);
    }

    public static void setCustGuid(final Context context, final String custGuid) {
        putStringValue(context, Preference.CUST_GUID,custGuid);
    }



    public static void setGetResourceTimeStamp(final Context context, final long value) {
        putLongValue(context, Preference.LAST_GET_RESOURCE_UPDATE_TIMESTAMP, value);
    }

    public static long getResourceTimeStamp(final Context context) {
        // 0 when never set or after clearResourceTimeStamp.
        return  getLongValue(context, Preference.LAST_GET_RESOURCE_UPDATE_TIMESTAMP, 0);
    }


    public static void clearResourceTimeStamp(final Context context) {
        clearPreference(context, Preference.LAST_GET_RESOURCE_UPDATE_TIMESTAMP);
    }


    public static void setNoMedia(Context context,boolean isNoMedia){
       putBooleanValue(context,Preference.NO_MEDIA,isNoMedia);
    }

    public static boolean noMedia(Context context){
       // False when absent; NO_MEDIA lives in the default store.
       return getBooleanValue(context,Preference.NO_MEDIA,false);
    }

    public static void setDecommissionMsgTimeStamp(final Context context, final long value) {
        putLongValue(context, Preference.COACH_MARKS_DECOMMISSION_MSG_TIMESTAMP, value);
    }

    public static long getDecommissionMsgTimeStamp(final Context context) {
        // 0 when never set; this class has no clear for this timestamp.
        return  getLongValue(context, Preference.COACH_MARKS_DECOMMISSION_MSG_TIMESTAMP, 0);
    }

}
