/*
 * Bridges java.util.logging records and direct calls to Android log output, gated by one static
 * switch that also sets the socket library's debug flag. publish builds a prefix from the logger
 * name and short class name, then forwards through logMessage.
 */
package net.taldalor.xfinitywebrtcsdk;

import android.util.Log;

import io.socket.SocketIO;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class ConsoleLogHandler extends Handler {

	private static boolean printLogs = false;

	@Override
	public void close() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void publish(LogRecord record) {
		String prefix = record.getLoggerName() + ": " + simplifyClassName(record.getSourceClassName());
		String message = record.getMessage();

		if(printLogs){
			logMessage(prefix, message);
		}
	}

	/**
	 * Keeps the text after the last dot, so a.b.Channel becomes Channel; a name with no dot is
	 * returned whole.
	 */
	private String simplifyClassName(String className){
		String[] nameParts = className.split("\\.");
		return nameParts[nameParts.length - 1];
	}

	public void logMsg() {
	}
	public static void printDebugLogs(boolean enabled){
		printLogs = enabled;
		if(printLogs){
			SocketIO.ENABLE_DEBUG=true;
		} else {
			SocketIO.ENABLE_DEBUG=false;
		}
	}

	public static void logMessage(String prefix, String message) {
		logMessage(prefix, message, Log.DEBUG);
	}

	/**
	 * Levels other than Log.DEBUG and Log.ERROR are dropped, even when printing is enabled.
	 */
	public static void logMessage(String prefix , String message , int logLevel) {
		String prefixName = prefix;
		String messageText = message;
		int level = logLevel;
	    if(printLogs){
	    	switch (level) {
			 case Log.DEBUG:
				    log.Debug(prefixName,messageText);
				 break;
			 case Log.ERROR:
				    Log.e(prefixName,messageText);
				 break;
			}
		}
	}
}
