package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4's ExceptionReporter (not served; see GoogleAnalytics): an
 * uncaught-exception handler that sends a fatal exception hit to its Tracker and then hands the
 * throwable on to the handler it wraps. The exception parser, when set, describes the throwable;
 * without one the description is the throwable's own text.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private ExceptionParser mParser;

    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mWrapped;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler wrapped, Context context) {
        mTracker = tracker;
        mWrapped = wrapped;
    }

    public void setExceptionParser(ExceptionParser parser) {
        mParser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = mParser != null ? mParser.getDescription(thread.getName(), throwable) : String.valueOf(throwable);
        mTracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
        if (mWrapped != null) {
            mWrapped.uncaughtException(thread, throwable);
        }
    }
}
