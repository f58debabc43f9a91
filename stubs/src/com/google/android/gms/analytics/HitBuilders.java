package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's HitBuilders (not served; see GoogleAnalytics): builders of the
 * parameter maps that Tracker sends. Names are the ones their callers use: {@code a(key, value)}
 * sets a parameter and {@code a()} builds the hit; the event builder's {@code a/b/c(String)} set
 * category, action and label, the exception builder's {@code a(String)} and {@code a(boolean)} the
 * description and whether it was fatal.
 */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> mParams = new HashMap<>();

        HitBuilder(String hitType) {
            mParams.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        public T a(String key, String value) {
            mParams.put(key, value);
            return (T) this;
        }

        public Map<String, String> a() {
            return new HashMap<>(mParams);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder a(String category) {
            return a("&ec", category);
        }

        public EventBuilder b(String action) {
            return a("&ea", action);
        }

        public EventBuilder c(String label) {
            return a("&el", label);
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {

        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder a(String description) {
            return a("&exd", description);
        }

        public ExceptionBuilder a(boolean fatal) {
            return a("&exf", fatal ? "1" : "0");
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {

        public AppViewBuilder() {
            super("screenview");
        }
    }
}
