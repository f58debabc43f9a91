package net.taldalor.xfinityshare.statetracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Callbacks that LifeCycleHandler forwards: every activity lifecycle step, plus the
 * application-level foreground / background transitions it works out from them.
 */
public interface AppStateListener {

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);

    /** The first activity resumed after the application was in background. */
    void onApplicationResumed(Context context);

    /** No activity resumed within LifeCycleHandler.BKG_DELAY_TOLERANCE after the last one stopped. */
    void onApplicationBackgrounded(Context context);
}
