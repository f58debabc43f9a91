/*
 * Reports a contact-refresh result as a status and a message. RefreshContactsService's success and
 * failure constants classify it.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import net.taldalor.xfinityshare.service.RefreshContactsService;

/**
 * EventBus Object
 */
public class EBO_Refresh_Contacts {

    private String mStatus;
    private String mMessage;

    public EBO_Refresh_Contacts(String status, String message) {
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
        // Case-insensitive; a status matching neither constant, including null, makes both
        // isSuccess and isFailure false.
        return RefreshContactsService.ACTION_SUCCESS.equalsIgnoreCase(mStatus);
    }

    public boolean isFailure() {
        return RefreshContactsService.ACTION_FAILURE.equalsIgnoreCase(mStatus);
    }

    @Override
    public String toString() {
        // Prints only status and message, with null fields shown as "null".
        String returnString = "";
        returnString += "{status:" + mStatus;
        returnString += ",message:" + mMessage;
        returnString += "}";
        return returnString;
    }

}
