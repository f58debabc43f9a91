/*
 * Collects a status code, a status message and a list of entries, each holding a boolean flag, a
 * status, a code and an entry string. The list is created on the first addToList call. Getters
 * never return null: strings default to "" and the list to a new empty list.
 */
package net.taldalor.xfinityshare.pojo;

import java.util.ArrayList;

public class ShareAndNotifyPojo {
    private String mStatusMessage = null;

    private String mStatusCode = null;

    /**
     * Stays null until addToList is first called.
     */
    private ArrayList<SListEntry> mList = null;

    public ShareAndNotifyPojo() {
    }

    public String getStatusCode() {
        return mStatusCode == null ? "" : mStatusCode;
    }

    public void setStatusCode(String statusCode) {
        this.mStatusCode = statusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage == null ? "" : mStatusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.mStatusMessage = statusMessage;
    }

    /**
     * The empty list handed out while mList is null is not stored, so anything added to it is
     * lost; add through addToList.
     */
    public ArrayList<SListEntry> getList() {
        return mList == null ? new ArrayList<ShareAndNotifyPojo.SListEntry>()
        : mList;
    }

    public void addToList(boolean isTN, String status, String code,
            String entry) {
        if ( mList == null ) {
            mList = new ArrayList<ShareAndNotifyPojo.SListEntry>();
        }
        mList.add( new SListEntry( isTN, status, code, entry ) );
    }

    @Override
    public String toString() {
        // Prints raw fields, so unset values show as "null"; each entry prints in the order flag,
        // status, entry, code.
        String str = "";

        str += "{";
        str += ",msg:" + this.mStatusMessage;
        str += ",code:" + this.mStatusCode;
        str += ",tnList:[";
        if ( mList != null ) {
            for (SListEntry tnEntry : mList) {
                str += "{";
                str += "isTN:" + tnEntry.mIsTn;
                str += ",status:" + tnEntry.mStatus;
                str += ",tn:" + tnEntry.mEntry;
                str += ",code:" + tnEntry.mCode;
                str += "}";
            }
        }

        str += "]";
        str += "}";

        return str;
    }

    /**
     * Public mutable fields, read directly by toString, with no getters.
     */
    public static class SListEntry {
        public boolean mIsTn;

        public String mStatus;

        public String mCode;

        public String mEntry;

        public SListEntry(boolean tn, String sts, String cd, String tNr) {
            this.mIsTn = tn;
            this.mStatus = sts;
            this.mCode = cd;
            this.mEntry = tNr;
        }
    };
}
