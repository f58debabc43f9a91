/*
 * Acts as the launch screen: it checks the app's validity and routes to decommission, login, EULA,
 * first sync or home. onStart runs the checks in order. A no-media flag or an expired app sends
 * the user to DecommissionActivity after 500 ms. An unmounted external storage stops everything. A
 * missing user id closes the database and opens CIMAWebLogin. Otherwise, after 1 s, a handler
 * picks the EULA, first sync or home screen. onStop drops whatever is still pending on mHandler.
 */
package net.taldalor.xfinityshare.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Window;

import java.io.IOException;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.service.GetApiInfoService;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * @Overview
 *
 *           Launch screen: validates the app and routes the user to login,
 *           EULA, first sync or home
 *
 *
 */
public class SplashScreen extends BaseActivity {

    private static final String TAG = SplashScreen.class.getSimpleName();
    /**
     * Request code checked in onDialogPositiveBtnClick. A positive click for it dismisses the
     * dialog and closes the splash.
     */
    private static final int APP_NOT_VALID_CODE = 333;
    /**
     * Used for the decommission delay. The logged-in branch replaces it with a routing handler,
     * and onStop clears whichever one is current.
     */
    private Handler mHandler = new Handler();

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SplashScreen.class);
        // CLEAR_TASK with NEW_TASK empties the existing task, so the splash becomes its root and
        // earlier screens are gone.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be called before content is set, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Validate media files and APP Expiry
        if (XSPrefManager.noMedia(getApplicationContext())
                || !XSDateUtils.checkAppValidOnDate(getApplicationContext())) {
            // The decommission screen opens 500 ms later, and the splash then finishes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DecommissionActivity.startActivity(getApplicationContext());
                    finish();
                }
            }, 500);
            return;
        }

        // ext storage mounted
        if (!DeviceStateUtils.isExternalStorageMounted())
            return;

        // Delete in stream crash media files
        XSFileUtils.deleteInStreamCrashMediaFiles();

        //   it starts alive check service
        GetApiInfoService.onAppLaunchCheck(getApplicationContext());

        // Check for login
        Log.d(TAG, "@User id : " + XSPrefManager.getUserID(getApplicationContext()));

        // TextUtils.isEmpty treats both null and "" as no stored user, which sends the user to
        // login.
        if(TextUtils.isEmpty(XSPrefManager.getUserID(getApplicationContext()))) {
            // Closes the database before the login screen opens.
            performLoginCleanup();
            CIMAWebLogin.startActivity(this);
            finish();
        } else {
            // Replacing the field means onStop's removeCallbacksAndMessages targets this routing
            // handler.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    try {
                        // Order matters: the EULA wins over first sync, and a missing storage
                        // permission sends the user to first sync even after it is done.
                        // isShowEulaScreen is called without forcing a download, so only an
                        // unagreed EULA or a forced newer version shows it.
                        if (TOCActivity.isShowEulaScreen(getApplicationContext(), false)){
                            TOCActivity.startActivityAsNewTask(getApplicationContext());
                        }else if(FirstSyncActivity.shouldShowFirstSycnActivity(getApplicationContext())){
                            FirstSyncActivity.startActivity(SplashScreen.this);
                        }else if(!PermissionUtil
                                .hasSelfPermission(SplashScreen.this,
                                        RequestPermissionHelper.XSharePermission.WRITE_EXTERNAL_STORAGE
                                                .getPermissions())){
                            FirstSyncActivity.startActivity(SplashScreen.this);
                        }else{
                            HomeActivity.startActivity(SplashScreen.this);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            };
            // Routing runs 1000 ms after onStart, unless onStop removes the message first.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Failures to close the database are logged and not rethrown, so the login still opens.
     */
    private void performLoginCleanup() {

        try {
            // Close DB connection
            DBFactory.closeDB();
        } catch (Exception excp) {
            Log.e(TAG, excp.getMessage(), excp);
        }
    }

    @Override
    protected void onStop() {
        // onStart posts the routing again when the screen comes back.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        return AnalyticsData.Screen.APP_SPLASH_SCREEN;
    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
        // Only APP_NOT_VALID_CODE is handled. Other request codes leave the dialog open.
        switch (requestCode) {
            case APP_NOT_VALID_CODE:
                dialog.dismiss();
                // Finish this activity
                finish();
                break;

            default:
                break;
        }

    }
}
