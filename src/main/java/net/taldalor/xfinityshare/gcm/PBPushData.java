/*
 * Holds the fields of one push notification and moves it between components as a Parcelable,
 * either directly or inside a Bundle under KEY. The fields are the type, the source and target
 * identifiers, the timestamp, room, display name, category, and the routing, origin instance and
 * trace IDs. writeToParcel and the Parcel constructor walk the fields in one shared order, which
 * differs from the declaration order. deriveTarget and getTraceID add fallbacks on top of the
 * plain accessors.
 */
package net.taldalor.xfinityshare.gcm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PBPushData implements Parcelable {
	/* general push notification data members */
	private String mType;
	/**
	 * May be null or empty; getTraceID turns both into an empty string.
	 */
	private String mTraceID;
	private String mFromSource;
	private String mFromTN;
	private String mToTargetUID;
	private String mToTargetTN;
    private long mTimeStamp;
    private String mDisplayName;
    private String mCategory;
    private String mToRoutingID;
    private String mRoomID;
    private String mOriginInstanceID;

    public String getOriginInstanceID() {
        return mOriginInstanceID;
    }

    public void setOriginInstanceID(String originInstanceID) {
        this.mOriginInstanceID = originInstanceID;
    }

    /**
     * No file descriptors are written, so the contents flag is 0.
     */
    @Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<PBPushData> CREATOR = new Parcelable.Creator<PBPushData>() {
        public final PBPushData createFromParcel(Parcel in) {
            return new PBPushData(in);
        }

        public final PBPushData[] newArray(int size) {
            return new PBPushData[size];
        }
    };

	public static final String KEY = "data";
	
	public PBPushData() {

	}
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY, this);
		return bundle;
	}
	public static PBPushData fromBundle(Bundle bundle) {
		return (PBPushData)bundle.getParcelable(KEY);
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here is mType, mFromSource, mFromTN, mToTargetUID, mToTargetTN, mTimeStamp,
		// mRoomID, mDisplayName, mCategory, mToRoutingID, mOriginInstanceID, mTraceID. The Parcel
		// constructor must read exactly this sequence, or the strings land in the wrong fields.
		out.writeString(mType);
		out.writeString(mFromSource);
		out.writeString(mFromTN);
		out.writeString(mToTargetUID);
		out.writeString(mToTargetTN);
		out.writeLong(mTimeStamp);
		out.writeString(mRoomID);
		out.writeString(mDisplayName);
		out.writeString(mCategory);
        out.writeString(mToRoutingID);
        out.writeString(mOriginInstanceID);
        out.writeString(mTraceID);
	}
	
	public PBPushData(Parcel in) {
		this.mType = in.readString();
		this.mFromSource = in.readString();
		this.mFromTN= in.readString();
		this.mToTargetUID = in.readString();
		this.mToTargetTN = in.readString();
		// The long sits between string fields, so moving it would misalign every later read.
		mTimeStamp = in.readLong();
		this.mRoomID= in.readString();
		this.mDisplayName = in.readString();
		this.mCategory = in.readString();
        this.mToRoutingID = in.readString();
        this.mOriginInstanceID = in.readString();
        this.mTraceID = in.readString();
 
	}
	
	public String getType() {
		return mType;
	}
	
	public void setType(String type) {
		this.mType = type;
	}
	
	public String getFromSource() {
		return mFromSource;
	}
	
	public void setFromSource(String source) {
		this.mFromSource = source;
	}
	
	public long getTimeStamp() {
		return mTimeStamp;
	}
	
	public void setTimeStamp(long timeStamp) {
		this.mTimeStamp = timeStamp;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}
	
	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}
	
	public String getFromTN() {
		return mFromTN;
	}
	
	public void setFromTN(String fromTN) {
		this.mFromTN = fromTN;
	}
	
	public String getTargetUID() {
		return mToTargetUID;
	}
	
	public void setTargetUID(String targetUID) {
		this.mToTargetUID = targetUID;
	}
	
	public String getTargetTN() {
		return mToTargetTN;
	}
	
	public void setTargetTN(String targetTN) {
		this.mToTargetTN = targetTN;
	}
	
	public String getRoomID() {
		return mRoomID;
	}
	
	public void setmRoomID(String roomID) {
		this.mRoomID = roomID;
	}

    public String getToRoutingID() {
        return mToRoutingID;
    }

    public void setToRoutingID(String routingID) {
        this.mToRoutingID = routingID;
    }

    /**
     * Prefers the target UID. If that is null or empty it returns the target TN, which may itself
     * be null; UID "" with TN "x" gives "x".
     */
    public String deriveTarget() {
        String uid = getTargetUID();
        return TextUtils.isEmpty(uid) ? getTargetTN() : uid;
    }

	public String getTraceID() {
        // Never returns null: a null or an empty trace ID both give "".
        return TextUtils.isEmpty(mTraceID) ? "" : mTraceID;
    }

	public void setTraceID(String traceID) {
        this.mTraceID = traceID;
    }
}
