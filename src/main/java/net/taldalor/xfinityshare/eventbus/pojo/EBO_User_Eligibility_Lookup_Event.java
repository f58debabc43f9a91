/*
 * Holds the result of a user eligibility lookup: a status, a message and a list of eligibility
 * entries. The getters never return null for status, message or list. The status is matched,
 * ignoring case, against either the lookup service's success action or a client-sunset action.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import java.util.ArrayList;

import net.taldalor.xfinityshare.pojo.UserEligibilityPojo;
import net.taldalor.xfinityshare.service.UserEligibilityLookupService;

public class EBO_User_Eligibility_Lookup_Event {

	private String mStatus;
	private String mMessage;

	private ArrayList<UserEligibilityPojo> mUserEligibilityList;

	public EBO_User_Eligibility_Lookup_Event(String mStatus, String mMessage,
			ArrayList<UserEligibilityPojo> mUserEligibilityList) {
		super();
		this.mStatus = mStatus;
		this.mMessage = mMessage;
		this.mUserEligibilityList = mUserEligibilityList;
	}

	public String getStatus() {
		return mStatus == null ? "" : mStatus;
	}

	public String getMessage() {
		return mMessage == null ? "" : mMessage;
	}

	public ArrayList<UserEligibilityPojo> getUserEligibilityList() {
		// When no list is set, a fresh empty list is returned, so adding to it stores nothing in
		// this event.
		return mUserEligibilityList == null ? new ArrayList<UserEligibilityPojo>() : mUserEligibilityList;
	}

	public void setUserEligibilityList(ArrayList<UserEligibilityPojo> mUserEligibilityList) {
		this.mUserEligibilityList = mUserEligibilityList;
	}

	public boolean isSuccess() {
		return UserEligibilityLookupService.ACTION_SUCCESS.equalsIgnoreCase(mStatus);
	}

	public boolean isClientSunset() {
		return "share_session_client_sunset".equalsIgnoreCase(mStatus);
	}

	public String toString() {
		String s = "{";
		s += "status:" + mStatus;
		s += ",message:" + mMessage;
		s += ",tags:{";
		// Entries are joined with no separator between them, and a null list prints as empty tags.
		if (mUserEligibilityList != null) {
			for (UserEligibilityPojo userEligibilityPojo : mUserEligibilityList) {
				s += userEligibilityPojo;
			}
		}
		s += "}}";
		return s;
	}

}
