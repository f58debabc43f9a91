package net.taldalor.xfinityshare.common.http;

/**
 * A wrapper class for http responses.
 *
 * @param <T> the type of the response data
 */
public class ApiResponse<T> {

    /**
     * Status returned by an API service request
     */
    public static enum APIStatus {
       SUCCESS, RESOURCE_NOT_FOUND, NO_DATA_CHANGE, SESSION_INVALID, API_ERROR, GENERAL_ERROR, NO_CONNECTION, ABORTED, CUSTOM_STATE_1, CUSTOM_STATE_2
    }

    /**
     * None of these fields has a setter, so a response never changes after it is built.
     */
    private APIStatus mStatus;
    private String mStatusMessage;
    private T mResponseData;
    private long mLastModifiedDate;
    private boolean mNoNewDataReceieved;

    public ApiResponse(APIStatus status, String statusMessage, T data) {
       mStatus = status;
       mStatusMessage = statusMessage;
       mResponseData = data;
       // A timestamp of 0 means no last-modified date was supplied.
       mLastModifiedDate = 0;
       mNoNewDataReceieved = false;
    }

    public ApiResponse(APIStatus status, String statusMessage, T data, long timestamp) {
       mStatus = status;
       mStatusMessage = statusMessage;
       mResponseData = data;
       mLastModifiedDate = timestamp;
       mNoNewDataReceieved = false;
    }

    /**
     * For a response that carries no body: data is always null and the timestamp 0.
     */
    public ApiResponse(APIStatus status, String statusMessage, boolean noNewData) {
       mStatus = status;
       mStatusMessage = statusMessage;
       mResponseData = null;
       mLastModifiedDate = 0;
       mNoNewDataReceieved = noNewData;
    }

    /**
     * Get the status of the request
     *
     * @return an APIStatus value, GENERAL_ERROR if none was set
     */
    public APIStatus getStatus() {
       // A null status passed to a constructor reads as GENERAL_ERROR, so callers never get null.
       return (mStatus != null) ? mStatus : APIStatus.GENERAL_ERROR;
    }

    /**
     * Get a status message from the API response in the case of some failure
     * state.
     *
     * @return the status message, or an empty string if none was set
     */
    public String getResponseMessage() {
       return (mStatusMessage != null) ? mStatusMessage : "";
    }

    /**
     * Get the response from the API
     *
     * @return the response data, or null if none was set
     */
    public T getResponseData() {
       // Unlike status and message, data has no default and may be null.
       return mResponseData;
    }

    /**
     * Return the lastModified Date received as a result of the response
     * 
     * @return the last modified date
     */
    public long getLastModifiedDate() {
       return mLastModifiedDate;
    }

    /**
     * Return whether there is new data received
     * 
     * @return true if no new data was fetched as the data has not changed since
     *         last fetch
     */
    public boolean noNewDataReceieved() {
       return mNoNewDataReceieved;
    }
 }
