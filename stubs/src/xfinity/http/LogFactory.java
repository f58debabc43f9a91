/*
 * Stand-in for xfinity.http.LogFactory, the log switch of the app's relocated copy of Apache HttpClient,
 * which no registry serves (the client itself is cz.msebera.android.httpclient). getLog(tag) hands out
 * that library's Android log under the tag; enableLogs turns its output on or off.
 */
package xfinity.http;

import cz.msebera.android.httpclient.extras.HttpClientAndroidLog;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(String tag) {
        return new Log(tag);
    }

    public static final class Log extends HttpClientAndroidLog {
        Log(String tag) {
            super(tag);
        }

        public void enableLogs(boolean enable) {
            enableDebug(enable);
            enableInfo(enable);
            enableWarn(enable);
            enableError(enable);
        }
    }
}
