package net.taldalor.xfinityshare.login.utilities;

import android.content.Context;
import android.text.TextUtils;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.constants.SCodes;
import net.taldalor.xfinityshare.common.http.ServiceRequestURL.Builder;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.EnvironmentManager;
import net.taldalor.xfinityshare.pojo.APIErrorPojo;
import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.pojo.APIMetaPojo;
import net.taldalor.xfinityshare.pojo.ConfigConstantPojo;
import net.taldalor.xfinityshare.pojo.ConfigPolicyPojo;
import net.taldalor.xfinityshare.pojo.UserErrorPojo;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Utility to build urls of all services
 */
public class APIStub {

    /**
     * These parts wrap a code into a suffix on the critical-error text. Code "004" becomes "
     * [77004]". Codes 001 to 004 mark fallbacks that have no HTTP status behind them.
     */
    private static final String DEFAULT_ERR_CODE_PREFIX = " [77";
    private static final String DEFAULT_ERR_CODE_SUFFIX = "]";
    private static final String DEFAULT_UNKNOWN_HTTP_CODE = "001";
    private static final String DEFAULT_UNKNOWN_ERR_CODE = "002";
    private static final String DEFAULT_UNKNOWN_EXC_CODE = "003";
    private static final String DEFAULT_UNKNOWN_CODE = "004";

    private static final String TAG = APIStub.class.getSimpleName();

    /**
     * Static helpers only; no instances.
     */
    private APIStub() {
    }

    /**
     * Every lookup in this class calls this afresh. Nothing is cached here, so changes to the
     * stored API info show up on the next call.
     */
    private static APIListPojo getAPIInfo(Context aContext) {
        return DBFactory.getEntitlementDB(aContext).getCurrentApiInfo(aContext);
    }

    private static String getDefaultErrorMessage(Context aContext, int aCode) {
        // An HTTP code of 0 is reported as code "001". For example, 503 yields " [77503]" after
        // the critical-error text, and 0 yields " [77001]".
        return getDefaultErrorMessage(aContext, (aCode == 0) ? DEFAULT_UNKNOWN_HTTP_CODE : String.valueOf(aCode));
    }

    private static String getDefaultErrorMessage(Context aContext, String aCode) {
        // The critical-error text always comes first, followed by the bracketed code.
        return SCodes.HTTP_CRITICAL_ERROR.getMessage(aContext) + DEFAULT_ERR_CODE_PREFIX +
                aCode + DEFAULT_ERR_CODE_SUFFIX;
    }

    /**
     * This method gives the error message as detailed in the API meta data XML for the given API
     * and HTTP code combination.
     * 
     * @param aContext : The context
     * @param aAPIName : The API Name for which error is looked up.
     * @param aHTTPCode : The HTTP code returned by the client.
     * @return : The error message to be displayed.
     */
    public static String getErrorMessage(Context aContext, APIName aAPIName, int aHTTPCode, String aRequestData) {
        String message = "";

        // With a null API name, the per-code lookup is skipped and only the general fallback below
        // applies.
        if (aAPIName != null) {
            String service = aAPIName.getApiService();
            String apiName = aAPIName.getApiName();
            APIListPojo info = getAPIInfo(aContext);
            // The request data is passed along with the HTTP code, so one code can map to
            // different messages depending on the request.
            APIErrorPojo errorPojo = info.getAPIErrorObject(service, apiName, aHTTPCode, aRequestData);
            if (errorPojo != null) message = errorPojo.getMessage();
        }

        // An empty message from the metadata counts as missing. The fallback is the
        // server-unavailable lookup for the same API. That lookup never comes back here, so there
        // is no loop, and it falls back in turn to the SCodes server-unavailable text.
        if (TextUtils.isEmpty(message)) {
            message = APIStub.getErrorMessage(aContext, aAPIName, GeneralError.ERROR_SERVER_UNAVAILABLE);
        }
        return message;

    }

    /**
     * This method gives the error message as detailed in the API meta data XML for the given API
     * and generic error type combination.
     * 
     * @param aContext : The context
     * @param aAPIName : The API Name for which error is looked up.
     * @param aError : The generic error type
     * @return : The error message to be displayed.
     */
    public static String getErrorMessage(Context aContext, APIName aAPIName, GeneralError aError) {
        String message = "";
        // A null API name looks errors up under the DEFAULT_SVC / DEFAULT_API entry of the
        // metadata.
        String service = (aAPIName == null) ? "DEFAULT_SVC" : aAPIName.getApiService();
        String apiName = (aAPIName == null) ? "DEFAULT_API" : aAPIName.getApiName();
        APIListPojo info = getAPIInfo(aContext);
        // aError must not be null here, since getType() is called on it before any fallback runs.
        APIErrorPojo errorPojo = info.getAPIErrorObject(service, apiName, aError.getType());
        if (errorPojo != null) message = errorPojo.getMessage();
        if (TextUtils.isEmpty(message)) message = getDefaultGeneralErrorMessage(aContext, aError);
        return message;
    }

    /**
     * This method gives the error message for the given generic error type, looked up under the
     * default API entry of the API meta data.
     * 
     * @param aContext : The context
     * @param aError : The generic error type
     * @return : The error message to be displayed.
     */
    public static String getErrorMessage(Context aContext, GeneralError aError) {
        // Same as passing a null API name: the lookup uses the default API entry.
        return getErrorMessage(aContext, null, aError);
    }

    private static String getDefaultGeneralErrorMessage(Context aContext, GeneralError aError) {
        // Starts from the " [77004]" message. ERROR_BAD_RESPONSE, and any value without a case
        // below, keeps it.
        String defaultErr = getDefaultErrorMessage(aContext, DEFAULT_UNKNOWN_CODE);
        if (aError != null) {
            switch (aError) {
                case ERROR_NO_CONNECTION:
                    defaultErr = SCodes.NO_CONNECTION_ERROR.getMessage(aContext);
                    break;
                case ERROR_NO_NETWORK:
                    defaultErr = SCodes.NO_NETWORK_ERROR.getMessage(aContext);
                    break;
                case ERROR_UNKNOWN:
                    // Unknown and exception errors keep the critical-error text but carry distinct
                    // codes: " [77002]" and " [77003]".
                    defaultErr = getDefaultErrorMessage(aContext, DEFAULT_UNKNOWN_ERR_CODE);
                    break;
                case ERROR_EXCEPTION:
                    defaultErr = getDefaultErrorMessage(aContext, DEFAULT_UNKNOWN_EXC_CODE);
                    break;
                case ERROR_ABORT:
                    // Abort and the connectivity errors use their own SCodes texts with no
                    // bracketed code.
                    defaultErr = SCodes.HTTP_ABORT_ERROR.getMessage(aContext);
                    break;
                case ERROR_FILE_SYSTEM:
                    defaultErr = SCodes.FILE_SYSTEM_ERROR.getMessage(aContext);
                    break;
                case ERROR_SERVER_UNAVAILABLE:
                    defaultErr = SCodes.SERVER_UNAVAILABLE.getMessage(aContext);
                    break;
                // Intentionally left on the " [77004]" default set above.
                case ERROR_BAD_RESPONSE:
                default:
                    break;
            }
        }
        return defaultErr;
    }

    /**
     * This method gives the error message for the given user error key as detailed in the API meta
     * data.
     * 
     * @param aContext : The context
     * @param aKey : The user error key
     * @param aDefault : The error message that has to returned if the key is not found in the api
     *        metadata
     * @return : The error message to be displayed.
     */
    public static String getUserErrorMessage(Context aContext, UserErrorKey aKey, String aDefault) {
        String message = "";
        Log.d(TAG, "user error key" + aKey);
        // A null key skips the lookup and returns aDefault.
        if (aKey != null) {
            String key = aKey.getKey();
            APIListPojo info = getAPIInfo(aContext);
            UserErrorPojo errorPojo = info.getUserErrorObject(key);
            if (errorPojo != null) message = errorPojo.getMessage();
        }

        // A missing or empty metadata message returns aDefault as given, which may itself be null.
        return (!TextUtils.isEmpty(message)) ? message : aDefault;
    }

    /**
     * This method gives the error message for the given user error key as detailed in the API meta
     * data.
     * 
     * @param aContext : The context
     * @param aKey : The user error key
     * @param aResId : The default error message resource id that has to returned if the key is not
     *        found in the api metadata
     * @return : The error message to be displayed.
     */
    public static String getUserErrorMessage(Context aContext, UserErrorKey aKey, int aResId) {
        // The resource is resolved before the metadata lookup, even when the metadata supplies the
        // message. An id with no string resource makes getString throw
        // Resources.NotFoundException.
        return getUserErrorMessage(aContext, aKey, aContext.getString(aResId));
    }

    public static Builder getURLBuilder(Context aContext, APIName aApiName) {
        Builder builder;
        // A null API name, missing API info, or an API with no metadata entry all give an empty
        // Builder rather than null.
        if (aApiName == null) {
            builder = new Builder();
        } else {
            APIListPojo info = getAPIInfo(aContext);
            if (info == null) {
                builder = new Builder();
            }
            else if (aApiName == APIName.XCOMM_SERVICES) {
                builder = new Builder()
                    .withURL(aContext.getString(R.string.sas_services_url))
                    .substitute(URLTag.UTAG_SAS_ENV_DOMAIN, EnvironmentManager.getEnvDomain(aContext));
            }
            else if (aApiName == APIName.XCOMM_CONFIG) {
                builder = new Builder()
                    .withURL(aContext.getString(R.string.sas_config_url))
                    .substitute(URLTag.UTAG_SAS_ENV_DOMAIN, EnvironmentManager.getEnvDomain(aContext));
            }
            else {
                // All other APIs take URL, HTTP method and domain from their metadata entry.
                APIMetaPojo api = info.getAPIObject(aApiName.getApiService(), aApiName.getApiName());
                // An API with no metadata entry gets an empty Builder.
                if (api == null) {
                    builder = new Builder();
                } else {
                    builder = new Builder()
                        .withURL(api.getUrl())
                        .withAccessorMethod(api.getHttpMethod())
                        .withDomain(api.getServiceDomainUrl());
                }
            }
        }
        return builder;
    }

    /**
     * This method returns the value of the given config constant key from the api metadata.
     * 
     * @param aContext : The context
     * @param aKey : The config constant key
     * @return : The value of the given key.
     */
    public static String getConfigConstantValue(Context aContext, ConfigStub.ConfigConstantKey aKey) {
        // Returns null when the key is null or the metadata has no such constant.
        String value = null;
        if (aKey != null) {
            String key = aKey.getKey();
            APIListPojo info = getAPIInfo(aContext);
            ConfigConstantPojo constant = info.getConstantObject(key);
            if (constant != null) value = constant.getValue();
        }
        return value;
    }

    /**
     * This method returns the value of the policy from the api metadata.
     * 
     * @param aContext : The context
     * @param aName : The config policy name
     * @return : The value of the policy.
     */
    public static ConfigPolicyPojo getPolicyValue(Context aContext, PolicyStub.ConfigPolicyName aName) {
        // The name is passed through as given. Handling of null or unknown names rests with
        // getPolicy.
        APIListPojo info = getAPIInfo(aContext);
        return info.getPolicy(aName);
    }

    /**
     * This enum contains all the permissible API names to be used by client.
     */
    public enum APIName {

        /**
         * Cima services.
         */
        CIMA_ACCESS_TOKEN("cima", "cima-accesstoken"),
        CIMA_REFRESH_TOKEN("cima", "cima-refreshtoken"),
        CIMA_WEB_LOGIN_ACCESS_TOKEN("cima", "cima-web-login-access-token"),
        CIMA_SERVICE_ACCESS_TOKEN("cima", "cima-service-access-token"),
        CIMA_WEB_LOGIN("cima", "cima-web-login"),
        CIMA_WEB_LOGOUT("cima", "cima-web-logout"),

        /**
         * SAS CONFIG
         */
        XCOMM_SERVICES("sas", "sas-services"),
        XCOMM_SHARELINK("sas", "sas-sharelink"),
        XCOMM_CONFIG("sas", "sas-config"),
        XCOMM_RESOURCES("sas", "resources"),

        /**
         * SAS api list
         */
        XCOMM_NOTIFICATION_GET_DEVICE("sas", "sas-subscription-getdevice"),
        XCOMM_NOTIFICATION_CREATE_DEVICE("sas", "sas-subscription-createdevice"),
        XCOMM_NOTIFICATION_UPDATE_DEVICE("sas", "sas-subscription-updateDevice"),
        XCOMM_NOTIFICATION_DELETE_DEVICE("sas", "sas-subscription-deletedevice"),

        XCOMM_OPTOUT("sas", "sas-optout"),
        XCOMM_USER_ELIGIBILITY("sas", "sas-userEligibility"),

        XCOMM_GET_BLOCKLIST("sas", "sas-getblocklist"),
        XCOMM_BLOCK("sas", "sas-block"),
        XCOMM_UNBLOCK("sas", "sas-unblock"),
        XCOMM_SHARE_NOTIFY("sas", "sas-ConsolidatedAPI"),

        /**
         * Library SDK services.
         */
        LIB_SDK("library-sdk", "lib-sdk"),

        /**
         * Logger SDK
         */
        LOGGER_SDK("logger-sdk", "logger-stats"),

        /**
         * RTCG
         */
        RTCG_PROFILE("rtcg-user", "rtcg-profile"),
        RTCG_RESOURCES("rtcg-channel", "rtcg-resources"),
        RTCG_NOTIFYUGC("rtcg-channel", "rtcg-notifyugc"),

        /**
         * Xcloud
         */
        XCLOUD_GET_ALBUMS("xcloud", "xcloud-getalbums"),
        XCLOUD_CREATE_ALBUM("xcloud", "xcloud-createalbum"),
        XCLOUD_RESTORE_ALBUM("xcloud", "xcloud-restorealbum"),
        XCLOUD_GET_FILE_BYID("xcloud", "xcloud-getfilebyid"),
        XCLOUD_GET_FILEMEDIA_BYID("xcloud", "xcloud-getfilemediabyid"),
        XCLOUD_GET_THUMBNAIL_BYID("xcloud", "xcloud-getthumbnailbyid"),
        XCLOUD_CREATE_NEWFILE("xcloud", "xcloud-createnewfile"),
        XCLOUD_UPLOAD_NEWFILE("xcloud", "xcloud-uploadnewfile"),
        XCLOUD_MULTIPART_COMPLETE("xcloud", "xcloud-multipartcomplete"),
        XCLOUD_GET_UPLOADPARTS_FROMSERVER("xcloud", "xcloud-getuploadedpartsfromserver"),
        XCLOUD_DELETE_FILE_BYID("xcloud", "xcloud-deletefilebyid"),
        XCLOUD_GET_USER_ACTIVITIES("xcloud", "xcloud-getuseractivities"),
        XCLOUD_GET_ALBUM_BY_ID("xcloud", "xcloud-getalbumbyid"),
        XCLOUD_GET_TAG_BY_ID("xcloud", "xcloud-gettagbyid"),
        XCLOUD_GET_ALL_TAGS("xcloud", "xcloud-getalltags"),
        XCLOUD_CREATE_TAG("xcloud", "xcloud-createtag"),
        XCLOUD_ADD_TAG_TO_FILES("xcloud", "xcloud-addtagtofiles"),
        XCLOUD_REMOVE_TAG_FROM_FILES("xcloud", "xcloud-removetagfromfiles"),
        XCLOUD_GET_ALL_SHARES("xcloud", "xcloud-getallshares"),
        XCLOUD_SHARE("xcloud", "xcloud-sharefiles"),
        XCLOUD_REJECT_SHARE("xcloud", "xcloud-rejectsharefiles"),
        XCLOUD_GET_STORAGE("xcloud", "xcloud-getstorage"),
        XCLOUD_LINK_VERIFIER("xcloud", "xcloud-linkverifier"),
        XCLOUD_DELETE_TAG_BY_ID("xcloud", "xcloud-deletetagbyid"),

        XCOMM_GET_STB_INFO("sas", "sas-getstbinfo"),

        /**
		 * StateManager Service 
		 */
        RTCG_SM("rtcg-sm", "rtcg-sm-createRoom"),;

        private String apiName;
        private String apiService;

        /**
         * Arguments come service first, then API name. Both must match the keys used in the API
         * metadata, or lookups find nothing.
         */
        APIName(String aApiService, String aApiName) {
            apiName = aApiName;
            apiService = aApiService;
        }

        public final String getApiName() {
            return apiName;
        }
        public final String getApiService() {
            return apiService;
        }
    }

    /**
     * This enum specifies the generic errors that can occur
     */
    public enum GeneralError {

        ERROR_NO_NETWORK("no-network-error"),
        ERROR_NO_CONNECTION("connection-error"),
        ERROR_FILE_SYSTEM("file-system"),
        ERROR_BAD_RESPONSE("bad-response"),
        ERROR_SERVER_UNAVAILABLE("server-unavailable"),
        /**
         * These three share the empty type string, so a metadata lookup cannot tell them apart.
         * Only their fallbacks in getDefaultGeneralErrorMessage differ.
         */
        ERROR_UNKNOWN(""),
        ERROR_EXCEPTION(""),
        ERROR_ABORT(""),
        ;

        private String type;

        GeneralError(String aType) {
            type = aType;
        }

        public final String getType() {
            return type;
        }
    };

    /**
     * This enum contains all the error keys present in the xml meta data file.
     */
    public enum UserErrorKey {

        UE_MISSING_USERNAME("missing-username"),
        UE_MISSING_PASSWORD("missing-password"),
        UE_MIC_PERMISSION("mic-permission"),
        UE_CHANGED_CREDENTIALS("changed-credentials"),
        UE_LOSS_OF_ENTITLEMENTS("loss-of-entitlement"),
        UE_CAMERA_PERMISSION("camera-permission"),
        UE_INVALID_TARGET_STRING("invalid-target-string"),
        UE_EVENT_TITLE_MISSING("event-title-missing"),
        UE_VIDEO_DOWNLOAD_ERROR("video-url-download-error"),
        INELIGIBLE_STREAM("target-eligibility-ineligible-stream"),
        INELIGIBLE_SHARE("target-eligibility-ineligible-share"),
        OPTOUT_SHARE("target-eligibility-optout-share"),
        OPTOUT_STREAM("target-eligibility-optout-stream"),
        MAX_ASSETS_SELECTED("max-assets-selected"),
        MAX_VIDEO_SIZE_EXCEEDED("max-video-size-exceeded"),
        UE_MAX_UPLOAD_LIMIT_EXCEEDED("max-upload-limit-exceeded"),
        UE_VIDEO_REMOVED_FROM_SERVER("video-removed-from-server"),
        UE_PHOTO_REMOVED_FROM_SERVER("photo-removed-from-server"),
        UE_PHOTO_COLLECTION_REMOVED_FROM_SERVER("photo-collection-removed-from-server"),
        UE_MEDIA_STATUS_NOT_READY("media-status-not-ready"),
        UE_MAX_VIDEO_SIZE_EXCEEDED_TRIM_REQUIRED("max-video-size-exceeded-trim-required"),
        UE_LOCAL_RECORD_STORAGE_LOW("local-record-storage-low"),
        UE_LOCAL_RECORD_DEVICE_FULL("local-record-device-full"),
        UE_LOCAL_RECORD_RECORDING_STOPPED("local-record-recording-stopped"),
        UE_LOCAL_RECORD_RECORDING_FAILED("local-record-recording-failed"),
        UE_STREAM_TO_HOME_NO_X1("stream-to-home-no-x1"),
        UE_MEDIA_STATUS_TRANSCODE_FAILED("media-status-transcode-failed"),
        /**
         * Set-top box
         */
        UE_STB_NOT_COMPATIBLE("stb-not-compatible"),
        UE_STB_NOT_FOUND("stb-not-found"),
        UE_SUPORTED_STB_NOT_VISIBLE("supported-stb-not-visible"),

        /**
         * LOGIN
         */
        US_WEB_LOGIN_ERROR_PAGE("web-login-error-page");

        private String key;

        UserErrorKey(String aKey) {
            key = aKey;
        }

        public final String getKey() {
            return key;
        }
    }

    /**
     * This enum contains URL tags that are present in the URLs in the xml meta data file.
     */
    public enum URLTag {

        /**
         * Each tag is written as a regular expression with escaped braces. "\\{userid\\}" matches
         * the literal text {userid} in a URL.
         */
        UTAG_CONFIG_VERSION("\\{version\\}"),
        UTAG_USER_ID("\\{userid\\}"),
        UTAG_CLIENT_OS("\\{clientos\\}"),
        UTAG_LANGUAGE("\\{lang\\}"),
        UTAG_DEVICE_ID("\\{deviceID\\}"),
        UTAG_FILE_GUID("\\{fileguid\\}"),
        UTAG_FILE_GUIDS("\\{fileguids\\}"),
        UTAG_MEDIA_GUID("\\{mediaguid\\}"),
        UTAG_THUMBNAIL_GUID("\\{thumbnailguid\\}"),
        UTAG_TAG_GUID("\\{tagguid\\}"),
        UTAG_ALBUM_GUID("\\{albumguid\\}"),
        UTAG_SAS_ENV_DOMAIN("\\{sasdomain\\}"),
        UTAG_SAS_SERVICE_ID("\\{serviceId\\}");

        private String tagName;

        URLTag(String aTagName) {
            tagName = aTagName;
        }

        public final String getTagName() {
            return tagName;
        }
    }
}
