/*
 * Deregisters the device on logout with a single best-effort call to DeleteDeviceAPI. startService
 * packs the LogoutPojo into the intent as a bundle, onHandleIntent rebuilds it on the
 * IntentService worker thread, and deleteDevice makes the call. Every outcome, errors included, is
 * only logged and nothing is retried.
 */
package net.taldalor.xfinityshare.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import net.taldalor.xfinityshare.api.DeleteDeviceAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.pojo.LogoutPojo;
import net.taldalor.xfinityshare.utilities.Log;

public class LogoutOfflineService extends IntentService {

    private static final String TAG = LogoutOfflineService.class.getSimpleName();
    private static final String EXTRA_LOGOUT_DATA = "extra_logout_data";


    public static void startService(Context context, LogoutPojo logoutPojo){
        Intent intent = new Intent(context, LogoutOfflineService.class);
        // logoutPojo must be non-null here; its bundle form is what onHandleIntent reads back
        // through fromBundle.
        intent.putExtra(EXTRA_LOGOUT_DATA, logoutPojo.toBundle());
        context.startService(intent);
    }

    public LogoutOfflineService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        LogoutPojo logoutPojo = LogoutPojo.fromBundle(intent.getBundleExtra(EXTRA_LOGOUT_DATA));

        //1. Delete the device registration from SAS
        try {
            Log.d(TAG, "Deleting the device registration from SAS");
            deleteDevice(getApplicationContext(), logoutPojo);
        } catch (Exception exc) {
            Log.e(TAG, exc.getMessage(), exc);
        }
    }

    private void deleteDevice(Context context, LogoutPojo logoutPojo){
        try {
            ApiResponse<Void> response = new DeleteDeviceAPI(context, logoutPojo).makeCall(context);
            switch (response.getStatus()) {
                case SUCCESS:
                // RESOURCE_NOT_FOUND counts as success, since a device the server no longer has
                // needs no further action.
                case RESOURCE_NOT_FOUND:
                    Log.d(TAG, "Device successfully deregistered in SAS");
                    break;
                // An invalid session is only logged; no status is returned to any caller.
                case SESSION_INVALID:
                    Log.w(TAG, "Session invalid error received, ignoring");
                    break;
                case NO_CONNECTION:
                case GENERAL_ERROR:
                    Log.w(TAG, "N/w not available, ignoring, there will be no retry");
                    break;

                default:
                    Log.w(TAG, "Delete device was unsuccessful, ignoring, there will be no retry");
            }
        } catch (Exception exc){
            Log.e(TAG, exc.getMessage(), exc);
        }
    }
}
