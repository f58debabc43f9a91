/*
 * Reports a share/cast lookup result: a status, a message and a list of STBDevice entries. Success
 * is matched against ShareCastService.ACTION_SUCCESS.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import java.util.ArrayList;

import net.taldalor.xfinityshare.pojo.STBDevice;
import net.taldalor.xfinityshare.service.ShareCastService;

/**
 * EventBus Object
 */
public class EBO_Share_Cast_Event {

    private String mStatus;
    private String mMessage;
    /**
     * Stored as passed in; the getter hands out this same list when it is not null.
     */
    private ArrayList<STBDevice> mDeviceList;

    public EBO_Share_Cast_Event(String status, String message, ArrayList<STBDevice> deviceList) {
        mStatus = status;
        mMessage = message;
        mDeviceList = deviceList;
    }

    public String getStatus() {
        return mStatus == null ? "" : mStatus;
    }

    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }

    /**
     * Returns a new empty list when none was stored, so callers can iterate without a null check,
     * but additions to that list are not kept.
     */
    public ArrayList<STBDevice> getDeviceList() {
        return mDeviceList == null ? new ArrayList<STBDevice>() : mDeviceList;
    }

    public boolean isSuccess() {
        // Case-insensitive comparison; a null status gives false.
        return ShareCastService.ACTION_SUCCESS.equalsIgnoreCase(mStatus);
    }

    @Override
    public String toString() {
        String returnString = "";
        returnString += "{status:" + mStatus;
        returnString += ",message:" + mMessage;
        // Appends each device's own toString with no separator between them; a null list prints as
        // "list:[]".
        returnString += ",list:[";
        if (mDeviceList != null) {
            for (STBDevice stbDevice : mDeviceList) {
                returnString += stbDevice.toString();
            }
        }
        returnString += "]";
        returnString += "}";
        return returnString;
    }

}
