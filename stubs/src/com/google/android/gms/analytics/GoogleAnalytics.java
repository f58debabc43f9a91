package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v4's GoogleAnalytics (its classes are in play-services-analytics-impl,
 * which no registry serves): an analytics service. Names are the ones its callers use:
 * {@code a(Context)} is the one instance for the app, {@code a(int)} a new Tracker for a tracker
 * configuration, {@code d} whether activity starts and stops are reported automatically (the app
 * then reports none), {@code a(Activity)} and {@code b()} an activity start and stop. Nothing is
 * sent anywhere: each Tracker keeps the hits it is sent.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public boolean d;

    /** Activities reported started and not yet stopped, by class name. */
    public final List<String> activities = new ArrayList<>();

    public static synchronized GoogleAnalytics a(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker a(int configResId) {
        return new Tracker();
    }

    public synchronized void a(Activity activity) {
        activities.add(activity.getClass().getName());
    }

    public synchronized void b() {
        if (!activities.isEmpty()) {
            activities.remove(activities.size() - 1);
        }
    }
}
