/*
 * Holds an upload event's name, event and tag guids, file guids and share targets for the request
 * sent to the server, and can be passed as a Parcelable. It is built either from an
 * UploadEventPojo or from a parcel written by writeToParcel. The getters return an empty string,
 * an empty list or ACTION_NO_SHARE in place of null fields.
 */
package net.taldalor.xfinityshare.upload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import net.taldalor.xfinityshare.contacts.SharedContact;

/**
 * Class to hold the required information for an UGC event that is packaged to the server
 *
 *
 */
public class NotifyUgcPojo implements Parcelable {

    private UploadActionType mUploadType;
    private String mEventName;
    private String mEventGuid;
    private String mTagGuid;
    private ArrayList<String> mAllFileGuids;
    private ArrayList<SharedContact> mShareTargets;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in the Parcel constructor; the upload
        // type travels as its integer type id.
        parcel.writeInt(mUploadType.getTypeId());
        parcel.writeString(mEventName);
        parcel.writeString(mEventGuid);
        parcel.writeString(mTagGuid);
        parcel.writeStringList(mAllFileGuids);
        parcel.writeTypedList(mShareTargets);
    }

    public static final Parcelable.Creator<NotifyUgcPojo> CREATOR = new Parcelable.Creator<NotifyUgcPojo>() {
        public final NotifyUgcPojo createFromParcel(final Parcel parcel) {
            return new NotifyUgcPojo(parcel);
        }

        public final NotifyUgcPojo[] newArray(final int size) {
            return new NotifyUgcPojo[size];
        }
    };

    public NotifyUgcPojo(final Parcel parcel) {
        // Reads fields in the order writeToParcel wrote them; an unrecognised id becomes
        // ACTION_NO_SHARE through fromValue.
        this.mUploadType = UploadActionType.fromValue(parcel.readInt());
        mEventName = parcel.readString();
        mEventGuid = parcel.readString();
        mTagGuid = parcel.readString();
        // The lists are created first because readStringList and readTypedList fill an existing
        // list.
        mAllFileGuids = new ArrayList<String>();
        parcel.readStringList(mAllFileGuids);
        mShareTargets = new ArrayList<SharedContact>();
        parcel.readTypedList(mShareTargets, SharedContact.CREATOR);
    }

    public NotifyUgcPojo(UploadEventPojo event) {
        this.mUploadType = event.getUploadType();
        mEventName = event.getTitle();
        // The event guid is taken from the event's file guid.
        mEventGuid = event.getFileGuid();
        mTagGuid = event.getTagGuid();
        // The file guids come from getAllFileGuids(false), and the share targets are taken as the
        // event returns them.
        mAllFileGuids = event.getAllFileGuids(false);
        mShareTargets = event.getShareTargets();
    }

    public UploadActionType getUploadType() {
        return (this.mUploadType != null) ? this.mUploadType : UploadActionType.ACTION_NO_SHARE;
    }

    public String getEventName() {
        return (this.mEventName == null) ? "" : this.mEventName;
    }

    public String getEventGuid() {
        return (this.mEventGuid == null) ? "" : this.mEventGuid;
    }

    public String getTagGuid() {
        return (this.mTagGuid == null) ? "" : this.mTagGuid;
    }

    public ArrayList<String> getAllFileGuids() {
        // The fallback list is new on every call and is not stored, so anything added to it is
        // lost while the field stays null.
        return (this.mAllFileGuids == null) ? new ArrayList<String>() : this.mAllFileGuids;
    }

    public ArrayList<SharedContact> getShareTargets() {
        return (this.mShareTargets == null) ? new ArrayList<SharedContact>() : this.mShareTargets;
    }

    @Override
    public String toString() {
        // Built from the raw fields, so a null name or guid prints as "null"; file guids a and b
        // appear as fileGuids:{a,b}.
        String dump = "{ev-name:" + this.mEventName;
        dump += ",ev-guid:" + this.mEventGuid;
        dump += ",tag-guid:" + this.mTagGuid;
        dump += ",fileGuids:{";
        if (this.mAllFileGuids != null) {
            String fguids = "";
            for (String s : this.mAllFileGuids) {
                if (TextUtils.isEmpty(fguids)) {
                    fguids = s;
                } else {
                    fguids += "," + s;
                }
            }
            dump += fguids;
        }
        dump += "}"; // file guids
        dump += ",targets:{";
        if (this.mShareTargets != null) {
            for (SharedContact target : this.mShareTargets) {
                dump += "{" + target.toString() + "}";
            }
        }
        dump += "}"; // targets
        return dump + "}";
    }

}
