/*
 * Reports a device-delete result as a status and a message. isSuccess compares the status against
 * DeleteEventService.ACTION_SUCCESS.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import net.taldalor.xfinityshare.service.DeleteEventService;

/**
 * EventBus Object
 */
public class EBO_Delete_Device_Event {

    private String mStatus;
    private String mMessage;

    public EBO_Delete_Device_Event(String status, String message) {
        mStatus = status;
        mMessage = message;
    }

    public String getStatus() {
        return mStatus == null ? "" : mStatus;
    }

    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }

    public boolean isSuccess() {
        // Case-insensitive comparison; a null or unmatched status gives false.
        return DeleteEventService.ACTION_SUCCESS.equalsIgnoreCase(mStatus);
    }

    @Override
    public String toString() {
        // Uses the raw fields, so a null status prints as "null" even though getStatus returns "".
        String returnString = "";
        returnString += "{status:" + mStatus;
        returnString += ",message:" + mMessage;
        returnString += "}";
        return returnString;
    }

}
