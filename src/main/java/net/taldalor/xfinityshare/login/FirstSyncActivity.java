/*
 * Shows the first-sync screen: it checks for critical permissions, starts ActivityFeedService, and
 * then moves to HomeActivity. When a permission is missing, the message layout is swapped for a
 * permission layout, and its button asks for permissions through onRequestPermissionsResult. Once
 * permissions are present, the home screen opens on whichever comes first: the EBO_Activity_Feed
 * result event, a 10-second delayed handler message, an expired app, or a login that needs no
 * first sync. launchNextActivity is guarded by bHomeActivityLaunched, so these paths can race
 * without opening home twice. onPause removes the pending message and clears the first-sync
 * preference read by shouldShowFirstSycnActivity.
 */
package net.taldalor.xfinityshare.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Activity_Feed;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.service.ActivityFeedService;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper.XSharePermission;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.Button_PBA;

public class FirstSyncActivity extends BaseActivity {

    /**
     * 10 * 1000 = 10,000 ms. Home opens this long after the sync starts, even if no feed event
     * ever arrives.
     */
    private static final long SCREEN_WAIT_TIME = 10 * 1000;
    /**
     * The only message code the handler reacts to. onPause removes it by this value.
     */
    private static final int MESSAGE_FINISH_ACTIVITY = 3;

    private Fragment fragment;

    /**
     * Static, so the last sync outcome outlives this activity after finish() and can be read
     * without an instance.
     */
    public static boolean isServiceFailed = false;

    private Button_PBA mTurnOn;
    private LinearLayout mMessageLayout;
    private LinearLayout mPermissionLayout;
    /**
     * Starts true and is set false by showPermissionLayout. onPause clears the first-sync
     * preference only while it is true, so leaving the screen without permissions keeps first sync
     * pending for the next launch.
     */
    private boolean isFirstSyncDone = true;

    /**
     * Kept so launchNextActivity can cancel a denial toast still showing when the home screen
     * opens.
     */
    private Toast toastPermissionDenied = null;

    /**
     * Set on the first launchNextActivity call, so later timer, event or resume paths do nothing.
     */
    private boolean bHomeActivityLaunched = false;

    /**
     * Built when the activity is constructed, so its messages are delivered on that thread's
     * looper. They run launchNextActivity after SCREEN_WAIT_TIME.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MESSAGE_FINISH_ACTIVITY == msg.what) {
                // Launch next activity
                launchNextActivity();
            }
        }
    };


    /**
     * Success and failure both open home, and only isServiceFailed differs. A null event is logged
     * and ignored, which leaves any pending timeout message to open home later.
     */
    public void onEventMainThread(EBO_Activity_Feed evt) {

        if (evt == null) {
            Log.d(TAG, "Received a null activity feed response event-bus");
            return;
        }

        Log.d(TAG, "Received activity feed response event-bus: " + evt.toString());
        if(evt.isSuccess()) {
            isServiceFailed = false;
            launchNextActivity();
        } else {
            isServiceFailed = true;
            launchNextActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the entry animation pair. finish() sets the reverse pair.
        overridePendingTransition(R.anim.open_child, R.anim.close_parent);
        super.onCreate(savedInstanceState);
        // TAG is assigned here rather than declared in this class, so logs from shared code carry
        // this class name.
        TAG = FirstSyncActivity.class.getSimpleName();
        setContentView(R.layout.first_sync_layout);
        mMessageLayout = (LinearLayout) findViewById(R.id.message_layout);
        mPermissionLayout = (LinearLayout) findViewById(R.id.permission_layout);
        mTurnOn = (Button_PBA) findViewById(R.id.turn_on);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without critical permissions, neither the sync nor the timeout is started. The user must
        // grant them through the permission layout first.
        if (!PermissionUtil.hasSelfPermission(this,
                XSharePermission.ALL_CRITICAL_PERMISSIONS.getPermissions())) {
            showPermissionLayout();
            return;
        }

        // Validate APP Expiry
        if (!XSDateUtils.checkAppValidOnDate(getApplicationContext())) {
            // An expired app skips the sync and goes straight home, where the expiry is left for
            // that screen to handle.
            launchNextActivity();
            return;
        }
        // Start the activity feed sync only when an access token is present
        String accessToken = EStub.getAccessToken(getApplicationContext());
        // With no access token the service is not started, but the timeout below is still posted,
        // so home opens after 10 s anyway.
        if (!accessToken.isEmpty()) {
            ActivityFeedService.startService(getApplicationContext());
        }
        // onStart and onResume can both post this message. launchNextActivity's flag keeps the
        // second delivery harmless.
        mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH_ACTIVITY, SCREEN_WAIT_TIME);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Validate critical permissions
        if (!PermissionUtil.hasSelfPermission(this,
                XSharePermission.ALL_CRITICAL_PERMISSIONS.getPermissions())) {
            showPermissionLayout();
            return;
        }
        // Permissions are present again here, so onPause may clear the first-sync preference.
        isFirstSyncDone = true;
        // Not the first sync: a new login still runs the feed sync with the 10 s timeout, and
        // otherwise home opens at once. On a first sync it only shows the message layout and
        // relies on the service and timer that onStart already started.
        if (!shouldShowFirstSycnActivity(getApplicationContext())) {
            Log.d(TAG, " this isnt first sync :: launching home");
            if (SessionService.isNewLogin()) {
                Log.d(TAG, "New Login ...");
                ActivityFeedService.startService(getApplicationContext());
                mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH_ACTIVITY, SCREEN_WAIT_TIME);
            } else {
                launchNextActivity();
            }
        } else {
            mMessageLayout.setVisibility(View.VISIBLE);
            mPermissionLayout.setVisibility(View.GONE);
            Log.d(TAG, " this is first sync :: keeping user on First sync");
        }

    }

    // Permissions requesting
    private void checkForPermissions() {

        // Check for permissions
        if (!PermissionUtil.hasSelfPermission(this,
                XSharePermission.ALL_PERMISSIONS.getPermissions())) {

            // Only WRITE_EXTERNAL_STORAGE is put in the request, and only when it is missing, even
            // though the outer check uses the wider ALL_PERMISSIONS set.
            List<String> permissions = new ArrayList<>();

            // Check for write external storage permission
            if (!PermissionUtil.hasSelfPermission(this,
                    XSharePermission.WRITE_EXTERNAL_STORAGE.getPermissions())) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Request for permissions asynchronously
            Log.d(TAG, " Permissions requesting :: " + permissions.toString());
            // Uses ALL_PERMISSIONS' request code, which onRequestPermissionsResult maps back
            // through XSharePermission.getPermission.
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    RequestPermissionHelper.XSharePermission.ALL_PERMISSIONS.getRequestCode());
        }
    }

    private void showPermissionLayout() {
        // Marks first sync as not done, so onPause keeps the first-sync preference set while
        // permissions are missing.
        isFirstSyncDone = false;
        mMessageLayout.setVisibility(View.GONE);
        mPermissionLayout.setVisibility(View.VISIBLE);
        // A new listener is set on every call and replaces the previous one.
        mTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForPermissions();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        // Flow: a denial is logged to analytics first. If critical permissions are still missing,
        // a snackbar or toast is shown and the screen stays put. Otherwise the message layout
        // returns and the sync starts with its timeout.
        Log.d(TAG, "In onRequestPermission Result. RequestCode:" + requestCode);

        XSharePermission permission = XSharePermission.getPermission(requestCode);

        // check for permission denial
        if (PermissionUtil.verifyPermissions(grantResults)) {
            Log.d(TAG, " Permission granted");

        } else {
            Log.d(TAG, "Permission denied");

            logPermissionDenial(permission);
        }

        if (PermissionUtil
                .hasSelfPermission(this,
                        XSharePermission.ALL_CRITICAL_PERMISSIONS.getPermissions())) {

            // Critical permissions granted, continue below
        } else {

            // When the rationale check fails for the critical set, the system dialog cannot help,
            // so a snackbar offers a Settings action instead. Otherwise a toast is shown and kept
            // in toastPermissionDenied for later cancelling.
            if (!PermissionUtil.shouldShowRequestPermissionRationaleAll(this,
                    XSharePermission.ALL_CRITICAL_PERMISSIONS.getPermissions())) {

                Snackbar snackbar = Snackbar.make(mMessageLayout,
                        getResources().getString(R.string.message_no_permission_snackbar),
                        Snackbar.LENGTH_LONG);
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:<this app's package>" URI, the form the
                        // application-details settings screen expects for opening this app's page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                snackbar.show();
            } else {
                toastPermissionDenied = Toast.makeText(FirstSyncActivity.this,
                        R.string.message_permissions_denied, Toast.LENGTH_LONG);
                toastPermissionDenied.show();
            }
            return;
        }
        mMessageLayout.setVisibility(View.VISIBLE);
        mPermissionLayout.setVisibility(View.INVISIBLE);
        // Starts the sync without the access-token check that onStart applies.
        ActivityFeedService.startService(getApplicationContext());
        mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH_ACTIVITY, SCREEN_WAIT_TIME);
    }

    // Log permission denial
    private void logPermissionDenial(XSharePermission permission) {

        // Arrays.toString gives a bracketed, comma-separated list of the denied request's
        // permission names.
        String permits = Arrays.toString(permission.getPermissions());
        AnalyticsData.Event ev = AnalyticsData.Event.PERMISSION_DENIED;
        ev.setAttributes(new AnalyticsData.AttributeBundler()
                .with("permit", permits)
                .with("traceId", XTaskTracker.getTrackerId()).build());

        // Attributes are the permission list and the current XTaskTracker id, so the denial can be
        // matched to other tracked events.
        Log.d(TAG, " Permission denied :: " + ev.toString());

        // Log to analytics
        XShareAnalytics.logEventData(getApplicationContext(), ev);

    }

    /**
     * Reads the stored first-sync flag. SplashScreen and TOCActivity use it to pick this screen,
     * and onPause here clears it.
     */
    public static boolean shouldShowFirstSycnActivity(Context context) {
        return XSPrefManager.isFirstSync(context);
    }

    private void launchNextActivity(){

        // Cancels a lingering denial toast so it does not stay over the home screen.
        if (null != toastPermissionDenied) {
            toastPermissionDenied.cancel();
        }
        if(!bHomeActivityLaunched) {
            bHomeActivityLaunched = true;
            // finish() follows, so this screen is not left on the back stack behind home.
            HomeActivity.startActivity(FirstSyncActivity.this);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Remove delayed messages
        if (mHandler != null) {
            // Stops the pending timeout from opening home while paused. onStart, onResume or a
            // permission grant post it again.
            mHandler.removeMessages(MESSAGE_FINISH_ACTIVITY);
        }
        // Remove first sync pref var
        if (isFirstSyncDone) {
            // Cleared on any pause with permissions present, even before the feed event arrives,
            // so the next launch skips first sync.
            XSPrefManager.setFirstSync(getApplicationContext(), false);
        }
    }

    public static void startActivity(Context from) {
        Intent intent = new Intent(from, FirstSyncActivity.class);
        from.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the exit animation pair, the reverse of the one set in onCreate.
        overridePendingTransition(R.anim.open_parent, R.anim.close_child);
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        // Reports this screen to analytics as APP_CONFIG.
        return AnalyticsData.Screen.APP_CONFIG;
    }

}
