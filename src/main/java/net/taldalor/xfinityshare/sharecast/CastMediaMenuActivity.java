/*
 * Hosts the cast menu fragment and keeps a binding to Cast2TVService while the screen is started.
 * onStart binds. onBound registers this activity as the cast event listener and goes to the home
 * screen when no session is connected. onStop may end the session and then unbinds. Session
 * callbacks post their dialogs through runOnUiThread. An invalid-credentials error starts a silent
 * login, and the login event that follows either restarts the session on the stored device or ends
 * it. The isHomePressed and shouldIgnoreSessionEnd flags carry state between these callbacks and
 * lifecycle steps.
 */
package net.taldalor.xfinityshare.sharecast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * First activity of the cast flow. It hosts the {@link CastMediaMenuFragment},
 * from which the photo or video gallery is opened.
 */
public class CastMediaMenuActivity  extends DetailsActivity implements WebRTCCallbacks {

    /**
     * Request codes tell onDialogPositiveBtnClick which of the two dialogs was confirmed.
     */
    private static final int END_DIALOG_REQUEST_CODE = 111;
    private static final int ERROR_DIALOG_REQUEST_CODE = 222;
    /**
     * Error code that triggers a silent login instead of ending the session.
     */
    private static final int ERROR_CODE_SDK_INVALID_CREDENTIALS = -101;
    protected String TAG = CastMediaMenuActivity.class.getSimpleName();
    /**
     * Static, so the device chosen in startActivity is still available when a login event arrives
     * and startSession is retried. getIntent alone does not set it.
     */
    private static String mDeviceID;
    private Cast2TVService mService;
    private boolean mBound = false;
    /**
     * Set to true in onResume and cleared by in-flow actions through setHomePressed(false). onStop
     * ends the session only while it is still true, for example after the Home key.
     */
    private boolean isHomePressed = true;
    private ProgressDialog dialog;
    /**
     * Set by endSession so that the next onSessionEnd callback is skipped once and reset, instead
     * of showing the end dialog.
     */
    private boolean shouldIgnoreSessionEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_ll);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack two menus in R.id.root.
        if (savedInstanceState == null) {
            CastMediaMenuFragment fragment = new CastMediaMenuFragment();
            // The fragment reads the device id and the device count from these extras.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.root, fragment).commit();
        }
    }

    public static Intent getIntent(Context context, String deviceID,int devicecount) {
        Intent i = new Intent(context, CastMediaMenuActivity.class);
        // SINGLE_TOP with REORDER_TO_FRONT brings an existing instance forward instead of creating
        // a second one.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra(CastMediaMenuFragment.EXTRA_DEVICE_ID, deviceID);
        i.putExtra(CastMediaMenuFragment.EXTRA_DEVICE_COUNT, devicecount);
        return i;
    }

    public static void startActivity(Activity sourceActivity, String deviceID,int totalDevices) {
        mDeviceID = deviceID;
        sourceActivity.startActivity(getIntent(sourceActivity, deviceID,totalDevices));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal ;
        switch (item.getItemId()) {
            case android.R.id.home: {
                Log.i(TAG, "++++++ onOptionsItemSelected : home +++++++++");
                // Up navigation is passed to the menu fragment so it can ask for confirmation. If
                // the root fragment is of another type, this case falls through to default and the
                // superclass handles the item.
                Fragment fragLayout = getSupportFragmentManager().findFragmentById(R.id.root);
                if (fragLayout instanceof CastMediaMenuFragment) {
                    CastMediaMenuFragment menuFragment = (CastMediaMenuFragment) fragLayout;
                    retVal = menuFragment.onBackPressed();
                    break;
                }
            }
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "++++++ onBackPressed +++++++++");
        Fragment fragLayout = getSupportFragmentManager().findFragmentById(R.id.root);
        if (fragLayout instanceof CastMediaMenuFragment) {
            CastMediaMenuFragment menuFragment = (CastMediaMenuFragment) fragLayout;
            // super.onBackPressed is not called, so the fragment alone decides whether to confirm,
            // finish or stay.
            menuFragment.onBackPressed();
        }
    }


    @Override
    public AnalyticsData.Screen getScreenName() {
        return AnalyticsData.Screen.NAVIGATE_ALBUMS;
    }


    /**
     * @return the isHomePressed
     */
    public boolean isHomePressed() {
        return isHomePressed;
    }

    /**
     * @param isHomePressed the isHomePressed to set
     */
    public void setHomePressed(boolean isHomePressed) {
        Log.i(TAG, "+++++++ setHomePressed " + isHomePressed);
        this.isHomePressed = isHomePressed;
    }

    @Override
    public void onSessionEstablished(final String sessionID) {
        Log.i(TAG, String.format("+++ Session [%s] Started()", sessionID));
    }

    @Override
    public void onSessionEnd(final String sessionID) {
        Log.i(TAG, String.format("+++ Session [%s] Ended()", sessionID));

        // Example: the service reports an end this screen did not start. The flag is false, so
        // endSession runs and the end dialog is shown. If this screen had called endSession first,
        // the flag would be true and is only reset here.
        if (!shouldIgnoreSessionEnd) {
            endSession();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createEndDialog();
                }
            });
        } else {
            shouldIgnoreSessionEnd = false;
        }
    }

    @Override
    public void onSocketCreated() {
    }

    @Override
    public void onError(final String sessionID, int errorCode, final String userErrorMsg) {
        Log.i(TAG, "+++ onError in Activity ++");

        // Example: errorCode -101 shows a blocking progress dialog and starts a silent login in
        // SessionService. The EBO_Login event in onEventMainThread later dismisses the dialog and
        // restarts or ends the session. Any other code ends the session and shows the supplied
        // message.
        if (errorCode == ERROR_CODE_SDK_INVALID_CREDENTIALS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = new ProgressDialog(CastMediaMenuActivity.this);
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.setMessage(getString(R.string.stream_connect_progress));
                    dialog.show();
                    Intent silentLoginIntent = SessionService.getSilentLoginIntent(CastMediaMenuActivity.this);
                    startService(silentLoginIntent);
                }
            });
        } else {
            endSession();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(userErrorMsg);
                }
            });
        }
    }

    @Override
    public void onSessionAck(final String sessionID) {
        Log.i(TAG, String.format("+++ Session [%s] Ended()", sessionID));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset each time the screen comes to the front. Leaving from here counts as leaving the
        // flow until an in-flow action clears the flag.
        isHomePressed = true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
        Intent i = new Intent(this, Cast2TVService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binding is released in
        // onStop.
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
        // Only stops with isHomePressed still true end the session. Opening a gallery or going
        // back through the fragment clears the flag first.
        if (isHomePressed) {
            if (mService != null && mService.isSessionConnected()) {
                endSession();
            }
        }
        // The bind made in onStart() is released even if the connection callback has not arrived
        // yet, and the listener is dropped only while it is still this screen.
        if (mService != null)
            mService.unregisterCastEventListener(this);
        unbindService(mConnection);
        mBound = false;
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a progress dialog still showing from a silent login is not left on a
        // destroyed window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * A {@link ServiceConnection} object that allows clients to bind to the {@link Cast2TVService}
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "++++++++  OnService Connected +++++++++++++++");
            // cast the IBinder and get local service instance
            Cast2TVService.ShareCastServiceBinder binder = (Cast2TVService.ShareCastServiceBinder) service;
            // The binder is Cast2TVService's own binder class, so the service instance is called
            // directly.
            mService = binder.getService();
            mBound = true;
            onBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBound = false;
            Log.i(TAG, "++++++++  OnService DisConnected +++++++++++++++");
            onUnbound();

        }
    };

    protected void onBound() {
        Log.i(TAG, "Bound to the service");
        mService.registerCastEventListener(this);
        // Without a connected session there is nothing to cast to, so the screen detaches and
        // returns to the home screen.
        if (!mService.isSessionConnected()) {
            onUnbound();
            HomeActivity.startActivity(this);
            finish();
        }
    }

    protected void onUnbound() {
        Log.i(TAG, "Disconnected from Service");
        // Detaches this activity from the service's callbacks, if it is still the listener.
        mService.unregisterCastEventListener(this);
    }

    protected Cast2TVService getShareCastProvider() {
        // Null while unbound. The callers here check isBound first.
        return mBound ? mService : null;
    }

    protected boolean isBound() {
        return mBound;
    }

    public void startSession(String deviceID) {
        // When not bound, the request is only logged and dropped.
        if (isBound()) {
            Log.i(TAG, "++++++++  startSession : Bound +++++++++++++++");
            getShareCastProvider().startPhotoSession(deviceID);
        } else {
            Log.i(TAG, "++++++++  startSession : NotBound +++++++++++++++");
        }
    }

    /**
     * Ends the photo session locally; the session-end callback that follows is ignored.
     */
    public void endSession() {
        if (isBound()) {
            // Cleared so the following onStop does not try to end the session a second time.
            isHomePressed = false;
            shouldIgnoreSessionEnd = true;// the service reports the end of this session too, so ignore that callback
            getShareCastProvider().endPhotoSession(true);
        }
    }

    private void createEndDialog() {
        DialogBuilder.createBuilder(getSupportFragmentManager())
                .setButtonLabels(new int[]{R.string.ok})
                .setCancellable(false)
                .setTitle(R.string.session_ended)
                .setMessage(getString(R.string.cast_ended))
                .setRequestCode(END_DIALOG_REQUEST_CODE)
                .show(CastMediaMenuActivity.this, TAG);
    }

    private void createErrorDialog(String userErrorMsg) {
        DialogBuilder.createBuilder(getSupportFragmentManager())
                .setButtonLabels(new int[]{R.string.ok})
                .setCancellable(false)
                .setTitle(R.string.end)
                .setMessage(userErrorMsg)
                .setRequestCode(ERROR_DIALOG_REQUEST_CODE)
                .show(CastMediaMenuActivity.this, TAG);
    }

    @Override
    public void onEventMainThread(EBO_Login response) {
        super.onEventMainThread(response);
        // The progress dialog from a credentials error is dismissed whatever the outcome.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (response == null) {
            Log.d(TAG, "Received a null login response event-bus");
        } else if (response.isSessionValid()) {
            Log.i(TAG, "+++++++++++++  Session is Valid : Renewal Done +++++++++++++++++");
            // Renewal succeeded, so the photo session is restarted on the device stored by
            // startActivity.
            startSession(mDeviceID);
        } else if (response.isSessionRenewalFailure()) {
            Log.i(TAG, "+++++++++++++  Session is InValid :  Disconnecting the Cast session +++++++++++++++++");
            endSession();
        } else if (response.isSessionIneligibilityFailure()) {
            Log.i(TAG, "+++++++++++++  User not eligible :  Disconnecting the Cast session +++++++++++++++++");
            endSession();
        }
    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
        super.onDialogPositiveBtnClick(dialog, requestCode);
        switch (requestCode) {
            case END_DIALOG_REQUEST_CODE :
                Log.i(TAG, "+++++ createEndDialog OK Button +++++++");
                // Cleared before finishing so onStop does not end a session that is already over.
                isHomePressed = false;
                HomeActivity.startActivity(this);
                finish();
                break;
            case ERROR_DIALOG_REQUEST_CODE :
                Log.i(TAG, "+++++ createErrorDialog OK Button +++++++");
                HomeActivity.startActivity(this);
                finish();
                break;
        }
    }

    @Override
    public void logUserIntentToEndSession() {
        // The analytics event carries the current session id as roomId and the foreground task id
        // as traceId. Nothing is logged when unbound.
        if (isBound()) {
            String roomID = getShareCastProvider().getSessionId();
            AnalyticsData.Event event = AnalyticsData.Event.CAST_ENDED;
            event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", roomID)
                    .with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
            XShareAnalytics.logEventData(getApplicationContext(), event);
        }
    }
}
