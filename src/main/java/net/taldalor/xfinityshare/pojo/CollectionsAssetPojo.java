/*
 * Parcelable holder for one asset: a row id, URL, local path and file GUID, passed between
 * components in a Bundle under KEY. writeToParcel and the Parcel constructor must list the four
 * fields in the same order (id, URL, path, GUID), because a Parcel is read back by position.
 */
package net.taldalor.xfinityshare.pojo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CollectionsAssetPojo implements Parcelable {

	/**
	 * The key to fetch this parcelable.
	 */
	public static final String KEY = "data";

	public static final Parcelable.Creator<CollectionsAssetPojo> CREATOR = new Parcelable.Creator<CollectionsAssetPojo>() {
		public final CollectionsAssetPojo createFromParcel(Parcel in) {
			return new CollectionsAssetPojo(in);
		}

		public final CollectionsAssetPojo[] newArray(int size) {
			return new CollectionsAssetPojo[size];
		}
	};

	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putParcelable(KEY, this);
		return b;
	}

	public static CollectionsAssetPojo fromBundle(Bundle b) {
		// Returns null when nothing is stored under KEY.
		return (CollectionsAssetPojo) b.getParcelable(KEY);
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeString(url);
		dest.writeString(path);
		dest.writeString(fileGUID);
	}

	// PRIVATE MEMBERS
	private long mId;
	private String url;
	private String path;
	private String fileGUID;

	public CollectionsAssetPojo() {
		super();
	}

	public CollectionsAssetPojo(Parcel in) {
		mId = in.readLong();
		url = in.readString();
		path = in.readString();
		fileGUID = in.readString();
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getUrl() {
		return (url == null) ? "" : url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return (path == null) ? "" : path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String toString() {
		// Prints the raw fields, so unset strings appear as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("{id:").append(mId);
		builder.append(",url:").append(url);
		builder.append(",path:").append(path);
		builder.append(",guid:").append(fileGUID);
		builder.append("}");

		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getFileGUID() {
		// Returns the raw GUID, so callers can get null, unlike getUrl and getPath, which give ""
		// instead.
		return fileGUID;
	}

	public void setFileGUID(String fileGUID) {
		this.fileGUID = fileGUID;
	}

}
