package net.taldalor.xfinityshare.upload;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class UploadQueue.
 */
public class UploadQueue {

    /** The upload linked list. */
    private LinkedList<UploadTask> uploadLinkedList;

    /**
     * Instantiates a new upload queue.
     */
    public UploadQueue() {
        this.uploadLinkedList = new LinkedList<UploadTask>();
    }

    /**
     * Gets the count.
     * 
     * @return the count
     */
    public int getCount() {
        return this.uploadLinkedList.size();
    }

    /**
     * Adds the upload task.
     * 
     * @param uploadEvent
     *            the upload event
     */
    public void add(UploadTask uploadEvent) {
        this.uploadLinkedList.add(uploadEvent);
    }

    /**
     * Removes the first task with the given ID.
     * 
     * @param taskID
     *            the ID of the task to remove
     */
    public void remove(long taskID) {
        List<UploadTask> localList = this.uploadLinkedList;
        for (UploadTask task : localList) {
            if (task.getTaskID() == taskID) {
                // The break is required: removing from the list inside the for-each loop and then
                // continuing would throw ConcurrentModificationException. With duplicate IDs, only
                // the first match is removed.
                localList.remove(task);
                break;
            }
        }
    }

    /**
     * Gets the upload event.
     * 
     * @param taskID
     *            the ID of the task to return
     * @return the upload event
     */
    public UploadTask getUploadTask(long taskID) {
        List<UploadTask> localList = this.uploadLinkedList;
        for (UploadTask task : localList) {
            if (task.getTaskID() == taskID) {
                return task;
            }
        }
        // An unknown ID gives null. With duplicate IDs, the first task added is returned.
        return null;
    }

    /**
     * Gets the upload events.
     * 
     * @return the upload events
     */
    public List<UploadTask> getUploadEvents() {
        // Returns a new list each call, so callers can iterate or change it without touching the
        // queue. The tasks themselves are shared, not copied.
        return new ArrayList<UploadTask>(this.uploadLinkedList);
    }

    /**
     * Removes the all events.
     */
    public void removeAllEvents() {
        this.uploadLinkedList.clear();
    }
}
