/*
 * Shared base for collection-like items. It keeps the id, photo and video counts, cover URL and
 * path, and created and last-updated dates, while each subclass supplies the item id through
 * getItemId and setItemId. Identity rests entirely on that item id: toString returns it, hashCode
 * hashes it, and equals compares it against CollectionPojo or SharedWithMePojo objects. printState
 * writes the fields to the verbose log.
 */
package net.taldalor.xfinityshare.pojo;

import net.taldalor.xfinityshare.utilities.Log;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class CollectionAbstractPojo {
	// PRIVATE MEMBERS
	private long mId;
	private int mPhotoCount;
	private int mVideoCount;
	private String mCoverUrl;
	private String mCoverPath;
	private long mCreatedDate;
	private long mLastUpdatedDate;
	private String mItemId;

	public CollectionAbstractPojo() {
		super();
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	/**
	 * The generic date accessor reads and writes the last-updated date, not the created date.
	 */
	public long getDate() {
		return mLastUpdatedDate;
	}

	public void setDate(long date) {
		this.mLastUpdatedDate = date;
	}

	public int getPhotoCount() {
		return mPhotoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.mPhotoCount = photoCount;
	}

	public int getVideoCount() {
		return mVideoCount;
	}

	public void setVideoCount(int videoCount) {
		this.mVideoCount = videoCount;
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

	public long getCreatedDate() {
		return mCreatedDate;
	}

	public void setCreatedDate(long createdDate) {
		this.mCreatedDate = createdDate;
	}

	/**
	 * Subclasses choose where the id lives; equals, hashCode, toString and printState all go
	 * through this accessor.
	 */
	public abstract String getItemId();

	public abstract void setItemId(String itemId);

	public void printState() {
		StringBuilder builder = new StringBuilder();
		builder.append("{id:").append(mId);
		builder.append(",last-updated-date:").append(mLastUpdatedDate);
		builder.append(",photo-count:").append(mPhotoCount);
		builder.append(",video-count:").append(mVideoCount);
		builder.append(",cover-url:").append(mCoverUrl);
		builder.append(",Item Id:").append(getItemId());
		builder.append(",cover-path:").append(mCoverPath);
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
		return getItemId();
	}

	/**
	 * Overrides Object.hashCode(). Default implementation provided
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash uses only getItemId(), matching equals. HashCodeBuilder accepts a null id.
		HashCodeBuilder hcb = new HashCodeBuilder(17, 31);
		hcb.append(getItemId());
		return hcb.toHashCode();
	}

	/**
	 * Overrides Object.equals()
	 * 
	 * @see java.lang.Object#equals()
	 */
	@Override
	public boolean equals(Object obj) {
		// Objects that are neither CollectionPojo nor SharedWithMePojo, including null, are
		// rejected before the identity check is reached.
		if (!(obj instanceof CollectionPojo)
				&& !(obj instanceof SharedWithMePojo)) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		boolean isEqual = false;

		// Both branches compare item ids only, so a CollectionPojo and a SharedWithMePojo with the
		// same id are equal. Because CollectionPojo reports a null tag GUID as "", two collections
		// with unset ids are also equal.
		if (obj instanceof CollectionPojo) {
			CollectionPojo other = (CollectionPojo) obj;
			EqualsBuilder eb = new EqualsBuilder();
			eb.append(getItemId(), other.getItemId());
			isEqual = eb.isEquals();
		} else if (obj instanceof SharedWithMePojo) {
			SharedWithMePojo other = (SharedWithMePojo) obj;
			EqualsBuilder eb = new EqualsBuilder();
			eb.append(getItemId(), other.getItemId());
			isEqual = eb.isEquals();
		}

		return isEqual;
	}
}
