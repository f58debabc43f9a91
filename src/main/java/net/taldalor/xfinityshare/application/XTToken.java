package net.taldalor.xfinityshare.application;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import net.taldalor.xfinityshare.upload.UploadActionType;

/*
 * This class represents a single task that has been initiated via our uploader
 * Provides a way to track a given task from being initiated to complete
 */
public class XTToken implements Parcelable {

	/**
	 * Rebuilds a token through the Parcel constructor, so reads there must follow the write order
	 * in writeToParcel.
	 */
	public static final Parcelable.Creator<XTToken> CREATOR = new Parcelable.Creator<XTToken>() {

		@Override
		public final XTToken createFromParcel(Parcel p) {
			return new XTToken(p);
		}

		@Override
		public final XTToken[] newArray(int size) {
			return new XTToken[size];
		}

	};

	private String mTraceId;
	private long mCreateTime;
	private UploadActionType mTaskType;

	public XTToken(UploadActionType taskType) {
		// Since one was not passed, generate a UUID and treat as valid right now
		mTraceId = UUID.randomUUID().toString();
		mCreateTime = System.currentTimeMillis();
		mTaskType = taskType;
	}

	/*
	 * Use this constructor when a trace ID has already been generated and
	 * is passed to this object.
	 */
	public XTToken(UploadActionType taskType, String traceId) {
		// Set the Trace ID and CreateTime
		mTraceId = traceId;
		// The creation time is always now, even when the trace ID came from elsewhere.
		mCreateTime = System.currentTimeMillis();
		mTaskType = taskType;
	}

	/**
	 * Reads trace ID, creation time and type id in the same order writeToParcel writes them. The
	 * creation time is restored, not reset.
	 */
	public XTToken(Parcel p) {
		mTraceId = p.readString();
		mCreateTime = p.readLong();
		mTaskType = UploadActionType.fromValue(p.readInt());
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(mTraceId);
		p.writeLong(mCreateTime);
		// The task type must not be null here, or getTypeId throws.
		p.writeInt(mTaskType.getTypeId());

	}

	/*
	 * Retrieve Current Trace ID value
	 */
	public String getTraceId() {
		return mTraceId;
	}

	/*
	 * Retrieves creation time of this task
	 */
	public long getCreateTime() {
		return mCreateTime;
	}

	/*
	 * Trace is type specific in terms of actions
	 */
	public UploadActionType getTaskType() {
		return mTaskType;
	}

	/*
	 * Debug helper method
	 */
	@Override
	public String toString() {
		String strTemp = "{trace:" + mTraceId;
		strTemp += ",create:" + mCreateTime;
		strTemp += ",type:" + mTaskType.name();
		strTemp += "}";
		return strTemp;
	}

	/*
	 * Matches another token or a raw trace ID string by trace ID, ignoring case
	 */
	@Override
	public boolean equals(Object xInstance) {
		boolean result = false;

		if (xInstance != null && xInstance instanceof XTToken) {
			XTToken xTest = (XTToken) xInstance;
			// Another token matches on trace ID, ignoring case.
			result = xTest.mTraceId.equalsIgnoreCase(mTraceId);

		} else if (xInstance != null && xInstance instanceof String) {
			// A plain String matches too. Example: a token with trace "ABC" equals "abc".
			result = mTraceId.equalsIgnoreCase((String) xInstance);
		}

		return result;
	}

}
