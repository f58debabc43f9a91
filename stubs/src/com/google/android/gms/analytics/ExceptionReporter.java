package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4's ExceptionReporter (not served; see GoogleAnalytics): an
 * uncaught-exception handler that sends a fatal exception hit to its Tracker and then hands the
 * throwable on to the handler it wraps. {@code b} is the parser that describes it (as the callers
 * name it); without one the description is the throwable's own text.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    public ExceptionParser b;

    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mWrapped;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler wrapped, Context context) {
        mTracker = tracker;
        mWrapped = wrapped;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = b != null ? b.getDescription(thread.getName(), throwable) : String.valueOf(throwable);
        mTracker.a(new HitBuilders.ExceptionBuilder().a(description).a(true).a());
        if (mWrapped != null) {
            mWrapped.uncaughtException(thread, throwable);
        }
    }
}
