/*
 * Reads typed app settings from a remote key-value config, with a fixed or resource-backed
 * fallback for each. Each public getter pairs one ConfigConstantKey with a default and hands both
 * to a private parser. The parser fetches the raw string through APIStub.getConfigConstantValue,
 * converts it, and keeps the default when the string is missing, empty or malformed, logging a
 * warning. The class holds no state and caches nothing, so every call repeats the lookup and sees
 * whatever the store returns at that moment. Lists, image specs and two-row copy get further
 * parsing here or in Constants types. A few getters read only Android resources or return a
 * constant and never consult the config.
 */
package net.taldalor.xfinityshare.login.utilities;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Final and made only of static members, so it is used through static calls alone. Every getter
 * takes an Android Context, which is passed to the config lookup and, in some getters, also used
 * to read string resources for the fallback.
 */
public final class ConfigStub {
    /**
     * Log tag shared by every warning and error this class writes, so all fallback messages can be
     * filtered together.
     */
    private static final String TAG = ConfigStub.class.getSimpleName();

    // Keys used to look up values in the remote config
    public enum ConfigConstantKey {
        /**
         * Each constant pairs its Java name with a hyphenated key string returned by getKey. The
         * parsers log the key string when a value is missing and the Java name when a value fails
         * to parse, so both forms appear in logs.
         */
        CC_CONFIG_COMCAST_DOMAINS("comcast-domains"),
        CC_CONFIG_VIDEO_MAX_SIZE("video-max-size"),
        CC_CONFIG_UPLOAD_CHUNK_SIZE("upload-chunk-size"),
        CC_CONFIG_VIDEO_SELECTION_LIMIT("video-selection-limit"),
        CC_CONFIG_PHOTO_SELECTION_LIMIT("photo-selection-limit"),
        CC_CONFIG_ACTIVITY_REFRESH_INTERVAL("activity-refresh-interval"),
        CC_CONFIG_ENTL_REFRESH_INTERVAL("entitlements-refresh-interval"),
        CC_CONFIG_NOTIFICATION_RESUBSCRIBE_INTERVAL("notification-resubscribe-interval"),
        CC_CONFIG_ACTIVITY_FEED_LIMIT("activity-feed-limit"),
        CC_CONFIG_CONCURRENT_UPLOAD_LIMIT("concurrent-upload-limit"),
        CC_CONFIG_ALBUM_NAME("album-name"),
        CC_CONFIG_SHARE_NOTIFY_DELAY("share-and-notify-delay"),
        CC_CONFIG_STREAM_INVITE_TIMEOUT("stream-invite-timeout"),
        CC_CONFIG_ENABLE_HTTP_304_HANDLING("enable-http-304-handling"),
        CC_CONFIG_STATS_LOGGER_PWD("stats-logger-password"),
        CC_CONFIG_TAG_THUMB_SPEC("tag-thumbnail-dimensions"),
        CC_CONFIG_IMG_THUMB_SPEC("image-thumbnail-dimensions"),
        CC_CONFIG_VIDEO_THUMB_SPEC("video-thumbnail-dimensions"),
        CC_CONFIG_ENABLE_MEDIA_STATUS_CHECK("enable-media-status-check"),
        CC_CONFIG_THRESHOLD_TIME("local-record-storage-check-interval"),
        CC_CONFIG_THRESHOLD_DEVICE_FULL("local-record-no-storage-memory-limit"),
        CC_CONFIG_THRESHOLD_LOW_STORAGE("local-record-low-storage-memory-limit"),
        CC_CONFIG_ENABLE_STORAGE_CATEGORY_CHECK("enable-storage-category-check"),
        CC_CONFIG_STORAGE_NON_TRIPLE_PLAY("non-triple-play-allocated-storage"),
        CC_CONFIG_WEBRTC_PREFER_H264("webrtc-prefer-h264"),
        CC_CONFIG_WEBRTC_PING_INTERVAL("webrtc-ping-interval"),
        CC_CONFIG_WEBRTC_PING_RESPONSE_TIMEOUT("webrtc-ping-response-timeout"),
        CC_CONFIG_REPORTING_ANALYTICS_URL("reporting-analytics-url"),
        CC_CONFIG_REPORTING_ERRORS_URL("reporting-errors-url"),
        CC_CONFIG_FORGOT_UNAME_URL("forgot-username-url"),
        CC_CONFIG_FORGOT_PWD_URL("forgot-password-url"),
        CC_CONFIG_BROADCAST_LOCK_LANDSCAPE("broadcast-should-lock-landscape"),
        CC_CONFIG_CONNECTION_TIMEOUT("connect-timeout"),
        CC_CONFIG_SOCKET_TIMEOUT("network-timeout"),
        CC_CONFIG_UPLOAD_MAX_RETRIES("upload-max-retries"),
        CC_CONFIG_UPLOAD_AUTO_RETRY_CODES("upload-auto-retry-error-codes"),
        CC_CONFIG_LIVESTREAM_CONTACT_SELECTION_TOOLTIP("livestream-contact-selection-tooltip"),
        CC_CONFIG_LIVESTREAM_CONTACT_LIMIT_TOOLTIP("livestream-contact-limit-tooltip"),
        CC_CONFIG_SHARE_CONTACT_SELECTION_TOOLTIP("share-contact-selection-tooltip"),
        CC_CONFIG_LOCATE_UPLOAD_INSTRUCTION_TOOLTIP("locate-upload-instruction-tooltip"),
        CC_CONFIG_LOCATE_MEDIA_INSTRUCTION_TOOLTIP("locate-media-instruction-tooltip"),
        CC_CONFIG_LIVESTREAM_RECIPIENT_INVITE_DISPOSITION("livestream-recipient-invite-disposition"),
        CC_CONFIG_LIVESTREAM_RECIPIENT_UNAVAILABLE_DISPOSITION("livestream-recipient-unavailable-disposition"),
        CC_CONFIG_LIVESTREAM_RECIPIENT_VIEWING_DISPOSITION("livestream-recipient-viewing-disposition"),
        CC_CONFIG_LIVESTREAM_RECIPIENT_LEFT_DISPOSITION("livestream-recipient-left-disposition"),
        CC_CONFIG_LIVESTREAM_DEFAULT_RESOLUTION("default-resolution-models"),
        CC_CONFIG_CAST_TO_TV_CONNECTION_TIMEOUT("casttotv-connection-timeout"),
        CC_CONFIG_SHARECAST_IMG_SPEC("sharecast-image-spec"),
        CC_CONFIG_STB_CACHE_AGE("stb-list-cache-max-age"),
        CC_CONFIG_RESOURCE_CACHE_AGE("resources-cache-max-age"),
        CC_CONFIG_LOCALYTICS_SESSION_EXPIRY("localytics-session-expiry"),
        CC_CONFIG_USE_VIDEO_BRIDGE("webrtc-use-video-bridge"),
        CC_CONFIG_FAQ_URL("share-faq-url"),
        CC_CONFIG_MEDIA_SHARING_URL("terms-and-conditions-url");

        /**
         * Assigned only by the enum constructor; nothing in this class reassigns it.
         */
        private String key;
        ConfigConstantKey(String key){
            this.key = key;
        }

        public final String getKey(){
            return this.key;
        }
    }

    // -----------------------------------------------------------------------------------------------
    // HELPER METHODS TO RETRIEVE CONFIG VALUES
    // -----------------------------------------------------------------------------------------------

    private static String getStringValue(final Context context, final ConfigConstantKey key, final String defaultValue) {
        // Starts as the caller's default so a null lookup leaves it untouched. That default may
        // itself be null, which getIntArrayValue and getStringArrayValue pass to tell a missing
        // key apart from a present one.
        String value = defaultValue;
        String temp = APIStub.getConfigConstantValue(context, key);

        if (temp == null){  // Only a missing value falls back; an empty value is returned as is.
            // An empty string does not reach this branch. Getters that need a fallback for empty
            // text, such as the thumbnail specs, test for emptiness themselves after this returns.
            Log.w(TAG, "Value missing or empty in config, key: " + key.getKey());
        }
        else
            value = temp;

        return value;
    }

    /**
     * Parses with Long.parseLong, so "60000" yields 60000. Text such as "60000 " (with a trailing
     * space), "1.5" or a number beyond the long range throws, and the default is returned.
     */
    private static long getLongValue(final Context context, final ConfigConstantKey key, final long defaultValue) {
        long value = defaultValue;
        String temp = APIStub.getConfigConstantValue(context, key);
        try {
            // TextUtils.isEmpty treats both null and "" as empty, so this one test covers a
            // missing key and an empty value before any parse is tried.
            if (!TextUtils.isEmpty(temp))
                value = Long.parseLong(temp);
            else
                Log.w(TAG, "Value missing or empty in config, key: " + key.getKey());
        }
        catch (NumberFormatException e) {
            // The value is assigned only after parsing succeeds, so a failed parse leaves the
            // default in place.
            Log.w(TAG, "Config: " + key.name() + " is not in proper format: " + temp);
        }

        return value;
    }

    /**
     * Same flow as getLongValue but with Integer.parseInt, so the accepted range is narrower.
     * "3000000000" fits a long yet overflows an int, so parseInt throws and the default comes back
     * instead of a truncated number.
     */
    private static int getIntValue(final Context context, final ConfigConstantKey key, final int defaultValue) {
        int intValue = defaultValue;
        String temp = APIStub.getConfigConstantValue(context, key);
        try {
            if (!TextUtils.isEmpty(temp))
                intValue = Integer.parseInt(temp);
            else
                Log.w(TAG, "Value missing or empty in config, key: " + key.getKey());
        }
        catch (NumberFormatException e) {
            Log.w(TAG, "Config: " + key.name() + " is not in proper format: " + temp);
        }
        return intValue;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case and false for all other
     * text. So a non-empty value like "yes" or "1" yields false even when the default is true; the
     * default survives only when the value is missing or empty.
     */
    private static boolean getBooleanValue(final Context context, final ConfigConstantKey key, final boolean defaultValue) {
        boolean boolValue = defaultValue;
        String temp = APIStub.getConfigConstantValue(context, key);
        try {
            if (!TextUtils.isEmpty(temp))
                boolValue = Boolean.parseBoolean(temp);
            else
                Log.w(TAG, "Value missing or empty in config, key: " + key.getKey());
        }
        catch (Exception e) {
            Log.w(TAG, "Config: " + key.name() + " is not in proper format: " + temp);
        }
        return boolValue;
    }

    /**
     * Double.parseDouble, unlike the integer parsers above, trims surrounding whitespace, so " 2.5
     * " yields 2.5. Text such as "2,5" throws and the default is kept.
     */
    private static double getDoubleValue(final Context context, final ConfigConstantKey key, final double defaultValue) {
        double value = defaultValue;
        String temp = APIStub.getConfigConstantValue(context, key);
        try {
            if (!TextUtils.isEmpty(temp))
                value = Double.parseDouble(temp);
            else
                Log.w(TAG, "Value missing or empty in config, key: " + key.getKey());
        } catch (NumberFormatException e) {
            Log.w(TAG, "Config: " + key.name() + " is not in proper format: " + temp);
        }

        return value;
    }

    /**
     * Passes null as the default to getStringValue, so null here means the key is missing. It then
     * strips brackets and spaces and splits on commas. The result replaces the defaults only when
     * every element parses: it is all or nothing.
     */
    private static int[] getIntArrayValue(final Context context, final ConfigConstantKey key, final int[] defaultValues) {
        int[] values = defaultValues;
        final String valuesString = getStringValue(context, key, null);

        if (valuesString != null) {
            // Example: "[1, 2, 3]".replace("[", "").replace("]", "").replace(" ", "").split(",") = {1,2,3}  (string array)
            String[] valuesStringArray = valuesString.replace("[", "").replace("]", "").replace(" ", "").split(",");
            // Built in a local array so a failure partway through never hands callers a
            // half-filled result.
            int[] parsedValues = new int[valuesStringArray.length];

            try {
                for (int i=0; i<valuesStringArray.length; i++) {
                    parsedValues[i] = Integer.parseInt(valuesStringArray[i]);
                }
                // Reached only if the loop completes. For "[408, x]" the second parseInt throws,
                // this line is skipped and the defaults are returned.
                values = parsedValues;
            } catch (Exception e) {
                // An empty or "[]" config value ends up here as well. Both reduce to "", which
                // splits into one empty element; parseInt("") throws, the error is logged, and the
                // defaults are returned.
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return values;
    }

    /**
     * Each public getter from here on fixes one key and one fallback; the parser chosen sets which
     * text counts as valid.
     */
    public static long getVideoMaxSize(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_VIDEO_MAX_SIZE,
                524288000L);
    }

    public static int getUploadChunkSize(final Context context) {
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_UPLOAD_CHUNK_SIZE,
                5242880);
    }

    public static int getVideoSelectionLimit(final Context context) {
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_VIDEO_SELECTION_LIMIT,
                1);
    }

    public static int getPhotoSelectionLimit(final Context context) {
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_PHOTO_SELECTION_LIMIT,
                20);
    }

    public static long getActivityRefreshInterval(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_ACTIVITY_REFRESH_INTERVAL,
                900000L);
    }

    public static long getEntitlementRefreshInterval(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_ENTL_REFRESH_INTERVAL,
                86400000L);
    }

    public static long getNotificationResubscribeInterval(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_NOTIFICATION_RESUBSCRIBE_INTERVAL,
                1209600000L);
    }

    public static int getActivityFeedLimit(final Context context) {
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_ACTIVITY_FEED_LIMIT,
                25);
    }

    public static int getConcurrentUploadLimit(final Context context) {
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_CONCURRENT_UPLOAD_LIMIT,
                2);
    }

    /**
     * Only a missing key falls back to "Incoming_Media". A present but empty config value is
     * returned as an empty name.
     */
    public static String getAlbumName(final Context context) {
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_ALBUM_NAME, "Incoming_Media");
    }

    public static String getStatsPwd(final Context context) {
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_STATS_LOGGER_PWD, "");
    }

    public static long getShareNotificationDelay(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_SHARE_NOTIFY_DELAY,
                5000L);
    }

    public static long getStreamInviteTimeout(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_STREAM_INVITE_TIMEOUT,
                120000L);
    }

    public static boolean isHttp304HandlingEnabled(final Context context) {
        return getBooleanValue(context, ConfigConstantKey.CC_CONFIG_ENABLE_HTTP_304_HANDLING,
                false);
    }

    /**
     * The default is true, so a missing or empty value enables the check. Any non-empty value
     * other than "true" disables it.
     */
    public static boolean shouldCheckMediaStatus(final Context context) {
        return getBooleanValue(context, ConfigConstantKey.CC_CONFIG_ENABLE_MEDIA_STATUS_CHECK,
                true);
    }

    /**
     * Using "" as the default folds the missing and empty cases together, so both return
     * ImageSpec.DEFAULT. Any other text goes to the ImageSpec string constructor for its own
     * parsing.
     */
    public static Constants.ImageSpec getTagThumbSpec(final Context context) {
        String size = getStringValue(context, ConfigConstantKey.CC_CONFIG_TAG_THUMB_SPEC, "");
        return TextUtils.isEmpty(size) ? Constants.ImageSpec.DEFAULT : new Constants.ImageSpec(size);
    }

    public static Constants.ImageSpec getImageThumbSpec(final Context context) {
        String size = getStringValue(context, ConfigConstantKey.CC_CONFIG_IMG_THUMB_SPEC, "");
        return TextUtils.isEmpty(size) ? Constants.ImageSpec.DEFAULT : new Constants.ImageSpec(size);
    }

    public static Constants.ImageSpec getVideoThumbSpec(final Context context) {
        String size = getStringValue(context, ConfigConstantKey.CC_CONFIG_VIDEO_THUMB_SPEC, "");
        return TextUtils.isEmpty(size) ? Constants.ImageSpec.DEFAULT : new Constants.ImageSpec(size);
    }

    /**
     * Read as an int, unlike the neighbouring storage thresholds, so a configured value above
     * Integer.MAX_VALUE fails to parse and 120000 is returned.
     */
    public static int getThresholdTime(final Context context) {
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_THRESHOLD_TIME,
                120000);
    }

    public static long getThresholdDeviceFullMemoryLimit(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_THRESHOLD_DEVICE_FULL,
                250000000L);
    }

    public static long getThresholdLowStorageMemoryLimit(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_THRESHOLD_LOW_STORAGE,
                1000000000L);
    }

    public static boolean enableStorageCategoryCheck(final Context context) {
        return getBooleanValue(context, ConfigConstantKey.CC_CONFIG_ENABLE_STORAGE_CATEGORY_CHECK,
                false);
    }

    /**
     * The default 10737418240 is larger than Integer.MAX_VALUE, so this getter must read through
     * getLongValue.
     */
    public static long getNonTriplePlayStorageLimit(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_STORAGE_NON_TRIPLE_PLAY,
                10737418240L);
    }

    // -----------------------------------------------------------------------------------------------
    // DEPRECATED VALUES
    // -----------------------------------------------------------------------------------------------
    @Deprecated
    public static boolean getWebRTCH264Pref(final Context context) {
        // Still reads the live config value; the Deprecated mark only warns callers at compile
        // time and does not change the lookup.
        return getBooleanValue(context, ConfigConstantKey.CC_CONFIG_WEBRTC_PREFER_H264,
                false);
    }

    @Deprecated
    public static int getWebRTCPingInterval(final Context context) {
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_WEBRTC_PING_INTERVAL,
                1);
    }

    @Deprecated
    public static int getWebRTCPingResponseTimeout(final Context context) {
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_WEBRTC_PING_RESPONSE_TIMEOUT,
                4);
    }

    public static String getReportingAnalyticsEventsUrl(final Context context) {
        // Read only from app string resources. This method and the errors URL getter below do not
        // consult the reporting URL keys in the enum.
        return context.getResources().getString(R.string.localytics_events_url);
    }

    public static String getReportingAnalyticsErrorsUrl(final Context context) {
        return context.getResources().getString(R.string.localytics_errors_url);
    }

    public static String getForgotUserNameURL(final Context context) {
        // The resource default is read on every call, even when the config holds a value. Only a
        // missing key falls back to it; an empty config value is returned as empty.
        String defaultValue = context.getResources().getString(R.string.forgot_uname_url);
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_FORGOT_UNAME_URL, defaultValue);
    }

    public static String getForgotPasswordURL(final Context context) {
        String defaultValue = context.getResources().getString(R.string.forgot_password_url);
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_FORGOT_PWD_URL, defaultValue);
    }

    public static boolean getBroadcastLockToLandscape(final Context context) {
        return getBooleanValue(context, ConfigConstantKey.CC_CONFIG_BROADCAST_LOCK_LANDSCAPE,
                true);
    }

    public static long getConnectionTimeOut(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_CONNECTION_TIMEOUT,
                40000L);
    }

    public static long getSocketTimeOut(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_SOCKET_TIMEOUT,
                80000L);
    }

    public static int getUploadMaxRetryLimit(final Context context) {
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_UPLOAD_MAX_RETRIES,
                2);
    }

    /**
     * Both paths return a freshly created array, so a caller changing the result cannot affect
     * later calls. With the config value "[500, 503]" the result is {500, 503}.
     */
    public static int[] getUploadAutoRetryCodes(final Context context) {
        return getIntArrayValue(context, ConfigConstantKey.CC_CONFIG_UPLOAD_AUTO_RETRY_CODES, new int[]{408, 504});
    }

    public static String getLiveStreamContactSelectionTooltip(final Context context) {
        // context.getString is shorthand for getResources().getString, so the tooltip getters
        // follow the same pattern as the URL getters: a resource default, replaced only by a
        // non-null config value.
        String defaultValue = context.getString(R.string.livestream_contact_selection_tooltip);
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_LIVESTREAM_CONTACT_SELECTION_TOOLTIP, defaultValue);
    }

    public static String getLiveStreamContactLimitTooltip(final Context context) {
        String defaultValue = context.getString(R.string.livestream_contact_limit_tooltip);
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_LIVESTREAM_CONTACT_LIMIT_TOOLTIP, defaultValue);
    }

    public static String getShareContactSelectionTooltip(final Context context) {
        String defaultValue = context.getString(R.string.share_contact_selection_tooltip);
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_SHARE_CONTACT_SELECTION_TOOLTIP, defaultValue);
    }

    public static String getLocateUploadInstructionTooltip(final Context context) {
        String defaultValue = context.getString(R.string.locate_upload_instruction_tooltip);
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_LOCATE_UPLOAD_INSTRUCTION_TOOLTIP, defaultValue);
    }

    public static String getLocateMediaInstructionToolTip(final Context context) {
        String defaultValue = context.getString(R.string.locate_media_instruction_tooltip);
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_LOCATE_MEDIA_INSTRUCTION_TOOLTIP, defaultValue);
    }

    public static Constants.TwoRowCopy getLiveStreamInviteDisposition(final Context context) {
        String defaultPrimaryValue = context.getString(R.string.livestream_recipient_invite_disposition_primary);
        String defaultSecondaryValue = context.getString(R.string.livestream_recipient_invite_disposition_secondary);
        // Passing "" instead of a real default makes a missing key and an empty value reach
        // parseCopy in the same form. The two resource strings go along as the fallback rows for
        // parseCopy to use.
        String copy = getStringValue(context, ConfigConstantKey.CC_CONFIG_LIVESTREAM_RECIPIENT_INVITE_DISPOSITION, "");
        return Constants.TwoRowCopy.parseCopy(copy, defaultPrimaryValue, defaultSecondaryValue);
    }

    public static Constants.TwoRowCopy getLiveStreamRecipientUnavailableDisposition(final Context context) {
        String defaultPrimaryValue = context.getString(R.string.livestream_recipient_unavailable_disposition_primary);
        String defaultSecondaryValue = context.getString(R.string.livestream_recipient_unavailable_disposition_secondary);
        String copy = getStringValue(context, ConfigConstantKey.CC_CONFIG_LIVESTREAM_RECIPIENT_UNAVAILABLE_DISPOSITION, "");
        return Constants.TwoRowCopy.parseCopy(copy, defaultPrimaryValue, defaultSecondaryValue);
    }

    public static Constants.TwoRowCopy getRecipientViewingCopy(final Context context) {
        String defaultPrimaryValue = context.getString(R.string.livestream_recipient_viewing_disposition_primary);
        // Unlike the invite and unavailable copies, this one has no secondary resource string, so
        // an empty string is passed in its place.
        String defaultSecondaryValue = "";
        String copy = getStringValue(context, ConfigConstantKey.CC_CONFIG_LIVESTREAM_RECIPIENT_VIEWING_DISPOSITION, "");
        return Constants.TwoRowCopy.parseCopy(copy, defaultPrimaryValue, defaultSecondaryValue);
    }

    public static Constants.TwoRowCopy getRecipientLeftCopy(final Context context) {
        String defaultPrimaryValue = context.getString(R.string.livestream_recipient_left_disposition_primary);
        String defaultSecondaryValue = "";
        String copy = getStringValue(context, ConfigConstantKey.CC_CONFIG_LIVESTREAM_RECIPIENT_LEFT_DISPOSITION, "");
        return Constants.TwoRowCopy.parseCopy(copy, defaultPrimaryValue, defaultSecondaryValue);
    }

    public static List<String> getModelNames(final Context context) {
        // Read only from the resource array, not from the default-resolution-models config key.
        // Arrays.asList gives a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException, though set is allowed.
        return Arrays.asList(context.getResources().getStringArray(R.array.model_names));
    }

    /**
     * Splits on commas after removing brackets but, unlike getIntArrayValue, keeps spaces, so "[a,
     * b]" becomes ["a", " b"] with a leading space on the second item. An empty config value is
     * non-null, so it yields a one-element list holding "" rather than the defaults.
     */
    private static List<String> getStringArrayValue(final Context context, final ConfigConstantKey key, final List<String> defaultValues) {
        List<String> value = defaultValues;
        String temp = getStringValue(context, key, null);
        try {
            if (temp != null) {
                String[] tempArr = temp.replace("[", "").replace("]", "").split(",");
                // The list is fixed-size and backed by tempArr, as in getModelNames.
                value = Arrays.asList(tempArr);
            }
        } catch (Exception e) {
            // Keep the default values
        }
        return value;
    }

    public static int getCastToTVConnectionTimeout(final Context context){
        return getIntValue(context, ConfigConstantKey.CC_CONFIG_CAST_TO_TV_CONNECTION_TIMEOUT,
                25000);
    }

    public static Constants.ImageSpec getCastImageSpec(final Context context) {
        String size = getStringValue(context, ConfigConstantKey.CC_CONFIG_SHARECAST_IMG_SPEC, "");
        Constants.ImageSpec defaultSpec = Constants.ImageSpec.DEFAULT_SHARECAST;
        // Unlike the thumbnail getters, the non-empty path also passes DEFAULT_SHARECAST into the
        // ImageSpec constructor along with the configured text.
        return TextUtils.isEmpty(size) ? defaultSpec : new Constants.ImageSpec(size, defaultSpec);
    }

    public static long getSTBCacheMaxAge(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_STB_CACHE_AGE,
                86400000L);
    }

    public static long getResourceCacheMaxAge(final Context context) {
        return getLongValue(context, ConfigConstantKey.CC_CONFIG_RESOURCE_CACHE_AGE,
                86400000L);
    }

    public static long getLocalyticsSessionExpiry(final Context context) {
        // Returns a fixed value and reads neither the context nor the config, so changing the
        // session-expiry entry in the remote config has no effect here.
        return 300000L;
    }

    @Deprecated
    public static boolean shouldUseVideoBridge(final Context context) {
        return getBooleanValue(context, ConfigConstantKey.CC_CONFIG_USE_VIDEO_BRIDGE, false);
    }

    public static String getFAQURL(final Context context) {
        String defaultValue = context.getResources().getString(R.string.setting_help_share_faq_url);
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_FAQ_URL, defaultValue);
    }

    public static String getMediaSharingURL(final Context context) {
        String defaultValue = context.getResources().getString(R.string.about_media_sharing_url);
        // The enum entry used here maps to the key string "terms-and-conditions-url"; the resource
        // default is a separate string, read on every call.
        return getStringValue(context, ConfigConstantKey.CC_CONFIG_MEDIA_SHARING_URL, defaultValue);
    }
}
