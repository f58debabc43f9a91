/*
 * Offers android.util.Log's static API (v, d, i, w, e, each with an optional throwable) to classes
 * in this package, such as ImageUtils and LocationUtil, which call it unqualified. Every one of
 * those methods returns -1. isLoggable alone reaches android.util.Log, and getStackTraceString
 * formats a throwable locally.
 */
package net.taldalor.xfinityshare.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging facade; the logging calls are no-ops in this build.
 */
public final class Log {

    public static final boolean DEBUG_DEV = false;

    /**
     * Same values as android.util.Log's priority constants, so they can be passed to isLoggable.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    private static Logger LOG = null;

    public static AtomicBoolean needsConfiguration = new AtomicBoolean(true);

    static {
        // Runs at class load before LOG is assigned; that order works because d never touches LOG.
        configureLogbackDirectly();
        LOG = LoggerFactory.getLogger(Log.class);
    }

    private Log() {
    }

    public static void configureLogbackDirectly() {
        needsConfiguration.get();
        d("LOG_INIT"," Does not need config ");
    }

    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    public static int v(String tag, String msg) {
        return -1;
    }

    public static int v(String tag, String msg, Throwable throwable) {
        return -1;
    }

    public static int d(String tag, String msg) {
        return -1;
    }

    public static int d(String tag, String msg, Throwable throwable) {
        return -1;
    }

    public static int i(String tag, String msg) {
        return -1;
    }

    public static int i(String tag, String msg, Throwable throwable) {
        return -1;
    }

    public static int w(String tag, String msg) {
        return -1;
    }

    public static int w(String tag, String msg, Throwable throwable) {
        return -1;
    }

    public static int w(String tag, Throwable throwable) {
        return -1;
    }

    public static int e(String tag, String msg) {
        return -1;
    }

    public static int e(String tag, String msg, Throwable throwable) {
        return -1;
    }

    public static void printStackTrace(Exception e) {

    }

    /**
     * A null throwable gives "". Otherwise it returns the full trace, causes included, as
     * printStackTrace would print it.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        tr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
