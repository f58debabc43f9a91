package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics v4's ExceptionParser (not served; see GoogleAnalytics): turns an
 * uncaught throwable into the description that ExceptionReporter sends.
 */
public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
