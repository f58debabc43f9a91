package net.taldalor.xfinityshare.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.d.h;
import net.taldalor.xfinityshare.db.ac;
import net.taldalor.xfinityshare.db.s;
import net.taldalor.xfinityshare.pojo.b;
import net.taldalor.xfinityshare.utilities.ai;
import net.taldalor.xfinityshare.utilities.ba;
import net.taldalor.xfinityshare.utilities.o;

public class XShareUpdateService extends IntentService {

    private static final String TAG = XShareUpdateService.class.getSimpleName();
    /**
     * Used when no version has been stored yet, so a fresh install is treated as version 1 and
     * runs the case 1 step below.
     */
    private int DEFAULT_APP_VERSION_CODE = 1; // Version Code of Xfinity Share

    public XShareUpdateService() {
        super(TAG);
    }

    public static void startService(Context context) {
        ai.a();
        context.startService(new Intent(context, XShareUpdateService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        doAppUpdateCheck();
    }

    private void doAppUpdateCheck() {

        int currentVersion = o.f(getApplicationContext());
        int previousVersion = ba.a(getApplicationContext(), DEFAULT_APP_VERSION_CODE);

        // An equal or lower current version skips every update step.
        if (currentVersion > previousVersion) {

            // -- Handle code version history -- //
            switch (previousVersion) {

                case 1:
                    ba.e(getApplicationContext());
                    break;

            }

            // Do any other common / new version update tasks
            onAppUpdate();

            // The new version is stored only after the update tasks finish. If they throw, the
            // next start repeats them.
            ba.b(getApplicationContext(), currentVersion);

        } else {
            ai.a();
        }
    }

    private void onAppUpdate() {

        ai.a();

        Context context = getApplicationContext();

        ba.l(context);

        // Validate database, if old install
        processLocalConfigFile();

        ai.a();

        ba.b(context);

        String silentLoginSettingValue = ba.a(getApplicationContext(), true);
        // Silent login is attempted only when the stored setting is non-empty.
        if (!TextUtils.isEmpty(silentLoginSettingValue)) {
            // Attempt silent login
            startService(SessionService.getSilentLoginIntent(getApplicationContext()));
        }
    }

    private void processLocalConfigFile() {

        // Build the local-config, if not already done
        h parser = new h();
        b localConfig = parser.a(readDefaultConfigFile());

        // Compare version ids
        String currentVersion = ba.k(getApplicationContext());
        String newVersion = localConfig.a();

        ai.a();

        // A missing stored version, or one differing other than by letter case, wipes the data
        // before loading the new config. Deleting must come first so old rows don't mix with new
        // ones.
        if (TextUtils.isEmpty(currentVersion) || !currentVersion.equalsIgnoreCase(newVersion)) {

            // Delete all existing data
            ac xshareDB = s.a(getApplicationContext());
            xshareDB.c();

            // Populate the new local-config file
            xshareDB.a(localConfig);
        }

    }

    private String readDefaultConfigFile() {
        // getIdentifier returns 0 when the resource doesn't exist, and openRawResource then throws
        // Resources.NotFoundException.
        int android_raw_res = getResources().getIdentifier("raw/android_en", "raw", getPackageName());

        InputStream inputStream = getApplicationContext().getResources().openRawResource(android_raw_res);

        // Read file to string
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        StringBuilder text = new StringBuilder();

        String configFileContent = "";

        try {
            String line;
            // readLine drops line terminators, so the lines are joined with no separator.
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
            }

            configFileContent = text.toString();

        } catch (IOException e) {
            // Fall back to empty content
        }

        return configFileContent;
    }
}
