/*
 * Holds one contact's share and stream eligibility, each with its own code, plus a user ID, a
 * mapped ID, a display name and a contact mode. It implements UserEligibilityResult by forwarding:
 * isEligible reads the sharable flag and isStreamEligible the streamable flag. The two error-code
 * methods return the share and stream codes. The mapped-ID getter falls back to the user ID when
 * no mapped ID is set.
 */
package net.taldalor.xfinityshare.pojo;

import android.text.TextUtils;

import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.utilities.Log;

public class UserEligibilityPojo implements UserEligibilityResult {
	private static final String TAG = UserEligibilityPojo.class.getSimpleName();
	private String            mUserId;
	private String            mDisplayName;
	private String            mMappedID;
	private ContactModeType   mModeType;
	private String            mStreamCode;
	private String            mShareCode;
	/**
	 * Both flags start false, so a result with nothing set reports as neither shareable nor
	 * streamable.
	 */
	private boolean           mSharable = false;
	private boolean           mStreamable = false;

	public String getmMappedID() {
		// TextUtils.isEmpty treats null and "" alike. In either case a warning is logged and the
		// raw user ID field is returned, which can itself be null because this path does not go
		// through getUserId's null guard.
		if (TextUtils.isEmpty(mMappedID)) {
			Log.w(TAG, "Mapped UID is empty :: returning user ID instead");
			return mUserId;
		} else {
			return mMappedID;
		}
		
	}

	public void setmMappedID(String mappedUID) {
		this.mMappedID = mappedUID;
	}

	public String getmShareCode() {
		return mShareCode;
	}

	public void setmShareCode(String shareCode) {
		this.mShareCode = shareCode;
	}

	public String getmStreamCode() {
		return mStreamCode;
	}

	public void setmStreamCode(String streamCode) {
		this.mStreamCode = streamCode;
	}

	public String getUserId() {
		// Null becomes "" here, so callers always get a non-null ID, while toString still prints
		// the raw field.
		return (mUserId == null) ? "" : mUserId;
	}

	public ContactModeType getModeType() {
		return mModeType;
	}

	public void setModeType(ContactModeType modeType) {
		this.mModeType = modeType;
	}

	public boolean isSharable() {
		return mSharable;
	}

	public boolean isStreamable() {
		return mStreamable;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public void setSharable(boolean shareable) {
		this.mSharable = shareable;
	}

	public void setStreamable(boolean streamable) {
		this.mStreamable = streamable;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{UserId: ").append(mUserId);
		sb.append(", Mode Type: ").append(mModeType);
		sb.append(", Mapped Id: ").append(mMappedID);
		sb.append(", Display Name: ").append(mDisplayName);
		sb.append(", Shareable: ").append(mSharable);
		sb.append(", ShareCode: ").append(mShareCode);
		sb.append(", Streamable: ").append(mStreamable);
		sb.append(", StreamCode: ").append(mStreamCode);
		sb.append("}");
		return sb.toString();
	}

	@Override
	public boolean isEligible() {
		return isSharable();
	}

	@Override
	public boolean isStreamEligible() {
		return isStreamable();
	}

	@Override
	public String getShareErrorCode() {
		return getmShareCode();
	}

	@Override
	public String getStreamErrorCode() {
		return getmStreamCode();
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}

}
