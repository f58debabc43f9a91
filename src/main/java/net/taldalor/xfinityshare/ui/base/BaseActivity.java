/*
 * Base for app activities that, while started, listen on the default EventBus for login results
 * and log out when a session is lost, ineligible or sunset. onStart registers with the bus,
 * records an analytics screen view from the subclass's getScreenName(), and then starts
 * SplashScreen if the critical permissions are missing, except on the splash, first-sync and
 * web-login screens. onStop unregisters from the bus. The dialog button callbacks are empty
 * defaults that subclasses may override.
 */
package net.taldalor.xfinityshare.ui.base;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.dialogs.ButtonedDialogCompat;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.login.CIMAWebLogin;
import net.taldalor.xfinityshare.login.FirstSyncActivity;
import net.taldalor.xfinityshare.login.SplashScreen;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;

public abstract class BaseActivity extends AppCompatActivity implements ButtonedDialogCompat.DialogBtnClickListener {

    public String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();
        // The "onEvent" prefix lets EventBus find onEventMainThread, which it calls on the main
        // thread; the registration lasts until onStop.
        EventBus.getDefault().register(this, "onEvent");
        logScreenView();
        // The check is skipped on SplashScreen itself and on FirstSyncActivity and CIMAWebLogin,
        // so those screens never start SplashScreen from here.
        if (!(this instanceof SplashScreen) && !(this instanceof FirstSyncActivity) && !(this instanceof CIMAWebLogin)) {
            checkForPermissions(this);
        }
    }

    /**
     * To check permissions
     */
    public static void checkForPermissions(Context context) {
        // ALL_CRITICAL_PERMISSIONS lists only WRITE_EXTERNAL_STORAGE, so a missing storage grant
        // is what starts SplashScreen.
        if (!PermissionUtil.hasSelfPermission(context, RequestPermissionHelper.XSharePermission.ALL_CRITICAL_PERMISSIONS.getPermissions()) ) {
            SplashScreen.startActivity(context);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EBO_Login event) {
        if (event == null) {
            Log.d(TAG, "Received a null login response event-bus");
            return;
        }

        Log.d(TAG, "Received login response event-bus: " + event.toString());

        // Logged-out, ineligible and client-sunset events all toast the event message and start
        // LogoutService with the same arguments; any other event is only logged.
        if (event.isSessionLoggedOut() || event.isSessionIneligibilityFailure()) {
            Toast.makeText(getApplicationContext(), event.getMessage(), Toast.LENGTH_LONG).show();
            LogoutService.startLogout(getApplicationContext(), false, true);
        } else if(event.isClientSunset()) {
                Toast.makeText(getApplicationContext(), event.getMessage(), Toast.LENGTH_LONG).show();
                LogoutService.startLogout(getApplicationContext(), false, true);
        }

    }

    /**
     * Logs the screen view for the screen returned by getScreenName(),
     * which child activities implement
     */
    public void logScreenView() {
        AnalyticsData.Screen screen = getScreenName();
        // A null screen, or a screen whose toString() is empty, is not logged.
        if(screen != null && !TextUtils.isEmpty(screen.toString())) {
            XShareAnalytics.logScreen(getApplicationContext(), screen);
        }
    }

    public abstract AnalyticsData.Screen getScreenName();

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int id) {

    }

    @Override
    public void onDialogNegativeBtnClick(DialogFragment dialog, int id) {

    }

    @Override
    public void onDialogNeutralBtnClick(DialogFragment dialog, int id) {

    }

    @Override
    public void onBackPressed(DialogFragment dialog) {

    }
}
