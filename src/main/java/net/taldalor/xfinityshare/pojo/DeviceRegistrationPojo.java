/*
 * Records a device registration's alias, resource string, status and error flag, and moves between
 * components as a Parcelable wrapped in a Bundle under KEY. The Parcel constructor reads the
 * fields in the order writeToParcel writes them: resource, status, error flag, alias. Any new
 * field must be added at the same position in both.
 */
package net.taldalor.xfinityshare.pojo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceRegistrationPojo implements Parcelable {

	// PRIVATE
	private String mAlias;
	private String mResource;
	private String mStatus;
	private boolean mHasErrors;

	public DeviceRegistrationPojo() {
		super();

	}

	public static final String KEY = "data";

	public static final Parcelable.Creator<DeviceRegistrationPojo> CREATOR = new Parcelable.Creator<DeviceRegistrationPojo>() {
		public final DeviceRegistrationPojo createFromParcel(Parcel in) {
			return new DeviceRegistrationPojo(in);
		}

		public final DeviceRegistrationPojo[] newArray(int size) {
			return new DeviceRegistrationPojo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mResource);
		dest.writeString(mStatus);
		// Stored as an int, 1 for true and 0 for false; the reader treats only 1 as true, so any
		// other value reads back as false.
		dest.writeInt((mHasErrors) ? 1 : 0);
		dest.writeString(mAlias);
	}

	public DeviceRegistrationPojo(Parcel in) {
		mResource = in.readString();
		mStatus = in.readString();
		mHasErrors = in.readInt() == 1;
		mAlias = in.readString();
	}

	public String getAlias() {
		return (mAlias == null) ? "" : mAlias;
	}

	public void setAlias(String alias) {
		this.mAlias = alias;
	}

	public String getResource() {
		return (mResource == null) ? "" : mResource;
	}

	public void setResource(String resource) {
		this.mResource = resource;
	}

	public String getStatus() {
		return (mStatus == null) ? "" : mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	public boolean hasErrors() {
		return mHasErrors;
	}

	public void setHasErrors(boolean hasErrors) {
		this.mHasErrors = hasErrors;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Logs the raw fields, so an unset alias prints as "null" rather than the "" that getAlias
		// returns.
		builder.append("{alias:").append(mAlias);
		builder.append(", resource:").append(mResource);
		builder.append(", status:").append(mStatus);
		builder.append(", has-errors:").append(mHasErrors);
		builder.append("}");

		return builder.toString();
	}

	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putParcelable(KEY, this);
		return b;
	}

	public static DeviceRegistrationPojo fromBundle(Bundle b) {
		return (DeviceRegistrationPojo) b.getParcelable(KEY);
	}
}
