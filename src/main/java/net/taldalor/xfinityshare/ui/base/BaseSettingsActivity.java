/*
 * Base for settings activities that use the platform DialogFragment type, combining session
 * handling, analytics and navigation. Each onStart opens an analytics session, subscribes to the
 * default EventBus, logs the screen named by getScreenName(), and starts SplashScreen if the
 * critical permissions are missing; onStop unsubscribes. A logged-out or ineligible login event
 * toasts its message and starts LogoutService. The Up button finishes the activity, and opening
 * and finishing each play a paired slide animation.
 */
package net.taldalor.xfinityshare.ui.base;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.dialogs.ButtonedDialogNew;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.login.SplashScreen;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;

public abstract class BaseSettingsActivity extends AppCompatActivity implements ButtonedDialogNew.DialogBtnClickListener {

    protected String TAG = BaseSettingsActivity.class.getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();

        // Called on every start, before logScreenView records this screen.
        XShareAnalytics.openSession(getApplicationContext());

        EventBus.getDefault().register(this, "onEvent");
        logScreenView();
        // Unlike BaseActivity, no screen is exempt here, so every settings screen runs the check
        // on each start.
        checkForPermissions(this);
    }

    /**
     * To check permissions
     */
    public static void checkForPermissions(Context context) {
    	// ALL_CRITICAL_PERMISSIONS holds only WRITE_EXTERNAL_STORAGE, so that grant alone decides
    	// whether SplashScreen is started.
    	if (!PermissionUtil.hasSelfPermission(context, RequestPermissionHelper.XSharePermission.ALL_CRITICAL_PERMISSIONS.getPermissions())) {
    		SplashScreen.startActivity(context);
    	}
    }

    @Override 
    public void onStop() {
    	super.onStop();
        EventBus.getDefault().unregister(this);
    }
    
    public void onEventMainThread(EBO_Login event) {		
    	if(event == null) {
    		Log.d(TAG, "Received a null login response event-bus");
    		return;
    	}
    	
		Log.d(TAG, "Received login response event-bus: " + event.toString());

    	// Client-sunset events are not handled here; like any other event, they are only logged.
    	if(event.isSessionLoggedOut() || event.isSessionIneligibilityFailure()) {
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
        if(screen != null && !TextUtils.isEmpty(screen.toString())){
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the open_child/close_parent transition applies as this
        // activity enters; finish() plays the reverse pair.
        overridePendingTransition(R.anim.open_child, R.anim.close_parent);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() returns null when the theme has no action bar, so the Up arrow is
        // shown only when an action bar exists.
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the Up arrow enabled in onCreate; it finishes this activity, and
        // any other item goes to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the open_parent/close_child exit animation replaces the
        // default one.
        overridePendingTransition(R.anim.open_parent, R.anim.close_child);
    }
}
