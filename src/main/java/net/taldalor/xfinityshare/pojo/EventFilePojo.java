/*
 * Describes one media file in an album and carries it between Android components as a Parcelable,
 * optionally inside a Bundle. It holds identifiers, size, duration, MIME type, server URLs and
 * local paths for the asset and its cover, flags, and share-source details. The no-argument
 * constructor starts every string at "" and the id at -1, but the string getters still map null to
 * "" because setters and the Parcel constructor can store null. getDerivedFileType classifies the
 * file from its MIME type, print dumps every field, and toString gives a short name-and-date
 * label.
 */
package net.taldalor.xfinityshare.pojo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.taldalor.xfinityshare.types.DerivedFileType;

public class EventFilePojo implements Parcelable {
	
	/**
	 * Bundle key used by toBundle and fromBundle; it has the same value as Entitlement.KEY, so one
	 * Bundle cannot hold both under it.
	 */
	public static final String KEY = "data";
	
	/**
	 * Starts at -1 from the no-argument constructor until setId replaces it.
	 */
	private long mId;
	private String mFileGuid;
	private String mEtag;
	private String mAlbumGuid;
	private String mFileName;
	private long mFileSize;
	private long mDuration;
	private String mMimeType;
	private long mCreatedDate;
	private String mServerAssetUrl;
	private String mLocalAssetPath;
	private String mServerCoverUrl;
	private String mLocalCoverPath;
	private boolean mIsDeleted;
	private String mImageSize;
	private boolean mIsNew;
	private long mLastModifiedDate;
	private String mMediaStatus;
	private String mFileType;
	private String mShareSrcTN;
	private String mShareSrcUID;
	private String mShareSrcDisplayName;
	
	/**
	 * Fills every field with "", 0, false or -1, so a fresh instance prints and parcels without
	 * nulls.
	 */
	public EventFilePojo() {
		mId = -1;
		mFileGuid = "";
		mEtag = "";
		mAlbumGuid = "";
		mFileName = "";
		mFileSize = 0;
		mDuration = 0;
		mMimeType = "";
		mCreatedDate = 0;
		mServerAssetUrl = "";
		mLocalAssetPath = "";
		mServerCoverUrl = "";
		mLocalCoverPath = "";
		mIsDeleted = false;
		mImageSize = "";
		mIsNew = false;
		mLastModifiedDate = 0;
		mMediaStatus = "";
		mFileType = "";
		mShareSrcTN = "";
		mShareSrcUID = "";
		mShareSrcDisplayName = "";
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
	 * added at the same position in the other.
	 */
	public EventFilePojo(Parcel p) {
		mId = p.readLong();
		mFileGuid = p.readString();
		mEtag = p.readString();
		mAlbumGuid = p.readString();
		mFileName = p.readString();
		mFileSize = p.readLong();
		mDuration = p.readLong();
		mMimeType = p.readString();
		mCreatedDate = p.readLong();
		mServerAssetUrl = p.readString();
		mLocalAssetPath = p.readString();
		mServerCoverUrl = p.readString();
		mLocalCoverPath = p.readString();
		// Booleans are sent as ints, and only 1 reads back as true, matching the 1 or 0 that
		// writeToParcel writes.
		mIsDeleted = (p.readInt() == 1 ? true : false);
		mImageSize = p.readString();
		mIsNew = (p.readInt() == 1 ? true : false);
		mLastModifiedDate = p.readLong();
		mMediaStatus = p.readString();
		mFileType = p.readString();
		mShareSrcTN = p.readString();
		mShareSrcUID = p.readString();
		mShareSrcDisplayName = p.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the wire format shared with the Parcel constructor, so the types and
		// order here must stay in step with it.
		dest.writeLong(mId);
		dest.writeString(mFileGuid);
		dest.writeString(mEtag);
		dest.writeString(mAlbumGuid);
		dest.writeString(mFileName);
		dest.writeLong(mFileSize);
		dest.writeLong(mDuration);
		dest.writeString(mMimeType);
		dest.writeLong(mCreatedDate);
		dest.writeString(mServerAssetUrl);
		dest.writeString(mLocalAssetPath);
		dest.writeString(mServerCoverUrl);
		dest.writeString(mLocalCoverPath);
		dest.writeInt(mIsDeleted ? 1 : 0);
		dest.writeString(mImageSize);
		dest.writeInt(mIsNew ? 1 : 0);
		dest.writeLong(mLastModifiedDate);
		dest.writeString(mMediaStatus);
		dest.writeString(mFileType);
		dest.writeString(mShareSrcTN);
		dest.writeString(mShareSrcUID);
		dest.writeString(mShareSrcDisplayName);
	}
	
	/**
	 * Lets Android rebuild single instances and arrays when unparcelling; createFromParcel
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<EventFilePojo> CREATOR = new Creator<EventFilePojo>() {
		
		@Override
		public EventFilePojo[] newArray(int size) {
			return new EventFilePojo[size];
		}
		
		@Override
		public EventFilePojo createFromParcel(Parcel src) {
			return new EventFilePojo(src);
		}
	};

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	/**
	 * String getters return "" instead of null, since the setters accept null.
	 */
	public String getAlbumGuid() {
		return (mAlbumGuid == null ? "" : mAlbumGuid);
	}

	public void setAlbumGuid(String mAlbumGuid) {
		this.mAlbumGuid = mAlbumGuid;
	}

	public long getCreatedDate() {
		return mCreatedDate;
	}

	public void setCreatedDate(long mCreatedDate) {
		this.mCreatedDate = mCreatedDate;
	}

	public boolean isDeleted() {
		return mIsDeleted;
	}

	public void setIsDeleted(boolean mIsDeleted) {
		this.mIsDeleted = mIsDeleted;
	}

	public String getEtag() {
		return (mEtag == null ? "" : mEtag);
	}

	public void setEtag(String mEtag) {
		this.mEtag = mEtag;
	}

	public String getFileGuid() {
		return (mFileGuid == null ? "" : mFileGuid);
	}

	public void setFileGuid(String mFileGuid) {
		this.mFileGuid = mFileGuid;
	}

	public String getImageSize() {
		return (mImageSize == null ? "" : mImageSize);
	}

	public void setImageSize(String mImageSize) {
		this.mImageSize = mImageSize;
	}

	public boolean isNew() {
		return mIsNew;
	}

	public void setIsNew(boolean mIsNew) {
		this.mIsNew = mIsNew;
	}

	public long getLastModifiedDate() {
		return mLastModifiedDate;
	}

	public void setLastModifiedDate(long mLastModifiedDate) {
		this.mLastModifiedDate = mLastModifiedDate;
	}

	public String getMediaStatus() {
		return (mMediaStatus == null ? "" : mMediaStatus);
	}

	public void setMediaStatus(String mMediaStatus) {
		this.mMediaStatus = mMediaStatus;
	}

	public String getMediaUrl() {
		return (mServerAssetUrl == null ? "" : mServerAssetUrl);
	}

	public void setMediaUrl(String mAssetUrl) {
		this.mServerAssetUrl = mAssetUrl;
	}
	
	public String getLocalMediaPath() {
		return (mLocalAssetPath == null ? "" : mLocalAssetPath);
	}

	public void setLocalMediaPath(String mAssetPath) {
		this.mLocalAssetPath = mAssetPath;
	}

	public String getMimeType() {
		return (mMimeType == null ? "" : mMimeType);
	}

	public void setMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}
	
	/**
	 * Classifies by substring of the lower-cased MIME type and checks video first. So "video/mp4"
	 * gives VIDEO, "IMAGE/JPEG" gives PHOTO, and "audio/mpeg" or an empty or null type gives
	 * UNKNOWN.
	 */
	public DerivedFileType getDerivedFileType() {
		
		if(TextUtils.isEmpty(mMimeType))
			return DerivedFileType.UNKNOWN;
		
		/**
		 * image/jpeg, video/mp4
		 */
		return (mMimeType.toLowerCase().contains("video/")) ? DerivedFileType.VIDEO :
			(mMimeType.toLowerCase().contains("image/") ? DerivedFileType.PHOTO : DerivedFileType.UNKNOWN);
	}

	public String getFileName() {
		return (mFileName == null ? "" : mFileName);
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long mFileSize) {
		this.mFileSize = mFileSize;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
	}

	public String getCoverUrl() {
		return (mServerCoverUrl == null ? "" : mServerCoverUrl);
	}

	public void setCoverUrl(String mCoverUrl) {
		this.mServerCoverUrl = mCoverUrl;
	}
	
	public String getLocalCoverPath() {
		return (mLocalCoverPath == null ? "" : mLocalCoverPath);
	}

	public void setLocalCoverPath(String mCoverPath) {
		this.mLocalCoverPath = mCoverPath;
	}
	
	public String getFileType() {
		return (mFileType == null ? "" : mFileType);
	}

	public void setFileType(String mFileType) {
		this.mFileType = mFileType;
	}
	
	public String getShareSourceTN() {
		return (mShareSrcTN == null ? "" : mShareSrcTN);
	}

	public void setShareSourceTN(String mShareSrcTN) {
		this.mShareSrcTN = mShareSrcTN;
	}

	public String getShareSourceUID() {
		return (mShareSrcUID == null ? "" : mShareSrcUID);
	}

	public void setShareSourceUID(String mShareSrcUID) {
		this.mShareSrcUID = mShareSrcUID;
	}

	public String getShareSourceDisplayName() {
		return (mShareSrcDisplayName == null ? "" : mShareSrcDisplayName);
	}

	public void setShareSourceDisplayName(String mShareSrcDisplayName) {
		this.mShareSrcDisplayName = mShareSrcDisplayName;
	}
	
	/**
	 * Debug dump of all fields in a fixed order; unlike the getters, it prints null fields as
	 * "null".
	 */
	public String print() {
		StringBuilder b = new StringBuilder();
		b.append("{");
		b.append("albumguid:").append(mAlbumGuid);
		b.append(",createdDate:").append(mCreatedDate);
		b.append(",deleted:").append(mIsDeleted);
		b.append(",eTag:").append(mEtag);
		b.append(",fileguid:").append(mFileGuid);
		b.append(",imageSize:").append(mImageSize);
		b.append(",isNew:").append(mIsNew);
		b.append(",lastModifiedDate:").append(mLastModifiedDate);
		b.append(",mediaStatus:").append(mMediaStatus);
		b.append(",media-url:").append(mServerAssetUrl);
		b.append(",media-path:").append(mLocalAssetPath);
		b.append(",mimeType:").append(mMimeType);
		b.append(",name:").append(mFileName);
		b.append(",size:").append(mFileSize);
		b.append(",duration:").append(mDuration);
		b.append(",cover-url:").append(mServerCoverUrl);
		b.append(",cover-path:").append(mLocalCoverPath);
		b.append(",type:").append(mFileType);
		b.append(",source-tn:").append(mShareSrcTN);
		b.append(",source-uid:").append(mShareSrcUID);
		b.append(",source-name:").append(mShareSrcDisplayName);
		b.append("}");
		
		return b.toString();
	}

	/**
	 * Builds a short label from the file name, or "untitled" when the name is empty, then an
	 * underscore, then the created date, or the file guid when the date is 0. For example, name
	 * "beach.jpg", date 0 and guid "g1" give "beach.jpg_g1".
	 */
	@Override
	public String toString() {
		
		StringBuilder b = new StringBuilder();
		b.append((TextUtils.isEmpty(mFileName) ? "untitled" : mFileName)).append("_");
		b.append(mCreatedDate == 0 ? mFileGuid : mCreatedDate);
		
		return b.toString();
	}
	
	/**
	 * Wraps this object in a new Bundle under KEY.
	 */
	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putParcelable(KEY, this);
		return b;
	}
	
	/**
	 * Returns the object stored by toBundle, or null if the Bundle has no entry under KEY.
	 */
	public static EventFilePojo fromBundle(Bundle b) {
		return b.getParcelable(KEY);
	}
	
	
}
