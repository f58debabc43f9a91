/*
 * Collection identified by a tag GUID, which serves as its item id for the base class's equals and
 * hashCode, and carrying a tag name.
 */
package net.taldalor.xfinityshare.pojo;

import net.taldalor.xfinityshare.utilities.Log;

public class CollectionPojo extends CollectionAbstractPojo {
	// PRIVATE MEMBERS
	private long mId;
	private String mTagGuid;
	private String mTagName;

	public CollectionPojo() {
		super();
	}

	/**
	 * Keeps its own mId, so getId and setId here read and write this class's field, not the base
	 * class's id field.
	 */
	@Override
	public long getId() {
		return mId;
	}

	@Override
	public void setId(long id) {
		this.mId = id;
	}

	public String getTagName() {
		return (mTagName == null) ? "" : mTagName;
	}

	public void setTagName(String tagName) {
		this.mTagName = tagName;
	}

	private void print() {
		StringBuilder builder = new StringBuilder();
		builder.append("{id:").append(mId);
		builder.append(",tagGuid:").append(mTagGuid);
		builder.append(",tagname:").append(mTagName);
		builder.append("}");
		Log.d(getClass().getSimpleName(), builder.toString());
	}

	/**
	 * Overrides Object.toString()
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return mTagGuid;
	}

	@Override
	public String getItemId() {
		// Null reads as "", so an unset tag GUID still gives a stable hash and compares equal to
		// other unset ones.
		return (mTagGuid == null) ? "" : mTagGuid;
	}

	@Override
	public void setItemId(String itemGuid) {
		this.mTagGuid = itemGuid;
	}

}
