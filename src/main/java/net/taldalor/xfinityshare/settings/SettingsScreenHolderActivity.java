/*
 * Hosts one settings screen, chosen by an int extra, in a toolbar activity and runs the sign-out
 * flow for it. processIntent turns the extra into a fragment. The fragment talks back through
 * SettingsUiCallBack and through the dialog callbacks. While the activity is started it stays
 * bound to UploadEventService, and mService is what the abort and message paths hand on.
 * Confirming sign-out with uploads pending aborts them and arms a 10 second timeout. Logout then
 * starts from whichever comes first, an EBO_Delete_Event or that timeout. Confirming without
 * uploads unbinds and logs out at once.
 */
package net.taldalor.xfinityshare.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.dialogs.OTTDialogManager;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Delete_Event;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.service.SConnAsynch;
import net.taldalor.xfinityshare.service.UploadEventService;
import net.taldalor.xfinityshare.service.UploadMessenger;
import net.taldalor.xfinityshare.ui.base.BaseSettingsActivity;
import net.taldalor.xfinityshare.upload.UploadManager;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class SettingsScreenHolderActivity extends BaseSettingsActivity implements UploadEventService.ProgressUpdateSubscriber, SettingsUiCallBack {

    /**
     * Dialog request codes: onMessage passes them to the dialog, and onDialogPositiveBtnClick
     * switches on them to pick the sign-out path.
     */
    public static final int SIGN_OUT_DIALOG_REQ_CODE = 1;

    public static final int SIGN_OUT_DIALOG_UPLOAD_REQ_CODE = 2;

    /**
     * Tag that fragments pass to onError; onError in this class does not read it.
     */
    public static final String ERROR_TAG = "settings_error_tag";

    /**
     * Values of EXTRA_SETTINGS_REQUEST; processIntent maps each one to a fragment, and 1 is also
     * the default when the extra is missing.
     */
    private static final int REQUEST_GENERAL_SETTINGS = 1;
    private static final int REQUEST_HELP_FEEDBACK = 2;
    private static final int REQUEST_TERMS_POLICIES = 3;
    private static final int REQUEST_BLOCK_CONTACTS = 4;
    private static final int REQUEST_NOTIFICATION = 5;
    private static final int REQUEST_ALLOCATION = 6;
    private static final int REQUEST_MY_PROFILE = 7;
    private static final int REQUEST_VIDEO_RESOLUTION = 8;
    private static final int REQUEST_DOWNLOAD_WIFI = 9;

    private static final String EXTRA_SETTINGS_REQUEST = "settings_request";

    private static final String TAG = SettingsScreenHolderActivity.class.getSimpleName();

    /**
     * Stays null until a binder arrives, and is not cleared on disconnect or unbind.
     */
    private UploadMessenger mService;

    /**
     * Set only once the binder arrives, and cleared on disconnect or unbind.
     */
    boolean mBound = false;

    /**
     * Set by bind() and cleared by unbind(), so unbind() releases a bind whose binder has not
     * arrived or was lost, and never calls unbindService twice.
     */
    private boolean mBindRequested = false;

    /**
     * Set only when the user confirms sign-out; it makes onEventMainThread act on delete events.
     */
    private boolean mIsInLogoutMode = false;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Service connection: upload service");
            try {
                // A binder of any other type throws here; the catch logs it and leaves mBound
                // false.
                UploadEventService.UploadServiceBinder binder = (UploadEventService.UploadServiceBinder) service;
                mService = binder.getService();
                mBound = true;
                // Runs after mBound is set, so the activity is marked bound before it subscribes
                // for progress updates.
                mService.subscribeForProgressUpdate(SettingsScreenHolderActivity.this);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Service disconnection: upload service is destroyed");
            // Only the flag is cleared; mBindRequested stays true, so unbind() still releases the
            // bind later.
            mBound = false;
        }
    };

    private AnalyticsData.Screen mScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_holder);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView_PBA tvTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.setting_screen_label));

        // Runs after setContentView so that R.id.settingsfragmentHolder exists when the fragment
        // replaces into it.
        processIntent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop ties the service connection to the visible
        // lifetime.
        bind();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbind();
    }

    private void processIntent() {
        Intent intent = getIntent();
        // With no extra this yields 1 and opens SettingsScreenFragment; an unknown value such as
        // 42 leaves fragment null, and the holder is left unchanged.
        int settingsRequest = intent.getIntExtra(EXTRA_SETTINGS_REQUEST, REQUEST_GENERAL_SETTINGS);
        Fragment fragment = null;
        switch (settingsRequest) {
            case REQUEST_GENERAL_SETTINGS:
                fragment = new SettingsScreenFragment();
                break;
            case REQUEST_HELP_FEEDBACK:
                fragment = new HelpSettingsFragment();
                break;
            case REQUEST_TERMS_POLICIES:
                fragment = new TermsPoliciesSettingsFragment();
                break;
            case REQUEST_BLOCK_CONTACTS:
                fragment = new BlockContactsFragment();
                break;
            case REQUEST_NOTIFICATION:
                fragment = new NotificationSettingsFragment();
                break;
            case REQUEST_ALLOCATION:
                fragment = new AllocationSettingsFragment();
                break;
            case REQUEST_MY_PROFILE:
                fragment = new MyProfileFragment();
                break;
            case REQUEST_VIDEO_RESOLUTION:
                fragment = new VideoResolutionSettingsFragment();
                break;
            case REQUEST_DOWNLOAD_WIFI:
                fragment = new DownloadWifiSettingsFragment();
                break;
        }
        updateFragment(fragment);
    }

    private void updateFragment(Fragment fragment) {
        if (fragment != null) {
            // The replace is not added to the back stack. commitAllowingStateLoss lets it commit
            // even after the state has been saved.
            getFragmentManager().beginTransaction().replace(R.id.settingsfragmentHolder, fragment).commitAllowingStateLoss();
        }
    }

    public static Intent getHelpSettingsIntent(Context context) {
        return new Intent(context, SettingsScreenHolderActivity.class).putExtra(EXTRA_SETTINGS_REQUEST,
            REQUEST_HELP_FEEDBACK);
    }

    public static Intent getTermsPolicySettingsIntent(Context context) {
        return new Intent(context, SettingsScreenHolderActivity.class).putExtra(EXTRA_SETTINGS_REQUEST,
            REQUEST_TERMS_POLICIES);
    }

    public static Intent getStreamShareSettingsIntent(Context context) {
        return new Intent(context, SettingsScreenHolderActivity.class).putExtra(EXTRA_SETTINGS_REQUEST,
            REQUEST_NOTIFICATION);
    }

    public static Intent getVideoResolutionSettingsIntent(Context context) {
        return new Intent(context, SettingsScreenHolderActivity.class).putExtra(EXTRA_SETTINGS_REQUEST,
            REQUEST_VIDEO_RESOLUTION);
    }

    public static Intent getAllocationSettingsIntent(Context context) {
        return new Intent(context, SettingsScreenHolderActivity.class).putExtra(EXTRA_SETTINGS_REQUEST,
            REQUEST_ALLOCATION);
    }

    public static Intent getBlockedContactsSettingsIntent(Context context) {
        return new Intent(context, SettingsScreenHolderActivity.class).putExtra(EXTRA_SETTINGS_REQUEST,
            REQUEST_BLOCK_CONTACTS);
    }

    public static Intent getMyProfileSettingsIntent(Context context) {
        return new Intent(context, SettingsScreenHolderActivity.class).putExtra(EXTRA_SETTINGS_REQUEST,
            REQUEST_MY_PROFILE);
    }

    public static Intent getDownloadOnWifiOnlyIntent(Context context){
        return new Intent(context,SettingsScreenHolderActivity.class).putExtra(EXTRA_SETTINGS_REQUEST,
            REQUEST_DOWNLOAD_WIFI);
    }

    @Override
    public void finishUI() {
        Log.d(TAG, "Finishing Settings Holder Activity");
        finish();
    }

    @Override
    public void backPressed() {
        Log.d(TAG, "Callback for backPressed");
        // Screens opened by processIntent add no back-stack entries, so the count is 0 and back
        // finishes unless a fragment has pushed entries.
        if (getFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            Log.d(TAG, "Pop out last fragment from back stack");
            getFragmentManager().popBackStack();
        }
    }

    public static void startActivity(Activity act) {
        Intent intent = new Intent(act, SettingsScreenHolderActivity.class);
        act.startActivity(intent);
    }

    public static void startActivityForHelp(Activity act) {
        Intent intent = new Intent(act, SettingsScreenHolderActivity.class);
        intent.putExtra(EXTRA_SETTINGS_REQUEST, REQUEST_HELP_FEEDBACK);
        act.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Toolbar up is routed through the same logic as the fragments' back requests.
                backPressed();
            }
            break;
            default: {
                handled = super.onOptionsItemSelected(item);
            }
            break;
        }
        return handled;
    }

    @Override
    public void onError(String tag, String msg, int resBtnLabel) {
        // Shows the message as a long toast; the tag and button label are ignored.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMessage(String msg, int[] resBtnLabel, int requestCode) {
        // The dialog cannot be cancelled, so the user must press a button, and the request code
        // given here comes back to the dialog callbacks.
        DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(resBtnLabel).setCancellable(false).setMessage(msg)
            .setRequestCode(requestCode).show(getApplicationContext(), TAG);
    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment targetDialog, int requestCode) {
        // Codes other than the two sign-out codes are ignored.
        switch (requestCode) {
            case SIGN_OUT_DIALOG_UPLOAD_REQ_CODE: {

                Log.d(TAG, "Aborting in-progress uploads ...");
                // Set before the abort, so a delete event caused by it leads straight to logout.
                mIsInLogoutMode = true;
                OTTDialogManager.showProgressDialog(getFragmentManager(), TAG,
                    getResources().getString(R.string.signing_out), false);
                UploadManager.getInstance(getApplicationContext()).abortTask(getApplicationContext(), mService);
                // Fail-safe: if no delete event cancels this message within 10 seconds,
                // mLogoutHandler starts the logout.
                mLogoutHandler.sendEmptyMessageDelayed(HANDLER_CLEAR_UPLOAD_CODE, HANDLER_CLEAR_UPLOAD_TIMEOUT);
            }
            break;
            case SIGN_OUT_DIALOG_REQ_CODE: {
                mIsInLogoutMode = true;
                // Releases the upload service before logout starts.
                unbind();
                LogoutService.startLogout(getApplicationContext(), true, true);
            }
            break;
        }
    }

    @Override
    public void onDialogNegativeBtnClick(DialogFragment targetDialog, int requestCode) {
        Log.d(TAG, "User cancelled logout operation, code:" + requestCode);
        targetDialog.dismiss();
    }

    /**
     * Sends a message to the upload service on a background task.
     */
    public void sendServiceMsg(int what, Object data) {
        // SERIAL_EXECUTOR runs these tasks one at a time in submission order; mBound is passed as
        // it is when this call is made.
        new SConnAsynch(what, data, mService, mBound).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void updateAvailable(long used) {
    }

    private void unbind() {
        // Guarded so that unbindService runs only once per successful bindService, even if the
        // binder never arrived.
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
            mBound = false;
        }
    }

    private void bind() {
        Intent inte = new Intent(this, UploadEventService.class);
        // bindService returns false when the service cannot be bound, and unbind() then skips the
        // unbind call.
        mBindRequested = bindService(inte, mConnection, Context.BIND_AUTO_CREATE);
    }

    private static final int HANDLER_CLEAR_UPLOAD_CODE = 1;

    /**
     * Milliseconds; 10000 is 10 seconds.
     */
    private static final int HANDLER_CLEAR_UPLOAD_TIMEOUT = 10000;

    public void onEventMainThread(EBO_Delete_Event deleteEvent) {
        // Outside logout mode delete events are ignored. Inside it the pending timeout is removed
        // so this path and the handler do not both start a logout.
        if (mIsInLogoutMode) {
            mLogoutHandler.removeMessages(HANDLER_CLEAR_UPLOAD_CODE);
            unbind();
            LogoutService.startLogout(getApplicationContext(), true, true);
        }
    }

    /**
     * This is a fail-safe handler after abort task is issued, in case
     * UploadEventService does not respond
     */
    private Handler mLogoutHandler = new Handler() {
        // Any message starts the logout; the only one ever sent is HANDLER_CLEAR_UPLOAD_CODE. The
        // Handler runs on the thread that built the activity, its main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d(TAG, "Delete service callback timed out, invoking logout process");
            unbind();
            LogoutService.startLogout(getApplicationContext(), true, true);
        }
    };

    @Override
    public AnalyticsData.Screen getScreenName() {
        // Falls back to NAVIGATE_SETTINGS when no fragment has reported a screen, or the reported
        // one prints as an empty string.
        if (mScreen != null && !TextUtils.isEmpty(mScreen.toString())) {
            return mScreen;
        }
        return AnalyticsData.Screen.NAVIGATE_SETTINGS;
    }

    @Override
    public void updateScreen(AnalyticsData.Screen screen) {
        mScreen = screen;
    }

    public void onProfileClick(View view){
        // Precondition: the holder must currently show SettingsScreenFragment, or the cast below
        // throws.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.settingsfragmentHolder);
        ((SettingsScreenFragment)fragment).fetchImage(view);
    }
}
