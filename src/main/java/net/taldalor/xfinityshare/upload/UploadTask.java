package net.taldalor.xfinityshare.upload;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.taldalor.xfinityshare.R;

/**
 * The Class UploadTask.
 */
public class UploadTask {

    /** The m task id. */
    private long mTaskID;

    /** The m cover path to display */
    private String mCoverPath;

    /** The m collection title to display */
    private String mCollectionTitle;

    /** The m upload type to display */
    private UploadActionType mUploadType;

    /** The m upload action state to display */
    private UploadProgressState mActionState;

    /** The m friendly status to display */
    private String mFriendlyStatus;

    /** The m total assets in this task */
    private int mTotalAssets;

    /** The m assets uploaded so far for this task */
    private int mTotalAssetsUploaded;

    /** Provides the asset status bar to the task */
    private MediaUploadStatusNotification mStatusNotification;

    /** The total number of bytes in this upload task */
    private long mTotalBytes;

    /** Collection of the file uploads and their corresponding bytes uploaded */
    Map<String, Long> mMapUploadBytes;

    /** Number of upload retries for this task */
    private int mNumRetries;

    /**
     * Instantiates a new upload task.
     */
    public UploadTask(UploadEventPojo eventPojo) {
        mTaskID = eventPojo.getId();
        mCoverPath = eventPojo.getCoverPath();
        mCollectionTitle = eventPojo.getTitle();
        mUploadType = eventPojo.getUploadType();
        // A new task always starts in UPS_STARTED with nothing uploaded, whatever the event holds;
        // totals and retry count come from the event.
        mActionState = UploadProgressState.UPS_STARTED;
        mTotalAssets = eventPojo.getTotalFiles();
        mTotalBytes = eventPojo.getUploadSize();
        mTotalAssetsUploaded = 0;
        mMapUploadBytes = new HashMap<String, Long>();
        mNumRetries = eventPojo.getNoOfRetries();
    }

    /**
     * Gets the task id.
     * 
     * @return the task id
     */
    public long getTaskID() {
        return this.mTaskID;
    }

    /**
     * Gets the cover path.
     * 
     * @return the cover path
     */
    public String getCoverPath() {
        return mCoverPath;
    }

    /**
     * Determines if this task is pausable
     * 
     * @return true if pausable, false otherwise
     */
    public boolean isIsPausable() {
        // True only in the error or paused state. Every other state, including UPS_STARTED, gives
        // false.
        return ((mActionState == UploadProgressState.UPS_ERROR) || (mActionState == UploadProgressState.UPS_PAUSED));
    }

    /**
     * Gets the collection title.
     * 
     * @return the collection title
     */
    public String getCollectionTitle() {
        return mCollectionTitle;
    }

    /**
     * Gets the action type.
     * 
     * @return the action type
     */
    public UploadActionType getUploadType() {
        return mUploadType;
    }

    /**
     * Gets the friendly status.
     * 
     * @return the friendly status
     */
    public String getFriendlyStatus() {
        return mFriendlyStatus;
    }

    /**
     * Sets the friendly status.
     * 
     * @param friendlyStatus
     *            the new friendly status
     */
    public void setFriendlyStatus(String friendlyStatus) {
        this.mFriendlyStatus = friendlyStatus;
    }

    /**
     * Gets the action state.
     * 
     * @return the action state
     */
    public UploadProgressState getActionState() {
        return mActionState;
    }

    /**
     * Sets the action state.
     * 
     * @param actionState
     *            the new action state
     */
    public void setActionState(UploadProgressState actionState) {
        this.mActionState = actionState;
    }

    /**
     * Gets the total assets.
     * 
     * @return the total assets
     */
    public int getTotalAssets() {
        return mTotalAssets;
    }

    /**
     * Gets the total assets uploaded.
     * 
     * @return the total assets uploaded
     */
    public int getTotalAssetsUploaded() {
        return mTotalAssetsUploaded;
    }

    /**
     * Sets the total assets uploaded.
     * 
     * @param totalAssetsUploaded
     *            the new total assets uploaded
     */
    public void setTotalAssetsUploaded(int totalAssetsUploaded) {
        this.mTotalAssetsUploaded = totalAssetsUploaded;
    }

    /**
     * Gets the status notification bar.
     * 
     * @return the status notification bar
     */
    public MediaUploadStatusNotification getStatusNotification() {
        return mStatusNotification;
    }

    /**
     * Sets the status notification bar.
     * 
     * @param context
     *            the context used to create the notification
     */
    public void setStatusNotification(Context context) {
        // The long ID is cast to int for the notification ID, so only its low 32 bits count. IDs
        // differing only above them share a notification.
        mStatusNotification = MediaUploadStatusNotification.createNotificationItem(context, (int) getTaskID(),
                R.drawable.share_notification, getCollectionTitle());
    }

    /**
     * Sets the upload progress.
     * 
     * @param fileName
     *            the file name
     * @param bytesUploaded
     *            the bytes uploaded so far for this file
     */
    public void setUploadProgress(String fileName, long bytesUploaded) {
        // Keeps the latest byte count per file name, replacing rather than adding. A name reported
        // twice is counted once in getProgress.
        mMapUploadBytes.put(fileName, bytesUploaded);
    }

    /**
     * Gets the upload progress map.
     * 
     * @return the upload progress map
     */
    public Map<String, Long> getUploadProgressMap() {
        // Returns the live map, so changes made through it alter this task's progress.
        return mMapUploadBytes;
    }

    /**
     * Gets the progress of this whole upload task as a percentage
     * 
     * @return the progress
     */
    public int getProgress() {
        long totalBytesUploaded = 0;
        if (mMapUploadBytes != null) {
            for (Map.Entry<String, Long> fileBytesUploaded : mMapUploadBytes.entrySet()) {
                totalBytesUploaded += fileBytesUploaded.getValue();
            }
        }
        // Example: entries of 250, 500 and 250 bytes against mTotalBytes 2000 give 1000 * 100 /
        // 2000 = 50. Fractions truncate toward zero, a total of zero or less yields 0 instead of
        // dividing by zero, and reported bytes above the total give more than 100.
        return (mTotalBytes > 0) ? (int) ((totalBytesUploaded * 100.0) / mTotalBytes) : 0;
    }

    /**
     * Clears upload progress
     */
    public void clearUploadProgress() {
        // getProgress reports 0 until new progress is recorded.
        mMapUploadBytes.clear();
    }

    /**
     * Copies the dynamic parts of one upload task to another.
     * 
     * @param oldTask
     *            the task to copy from
     */
    public void copy(UploadTask oldTask) {
        // A null oldTask leaves this task unchanged. Only state, status text, uploaded count and
        // progress map are taken; ID, title, totals and retries stay as constructed.
        if (oldTask != null) {
            setActionState(oldTask.getActionState());
            setFriendlyStatus(oldTask.getFriendlyStatus());
            setTotalAssetsUploaded(oldTask.getTotalAssetsUploaded());
            // The map is shared, not copied. Afterwards both tasks read and write the same
            // entries, and clearUploadProgress on either one clears both.
            mMapUploadBytes = oldTask.getUploadProgressMap();
        }
    }

    /**
     * @return the number of retries for this task
     */
    public int getNumRetries() {
        return this.mNumRetries;
    }

    /**
     * @param numRetries
     *            the numRetries to set
     */
    public void setNumRetries(int numRetries) {
        this.mNumRetries = numRetries;
    }
}
