// Stand-in for org.webrtc.Logging of the native WebRTC library: the tracing levels it is handed
// are kept for the stand-in's own log lines (to java.util.logging).
package org.webrtc;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Logging {
    public enum TraceLevel {
        TRACE_NONE, TRACE_STATEINFO, TRACE_WARNING, TRACE_ERROR, TRACE_CRITICAL, TRACE_APICALL,
        TRACE_DEFAULT, TRACE_MODULECALL, TRACE_MEMORY, TRACE_TIMER, TRACE_STREAM, TRACE_DEBUG,
        TRACE_INFO, TRACE_TERSEINFO, TRACE_ALL
    }

    public enum Severity {
        LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR
    }

    private static final Logger LOG = Logger.getLogger("org.webrtc");
    private static boolean tracing;
    private static Severity severity = Severity.LS_WARNING;

    public static synchronized void enableTracing(String path, EnumSet<TraceLevel> levels, Severity severity) {
        tracing = !levels.contains(TraceLevel.TRACE_NONE) && !levels.isEmpty();
        Logging.severity = severity;
    }

    static void log(Severity s, String msg) {
        if (tracing && s.ordinal() >= severity.ordinal()) {
            LOG.log(s == Severity.LS_ERROR ? Level.WARNING : Level.INFO, msg);
        }
    }
}
