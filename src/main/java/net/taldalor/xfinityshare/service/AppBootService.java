/*
 * Runs the work needed when the app starts up: it applies version-upgrade migrations, starts the
 * contacts cache refresh and reschedules the daily task alarm. doWakefulWork calls these steps in
 * order. checkUpgradeStatus compares the installed version code with the saved one and hands any
 * increase to handleUpdate, which uses switch fall-through so that older saved versions run every
 * later migration step.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.scheduler.DailyTaskAlarmReceiver;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Encryptor;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class AppBootService extends WakefulIntentService
{
    private static final String TAG = AppBootService.class.getSimpleName ();
    /**
     * When no version code is saved, it defaults to 1, the same value as VERSION_1_0, so that case
     * runs every migration step.
     */
    private static final int DEFAULT_APP_VERSION_CODE = 1;
    private static final int VERSION_1_0 = 1;
    private static final int VERSION_2_0 = 2;
    private static final int VERSION_3_0 = 3;
    private static final int VERSION_3_1 = 4;
    private static final int VERSION_3_1_1 = 5;
    private static final int VERSION_3_2_MR1 = 6;
    private static final int VERSION_3_2_MR2 = 7;
    private static final int VERSION_3_2_1 = 8;
    private static final int VERSION_3_2_2 = 9;
    private static final int VERSION_3_2_3 = 10;
    private static final int VERSION_4_0 = 11;

    public AppBootService ()
    {
        super (TAG);
    }

    public static void startService (final Context context)
    {
        context.startService (new Intent (context, AppBootService.class));
    }

    @Override
    public void doWakefulWork (Intent intent, boolean proxy)
    {
        Log.d (TAG,"App boot service called");

        // Check for application upgrades
        Log.d(TAG, "Invoking Update check");
        // Migration runs before the contacts refresh and the alarm reschedule.
        checkUpgradeStatus(getApplicationContext ());

        Log.d(TAG, "Invoking phone contact cache refresh");
        //Repopulate the cache.
        RefreshContactsService.startService (getApplicationContext ());

        // Check for any pending alarms to set
        Log.d (TAG,"Scheduling any required timers and alarms");
        rescheduleAlarms (getApplicationContext ());
    }

    private void checkUpgradeStatus (Context context)
    {
        int currVersion = DeviceStateUtils.getAppVersionCode (context);
        int savedVersion = XSPrefManager.getSavedAppVersionCode (context, DEFAULT_APP_VERSION_CODE);
        Log.d (TAG, "App update check, current:" + currVersion + ", saved:" + savedVersion);
        
        // Nothing happens when the versions are equal or the installed code is lower than the
        // saved one.
        if (currVersion > savedVersion)
        {
            handleUpdate (context, savedVersion, currVersion);
        }
     }
    
    private void handleUpdate (Context context, int savedVersion, int currentVersion)
    {
        // Cases fall through on purpose. For example, a saved VERSION_2_0 runs
        // processUpgrade_v_3_2 and then recoverTokens, while a saved VERSION_3_2_MR2 runs only
        // recoverTokens. VERSION_4_0 and any unlisted code run no migration step but still get the
        // resets below.
        switch (savedVersion) 
        {
        case VERSION_1_0:
            XSPrefManager.clearFTUEShown (context);
            //fall through for the following changes

        case VERSION_2_0:
        case VERSION_3_0:
        case VERSION_3_1:
        case VERSION_3_1_1:
        case VERSION_3_2_MR1:
            processUpgrade_v_3_2 (context);
            //fall through for token update

        case VERSION_3_2_MR2:
        case VERSION_3_2_1:
        case VERSION_3_2_2:
        case VERSION_3_2_3:
            recoverTokens (context);
            break;

        default:
            break;
        }
        
        Log.d (TAG, "New version codes.. ");
        //update the version code.
        XSPrefManager.saveAppVersionCode (context, currentVersion);


        //enforce API version fetch. This will ensure that the fetch is invoked
        //immediately upon application startup.
        XSPrefManager.clearConfigAPIVersion (context);
        GetApiInfoService.onAppLaunchCheck (context);
                
        //reset the GCM token as well
        Log.d (TAG, "Clearing GCM token");
        XSPrefManager.clearGCMToken (context);

        //reset entitlement date
        EStub.resetEntitlementDate (context);
    }

    private void processUpgrade_v_3_2 (Context context)
    {
        Log.d (TAG, "Handling version 3_2 upgrade changes");

        boolean isPre3_2EulaSet = XSPrefManager.getVersionPre3_2Eula (context);
        
        // The EULA is marked agreed only when a user is logged in and the pre-3.2 EULA flag is
        // set.
        if (!TextUtils.isEmpty (XSPrefManager.getUserID (context)) && isPre3_2EulaSet)
        {
                Log.d (TAG, "Setting eula flag for the current logged in user");
                XSPrefManager.setEulaToAgreed (context, "0.0");
        }
    }
    
    private void recoverTokens (Context context)
    {
        // Tokens are converted only for a logged-in user. They are decoded with the legacy scheme,
        // encrypted again with encrypt, and written back together.
        if (!TextUtils.isEmpty (XSPrefManager.getUserID (context)))
        {
            Encryptor crypto = Encryptor.getInstance ();
    
            try
            {
                Log.d (TAG, "+++ Obtaining persisted tokens and decoding them with LegacyCrypto +++ ");
                String deLegacyAuthToken = crypto.decodeLegacy (EStub.getRawAccessToken (context));
                String deLegacyRefreshToken = crypto.decodeLegacy (EStub.getRawRefreshToken (context));
    
                Log.d (TAG, "+++ Encrypting actual tokens using PKCSKDF +++ ");
                String encodedAuthToken = crypto.encrypt (deLegacyAuthToken);
                String encodedRefreshToken = crypto.encrypt (deLegacyRefreshToken);
    
                Log.d (TAG, "+++ Updating tokens in Database +++ ");
                EStub.updateTokens (context, encodedAuthToken, encodedRefreshToken);
            }
            catch (Exception e)
            {
                // Any failure is only printed. updateTokens is not reached, so the stored tokens
                // keep their legacy encoding.
                e.printStackTrace ();
            }
        }
    }

    private void rescheduleAlarms (Context context)
    {
        // The daily alarm is rescheduled only when a user is logged in. The context argument is
        // not used; the application context is read instead.
        if (!TextUtils.isEmpty (XSPrefManager.getUserID (getApplicationContext ()))) 
        {
            Log.d (TAG, "Rescheduling DailyTask alarm");
            DailyTaskAlarmReceiver.rescheduleDailyTaskAlarm(getApplicationContext());
        }
    } 
}
