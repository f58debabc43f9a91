package net.taldalor.xfinityshare.common.http;

/**
 * Handler class for Uploading file parts
 */
public interface UploadProgressHandler {

    /**
     * Called while part upload is in progress.
     */
    public void onProgressChange(float bytesWritten, float totalSize,
                                 long mUpdateRate, String filename);

    /**
     * Allows terminating the upload prematurely.
     */
    boolean shouldAbort();
}
