/*
 * Describes one media file in a collection: its GUID, name, type and media status, plus the cover
 * and asset URLs and paths. It travels between Android components as a Parcelable. toBundle wraps
 * the object under KEY and fromBundle reads it back, while CREATOR rebuilds it from a Parcel
 * through the Parcel constructor. Equality and hashing rest on the file GUID alone, so two items
 * with the same GUID but different paths count as the same item.
 */
package net.taldalor.xfinityshare.pojo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import net.taldalor.xfinityshare.utilities.Log;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CollectionMediaItem implements Parcelable {

	/**
	 * The key to fetch this parcelable.
	 */
	public static final String KEY = "data";
	/**
	 * Android looks up this public static CREATOR to rebuild single items and arrays of them from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<CollectionMediaItem> CREATOR = new Parcelable.Creator<CollectionMediaItem>() {
		public final CollectionMediaItem createFromParcel(Parcel in) {
			return new CollectionMediaItem(in);
		}

		public final CollectionMediaItem[] newArray(int size) {
			return new CollectionMediaItem[size];
		}
	};

	public Bundle toBundle() {
		Bundle b = new Bundle();
		// Every parcelable holder here uses the key "data", so a Bundle holds only one of them at
		// a time under that key.
		b.putParcelable(KEY, this);
		return b;
	}

	public static CollectionMediaItem fromBundle(Bundle b) {
		// The cast throws ClassCastException if a different Parcelable type was stored under the
		// same key.
		return (CollectionMediaItem) b.getParcelable(KEY);
	}

	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel is read back by position, so this write order must match the Parcel constructor
		// exactly. Note that cover path comes before cover URL, and asset path before asset URL.
		dest.writeLong(mId);
		dest.writeString(mFileGuid);
		dest.writeString(mCoverPath);
		dest.writeString(mCoverUrl);
		dest.writeString(mAssetPath);
		dest.writeString(mAssetUrl);
		dest.writeString(mFileName);
		dest.writeInt(mFileType);
		dest.writeString(mMediaStatus);
	}

	private long mId;
	private String mFileGuid;
	private String mCoverUrl;
	private String mCoverPath;
	private String mAssetUrl;
	private String mAssetPath;
	private String mFileName;
	private int mFileType;
	private String mMediaStatus;

	public CollectionMediaItem() {
		super();
	}

	public CollectionMediaItem(Parcel in) {
		// Reads the fields in the order writeToParcel wrote them; a new field must be added at the
		// same position in both methods.
		mId = in.readLong();
		mFileGuid = in.readString();
		mCoverPath = in.readString();
		mCoverUrl = in.readString();
		mAssetPath = in.readString();
		mAssetUrl = in.readString();
		mFileName = in.readString();
		mFileType = in.readInt();
		mMediaStatus = in.readString();
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getFileGuid() {
		return (mFileGuid == null) ? "" : mFileGuid;
	}

	public void setFileGuid(String fileGuid) {
		this.mFileGuid = fileGuid;
	}

	public String getAssetUrl() {
		return (mAssetUrl == null) ? "" : mAssetUrl;
	}

	public void setAssetUrl(String assetUrl) {
		this.mAssetUrl = assetUrl;
	}

	public String getAssetPath() {
		return (mAssetPath == null) ? "" : mAssetPath;
	}

	public void setAssetPath(String assetPath) {
		this.mAssetPath = assetPath;
	}

	public String getCoverUrl() {
		return (mCoverUrl == null) ? "" : mCoverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.mCoverUrl = coverUrl;
	}

	public String getCoverPath() {
		return (mCoverPath == null) ? "" : mCoverPath;
	}

	public void setCoverPath(String coverPath) {
		this.mCoverPath = coverPath;
	}

	public String getFileName() {
		return (mFileName == null) ? "" : mFileName;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public void setFileType(int type) {
		this.mFileType = type;
	}

	public int getFileType() {
		return mFileType;
	}

	public void printState() {
		StringBuilder builder = new StringBuilder();
		builder.append("{id:").append(mId);
		builder.append(",file -name:").append(mFileName);
		builder.append(",file-guid:").append(mFileGuid);
		builder.append(",file-type:").append(mFileType);
		builder.append(",cover-url:").append(mCoverUrl);
		builder.append(",cover-path:").append(mCoverPath);
		builder.append(",asset-url:").append(mAssetUrl);
		builder.append(",asset-path:").append(mAssetPath);
		builder.append("}");
		Log.v(getClass().getSimpleName(), builder.toString());
	}

	/**
	 * Overrides Object.toString()
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return mFileGuid;
	}

	/**
	 * Overrides Object.hashCode(). Default implementation provided
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder(17, 31);
		// Hashes the raw GUID, which may be null, matching the raw comparison in equals.
		hcb.append(mFileGuid);
		return hcb.toHashCode();
	}

	/**
	 * Overrides Object.equals()
	 * 
	 * @see java.lang.Object#equals()
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CollectionMediaItem)) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		CollectionMediaItem other = (CollectionMediaItem) obj;
		EqualsBuilder eb = new EqualsBuilder();
		// Compares the raw fields, so a null GUID and an empty GUID are unequal even though
		// getFileGuid returns "" for both.
		eb.append(mFileGuid, other.mFileGuid);
		return eb.isEquals();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getMediaStatus() {
		// Unlike the other string getters, this returns null when no status was set.
		return mMediaStatus;
	}

	public void setMediaStatus(String mediaStatus) {
		mMediaStatus = mediaStatus;
	}

}
