package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Localytics' LocalyticsSession (a customised build of the Localytics 2.x client; an
 * analytics service that no registry serves), under the names its callers use. What the session is
 * handed is kept for the app in the static lists and maps below, as the real client keeps it in
 * its local store until an upload, so a test can see screens and events reach it; nothing is
 * uploaded. Instance: {@code a()}/{@code b()} open and close the session, {@code c()} uploads,
 * {@code a(screen)} tags a screen, {@code a(event, attributes)} an event, {@code a(key, value)}
 * sets customer data, {@code a(index, value)} a custom dimension. Static settings:
 * {@code b(url)}/{@code c(url)} the errors and events upload URLs, {@code d(host)} the NTP host,
 * {@code a(long)} the session expiry; {@code d()}, {@code e()}, {@code f()}, {@code g()} switch
 * reporting options of the customised build (HTTPS, logging, time correction, upload printing),
 * which have nothing to switch here.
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

    public LocalyticsSession(Context context, String appKey) {
    }

    public void a() {
        open = true;
    }

    public void b() {
        open = false;
    }

    public void c() {
    }

    public void a(String screen) {
        screens.add(screen);
    }

    public void a(String event, Map<String, String> attributes) {
        synchronized (LocalyticsSession.class) {
            events.add(event);
            eventAttributes.add(attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes));
        }
    }

    public void a(String key, String value) {
        customerData.put(key, value);
    }

    public void a(int dimension, String value) {
        dimensions.put(dimension, value);
    }

    public static void b(String url) {
        errorsUrl = url;
    }

    public static void c(String url) {
        eventsUrl = url;
    }

    public static void d(String host) {
        ntpHost = host;
    }

    public static void a(long expiry) {
        sessionExpiry = expiry;
    }

    public static void d() {
    }

    public static void e() {
    }

    public static void f() {
    }

    public static void g() {
    }
}
