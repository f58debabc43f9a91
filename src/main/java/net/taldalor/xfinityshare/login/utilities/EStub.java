package net.taldalor.xfinityshare.login.utilities;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.pojo.Entitlement;
import net.taldalor.xfinityshare.pojo.Service;
import net.taldalor.xfinityshare.pojo.ServiceIdentity;
import net.taldalor.xfinityshare.utilities.Encryptor;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * The EStub class contains convenience methods to detects subscription status for different service.
 * It also has some util methods for getting certain entitlement service parameter.
 * </p>
 */
@SuppressWarnings("unused")
public class EStub {

    private static final String TAG = EStub.class.getSimpleName();

    private EStub() {
        // Suppressed the default constructor
    }
    
    
    /**
     * Every accessor below calls this afresh and this class keeps no copy, so each call sees
     * whatever entitlement is stored at that moment. Methods that check several services read it
     * once per check.
     */
    private static Entitlement getEntitlement(Context context) {
        return DBFactory.getEntitlementDB(context).getCurrentEntitlement(context);
    }

    /**
     * Obtain the user's service for the given service name.
     * 
     * @param context
     *            application context.
     * @param serviceName
     *            service name enum value.
     * @return -- service of the given name, or null if there is no entitlement
     */
    private static Service getUserService(final Context context, final ServiceName serviceName) {
        // A null service name returns null without reading the entitlement. Callers that pass
        // getSubscribedService() reach this when no service is subscribed.
        if (serviceName != null) {
            Entitlement userEntitlement = getEntitlement(context);
            /*
             * Return the desired service state from Entitlement Stub when user Entitlement is valid.
             */
            if (userEntitlement != null) {
                return userEntitlement.getService(serviceName);
            }
        }

        return null;
    }

    /**
     * Check whether the user is a triple play user.
     * 
     * @param context
     *            the current context
     * @return true for triple play user
     */
    public static boolean isTriplePlayUser(final Context context) {
        Entitlement userEntitlement = getEntitlement(context);

        if (userEntitlement != null) {
            // All three flags must be set. A missing entitlement counts as not triple play.
            return userEntitlement.isCDVEnabled() && userEntitlement.isHSDEnabled()
                    && userEntitlement.isVideoEnabled();
        }

        return false;
    }

    /**
     * Check whether the given service is in the given state.
     * 
     * @param context
     *            application context.
     * @param serviceName
     *            service name to check.
     * @param serviceState
     *            service state to check.
     * @return true if the service is in the given state, false if not.
     */
    public static boolean checkServiceState(final Context context, final ServiceName serviceName,
        final ServiceState serviceState) {
        Service service = getUserService(context, serviceName);
        // A missing entitlement or service gives false for every state. So false from any
        // isServiceXxx check does not mean the service is in some other state.
        return service != null && service.isServiceState(serviceState);
    }

    /**
     * Get user service's current state.
     * 
     * @param context
     *            application context.
     * @param serviceName
     *            service name enum.
     * @return current service state.
     */
    public static ServiceState getServiceState(Context context, ServiceName serviceName) {
        Service service = getUserService(context, serviceName);
        String status = null;
        if (service != null) {
            status = service.getStatus();
        }
        // ServiceState.fromString(null) returns UNKNOWN, so a missing entitlement or service
        // yields UNKNOWN, never null.
        return ServiceState.fromString(status);
    }

    /**
     * Check whether the user is subscribed to the given service.
     * 
     * @param context
     *            application context.
     * @param serviceName
     *            service name to check.
     * @return true if user is subscribed to the service.
     */
    public static boolean isServiceSubscribed(Context context, ServiceName serviceName) {
        return checkServiceState(context, serviceName, ServiceState.STATUS_SUBSCRIBED);
    }

    /**
     * Check whether the user is eligible to subscribe to the given service.
     * 
     * @param context
     *            application context.
     * @param serviceName
     *            service name to check
     * @return true if user is eligible to subscribe to the service.
     */
    public static boolean isServiceEligible(Context context, ServiceName serviceName) {
        return checkServiceState(context, serviceName, ServiceState.STATUS_ELIGIBLE);
    }

    /**
     * Check whether the service is in the confirm-eligibility state.
     * 
     * @param context
     *            application context.
     * @param serviceName
     *            service name to check
     * @return true if the service is in the confirm-eligibility state.
     */
    public static boolean isServiceConfirmEligible(Context context, ServiceName serviceName) {
        return checkServiceState(context, serviceName, ServiceState.STATUS_CONFIRMELIGIBLE);
    }

    /**
     * Check whether the service is in the hidden state.
     * 
     * @param context application context.
     * @param serviceName service name to check.
     * @return true if the service is hidden. If not, false.
     */
    public static boolean isServiceHidden(final Context context, final ServiceName serviceName) {
        return checkServiceState(context, serviceName, ServiceState.STATUS_HIDDEN);
    }

    /**
     * Check whether the service is in the Pending Activate state.
     * 
     * @param context application context.
     * @param serviceName service name to check.
     * @return true if the service is Pending Activate. If not, false.
     */
    public static boolean isServicePendingActivate(final Context context,
        final ServiceName serviceName) {
        // Pending Activate is the STATUS_RESTRICTED_ACTIVATE state, whose id is
        // "Restricted_Activate".
        return checkServiceState(context, serviceName, ServiceState.STATUS_RESTRICTED_ACTIVATE);
    }

    /**
     * Check whether the service is in the Restricted state.
     * 
     * @param context application context.
     * @param serviceName service name to check.
     * @return true if the service is Restricted. If not, false.
     */
    public static boolean isServiceRestricted(final Context context, final ServiceName serviceName) {
        return checkServiceState(context, serviceName, ServiceState.STATUS_RESTRICTED);
    }

    /**
     * Check whether the service is in the Unavailable state.
     * 
     * @param context application context.
     * @param serviceName service name to check.
     * @return true if the service is Unavailable. If not, false.
     */
    public static boolean isServiceUnavailable(final Context context,
        final ServiceName serviceName) {
        return checkServiceState(context, serviceName, ServiceState.STATUS_UNAVAILABLE);
    }

    /**
     * Check whether the service is in the Maintenance state.
     * 
     * @param context application context.
     * @param serviceName service name to check.
     * @return true if the service is Maintenance. If not, false.
     */
    public static boolean isServiceMaintenance(final Context context, final ServiceName serviceName) {
        return checkServiceState(context, serviceName, ServiceState.STATUS_MAINTENANCE);
    }

    /**
     * Check whether the service is in the Failure state.
     * 
     * @param context application context.
     * @param serviceName service name to check.
     * @return true if the service is Failure. If not, false.
     */
    public static boolean isServiceFailure(final Context context, final ServiceName serviceName) {
        return checkServiceState(context, serviceName, ServiceState.STATUS_FAILURE);
    }

    /**
     * Get Entitlement status message.
     * 
     * @param context
     *            application context.
     * @param defaultStatusMessage
     *            default status message when Entitlement data is null.
     * @return Entitlement status message or passed default status message when Entitlement data is null.
     */
    public static String getLoginMessage(Context context, String defaultStatusMessage) {
        Entitlement userEntitlement = getEntitlement(context);
        // The default is used only when there is no entitlement. An entitlement with an empty or
        // null status message returns that value as is.
        return userEntitlement != null ? userEntitlement.getStatusMessage() : defaultStatusMessage;
    }

    /**
     * Retrieve the entitlement timestamp.
     * 
     * @param context
     *            application context.
     * @return return timestamp of entitlement or 0 if there is no entitlement.
     */
    public static long getEntitlementDate(Context context) {
        Entitlement userEntitlement = getEntitlement(context);
        // 0 stands for no entitlement, so callers cannot tell a missing entitlement from a stored
        // date of 0.
        return (userEntitlement != null) ? userEntitlement.getDate() : 0;
    }

    /**
     * Clear the entitlement date in database.
     * 
     * @param context -- Context
     */
    public static void resetEntitlementDate(final Context context) {
        // Keyed by the user id held in preferences, not by the entitlement's mapped uid.
        DBFactory.getEntitlementDB(context).clearEntitlementDate(XSPrefManager.getUserID(context));
    }

    /**
     * Update the new access token and new refresh token in the database.
     * 
     * @param context
     *            application context
     * @param newAccessToken
     *            the new access token to be saved
     * @param newRefreshToken
     *            the new refresh token to be saved
     */
    public static void updateTokens(final Context context, final String newAccessToken,
        final String newRefreshToken) {
        // The tokens are stored as given, under the user id from preferences.
        DBFactory.getEntitlementDB(context).updateTokens(XSPrefManager.getUserID(context),
 newAccessToken,
                newRefreshToken);
    }

    /**
     * <p>
     * Gets the Auth GUID from the entitlement data.
     * </p>
     * 
     * @param context
     *            application context
     * @return authGUID
     */
    public static String getAuthGUID(Context context) {
        String authGUID = "";
        // Reads from the service picked by getSubscribedService's precedence. With none subscribed
        // the result stays "".
        final Service service = getUserService(context, getSubscribedService(context));
        if (service != null) {
            authGUID = service.getParamValue("authGUID", "");
        }

        return authGUID;
    }

    /**
     * <p>
     * Gets the Alias from the entitlement data.
     * </p>
     * 
     * @param context
     *            application context
     * @return alias
     */
    public static String getAlias(final Context context) {
        String alias = "";
        final Service service = getUserService(context, getSubscribedService(context));
        if (service == null) {
            return alias;
        }

        // The list is parsed as a JSON array of objects. A missing or malformed list, or an entry
        // without "alias", throws JSONException. The exception is swallowed and the result keeps
        // the value held at that point.
        String aliasValueListJson = service.getParamValue("aliasList", "");
 

        try {
            final JSONArray aliasList = new JSONArray(aliasValueListJson);
            // Each entry overwrites the previous one, so only the last entry's alias is returned.
            // For example, [{"alias":"a"},{"alias":"b"}] gives "b".
            for (int index = 0; index < aliasList.length(); index++) {
                JSONObject aliasObj = aliasList.getJSONObject(index);
                alias = aliasObj.getString("alias");
            }
        } catch (JSONException e) {
            // Ignore the exception for time being
        }

        return alias;
    }

    
    /**
     * <p>
     * Gets the Message from the entitlement data.
     * </p>
     * 
     * @param context
     *            application context
     * @return msg
     */
    public static String getMessage(final Context context) {
        String msg = "";
        // Always reads the broadcast service, whatever service getSubscribedService would pick.
        final Service service = getUserService(context, ServiceName.SERVICE_BROADCAST);
        if (service != null) {
            msg = service.getParamValue("msg", "");
        }
 

        return msg;
    }

    /**
     * <p>
     * Gets the Display Name from the entitlement data.
     * </p>
     * 
     * @param context
     *            application context
     * @return displayName
     */
    public static String getDisplayName(final Context context) {
        String displayName = "";
        final Service service = getUserService(context, getSubscribedService(context));
        if (service == null) {
            return displayName;
        }

        // Same parsing as getAlias. Only the last entry's displayName survives, and a parse
        // failure leaves the value held at that point.
        String aliasValueListJson = service.getParamValue("aliasList", "");

        try {
            JSONArray aliasList = new JSONArray(aliasValueListJson);
            for (int index = 0; index < aliasList.length(); index++) {
                JSONObject aliasObj = aliasList.getJSONObject(index);
                displayName = aliasObj
                        .getString("displayName");
            }
        } catch (JSONException e) {
            // Ignore the exception for time being
        }

        return displayName;
    }

    /**
     * <p>
     * Gets the topic value list from the entitlement.
     * </p>
     * 
     * @param context application context.
     * @param netComcastServiceName service name (PUSH service name).
     * @return ArrayList that contains all subscribed topic
     */
    private static ArrayList<String> getTopicValue(final Context context,
        final ServiceName netComcastServiceName) {
        // Builds one topic per non-empty eligible identity as "<topic>/<identity>", with the whole
        // string lowercased. For example, topic "Base" and identity "ABC" give "base/abc". A
        // missing topic parameter gives "/abc".
        Service pushService = getUserService(context, netComcastServiceName);
        ArrayList<String> pushTopicList = new ArrayList<String>();
        String pushTopicBase = "";
        if (pushService != null) {
            pushTopicBase = pushService.getParamValue("topic", "");
            ArrayList<ServiceIdentity> eligibleIdentities = pushService
                    .getIdentities("eligibleIdentities");
            if (eligibleIdentities != null) {
                for (ServiceIdentity mIdentity : eligibleIdentities) {
                    // Logs every identity value, including empty ones that are skipped below.
                    Log.d(TAG, "Identity" + mIdentity.getValue());
                    if (!TextUtils.isEmpty(mIdentity.getValue())) {
                        StringBuffer mIdentityValue = new StringBuffer(pushTopicBase).append("/")
                                .append(mIdentity.getValue());
                        pushTopicList.add(mIdentityValue.toString().toLowerCase());
                    }
                }
            }
        }

        return pushTopicList;
    }

    /**
     * Gets the error message for the service.
     * 
     * @param context application context
     * @param serviceId service identifier
     * @return error message
     */
    public static String getErrorMessage(Context context, ServiceName serviceId) {
        Service service = getUserService(context, serviceId);
        // Uses the same "msg" parameter as getMessage, but for any given service. Returns "" when
        // the service or entitlement is missing.
        return service != null ? service.getParamValue("msg", "")
                : "";
    }

    /**
     * Use to check if user is entitled to use the application.
     * @param context --Context
     * @return -- true if user with in the entitlement
     */
    public static boolean isEntitled(final Context context) {
        // The user is entitled when any of the four non-push services is subscribed. Push services
        // are not considered. This is the same set getSubscribedService checks, so it returns
        // non-null exactly when this is true for the same stored data.
        return (checkServiceState(context, ServiceName.SERVICE_BROADCAST,
                ServiceState.STATUS_SUBSCRIBED)
                || checkServiceState(context, ServiceName.SERVICE_UGC_SHARE,
                        ServiceState.STATUS_SUBSCRIBED)
                || checkServiceState(context, ServiceName.SERVICE_PERSONAL_BROADCAST,
                        ServiceState.STATUS_SUBSCRIBED) || checkServiceState(context,
                ServiceName.SERVICE_UGC_SELF_SHARE, ServiceState.STATUS_SUBSCRIBED));
    }

    /**
     * Gets the first subscribed service in order of precedence.
     * 
     * @param context application context
     * @return subscribed service name, or null if none is subscribed
     */
    public static ServiceName getSubscribedService(Context context) {
        // Precedence is broadcast, personal broadcast, UGC share, UGC self share. Reordering
        // changes which service getAuthGUID, getAlias and getDisplayName read from.
        ServiceName serviceName = null;
        if (checkServiceState(context, ServiceName.SERVICE_BROADCAST, ServiceState.STATUS_SUBSCRIBED)) {
            serviceName = ServiceName.SERVICE_BROADCAST;
        } else if (checkServiceState(context, ServiceName.SERVICE_PERSONAL_BROADCAST,
                ServiceState.STATUS_SUBSCRIBED)) {
            serviceName = ServiceName.SERVICE_PERSONAL_BROADCAST;
        } else if (checkServiceState(context, ServiceName.SERVICE_UGC_SHARE,
                ServiceState.STATUS_SUBSCRIBED)) {
            serviceName = ServiceName.SERVICE_UGC_SHARE;
        } else if (checkServiceState(context, ServiceName.SERVICE_UGC_SELF_SHARE,
                ServiceState.STATUS_SUBSCRIBED)) {
            serviceName = ServiceName.SERVICE_UGC_SELF_SHARE;
        }
        
        return serviceName;
    }

    /**
     * <p>
     * This method returns true if user can stream to his/her own device otherwise false.
     * </p>
     * 
     * @param context
     * @return <code>true</code> if user can stream to his/her own device otherwise <code>false</code>
     */
    public static boolean canStreamToSelf(Context context) {
        return checkServiceState(context, ServiceName.SERVICE_PERSONAL_BROADCAST,
                ServiceState.STATUS_SUBSCRIBED);
    }

    /**
     * <p>
     * This method returns true if user can stream to other users' device otherwise false.
     * </p>
     * 
     * @param context
     * @return <code>true</code> if user can stream to other users' device otherwise <code>false</code>
     */
    public static boolean canStreamToOthers(Context context) {
        return checkServiceState(context, ServiceName.SERVICE_BROADCAST, ServiceState.STATUS_SUBSCRIBED);
    }

    /**
     * <p>
     * This method returns true if user can share to his/her own device otherwise false.
     * </p>
     * 
     * @param context
     * @return <code>true</code> if user can share to his/her own device otherwise <code>false</code>
     */
    public static boolean canShareToSelf(Context context) {
        return checkServiceState(context, ServiceName.SERVICE_UGC_SELF_SHARE,
                ServiceState.STATUS_SUBSCRIBED);
    }

    /**
     * <p>
     * This method returns true if user can share to other users' device otherwise false.
     * </p>
     * 
     * @param context
     * @return <code>true</code> if user can share to other users' device otherwise <code>false</code>
     */
    public static boolean canShareToOthers(Context context) {
        return checkServiceState(context, ServiceName.SERVICE_UGC_SHARE,
                ServiceState.STATUS_SUBSCRIBED);
    }

    /**
     * <p>
     * Gets the config api version from the entitlement.
     * </p>
     * 
     * @param context
     * @return Api Version from the entitlement.
     */
    public static String getConfigVersion(final Context context) {
        String apiVersion = "";
        final Entitlement userEntitlement = getEntitlement(context);
        if (userEntitlement != null) {
            apiVersion = userEntitlement.getConfigAPIVersion();
        }

        return apiVersion;
    }

    /**
     * <p>
     * Gets the mapped UID of the validated user.
     * </p>
     * 
     * @param context
     * @return mappedUID
     */
    public static String getMappedUid(final Context context) {
        // The mapped uid is lowercased. The fallback user id from preferences is returned as
        // stored.
        String mappedUid = "";

        final Entitlement userEntitlement = getEntitlement(context);
        if (userEntitlement != null) {
            mappedUid = userEntitlement.getMappedUid().toLowerCase();
        }

        // The fallback applies both when there is no entitlement and when its mapped uid is empty.
        if (TextUtils.isEmpty(mappedUid)) {
            Log.w(TAG, "MappedUID not found:: returning userId instead");
            mappedUid = XSPrefManager.getUserID(context);
        }

        return mappedUid;
    }

    /**
     * <p>
     * Gets the decrypted access token for the validated user.
     * </p>
     * 
     * @param context
     * @return decryptedAccessToken
     */
    public static String getAccessToken(final Context context) {
        // A decryption failure is logged and yields "". So "" means either no stored token or a
        // token that could not be decrypted.
        final String accessToken = getRawAccessToken(context);
        String decryptedAccessToken = "";
        try {
            Encryptor encryptor = Encryptor.getInstance();
            decryptedAccessToken = encryptor.decrypt(accessToken);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return decryptedAccessToken;
    }

    /**
     * <p>
     * Gets the raw access token for the validated user.
     * </p>
     * 
     * @param context
     * @return rawAccessToken
     */
    public static String getRawAccessToken(final Context context) {
        // Returns the stored form that getAccessToken decrypts, or "" without an entitlement.
        String accessToken = "";

        final Entitlement userEntitlement = getEntitlement(context);
        if (userEntitlement != null) {
            accessToken = userEntitlement.getAccessToken();
        }

        return accessToken;
    }

    /**
     * <p>
     * Gets the token type for the validated user.
     * </p>
     * 
     * @param context
     * @return tokenType
     */
    public static String getTokenType(final Context context) {
        String tokenType = "";

        final Entitlement userEntitlement = getEntitlement(context);
        if (userEntitlement != null) {
            tokenType = userEntitlement.getTokenType();
        }

        return tokenType;
    }

    /**
     * <p>
     * Gets the decrypted refresh token for the validated user.
     * </p>
     * 
     * @param context
     * @return decryptedRefreshToken
     */
    public static String getRefreshToken(final Context context) {
        // Same contract as getAccessToken: any exception from decryption is logged and yields "".
        String rawrefreshToken = EStub.getRawRefreshToken(context);
        String decryptedRefreshToken = "";

        try {
            Encryptor encryptor = Encryptor.getInstance();
            decryptedRefreshToken = encryptor.decrypt(rawrefreshToken);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return decryptedRefreshToken;
    }

    /**
     * <p>
     * Gets the raw refresh token for the validated user.
     * </p>
     * 
     * @param context
     * @return rawRefreshToken
     */
    public static String getRawRefreshToken(final Context context) {
        String refreshToken = "";

        final Entitlement userEntitlement = getEntitlement(context);
        if (userEntitlement != null) {
            refreshToken = userEntitlement.getRefreshToken();
        }

        return refreshToken;
    }

    /**
     * <p>
     * Gets the push topics for the subscribed push services from entitlement data.
     * </p>
     * 
     * @param context application context
     * @return ArrayList <String> which contains all subscribed topic
     */
    public static ArrayList<String> getPushSubscribedTopics(Context context) {
        // Topics are appended in a fixed order: personal broadcast, UGC share, UGC self share,
        // broadcast. Duplicates across services are not removed. Each service is included only
        // while its push variant is subscribed.
        ArrayList<String> subscribedTopicList = new ArrayList<String>();
        
        if (isServiceSubscribed(context, ServiceName.SERVICE_PUSH_PERSONAL_BROADCAST)) {
            subscribedTopicList.addAll(getTopicValue(context,
                    ServiceName.SERVICE_PUSH_PERSONAL_BROADCAST));
        }

        if (isServiceSubscribed(context, ServiceName.SERVICE_PUSH_UGC_SHARE)) {
            subscribedTopicList.addAll(getTopicValue(context, ServiceName.SERVICE_PUSH_UGC_SHARE));
        }

        if (isServiceSubscribed(context, ServiceName.SERVICE_PUSH_UGC_SELF_SHARE)) {
            subscribedTopicList.addAll(getTopicValue(context,
                    ServiceName.SERVICE_PUSH_UGC_SELF_SHARE));
        }

         if (isServiceSubscribed(context, ServiceName.SERVICE_PUSH_BROADCAST)) {
         subscribedTopicList.addAll
         (getTopicValue(context,ServiceName.SERVICE_PUSH_BROADCAST));
         }
        return subscribedTopicList;
    }

    /**
     * <p>
     * Gets the information that whether RTC2TV is enabled for the entitled user.
     * </p>
     * 
     * @param context
     * @return <code>true</code> if rtc2tv enabled for the user
     */
    public static boolean isRtc2TVEnabled(final Context context) {
        // Defaults to false when there is no entitlement.
        boolean isEnabled = false;
        final Entitlement userEntitlement = getEntitlement(context);
        if (userEntitlement != null) {
            isEnabled = userEntitlement.isRtc2TvEnabled();
        }

        return isEnabled;
    }

    /**
     * <p>
     * Gets the DB Preference Key based on the value received in entitlement. Otherwise return mappedUID
     * </p>
     * 
     * @param context
     * @return dbPrefKeyValue
     */
    public static String getDBPrefKeyValue(final Context context) {
        // Unlike the other getters, this returns null, not "", when there is no entitlement. An
        // empty key falls back to the mapped uid as stored, not lowercased and without
        // getMappedUid's user-id fallback.
        String dbPrefKeyValue = null;
        final Entitlement userEntitlement = getEntitlement(context);
        if (userEntitlement != null) {
            dbPrefKeyValue = userEntitlement.getDBPrefKey();
            if (TextUtils.isEmpty(dbPrefKeyValue)) {
                dbPrefKeyValue = userEntitlement.getMappedUid();
            }
        }

        return dbPrefKeyValue;
    }
}
