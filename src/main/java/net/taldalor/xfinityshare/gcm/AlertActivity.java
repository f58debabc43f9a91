/*
 * Hosts the Google Play services error dialog for a connection result passed in the launching
 * Intent. When EXTRA_SHOW_GOOGLE_ALERT is set, it shows that dialog with this activity as the
 * cancel and dismiss listener, so closing the dialog finishes the activity. Cancelling also posts
 * a registration failure event on the EventBus. When the dialog's resolution returns with
 * PLAY_SERVICE_UPDATED, push registration is retried.
 */
package net.taldalor.xfinityshare.gcm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Push_Registration_Event;
import net.taldalor.xfinityshare.service.SASRegistrationService;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.Log;

public class AlertActivity extends BaseActivity implements DialogInterface.OnCancelListener, 
																										DialogInterface.OnDismissListener, 
																										DialogInterface.OnKeyListener{	
	public static final String EXTRA_CONNECTION_RESULT = "net.taldalor.xfinityshare.alertactivity.extra_connection_result";
    public static final String EXTRA_SHOW_GOOGLE_ALERT = "net.taldalor.xfinityshare.alertactivity.extra_show_google_alert";
	
	/**
	 * Request code given to the error dialog; onActivityResult matches it to retry registration.
	 */
	static final int PLAY_SERVICE_UPDATED = 9001;
	
	private static final String TAG = AlertActivity.class.getSimpleName();
	
	public AlertActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Intent must carry extras. A missing connection result reads as 0 and a missing flag
		// as false.
		Bundle extras = getIntent().getExtras();	
		
		int connectionResult = extras.getInt(EXTRA_CONNECTION_RESULT);
        boolean showGoogleAlert = extras.getBoolean(EXTRA_SHOW_GOOGLE_ALERT);

        if(showGoogleAlert) {
            Dialog d = GooglePlayServicesUtil.getErrorDialog(connectionResult, this, PLAY_SERVICE_UPDATED, this);
            if (d != null) {
                d.setOnDismissListener(this);
                d.show();
            } else {
                // getErrorDialog returns null when it has no dialog for this result, so only the
                // error text is logged.
                Log.d(TAG, "Google error dialog returned null, error message expected is " + GooglePlayServicesUtil.getErrorString(connectionResult));
            }
        } else {
            Log.d(TAG, "Not showing google alert, show custome error dialog if needed");
        }
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}	
	/**
	 * Besides finishing, this tells EventBus subscribers that registration failed, with a message
	 * about the Play services package.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
		EventBus.getDefault().post(new EBO_Push_Registration_Event(SASRegistrationService.ACTION_FAILURE, getResources().getString(R.string.google_apk_invalid_msg)));
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Registration is retried whatever the resultCode is.
		if(requestCode == PLAY_SERVICE_UPDATED) {
			Log.d(TAG, "Recevied the request code for play service updated");
			RegistrationIntentService.registerAndSyncTokenWithServer(getApplicationContext());
		}
	}

    @Override
    public AnalyticsData.Screen getScreenName() {
        return null;
    }
}
