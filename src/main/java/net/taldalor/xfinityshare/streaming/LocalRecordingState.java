/*
 * Recording states, each mapped to a fixed numeric id; fromValue turns an id back into a state.
 */
package net.taldalor.xfinityshare.streaming;

/**
 * Local recording status, each with its numeric type id.
 */
public enum LocalRecordingState
{
    STATUS_NOT_STARTED (1),
    STATUS_INPROGRESS (2),
    STATUS_FAILURE (3),
    STATUS_STOPPED (4),
    STATUS_ABORTED (5),
    STATUS_COMPLETED (6);

    private int typeId;

    LocalRecordingState(int typeId)
    {
        this.typeId = typeId;
    }

    public final int getTypeId()
    {
        return typeId;
    }

    /**
     * Scans all values for a matching id; an unknown id such as 0 or 7 yields STATUS_NOT_STARTED
     * rather than null.
     */
    public static LocalRecordingState fromValue(int typeId)
    {
        for (LocalRecordingState type : values())
        {
            if (type.getTypeId() == typeId)
            {
                return type;
            }
        }
        return STATUS_NOT_STARTED;
    }
}
