package net.taldalor.xfinityshare.application;

import android.content.Context;

import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Use this handler to register against any UncaughtExceptions.
 * 
 * This is a general handler - i.e. not specific at all : it will shutdown the application
 * gracefully. In case of critical services that needs a custom handling (instead of shutdown),
 * we can use this class as a generic place holder. 
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Installed as the default handler for every thread when the application is created.
     */
    private final String TAG = DefaultExceptionHandler.class.getSimpleName();
    private final Context mContext;
    
    public DefaultExceptionHandler(final Context context) {
        mContext = context;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // Log the exception, stop the services and bail
        Log.e(TAG, exception.getMessage(), exception);
        // Services are stopped first because nothing after killProcess runs.
        LogoutService.stopAllServices(mContext);

        Log.d(TAG, "Killing the application process");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
