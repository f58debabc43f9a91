/*
 * Stand-in for xfinity.http.AndroidLogWrapper, the header/wire log switches of the app's relocated copy
 * of Apache HttpClient, which no registry serves. It keeps the two switches the app sets.
 */
package xfinity.http;

public final class AndroidLogWrapper {

    static boolean sHeaderLogs;
    static boolean sWireLogs;

    private AndroidLogWrapper() {
    }

    public static void enableHeaderLogs(boolean enable) {
        sHeaderLogs = enable;
    }

    public static void enableWireLogs(boolean enable) {
        sWireLogs = enable;
    }
}
