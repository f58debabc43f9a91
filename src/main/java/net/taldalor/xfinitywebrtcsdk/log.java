/*
 * Static logging helpers filtered by level: each method forwards a message to the inherited log
 * method only when the shared defaultloglevel is at least that message's level. Any
 * RuntimeException is caught and replaced by a fixed line on standard output.
 */
package net.taldalor.xfinitywebrtcsdk;

import java.io.IOException;

public class log extends LoggingAdditional{

    /**
     * Levels rise in verbosity; a defaultloglevel of 3 lets Error, Warning and Info through but
     * drops Debug and Verbose.
     */
    public static final int NO_LOG = 0;
    public static final int ERROR = 1;
    public static final int WARN = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int VERBOSE = 5;

    public log(Logger logger) {
        super(logger);
    }

    public static void Error(String TAG, String data) {
        try {

            // Any positive level enables errors, so only NO_LOG or a negative level silences them.
            if ((defaultloglevel > 0) && LoggingAdditional.defaultloglevel != NO_LOG) {
                log(defaultloglevel,ERROR,TAG,data);
            }
        }catch(RuntimeException exe){
            System.out.println("Exception printing Error logs");
        }
    }

    public static void Warning(String TAG, String data) {
        try {
            if ((defaultloglevel >= WARN) && LoggingAdditional.defaultloglevel != NO_LOG) {
                log(defaultloglevel,WARN,TAG,data);
            }
        }catch(RuntimeException exe){
            System.out.println("Error printing Warning logs");
        }
    }

    public static void Info(String TAG, String data) {
        try {
            if ((defaultloglevel >= INFO) && LoggingAdditional.defaultloglevel != NO_LOG) {
                log(defaultloglevel,INFO,TAG,data);
            }
        }catch(RuntimeException exe){
            System.out.println("Error printing Info logs");
        }
    }
    public static void Debug(String TAG, String data) {
        try {
            // Debug output needs a level of 4 or 5.
            if ((defaultloglevel >= DEBUG) && LoggingAdditional.defaultloglevel != NO_LOG) {
                log(defaultloglevel,DEBUG,TAG,data);
            }

        }catch(RuntimeException exe){
            System.out.println("Error printing Debug logs");
        }
    }

    public static void Verbose(String TAG, String data) {
        try {
            if ((defaultloglevel >= VERBOSE) && LoggingAdditional.defaultloglevel != NO_LOG) {
                log(defaultloglevel,VERBOSE,TAG,data);
            }
        }catch(RuntimeException exe){
            System.out.println("Error printing Verbose logs");
        }
    }
}
