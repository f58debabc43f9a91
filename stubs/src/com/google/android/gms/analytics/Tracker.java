package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's Tracker (not served; see GoogleAnalytics). {@code set(key, value)}
 * sets a value sent with every later hit (e.g. "&cd", the screen name), {@code send(Map)} sends a
 * hit built by HitBuilders. Sent hits are kept in
 * {@link #hits}, each with the values set at the time.
 */
public class Tracker {

    public final List<Map<String, String>> hits = new ArrayList<>();

    private final Map<String, String> mValues = new HashMap<>();

    public synchronized void set(String key, String value) {
        mValues.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(mValues);
        sent.putAll(hit);
        hits.add(sent);
    }
}
