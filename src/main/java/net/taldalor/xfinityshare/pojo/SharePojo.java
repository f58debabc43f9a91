/*
 * Fixed holder for a share guid, a message code and a message, all set once in the constructor;
 * getters return "" for null fields, and isShareGuidAvailable reports whether a non-empty guid was
 * given.
 */
package net.taldalor.xfinityshare.pojo;

import android.text.TextUtils;

public class SharePojo {
    private String mShareGuid = null;

    private String mMessageCode = null;

    private String mMessage = null;

    public SharePojo(String guid, String code, String msg) {
        this.mShareGuid = guid;
        this.mMessageCode = code;
        this.mMessage = msg;
    }

    public String getShareGuid() {
        return mShareGuid == null ? "" : mShareGuid;
    }

    public String getMessageCode() {
        return mMessageCode == null ? "" : mMessageCode;
    }

    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }

    /**
     * False for both a null and an empty guid, while getShareGuid returns "" in either case, so
     * this is how to tell whether a guid exists.
     */
    public boolean isShareGuidAvailable() {
        return !TextUtils.isEmpty( mShareGuid );
    }
}
