/*
 * Carries two byte counts, the space allocated and the space used, through plain getters and
 * setters, and prints them as one brace-wrapped line.
 */
package net.taldalor.xfinityshare.pojo;

public class UserAllocationPojo {
	/**
	 * Both counts stay 0 until set; long holds byte totals beyond the int maximum of
	 * 2,147,483,647.
	 */
	private long mAllocatedSpaceInBytes;

	private long mUsedSpaceInBytes;
	
	/**
	 * @return the mAllocatedSpaceInBytes
	 */
	public long getAllocatedSpaceInBytes() {
		return mAllocatedSpaceInBytes;
	}

	/**
	 * @param mAllocatedSpaceInBytes the mAllocatedSpaceInBytes to set
	 */
	public void setAllocatedSpaceInBytes(long mAllocatedSpaceInBytes) {
		this.mAllocatedSpaceInBytes = mAllocatedSpaceInBytes;
	}


	/**
	 * @return the mUsedSpaceInBytes
	 */
	public long getUsedSpaceInBytes() {
		return mUsedSpaceInBytes;
	}

	/**
	 * @param mUsedSpaceInBytes the mUsedSpaceInBytes to set
	 */
	public void setUsedSpaceInBytes(long mUsedSpaceInBytes) {
		this.mUsedSpaceInBytes = mUsedSpaceInBytes;
	}	

	
	@Override
	public String toString() {
		// Output looks like {AllocatedSpaceInBytes: 100, UsedSpaceInBytes: 40}.
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("AllocatedSpaceInBytes").append(": ").append(mAllocatedSpaceInBytes);
		sb.append(", ").append("UsedSpaceInBytes").append(": ").append(mUsedSpaceInBytes);
		sb.append("}");
		return sb.toString();
	}
}
