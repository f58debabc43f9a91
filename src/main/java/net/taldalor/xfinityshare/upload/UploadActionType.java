package net.taldalor.xfinityshare.upload;

/**
 * Class to hold the possible action types for upload requests
 *
 *
 */
public enum UploadActionType {

    /**
     * Type ids travel in parcels. ACTION_STREAM, ACTION_RECORD and ACTION_SHARE_VIDEO share
     * one JSON type, so that type cannot tell them apart.
     */
    ACTION_NO_SHARE(0, "NA"),
    ACTION_STREAM(1, "VIDEO_SHARE"),
    ACTION_RECORD(2, "VIDEO_SHARE"),
    ACTION_SHARE_VIDEO(3, "VIDEO_SHARE"),
    ACTION_SHARE_PHOTOS(4, "PHOTO_SHARE"),
    ACTION_SHARE_CAST(5, "SHARE_CAST");

    private int typeId;
    private String eventJSONType;

    UploadActionType(final int id, final String eventJSONType) {
        this.typeId = id;
        this.eventJSONType = eventJSONType;
    }

    public final int getTypeId() {
        return typeId;
    }

    public final String getEventJSONType() {
        return eventJSONType;
    }

    /**
     * Unknown ids fall back to ACTION_NO_SHARE.
     */
    public static UploadActionType fromValue(int typeId) {
        for (UploadActionType op : values()) {
            if (op.getTypeId() == typeId) {
                return op;
            }
        }
        return ACTION_NO_SHARE;
    }

}
