/*
 * Reports the result of a cover-image download: a status, a message, the local file path and the
 * file GUID it belongs to. Success and failure are recognised by fixed status strings.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

/**
 * EventBus Object
 */
public class EBO_Download_Cover_Image_Event {

    private String mStatus;
    private String mMessage;
    private String mLocalImagePath;
    private String mFileGuid;

    public EBO_Download_Cover_Image_Event(String status, String message, String localImagePath, String fileGuid) {
        mStatus = status;
        mMessage = message;
        mLocalImagePath = localImagePath;
        mFileGuid = fileGuid;
    }

    /**
     * Getters replace null with "" so callers can use the path or GUID directly.
     */
    public String getStatus() {
        return mStatus == null ? "" : mStatus;
    }

    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }

    public String getPath() {
        return mLocalImagePath == null ? "" : mLocalImagePath;
    }

    public String getFileGuid() {
        return mFileGuid == null ? "" : mFileGuid;
    }

    public boolean isSuccess() {
        // A status that matches neither literal, or a null status, makes both isSuccess and
        // isFailure false.
        return "api_download_cover_image_service_success".equalsIgnoreCase(mStatus);
    }

    public boolean isFailure() {
        return "api_download_cover_image_service_failure".equalsIgnoreCase(mStatus);
    }

    @Override
    public String toString() {
        // Prints the raw fields in order: status, message, path and GUID, with null fields shown
        // as "null".
        String returnString = "";
        returnString += "{status:" + mStatus;
        returnString += ",message:" + mMessage;
        returnString += ",path:" + mLocalImagePath;
        returnString += ",event guid:" + mFileGuid;
        returnString += "}";
        return returnString;
    }

}
