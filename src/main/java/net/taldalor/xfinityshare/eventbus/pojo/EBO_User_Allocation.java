/*
 * Holds the result of a user allocation request: a status string, a message and the allocation
 * payload. The status and message getters turn null into an empty string. isSuccess and isFailure
 * compare the status with fixed action names, ignoring case, so a null or unknown status makes
 * both false.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import net.taldalor.xfinityshare.pojo.UserAllocationPojo;

/**
 * POJO class for the user allocation Event
 */
public class EBO_User_Allocation {

	private String mStatus;
	private String mMessage;
	private UserAllocationPojo mUserAllocationPojo;

	public EBO_User_Allocation(String mStatus, String mMessage, UserAllocationPojo mUserAllocationPojo) {
		super();
		this.mStatus = mStatus;
		this.mMessage = mMessage;
		this.mUserAllocationPojo = mUserAllocationPojo;
	}

	public String getStatus() {
		return mStatus == null ? "" : mStatus;
	}

	public String getMessage() {
		return mMessage == null ? "" : mMessage;
	}

	public UserAllocationPojo getmUserAllocationPojo() {
		return mUserAllocationPojo;
	}

	public void setmUserAllocationPojo(UserAllocationPojo mUserAllocationPojo) {
		this.mUserAllocationPojo = mUserAllocationPojo;
	}

	public boolean isSuccess() {
		// equalsIgnoreCase is called on the literal, so a null status returns false instead of
		// throwing.
		return "api_get_allocation_service_success".equalsIgnoreCase(mStatus);
	}

	public boolean isFailure() {
		return "api_get_allocation_service_failure".equalsIgnoreCase(mStatus);
	}

	public String toString() {
		String s = "{";
		s += "status:" + mStatus;
		s += ",message:" + mMessage;
		s += ",user allocation:" + mUserAllocationPojo;
		s += "}";
		return s;
	}

}
