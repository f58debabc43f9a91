/*
 * Keeps the API configuration stored in the entitlement database in step with a version string
 * kept in preferences. There are two start paths. onAppLaunchCheck starts the service with a
 * load-default flag when no version is stored, and makeCall then parses a bundled raw config file
 * into the database. The deprecated startService starts it without the flag when the stored
 * version is older than the server's, and makeCall then fetches the config over the network, saves
 * it, stores its version and starts device registration.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.db.EntitlementDataInterface;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.request.GetConfigAPI;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.utilities.XSStringUtils;

public class GetApiInfoService extends BaseXCommService {

    private static final String TAG = GetApiInfoService.class.getSimpleName();
    private static final String EXTRA_LOAD_DEFAULT = "extra_load_default_config";
    public GetApiInfoService() {
        super(TAG);
    }


    @Deprecated
    public static void startService(Context context){

        // The stored version is the one makeCall writes after a successful network fetch; the
        // server version is read through EStub.
        String appConfigVersion = XSPrefManager.getConfigAPIVersion(context);
        String serverConfigVersion = EStub.getConfigVersion(context);

        // Dot-separated numeric parts are compared as numbers; other parts are compared lexically,
        // ignoring case. The service starts only when the stored
        // version sorts strictly before the server one, so equal versions never trigger a fetch.
        if (XSStringUtils.compareVersions(appConfigVersion, serverConfigVersion) < 0) {
            Intent intent = new Intent(context, GetApiInfoService.class);
            context.startService(intent);
        } else {
            Log.d(TAG, "Config version is already set to latest, " +
                    "app:" + appConfigVersion +
                    ", server:" + serverConfigVersion);
        }
    }

    /**
     * Called on application launch
     * @param context
     */
    public static void onAppLaunchCheck(Context context){
        //check if config exists
        String appConfigVersion = XSPrefManager.getConfigAPIVersion(context);
        // Only an empty or null stored version triggers the bundled default; once any version is
        // stored this does nothing.
        if (TextUtils.isEmpty(appConfigVersion)) {
            //looks like this is a fresh install
            Intent intent = new Intent(context, GetApiInfoService.class);
            intent.putExtra(EXTRA_LOAD_DEFAULT, true);
            context.startService(intent);
        }
    }

    @Override
    protected SessionStatus makeCall(Intent intent) {

        SessionStatus status = SessionStatus.SESSION_FINE;

        // Intents from startService carry no extra, so they default to the network fetch.
        boolean loadDefault = intent.getBooleanExtra(EXTRA_LOAD_DEFAULT, false);

        if (loadDefault) {
            //load the default config file from disk
            String appConfigVersion = XSPrefManager.getConfigAPIVersion(getApplicationContext());
            // Checked again here because a version may have been stored between onAppLaunchCheck
            // and this intent being handled.
            if (!TextUtils.isEmpty(appConfigVersion)) {
                //if the config file is not empty, skip ...
                Log.w(TAG, "Config version is not empty, " +
                        "there already seems to be a config loaded, skipping ...");
            } else {
                try {
                    processLocalConfigFile(getApplicationContext());
                } catch (IOException ioExc) {
                    // A failed read or parse is only logged, and SESSION_FINE is still returned.
                    Log.e(TAG, ioExc.getMessage(), ioExc);
                }
            }

        } else {

            ApiResponse<APIListPojo> responsePojo;

            GetConfigAPI getApi = new GetConfigAPI(getApplicationContext());

            responsePojo = getApi.makeCall(getApplicationContext());

            switch (responsePojo.getStatus()) {
                case SUCCESS:
                    // Saving the config comes before storing its version, so the stored version is
                    // updated only after the save call returns.
                    recordAPIInfoToDB(responsePojo.getResponseData());
                    String newConfigAPIVersion = responsePojo.getResponseData().getVersion();
                    XSPrefManager.setConfigAPIVersion(getApplicationContext(), newConfigAPIVersion);
                    //once the new config is saved, trigger the device registration
                    DeviceRegistrationService.startService(getApplicationContext());
                    break;

                // SESSION_EXPIRED is returned. Other failures are only logged and leave the stored
                // version unchanged, so the next version check in startService starts another
                // fetch if the server version is still newer.
                case SESSION_INVALID:
                    status = SessionStatus.SESSION_EXPIRED;
                    break;

                default:
                    Log.e(TAG, "Error Encountered while performing API info GET, " +
                            "status:" + responsePojo.getStatus().name() + ", " +
                            "message: " + responsePojo.getResponseMessage());
            }

        }

        return status;
    }


    /**
     * Null data is logged and ignored. Otherwise the list goes straight to saveAPIInfo without
     * first deleting the previous entries, unlike processLocalConfigFile.
     */
    private void recordAPIInfoToDB(APIListPojo apiListPojo) {

        if (apiListPojo == null) {
            Log.w(TAG, "API information object was found empty or null.");
            return;
        }

        EntitlementDataInterface dataDB = DBFactory.getEntitlementDB(getApplicationContext());
        dataDB.saveAPIInfo(apiListPojo);
    }

    /**
     * Load the config file from R.raw
     * @param context
     * @throws IOException
     */
    private void processLocalConfigFile(Context context) throws IOException {

        //1. Load the file from raw
        InputStream configStream = context.getResources().openRawResource(R.raw.android_def_config);
        //2. Parse it
        GetConfigParser parser = new GetConfigParser();
        APIListPojo apiListPojo;
        // The stream is closed in finally so it is released even when parsing throws; the
        // exception then propagates to makeCall.
        try {
            apiListPojo = parser.parse(configStream);
        } finally {
            configStream.close();
        }

        //3. Write to DB if the version does not already exist
        String curConfigVersion = XSPrefManager.getConfigAPIVersion(context);
        String newConfigVersion = apiListPojo.getVersion();

        Log.d(TAG, "Processing local config, " +
                "current:" + curConfigVersion + ", new:" + newConfigVersion);

        // Versions are compared ignoring case, so a difference in case alone does not rewrite the
        // database. When called from makeCall the stored version has just been found empty, so
        // this normally replaces whatever API info is present.
        if (TextUtils.isEmpty(curConfigVersion) || !curConfigVersion.equalsIgnoreCase(newConfigVersion)) {
            EntitlementDataInterface dataDB = DBFactory.getEntitlementDB(context);
            //delete existing
            dataDB.deleteApiInfo(context);
            //write new
            dataDB.saveAPIInfo(apiListPojo);
        }
    }
}
