package net.taldalor.xfinityshare.application;

import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.service.AppBootService;
import net.taldalor.xfinityshare.statetracker.ApplicationStateObserver;
import net.taldalor.xfinityshare.utilities.Log;

public class XfinityShareClient extends MultiDexApplication {

    private static final String TAG = XfinityShareClient.class.getSimpleName();

    /*
     * This is where you want to configure the app at launch time:
     * 1. Glide view tag id
     * 2. uncaught exception handler
     * 3. app state observer
     * 4. Analytics
     * 5. app boot service
     */
    @Override
    public void onCreate() {

        // The framework requires super.onCreate to be called first.
        super.onCreate();
        Log.d(TAG, "Application Class Oncreate");

        // By default, ViewTarget#setTag() stores a View's key in its view tag,
        // which clashes with other users of the view tags.
        // To solve this, we set the key to another id.
        ViewTarget.setTagId(R.id.glide_request);

        // Installed early so failures in the remaining startup steps reach this handler. It is
        // given the application context, which lives as long as the process.
        Thread.setDefaultUncaughtExceptionHandler(
                new DefaultExceptionHandler(getApplicationContext()));

        // Initialize the App State Observer
        ApplicationStateObserver.attach(this).addAppStateListener(new ShareAppStateHandler());

        // Initialize analytics
        Log.d(TAG, "Initializing analytic managers");
        // Analytics errors are logged and swallowed, so the boot service below still starts.
        initializeAnalytics();

        // Start the app boot service so it will run and check for launch requirements
        Log.d(TAG, "Starting the app bootup service");
        // Started last, after the handler, state observer and analytics are in place.
        AppBootService.startService(getApplicationContext());
    }

    /**
     * Initialize the software components responsible for sending usage analytics.
     */
    private void initializeAnalytics() {
        try {
            XShareAnalytics.init(this);
            XShareAnalytics.setDeviceProperties(getApplicationContext());
            XShareAnalytics.setAppProperties(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
