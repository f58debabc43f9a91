/*
 * Reports a push-registration result as a status and a message. Success is judged against
 * DeleteEventService.ACTION_SUCCESS.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import net.taldalor.xfinityshare.service.DeleteEventService;

/**
 * EventBus Object
 */
public class EBO_Push_Registration_Event {

    private String mStatus;
    private String mMessage;

    public EBO_Push_Registration_Event(String status, String message) {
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
        // Prints the raw fields, so nulls show as "null".
        String returnString = "";
        returnString += "{status:" + mStatus;
        returnString += ",message:" + mMessage;
        returnString += "}";
        return returnString;
    }

}
