/*
 * Lets a caller pause, restart or abort an upload by event ID and subscribe to its progress.
 */
package net.taldalor.xfinityshare.service;

public interface UploadMessenger {

    public void pauseUpload(final long eventId);
    public void restartUpload(final long eventId);
    public void subscribeForProgressUpdate(final UploadEventService.ProgressUpdateSubscriber subscriber);
    public void abortUpload(final long eventId);
}
