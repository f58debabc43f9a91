/*
 * Lists the stages of an upload, each with a fixed integer id. fromValue maps an id back to its
 * state, and any id with no match, such as 2, gives UPS_UNKNOWN.
 */
package net.taldalor.xfinityshare.upload;

public enum UploadProgressState
{
    UPS_UNKNOWN(0),
    UPS_STARTED(1),
    UPS_META_COMPLETE(3),
    UPS_PROGRESS(5),
    UPS_UPLOAD_COMPLETE(7),
    UPS_COMPLETED(9),
    UPS_ERROR(11),
    UPS_PAUSED(13);

    private int stateId;

    UploadProgressState(int stateValue)
    {
        this.stateId = stateValue;
    }
    public final int getStateId()
    {
        return stateId;
    }

    public static UploadProgressState fromValue(int id)
    {
        for(UploadProgressState state : values())
        {
            if(state.getStateId() == id)
                return state;
        }
        return UPS_UNKNOWN;
    }
}
