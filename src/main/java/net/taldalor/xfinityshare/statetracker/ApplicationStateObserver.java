package net.taldalor.xfinityshare.statetracker;

import android.app.Application;
import android.content.Context;

/**
 * ApplicationStateObserver is an utility class that provides the state of the application.
 *
 * The application is assumed to be in background only if all the activities of the
 * application are in stop state.
 *
 * Usage Example:
 * 1. To register, invoke ApplicationStateObserver.attach(Application)
 * 2. To get the application's state, invoke ApplicationStateObserver.queryAppState(Context);
 */
public class ApplicationStateObserver
{

    private static final String TAG = "AppStateObserver";
    private LifeCycleHandler callBackHandler;

    private ApplicationStateObserver()
    {
        callBackHandler = new LifeCycleHandler();
    }


    /**
     * Holder idiom: INSTANCE is built the first time this class is touched, and class
     * initialisation makes that happen once, even across threads. Its LifeCycleHandler, and that
     * handler's Handler, are created at the same moment.
     */
    private static class InstanceLoader
    {
        private static final ApplicationStateObserver INSTANCE = new ApplicationStateObserver();
    }

    /**
     * Accessor method to provide the instance of the observer.
     *
     * @return ApplicationStateObserver instance
     */
    static ApplicationStateObserver getINSTANCE()
    {
        return InstanceLoader.INSTANCE;
    }


    /**
     * Register ApplicationStateObserver to the application.
     *
     * @param app  Application instance received from application context
     * @return ApplicationStateObserver instance
     */
    public static ApplicationStateObserver attach(Application app)
    {
        // Registers the one shared handler. Activities are counted only from this point on.
        app.registerActivityLifecycleCallbacks(InstanceLoader.INSTANCE.callBackHandler);
        return InstanceLoader.INSTANCE;
    }

    /**
     * To add the observer for state changes.
     *
     * Application is assumed to be in Background only after 2 secs of the
     * last activity’s "onStop()" call.
     *
     * Note:
     * - The observer is called 2 secs after the last activity stops.
     *
    **/
    public void addAppStateListener(AppStateListener listener)
    {
        // Acts on the singleton, not on this object. A later listener replaces an earlier one.
        InstanceLoader.INSTANCE.callBackHandler.registerListener(listener);
    }


    /**
     * Note: ApplicationStateObserver should be registered before calling this method
     *
     * @param c  Application Context
     * @return ApplicationState:
     *         APP_IN_FOREGROUND - if the app is in foreground
     *         APP_IN_BACKGROUND - if the app is in background
     **/
    public static ApplicationState queryAppState(Context c)
    {
        // Returns APP_IN_BACKGROUND until an activity has resumed after attach.
        return InstanceLoader.INSTANCE.callBackHandler.getAppState();
    }
}
