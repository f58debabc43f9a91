package net.taldalor.xfinityshare.pojo;

/**
 * One row of the local tag cache: its row id, the tag's name and its server guid.
 */
public class TagCacheItem {
	private int mId;

	private String mTagName;

	private String mTagGuid;

	public void setId(int id) {
		this.mId = id;
	}

	public String getTagName() {
		return mTagName;
	}

	public void setTagName(String tagName) {
		this.mTagName = tagName;
	}

	public String getTagGuid() {
		return mTagGuid;
	}

	public void setTagGuid(String tagGuid) {
		this.mTagGuid = tagGuid;
	}
}
