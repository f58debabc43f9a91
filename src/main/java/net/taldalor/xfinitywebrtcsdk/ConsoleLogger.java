/*
 * Logger that forwards tag:message strings to the supplied observer, reached through a shared
 * static instance.
 */
package net.taldalor.xfinitywebrtcsdk;

public class ConsoleLogger extends Logger {

    public static ConsoleLogger sharedInstance = new ConsoleLogger();


    @Override
    void logMessage(int category, int level , String tag, String message,LoggerObserver mObserver) {
        // Tag Channel with message opened gives Channel:opened. Levels 1 to 5 are all forwarded
        // the same way, while other levels and the category are ignored.
        String prefix = tag.concat(":"+message);

        switch (level){
            case 1 :
                mObserver.onLogging(prefix);
                break;
            case 2 :
                mObserver.onLogging(prefix);
                break;
            case 3 :
                mObserver.onLogging(prefix);
                break;
            case 4 :
                mObserver.onLogging(prefix);
                break;
            case 5 :
                mObserver.onLogging(prefix);
                break;
            default:
                break;
        }
    }
}
