/*
 * Base for loggers that receive a category, level, tag and message and may notify an observer
 * callback.
 */
package net.taldalor.xfinitywebrtcsdk;

public abstract class Logger {

    public interface LoggerObserver{
        public void onLogging(String message);
    }

    abstract void logMessage(int category, int level , String tag, String message,LoggerObserver mObserver);

}
