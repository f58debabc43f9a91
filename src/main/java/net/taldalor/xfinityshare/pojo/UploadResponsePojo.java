/*
 * Holds three strings, an ETag, a message code and a message, set through setters. Every field
 * starts null and each getter returns "" in that case, so callers never see null.
 */
package net.taldalor.xfinityshare.pojo;

public class UploadResponsePojo {
    private String mETag = null;

    private String mMessageCode = null;

    private String mMessage = null;

    public String getETag() {
        return mETag == null ? "" : mETag;
    }

    public void setETag(String eTag) {
        this.mETag = eTag;
    }

    public String getMessageCode() {
        return mMessageCode == null ? "" : mMessageCode;
    }

    public void setMessageCode(String messageCode) {
        this.mMessageCode = messageCode;
    }

    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
