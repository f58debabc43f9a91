/*
 * Base activity that, only between onStart and onStop, subscribes to the default EventBus and
 * reacts to login results. A logged-out or ineligible session shows the event message as a long
 * toast and starts LogoutService. Unlike BaseActivity, it logs no screen view, checks no
 * permissions and does not act on client-sunset events. The dialog button callbacks are empty
 * defaults.
 */
package net.taldalor.xfinityshare.ui.base;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.dialogs.ButtonedDialogCompat;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.utilities.Log;

public abstract class BaseFragmentActivity extends AppCompatActivity implements ButtonedDialogCompat.DialogBtnClickListener {

    protected String TAG = BaseFragmentActivity.class.getSimpleName();
    private static boolean isAppLaunchedFromBackGround;

    @Override
    protected void onStart() {
        super.onStart();
        // Subscriber methods are found by the onEvent prefix, so EventBus delivers to
        // onEventMainThread below on the main thread.
        EventBus.getDefault().register(this,"onEvent");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EBO_Login event) {
    	
    	// A null event is logged and then ignored.
    	if(event == null) {
    		Log.d(TAG, "Received a null login response event-bus");
    		return;
    	}

		Log.d(TAG, "Received login response event-bus: " + event.toString());
		
    	if(event.isSessionLoggedOut() || event.isSessionIneligibilityFailure()) {
            Toast.makeText(getApplicationContext(), event.getMessage(), Toast.LENGTH_LONG).show();
            LogoutService.startLogout(getApplicationContext(), false, true);
    	}

    }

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
