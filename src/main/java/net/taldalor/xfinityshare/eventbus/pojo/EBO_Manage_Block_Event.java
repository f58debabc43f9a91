/*
 * Reports a block-list operation result. The constructor used records whether the event answers a
 * request to fetch the block list. Only the fetch form carries the list of blocked entries.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import java.util.ArrayList;

import net.taldalor.xfinityshare.pojo.GetBlockListPojo;
import net.taldalor.xfinityshare.service.ManageBlockService;

/**
 * EventBus Object
 */
public class EBO_Manage_Block_Event {

    private String mStatus;
    private String mMessage;
    /**
     * True only when the list-carrying constructor was used, even if the list passed in was null.
     */
    private boolean mIsGetRequest;
    private ArrayList<GetBlockListPojo.BlockedEntry> mBlockedList;

    /**
     * Non-fetch events leave mBlockedList null.
     */
    public EBO_Manage_Block_Event(String status, String message) {
        mStatus = status;
        mMessage = message;
        mIsGetRequest = false;
    }

    public EBO_Manage_Block_Event(String status, String message, ArrayList<GetBlockListPojo.BlockedEntry> blockList) {
        mStatus = status;
        mMessage = message;
        mBlockedList = blockList;
        mIsGetRequest = true;
    }

    public String getStatus() {
        return mStatus == null ? "" : mStatus;
    }

    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }

    /**
     * When no list is stored, a new empty list is returned each call, so anything added to it is
     * not kept in the event.
     */
    public ArrayList<GetBlockListPojo.BlockedEntry> getBlockedList() {
        return mBlockedList == null ? new ArrayList<GetBlockListPojo.BlockedEntry>() : mBlockedList;
    }

    public boolean isGetBlockListRequest() {
        return mIsGetRequest;
    }

    public boolean isSuccess() {
        // Case-insensitive match against ManageBlockService.ACTION_SUCCESS; a null status gives
        // false.
        return ManageBlockService.ACTION_SUCCESS.equalsIgnoreCase(mStatus);
    }

    @Override
    public String toString() {
        String returnString = "";
        returnString += "{status:" + mStatus;
        returnString += ",message:" + mMessage;
        returnString += ",isGet:" + mIsGetRequest;
        // Lists each entry as only its UID in braces; two entries with UIDs a and b give
        // "list:[{a}{b}]", and a null list gives "list:[]".
        returnString += ",list:[";
        if (mBlockedList != null) {
            for (GetBlockListPojo.BlockedEntry blockedEntry : mBlockedList) {
                returnString += "{" + blockedEntry.getUid() + "}";
            }
        }
        returnString += "]";
        returnString += "}";
        return returnString;
    }

}
