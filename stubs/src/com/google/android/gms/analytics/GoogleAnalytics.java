package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v4's GoogleAnalytics (its classes are in play-services-analytics-impl,
 * which no registry serves): an analytics service, with the members the app calls under their API
 * names: the one instance for the app, a new Tracker for a tracker configuration, whether the user
 * opted out, and activity starts and stops. Nothing is sent anywhere: each Tracker keeps the hits
 * it is sent.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private boolean mAppOptOut;

    /** Activities reported started and not yet stopped, by class name. */
    public final List<String> activities = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public boolean getAppOptOut() {
        return mAppOptOut;
    }

    public synchronized void reportActivityStart(Activity activity) {
        activities.add(activity.getClass().getName());
    }

    public synchronized void reportActivityStop(Activity activity) {
        activities.remove(activity.getClass().getName());
    }
}
