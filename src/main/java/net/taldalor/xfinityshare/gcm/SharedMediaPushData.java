/*
 * Holds a share push's fields as a Parcelable, so it can travel inside intents and bundles. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. toBundle and
 * fromBundle store and fetch the object under KEY. The getters add interpretation: the event type
 * is mapped to a details-screen name, the media source is tested for MMS, and the trace ID is
 * never null.
 */
package net.taldalor.xfinityshare.gcm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The fields of a shared-media push (someone shared photos or videos), carried from
 * PushMessageHandler to the share notification and, through its intents, to
 * NotificationDelegateActivity and ShareNotificationService.
 */
public class SharedMediaPushData implements Parcelable {
    /** Same key as PBPushData and CampaignPushData. */
    public static final String KEY = "data";

    private String mMediaSrc;
    private String mEventGUID;
    private String mEventName;
    private String mGUID;
    private String mEvent;
    private String mAlertText;
    private String mFromSource;
    private String mFromTN;
    private String mDisplayName;
    private String mType;
    private long mTimeStamp;
    private String mCategory;
    private String mTraceID;

    /**
     * Android unparcels through this CREATOR. It delegates to the Parcel constructor and sizes
     * arrays for typed array reads.
     */
    public static final Parcelable.Creator<SharedMediaPushData> CREATOR = new Parcelable.Creator<SharedMediaPushData>() {
        public final SharedMediaPushData createFromParcel(Parcel in) {
            return new SharedMediaPushData(in);
        }

        public final SharedMediaPushData[] newArray(int size) {
            return new SharedMediaPushData[size];
        }
    };

    public SharedMediaPushData() {
    }

    /**
     * The order is ten strings, then the timestamp as a long, then two more strings, mirroring
     * writeToParcel. A field added to only one side, or at a different spot, shifts every later
     * read and corrupts the object.
     */
    public SharedMediaPushData(Parcel in) {
        mMediaSrc = in.readString();
        mEventGUID = in.readString();
        mEventName = in.readString();
        mGUID = in.readString();
        mEvent = in.readString();
        mAlertText = in.readString();
        mFromSource = in.readString();
        mFromTN = in.readString();
        mDisplayName = in.readString();
        mType = in.readString();
        mTimeStamp = in.readLong();
        mCategory = in.readString();
        mTraceID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order sets the parcel layout that the Parcel constructor reads back, so any change
        // must be made in both places.
        out.writeString(mMediaSrc);
        out.writeString(mEventGUID);
        out.writeString(mEventName);
        out.writeString(mGUID);
        out.writeString(mEvent);
        out.writeString(mAlertText);
        out.writeString(mFromSource);
        out.writeString(mFromTN);
        out.writeString(mDisplayName);
        out.writeString(mType);
        out.writeLong(mTimeStamp);
        out.writeString(mCategory);
        out.writeString(mTraceID);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The object itself is stored under KEY, which is the key fromBundle reads back.
        bundle.putParcelable(KEY, this);
        return bundle;
    }

    public static SharedMediaPushData fromBundle(Bundle bundle) {
        // Setting the class loader first lets getParcelable find this class in a bundle that came
        // from outside the app. Without it, unparcelling can fail with a class-not-found error.
        // The result is null when nothing is stored under KEY.
        bundle.setClassLoader(SharedMediaPushData.class.getClassLoader());
        return (SharedMediaPushData) bundle.getParcelable(KEY);
    }

    /**
     * The event type as the event details screen names it: a photo share ("PS", or "PSS" when
     * shared to oneself) is PHOTO_SHARE, a video share ("VS"/"VSS") VIDEO_SHARE; others stay as
     * sent.
     */
    public String getInterpretedType() {
        // The comparisons are made on the constants, so a null mType matches none of them and is
        // returned as null.
        if (Payload.Values.PUSH_TYPE_UGC_PHOTO_SHARE.equals(mType)
                || Payload.Values.PUSH_TYPE_UGC_PHOTO_SELF_SHARE.equals(mType)) {
            return "PHOTO_SHARE";
        }
        if (Payload.Values.PUSH_TYPE_UGC_VIDEO_SHARE.equals(mType)
                || Payload.Values.PUSH_TYPE_UGC_VIDEO_SELF_SHARE.equals(mType)) {
            return "VIDEO_SHARE";
        }
        return mType;
    }

    /** True when the media was sent by MMS (such senders can only be blocked, not rejected). */
    public boolean isSourceMMS() {
        // Calling equalsIgnoreCase on the constant makes a null source give false, and any letter
        // case of the MMS value gives true.
        return Payload.Values.MEDIA_SOURCE_MMS.equalsIgnoreCase(mMediaSrc);
    }

    public void setMediaSrc(String mediaSrc) {
        mMediaSrc = mediaSrc;
    }

    public String getEventGUID() {
        return mEventGUID;
    }

    public void setEventGUID(String eventGUID) {
        mEventGUID = eventGUID;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public void setGUID(String guid) {
        mGUID = guid;
    }

    public String getEvent() {
        return mEvent;
    }

    public void setEvent(String event) {
        mEvent = event;
    }

    public String getAlertText() {
        return mAlertText;
    }

    public void setAlertText(String alertText) {
        mAlertText = alertText;
    }

    public String getFromSource() {
        return mFromSource;
    }

    public void setFromSource(String fromSource) {
        mFromSource = fromSource;
    }

    public void setFromTN(String fromTN) {
        mFromTN = fromTN;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    /** Never null: an unset trace ID is "". */
    public String getTraceID() {
        // TextUtils.isEmpty treats both null and "" as empty, so both come back as "" and callers
        // need no null check.
        return TextUtils.isEmpty(mTraceID) ? "" : mTraceID;
    }

    public void setTraceID(String traceID) {
        mTraceID = traceID;
    }
}
