/*
 * Fetches a resources response, caches it in the entitlement database under RESOURCES_RESPONSE_KEY
 * and records when it was cached. getResources is the entry point: while the cache is younger than
 * the configured maximum age it returns the cached string, otherwise it starts this service and
 * returns an empty string. makeCall stores the response and refreshes the timestamp only when the
 * response parses as a JSON object. A bad response therefore leaves the cache expired, and the
 * next getResources call starts another fetch.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import net.taldalor.xfinityshare.api.GetResourcesAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.db.EntitlementDataInterface;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.json.JSONObject;

public class GetResourceService extends BaseXCommService {

    private static final String TAG = GetResourceService.class.getSimpleName();

    public static final String ACTION_SUCCESS = TAG + "api_get_resource_service_success";
    public static final String ACTION_FAILURE = TAG + "api_get_resource_service_failure";
    public static final String RESOURCES_RESPONSE_KEY = "resourceresp";

    public GetResourceService() {
        super(TAG);
    }

    public static String getResources(Context context){
        String response="";

        long maxAge = ConfigStub.getResourceCacheMaxAge(context);

        long prevLoadTS = XSPrefManager.getResourceTimeStamp(context);
        long currTS = System.currentTimeMillis();

        // Age of the last cache in milliseconds. Example: with maxAge 3600000 and a last load
        // 1200000 ms ago, diff is 1200000, which is not greater than maxAge, so the cached value
        // is returned; a diff exactly equal to maxAge is also served from cache.
        long diff = currTS-prevLoadTS;

        if ( diff > maxAge) {
            // The fetch runs in the background, so this call returns an empty string and the
            // caller gets no fresh data from it.
            Intent intent = new Intent(context, GetResourceService.class);
            context.startService(intent);
        } else {
            Log.d(TAG, String.format("Last run was less than %d millis ago :: ignoring refresh ResourceAPI call", maxAge));

            EntitlementDataInterface entitlementDBI = DBFactory.getEntitlementDB(context);
            response = entitlementDBI.getDictionaryInfo(context,RESOURCES_RESPONSE_KEY);
        }

        return response;

    }


    @Override
    protected SessionStatus makeCall(Intent intent) {

        SessionStatus status = SessionStatus.SESSION_FINE;
        String response=null;

        try {
            response = getResourcesCall(getApplicationContext());
            sendLocalBroadcast(ACTION_SUCCESS, "", response);
            try {
                // only cache the response if it is valid JSON
                JSONObject jo = new JSONObject(response);
                EntitlementDataInterface entitlementDBI = DBFactory.getEntitlementDB(getApplicationContext());
                entitlementDBI.saveDictionaryInfo(RESOURCES_RESPONSE_KEY, response);
                // The timestamp moves only after the save, so cache age is measured from the last
                // valid response stored.
                XSPrefManager.setGetResourceTimeStamp(getApplicationContext(), System.currentTimeMillis());
            } catch (Exception ex) {
                // Parsing fails for text that is not a JSON object and for a null response from an
                // unlisted status; nothing is cached and the timestamp stays old.
                Log.i(TAG, "++++++ Get Resource API response is not correct ++++++++++");
            }
        } catch (SessionExpiredException sExc) {
            // An expired session is returned as SESSION_EXPIRED without a failure call.
            status = SessionStatus.SESSION_EXPIRED;
        } catch (ServerAPIErrorException svExc) {
            sendLocalBroadcast(ACTION_FAILURE, svExc.getMessage(), null);

        } catch (GeneralAPIException genExc) {
            sendLocalBroadcast(ACTION_FAILURE, genExc.getMessage(), null);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            sendLocalBroadcast(ACTION_FAILURE, ex.getMessage(), null);
        }

        return status;
    }


    private String getResourcesCall(Context context) throws GeneralAPIException,
            ServerAPIErrorException, SessionExpiredException {

        String resources = null;

        GetResourcesAPI api = new GetResourcesAPI(context);

        ApiResponse<String> response = api.makeCall(context);

        // Statuses not named here leave resources null and throw nothing.
        switch (response.getStatus()) {
            case SUCCESS:
                resources = response.getResponseData();
                break;
            case SESSION_INVALID:
                throw new SessionExpiredException(response.getResponseMessage());

            case NO_CONNECTION:
            case GENERAL_ERROR:
                throw new GeneralAPIException(response.getResponseMessage());

            case API_ERROR:
            case NO_DATA_CHANGE:
            case CUSTOM_STATE_2:
            case RESOURCE_NOT_FOUND:
            case CUSTOM_STATE_1:
            case ABORTED:
                throw new ServerAPIErrorException(response.getResponseMessage());
        }

        return resources;
    }


    /**
     * Delegates to isBeingServiced with this service's TAG.
     */
    public static boolean isRunning() {
        return isBeingServiced(TAG);
    }


    private void sendLocalBroadcast(String STATUS, String errMessage, String resources) {
    }


}
