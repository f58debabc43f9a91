/*
 * Carries the status of one media item: the API call outcome, the file GUID, the media status
 * value, a media URL and an error message. Unlike the status events in this package, its getters
 * return fields exactly as stored, so any of them may be null. Every field has a public setter, so
 * a subscriber can change a received event in place.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.common.http.ApiResponse;

public class EBO_MediaStatus {
    private String mFileGuid;
    private Constants.MediaStatus mMediaStatus;
    private ApiResponse.APIStatus mAPIStatus;
    private String mMediaUrl;
    private String mErrorMsg;

    /**
     * Some fields go through setters and others are assigned directly; since the setters only
     * assign, the result is the same.
     */
    public EBO_MediaStatus(ApiResponse.APIStatus apiStatus, String fileGuid, Constants.MediaStatus mediaStatus, String mediaUrl, String errorMsg) {

        setFileGuid(fileGuid);
        setMediaStatus(mediaStatus);
        mAPIStatus = apiStatus;
        mMediaUrl = mediaUrl;
        setErrorMsg(errorMsg);
    }

    public String getFileGuid() {
        return mFileGuid;
    }

    public void setFileGuid(String mFileGuid) {
        this.mFileGuid = mFileGuid;
    }

    public Constants.MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public void setMediaStatus(Constants.MediaStatus mMediaStatus) {
        this.mMediaStatus = mMediaStatus;
    }

    public ApiResponse.APIStatus getAPIStatus() {
        return mAPIStatus;
    }

    public void setAPIStatus(ApiResponse.APIStatus mAPIStatus) {
        this.mAPIStatus = mAPIStatus;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public void setMediaUrl(String mMediaUrl) {
        this.mMediaUrl = mMediaUrl;
    }

    /**
     * Returns whatever was passed in, so a success event may carry a null or empty message.
     */
    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.mErrorMsg = errorMsg;
    }

}
