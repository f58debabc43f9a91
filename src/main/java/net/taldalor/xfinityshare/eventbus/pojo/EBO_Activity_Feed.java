/*
 * Carries the outcome of an activity-feed operation as a status string, a message and a trace ID.
 * Success or failure is decided by comparing the status with constants from ActivityFeedService.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import android.text.TextUtils;

import net.taldalor.xfinityshare.service.ActivityFeedService;

/**
 * EventBus Object
 */
public class EBO_Activity_Feed {

    private String mStatus;
    private String mMessage;
    private String mTraceID;

    public EBO_Activity_Feed(String status, String message, String traceID) {
        mStatus = status;
        mMessage = message;
        mTraceID = traceID;
    }

    public String getStatus() {
        // Getters return "" instead of null so subscribers can use the values without null checks.
        return mStatus == null ? "" : mStatus;
    }

    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }

    public boolean isSuccess() {
        // Compares case-insensitively; a null status makes both isSuccess and isFailure false.
        return ActivityFeedService.ACTION_SUCCESS.equalsIgnoreCase(mStatus);
    }

    public boolean isFailure() {
        return ActivityFeedService.ACTION_FAILURE.equalsIgnoreCase(mStatus);
    }

    @Override
    public String toString() {
        // Leaves out the trace ID and prints null fields as "null".
        String returnString = "";
        returnString += "{status:" + mStatus;
        returnString += ",message:" + mMessage;
        returnString += "}";
        return returnString;
    }

    public String getTraceID() {
        // TextUtils.isEmpty covers both null and "", so either comes back as "".
        return TextUtils.isEmpty(mTraceID) ? "" : mTraceID;
    }

    public void setTraceID(String traceID) {
        this.mTraceID = traceID;
    }
}
