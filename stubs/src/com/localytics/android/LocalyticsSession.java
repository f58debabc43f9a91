package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Localytics' LocalyticsSession (a customised build of the Localytics 2.x client; an
 * analytics service that no registry serves), with the members the app calls. What the session is
 * handed is kept for the app in the static lists and maps below, as the real client keeps it in
 * its local store until an upload, so a test can see screens and events reach it; nothing is
 * uploaded. The static settings (upload URLs, NTP host, session expiry and the HTTPS, logging,
 * time-correction and upload-printing switches) belong to the customised build; they are kept
 * too.
 */
public class LocalyticsSession {

    public static final List<String> screens = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The attributes each event in {@link #events} was tagged with, at the same index. */
    public static final List<Map<String, String>> eventAttributes =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final Map<String, String> customerData = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<Integer, String> dimensions = Collections.synchronizedMap(new HashMap<Integer, String>());

    public static volatile boolean open;
    public static volatile String errorsUrl;
    public static volatile String eventsUrl;
    public static volatile String ntpHost;
    public static volatile long sessionExpiry;
    public static volatile boolean httpsEnabled;
    public static volatile boolean loggingEnabled;
    public static volatile boolean timeCorrectionEnabled;
    public static volatile boolean printUploadBlob;

    public LocalyticsSession(Context context, String appKey) {
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public void upload() {
    }

    public void tagScreen(String screen) {
        screens.add(screen);
    }

    public void tagEvent(String event, Map<String, String> attributes) {
        synchronized (LocalyticsSession.class) {
            events.add(event);
            eventAttributes.add(attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes));
        }
    }

    public void setCustomerData(String key, String value) {
        customerData.put(key, value);
    }

    public void setCustomDimension(int dimension, String value) {
        dimensions.put(dimension, value);
    }

    public static void setErrorsUrl(String url) {
        errorsUrl = url;
    }

    public static void setEventsUrl(String url) {
        eventsUrl = url;
    }

    public static void setNtpServer(String host) {
        ntpHost = host;
    }

    public static void setSessionExpiration(long expiry) {
        sessionExpiry = expiry;
    }

    public static void setHttpsEnabled(boolean enabled) {
        httpsEnabled = enabled;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setTimeCorrectionEnabled(boolean enabled) {
        timeCorrectionEnabled = enabled;
    }

    public static void setPrintUploadBlob(boolean enabled) {
        printUploadBlob = enabled;
    }
}
