package net.taldalor.xfinityshare.application;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

/*
 * This helper class provides a singleton to lookup or return a new trace ID
 */
public class XTaskTracker {
	private static XTaskTracker mInstance = null;
	/**
	 * Only one foreground task is held. Each startTask replaces the previous one.
	 */
	private XTToken mForegroundTask;
    private static final String TAG = XTaskTracker.class.getSimpleName();

	private XTaskTracker() {
	}

	public static XTaskTracker getInstance() {
		if (mInstance == null) {
			mInstance = new XTaskTracker();
		}
		return mInstance;
	}

	/*
	 * Returns a new traceID for each call
	 */
	public static String getTrackerId() {
		// Not tied to the foreground task, and the tracker state is left unchanged.
		return UUID.randomUUID().toString();
	}

	public String startTask(UploadActionType taskType) {
		return startTask(taskType, null);
	}

	public String startTask(UploadActionType taskType, String traceId) {
		String retval = "";

		// A null type starts nothing and returns "", leaving the current task as it was.
		if (taskType == null) {
			return retval;
		}

		// A null or empty trace ID gets a fresh UUID.
		if (!TextUtils.isEmpty(traceId)) {
			mForegroundTask = new XTToken(taskType, traceId);
		} else {
			mForegroundTask = new XTToken(taskType);
		}

		retval = mForegroundTask.getTraceId();
		return retval;
	}

	public String fetchForegroundTaskID() {
		// Returns "" when no task has been started.
		String retval = "";
		if (mForegroundTask != null) {
			retval = mForegroundTask.getTraceId();
		}
		return retval;
	}

	/*
	 * This helper method will help you work with building up the X-Trace
	 * header. It requires you to pass the context and any tracking-ID
	 * value that needs to be passed
	 */
	public static String getFormattedXTraceHeader(Context context,
												  String trackingId,
                                                  String requestId) {
		StringBuilder instance = new StringBuilder(256);
		
		if(TextUtils.isEmpty(trackingId)) {
		    // No trace ID given, so fall back to the request ID
		    Log.w(TAG, "Missing trace ID, Hence copying tracking ID");

		    // Example: empty trackingId with requestId "r1" gives
		    // "trace-id=r1;request-id=r1;device-id=" followed by the device id.
		    trackingId = requestId;
		}
		
		instance.append("trace-id=").append(trackingId);
		instance.append(";request-id=").append(requestId);
        instance.append(";device-id=")
		    .append(DeviceStateUtils.getDeviceId(context));
		
		return instance.toString();
	}
}
