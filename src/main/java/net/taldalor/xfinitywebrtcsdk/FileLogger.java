/*
 * Logger whose logMessage discards every call, reached through a shared static instance.
 */
package net.taldalor.xfinitywebrtcsdk;

public class FileLogger extends Logger{

    public static FileLogger sharedInstance = new FileLogger();

    @Override
    void logMessage(int category, int level , String tag, String message,LoggerObserver mObserver) {
    }
}
