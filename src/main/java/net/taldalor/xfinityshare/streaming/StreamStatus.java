/*
 * Lifecycle states of a stream, each tied to a fixed integer id from 1 to 6 that getTypeId returns
 * and fromValue maps back to a state.
 */
package net.taldalor.xfinityshare.streaming;

public enum StreamStatus {
    //Not Started
    STATUS_NOT_STARTED(1),

    //Invited
    STATUS_INVITED(2),

    // In session
    STATUS_IN_SESSION(3),

    // Stream ended
    STATUS_ENDED(4),

    //Connecting
    STATUS_CONNECTING(5),

    // stream connection error
    STATUS_ERROR(6);

    private int typeId;

    private StreamStatus(int typeId){
        this.typeId = typeId;
    }

    public final int getTypeId() {
        return typeId;
    }

    /**
     * Linear search of all states; an unknown id such as 0 or 7 gives STATUS_NOT_STARTED and never
     * null.
     */
    public static StreamStatus fromValue(int value) {
        StreamStatus[] streamStates = StreamStatus.values();
        for (StreamStatus status : streamStates) {
            if (status.getTypeId() == value) {
                return status;
            }
        }
        return STATUS_NOT_STARTED;
    }

}
