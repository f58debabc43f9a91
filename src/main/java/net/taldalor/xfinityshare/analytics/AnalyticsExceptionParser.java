package net.taldalor.xfinityshare.analytics;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Describes an uncaught exception for the crash hit sent by GAManager's exception reporter: the
 * root cause's class and message, the first stack frame in the app's own packages (the frame that
 * says where the app failed, rather than where the framework threw) and the thread.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    private final Collection<String> mPackages;

    public AnalyticsExceptionParser(Context context, Collection<String> packages) {
        mPackages = new ArrayList<String>(packages);
    }

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder sb = new StringBuilder(cause.getClass().getSimpleName());
        if (cause.getMessage() != null) {
            sb.append(": ").append(cause.getMessage());
        }
        StackTraceElement frame = getAppFrame(cause);
        if (frame != null) {
            sb.append(" (@").append(frame.getClassName().substring(frame.getClassName().lastIndexOf('.') + 1))
                    .append(':').append(frame.getMethodName()).append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }

    /** The first frame in one of the app's packages, else the top frame. */
    private StackTraceElement getAppFrame(Throwable cause) {
        StackTraceElement[] trace = cause.getStackTrace();
        for (StackTraceElement element : trace) {
            for (String pkg : mPackages) {
                if (element.getClassName().startsWith(pkg)) {
                    return element;
                }
            }
        }
        return trace.length > 0 ? trace[0] : null;
    }
}
