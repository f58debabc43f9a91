/*
 * Collects the string keys and values used to read push notification payloads, grouped into nested
 * constant holders. The top-level keys are the general fields. GCM, UGCShare, PB and Campaign hold
 * the keys for particular sources or push kinds, and Values holds the codes and topic names those
 * keys can carry.
 */
package net.taldalor.xfinityshare.gcm;

public final class Payload {

    /**
     * Keys for the sender ID and command entries of a message.
     */
    public static final class GCM{
        public static final String FROM_SENDER_ID = "from";
        public static final String COMMAND = "CMD";
    }
    /* general push notification constants */
    public static final String USER = "user";
    public static final String EVENT = "event";
    public static final String TYPE = "type";
    public static final String FROM_UID = "frm";
    public static final String FROM_TN = "fromTN";
    public static final String TO_UID = "to";
    public static final String TO_TN = "toTN";
    public static final String TIMESTAMP = "ts";
    public static final String ALERT = "alert";

    /* PB related optional fields */
    public static final String CATEGORY = "category";
    public static final String TO_ROUTING_ID = "toRoutingID";
    public static final String DISPLAY_NAME = "disName";
    public static final String TRACE_ID = "traceID";

    /**
     * These are values rather than keys: push type codes, a media source name and topic names.
     */
    public static final class Values {
        /* Payload values */
        public static final String PUSH_TYPE_UGC_PHOTO_SHARE = "PS";
        public static final String PUSH_TYPE_UGC_VIDEO_SHARE = "VS";
        public static final String PUSH_TYPE_UGC_PHOTO_SELF_SHARE = "PSS";
        public static final String PUSH_TYPE_UGC_VIDEO_SELF_SHARE = "VSS";
        public static final String PUSH_TYPE_CAMPAIGN = "campaign";
        public static final String PUSH_TYPE_PB_INVITE = "I";
        public static final String PUSH_TYPE_PB_CANCEL = "C";
        public static final String MEDIA_SOURCE_MMS = "MMS";
        public static final String TOPIC_SHARE = "ugc-share";
        public static final String TOPIC_SELF_SHARE = "ugc-self-share";
        public static final String TOPIC_BROADCAST = "bc";
        public static final String TOPIC_PERSONAL_BROADCAST = "pb";
    }

    /**
     * Extra keys for share pushes; PB and Campaign below do the same for their own push kinds.
     */
    public static final class UGCShare {
        public static final String EVENT_GUID = "eventGuid";
        public static final String EVENT_NAME = "eventName";
        public static final String MEDIA_SOURCE = "mediaSource";
        public static final String GUID = "guid";
        public static final String TYPE_DISPLAY = "typeDisplay";
    }

    public static final class PB {
        public static final String ROOM_ID = "roomID";
        public static final String ORIGIN_INSTANCE_ID = "originInstanceID";
    }

    public static final class Campaign {
        public static final String SUMMARY = "summary";
    }

}
