/*
 * Tracks whether the app is in the foreground by counting started activities, and forwards every
 * activity lifecycle callback to a single registered listener. A resume cancels any pending
 * background check. If the state was background, the resume switches it to foreground and fires
 * onApplicationResumed. When the last started activity stops, a check is posted to run after
 * BKG_DELAY_TOLERANCE milliseconds. That check flips the state to background only if no activity
 * has resumed since, and then fires onApplicationBackgrounded. These callbacks share the counter,
 * the paused flag and the pending check.
 */
package net.taldalor.xfinityshare.statetracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

public class LifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Milliseconds the app may go with no started activity before it counts as backgrounded; 2000
     * means a resume within two seconds of the last stop keeps it in the foreground.
     */
    public static final long BKG_DELAY_TOLERANCE = 2000L;
    private static final String TAG = "LifeCycleHandler";
    /**
     * True after any pause and false after any resume; the delayed check reads it, so an activity
     * resumed before the check runs keeps the app in the foreground.
     */
    private boolean paused = true;
    private Handler handler = new Handler();
    private Runnable check;
    private AtomicInteger mScreenCount = new AtomicInteger(0);
    /**
     * Starts as background so that the first resume fires onApplicationResumed.
     */
    private ApplicationState appState = ApplicationState.APP_IN_BACKGROUND;
    private AppStateListener mStateObserver = null;


    ApplicationState getAppState()
    {
        return appState;
    }

    void registerListener(AppStateListener observer) {
        mStateObserver = observer;
    }



    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        if(null != mStateObserver) {
            mStateObserver.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mScreenCount.incrementAndGet();
        if(null != mStateObserver) {
            mStateObserver.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (check != null)
            handler.removeCallbacks(check);


        paused = false;
        if(appState == ApplicationState.APP_IN_BACKGROUND) {
            if(null != mStateObserver) {
                mStateObserver.onApplicationResumed(activity.getApplicationContext());
            }
            appState = ApplicationState.APP_IN_FOREGROUND;
        }

        if(null != mStateObserver) {
            mStateObserver.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if(null != mStateObserver) {
            mStateObserver.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        if (mScreenCount.decrementAndGet() == 0) {
            if(null != check)
                handler.removeCallbacks(check);

            // The app counts as backgrounded only if no activity resumes within the tolerance
            handler.postDelayed(check = new Runnable() {
                @Override
                public void run() {
                    if(appState == ApplicationState.APP_IN_FOREGROUND && paused) {
                        appState = ApplicationState.APP_IN_BACKGROUND;
                        if(null != mStateObserver) {
                            mStateObserver.onApplicationBackgrounded(activity.getApplicationContext());
                        }
                    }
                }
            }, BKG_DELAY_TOLERANCE);
        }

        if(null != mStateObserver) {
            mStateObserver.onActivityStopped(activity);
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if(null != mStateObserver) {
            mStateObserver.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(null != mStateObserver) {
            mStateObserver.onActivityDestroyed(activity);
        }
    }

}
