/*
 * Gives an AppStateListener in which all nine callbacks are empty. A listener that cares about
 * only one of them, such as onApplicationBackgrounded, extends this class and overrides that
 * method instead of writing the other eight.
 */
package net.taldalor.xfinityshare.statetracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * An AppStateListener whose callbacks do nothing; subclasses override the ones they need.
 */
public class SimpleAppStateListenerAdapter implements AppStateListener {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Does nothing, like every other method here, so an override need not call super.
     */
    @Override
    public void onApplicationResumed(Context context) {
    }

    @Override
    public void onApplicationBackgrounded(Context context) {
    }
}
