/*
 * Holds the number and ETag of one uploaded part. Two parts are equal when both values match, with
 * the ETag compared case-insensitively, and toString renders the part as one brace-wrapped line.
 */
package net.taldalor.xfinityshare.pojo;

public class UploadedPart {
	private int 		mPartNum;
	
	private String 		mPartETag;

	/**
	 * Starts at part 0 with an empty, non-null ETag.
	 */
	public UploadedPart() {
		mPartNum = 0;
		mPartETag = "";
	}
	
	@Override
	public boolean equals(Object obj) {
		
		// Any object that is not an UploadedPart, null included, is unequal. For example, part 3
		// with "AbC" equals part 3 with "abc" but not part 4 with "abc".
		if (obj instanceof UploadedPart) {
			UploadedPart otherPart = (UploadedPart) obj;
			return otherPart.mPartETag.equalsIgnoreCase(this.mPartETag) && otherPart.mPartNum == this.mPartNum;
		}
		
		return false;
	}
	
	
	public UploadedPart(int partNum, String partETag) {
		this.mPartETag = partETag;
		this.mPartNum = partNum;
	}
	
	
	/**
	 * @return the mPartNum
	 */
	public int getPartNum() {
		return mPartNum;
	}

	/**
	 * @param mPartNum the mPartNum to set
	 */
	public void setPartNum(int mPartNum) {
		this.mPartNum = mPartNum;
	}

	/**
	 * @return the mPartETag
	 */
	public String getPartETag() {
		return mPartETag;
	}

	/**
	 * @param mPartETag the mPartETag to set
	 */
	public void setPartETag(String mPartETag) {
		this.mPartETag = mPartETag;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(1024);
		sb.append("{");
		sb.append("PartNum").append(" : ").append(mPartNum).append(",");
		sb.append("PartETag").append(" : ").append(mPartETag);
		sb.append("}");
		return sb.toString();
	}		
}
