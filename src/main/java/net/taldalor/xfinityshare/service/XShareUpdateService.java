/*
 * Runs on each service start to detect an app upgrade by comparing the installed version code with
 * the one saved in preferences. On an upgrade it applies version-specific migrations, then the
 * shared update work: it clears the saved config API version and GCM token, reloads the bundled
 * default config into the entitlement database when its version differs, and starts a silent login
 * if a user id is stored. The new version code is saved only after all of that finishes, so an
 * interrupted run repeats on the next start.
 */
package net.taldalor.xfinityshare.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.db.EntitlementDataInterface;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.IOUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class XShareUpdateService extends IntentService {

    private static final String TAG = XShareUpdateService.class.getSimpleName();
    /**
     * Used when no version code is saved, so a fresh install counts as an upgrade from 1 whenever
     * the installed code is above 1.
     */
    private int DEFAULT_APP_VERSION_CODE = 1; // Version Code of Xfinity Share

    public XShareUpdateService() {
        super(TAG);
    }

    public static void startService(Context context) {
        Log.d(TAG, "Starting the update check");
        context.startService(new Intent(context, XShareUpdateService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        doAppUpdateCheck();
    }

    private void doAppUpdateCheck() {

        int currentVersion = DeviceStateUtils.getAppVersionCode(getApplicationContext());
        int previousVersion = XSPrefManager.getSavedAppVersionCode(getApplicationContext(), DEFAULT_APP_VERSION_CODE);

        // Equal or lower codes do nothing. Example: installed 5 with saved 3 runs onAppUpdate and
        // then saves 5; installed 5 with saved 5 only logs.
        if (currentVersion > previousVersion) {

            // -- Handle code version history -- //
            switch (previousVersion) {

                // Each case matches the version being upgraded from; only an upgrade from 1 clears
                // the first-run flag, and the break keeps each starting version to its own step.
                case 1:
                    XSPrefManager.clearFTUEShown(getApplicationContext());
                    break;

            }

            // Do any other common / new version update tasks
            onAppUpdate();

            XSPrefManager.saveAppVersionCode(getApplicationContext(), currentVersion);

        } else {
            Log.d(TAG, "No update, version " + currentVersion);
        }
    }

    private void onAppUpdate() {

        Log.d(TAG, "Running the update tasks");

        Context context = getApplicationContext();

        // Cleared before processLocalConfigFile reads this same preference for its version
        // comparison.
        XSPrefManager.clearConfigAPIVersion(context);

        // Validate database, if old install
        processLocalConfigFile();

        Log.d(TAG, "Clearing the GCM token");

        XSPrefManager.clearGCMToken(context);

        // A non-empty stored user id is the only trigger for the silent login.
        String silentLoginSettingValue = XSPrefManager.getUserID(getApplicationContext(), true);
        if (!TextUtils.isEmpty(silentLoginSettingValue)) {
            // Attempt silent login
            startService(SessionService.getSilentLoginIntent(getApplicationContext()));
        }
    }

    private void processLocalConfigFile() {

        // Build the local-config, if not already done
        GetConfigParser parser = new GetConfigParser();
        APIListPojo localConfig;
        try {
            // A parse failure returns here and leaves the database untouched.
            localConfig = parser.parse(IOUtils.convertStringToStream(readDefaultConfigFile()));
        } catch (IOException e) {
            Log.e(TAG, "The bundled config could not be parsed", e);
            return;
        }

        // Compare version ids
        String currentVersion = XSPrefManager.getConfigAPIVersion(getApplicationContext());
        String newVersion = localConfig.getVersion();

        Log.d(TAG, "Local config, current:" + currentVersion + ", new:" + newVersion);

        // The comparison ignores case, and an empty saved version also forces a rebuild. Example:
        // saved "2.1" against bundled "2.2" deletes the stored entries and then saves the bundled
        // set.
        if (TextUtils.isEmpty(currentVersion) || !currentVersion.equalsIgnoreCase(newVersion)) {

            // Delete all existing data
            EntitlementDataInterface xshareDB = DBFactory.getEntitlementDB(getApplicationContext());
            // Deleting before saving keeps old API entries from mixing with the new set.
            xshareDB.deleteApiInfo(getApplicationContext());

            // Populate the new local-config file
            xshareDB.saveAPIInfo(localConfig);
        }

    }

    /**
     * Returns the bundled raw config with its line breaks dropped, since readLine strips them and
     * nothing is appended between lines.
     */
    private String readDefaultConfigFile() {
        // The bundled default config, the file GetApiInfoService loads too.
        int android_raw_res = R.raw.android_def_config;

        InputStream inputStream = getApplicationContext().getResources().openRawResource(android_raw_res);

        // Read file to string
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        StringBuilder text = new StringBuilder();

        // Returned unchanged if reading fails, because toString runs only after the whole loop
        // completes.
        String configFileContent = "";

        try {
            String line;
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
            }

            configFileContent = text.toString();

        } catch (IOException e) {
            // Fall back to empty content
        } finally {
            try {
                // Closing the BufferedReader also closes the reader and raw-resource stream it
                // wraps.
                buffreader.close();
            } catch (IOException e) {
                // Nothing more to do if closing fails
            }
        }

        return configFileContent;
    }
}
