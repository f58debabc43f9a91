package net.taldalor.xfinityshare.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Locale;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.statetracker.ApplicationState;
import net.taldalor.xfinityshare.statetracker.ApplicationStateObserver;
import net.taldalor.xfinityshare.statetracker.SimpleAppStateListenerAdapter;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * A lightweight Application State Listener adapter.
 * It provides stubs for overriding the callback methods.
 */
public class ShareAppStateHandler extends SimpleAppStateListenerAdapter {
	/**
	 * The flags below are static, so every instance and every caller shares one value.
	 */
	private static final String TAG = ShareAppStateHandler.class.getSimpleName();

	private static boolean isStreamProgress = false;
	private static boolean isCarrierCallActive = false;

	public ShareAppStateHandler() {
	}

	@Override
	public void onActivityStarted(Activity activity) {

		// Runs on each activity start, so the dialog can appear again for every activity started
		// without storage.
		if (!DeviceStateUtils.isExternalStorageMounted()) {
			Log.e(TAG, "No External Storage error from onStarted");
			showErrorDialog(activity);
		}
	}

	/**
	 * Will show the missing storage error dialog; confirming it kills the process.
	 */
	private void showErrorDialog(final Activity launcher) {

		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		builder.setMessage("No External Storage Available. If the device is connected as USB Storage, Please turn it off and launch the app.")
					.setTitle("No Storage");
		builder.setPositiveButton(launcher.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Confirming the dialog is the only way out it offers, and it ends the
						// process.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});

		// Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		dialog.show();

	}

    /**
     * Detects if a change in Locale is triggered via System Settings.
     * This will detect the supported locale changes and load the config
     */
    private void detectLocaleChanges(final Context context) {
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();
        // Falls back to English when no language has been saved.
        String savedLanguage = XSPrefManager.getConfigLanguage(context, Locale.ENGLISH.getLanguage()); 
        
        // If the save language and the current one are not same
        // We should treat this as a change and hence force the
        // language change
        if(!savedLanguage.equalsIgnoreCase(currentLanguage)) {
            
            Log.d(TAG, String.format("Local changes has been deteced, app:[%s], system:[%s]", 
                    savedLanguage, currentLanguage));
            
            // The system language is passed first and the saved one second. Example: saved "en"
            // with system "es" loads the Spanish config.
            LocaleHandler.onLanguageChanged(context, currentLanguage, savedLanguage);
        } else {
            Log.d(TAG, String.format("Local language [%s] matches system language[%s]", savedLanguage, currentLanguage));
        }
    }
    
        
	@Override
	public void onApplicationBackgrounded(Context context) {
        // The event is logged before the session is closed and uploaded.
        XShareAnalytics.logEventData(context, AnalyticsData.Event.APP_BACKGROUNDED);	    
        XShareAnalytics.closeSession(context.getApplicationContext());
        XShareAnalytics.upload(context.getApplicationContext());
	}
    @Override
	public void onApplicationResumed(Context context) {
        // Check if there is a difference b/w saved locale and new locale
        // In such a translation call, the app must be brought to foreground
        // typically - so, let's invoke this method in onApplicationResumed
        detectLocaleChanges(context.getApplicationContext());
        // The session is opened before the foreground event is logged, mirroring
        // onApplicationBackgrounded.
        XShareAnalytics.openSession(context.getApplicationContext());
        XShareAnalytics.logEventData(context, AnalyticsData.Event.APP_BROUGHT_FOREGROUND);
	}
	// Streaming state flag
	public static boolean isStreamingInProgress() {
		Log.v(TAG, "Streaming in progress? :" + isStreamProgress);
		return isStreamProgress;
	}

	public static void setStreamProgress(boolean status) {
		isStreamProgress = status;
	}

	// Phone call related methods
	public static boolean isCarrierCallActive() {
		Log.v(TAG, "Is carrier call active? :" + isCarrierCallActive);
		return isCarrierCallActive;
	}

	public static void setCarrierCallState(boolean active) {
		isCarrierCallActive = active;
	}

    /*
     * Delegates to the Application State Observer with the given context
     */
	public static boolean isAppInForeground(Context context) {
	    return (ApplicationStateObserver.queryAppState(context) == ApplicationState.APP_IN_FOREGROUND);
	}
}
