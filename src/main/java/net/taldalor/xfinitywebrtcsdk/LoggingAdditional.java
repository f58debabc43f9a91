/*
 * Static front end that routes log calls to one configured Logger and observer. Constructing an
 * instance sets these shared fields for all callers; the one-argument constructor leaves the
 * observer unchanged.
 */
package net.taldalor.xfinitywebrtcsdk;

public class LoggingAdditional {


    private static Logger logger;
   public static boolean printLogs=false;
    public static int defaultloglevel;
    public static Logger.LoggerObserver loggerObserver;

    public LoggingAdditional(Logger mLogger) {
        LoggingAdditional.logger = mLogger;
    }

    public LoggingAdditional(Logger mLogger, Logger.LoggerObserver mObserver) {
        LoggingAdditional.logger = mLogger;
        LoggingAdditional.loggerObserver = mObserver;
    }

    public void setLogLevel(int logLevel){
        defaultloglevel= logLevel;
    }

    /**
     * A LoggingAdditional must be constructed first, because only its constructors set logger.
     * Category, level, tag and message are passed on, but the extra content arguments are not.
     */
    public static void log(int category, int level, String tag, String message, String... content){
        logger.logMessage(category,level,tag,message,loggerObserver);
    }
}
