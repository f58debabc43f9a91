package net.taldalor.xfinityshare.pojo;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * Parcelable object for Logout Task
 */
public class LogoutPojo implements Parcelable {

	/**
	 * Creator object for Parcelable Interface
	 */
	public static final Parcelable.Creator<LogoutPojo> CREATOR = new Parcelable.Creator<LogoutPojo>() {
		//Create Pojo from parcel object 
		@Override
		public final LogoutPojo createFromParcel(Parcel parcel) {
			// Field order is fixed by the Parcel constructor.
			return new LogoutPojo(parcel);
		}
		
		@Override
		public final LogoutPojo[] newArray(int size) {
			return new LogoutPojo[size];
		}
	};
	
	private String mUserId;
	private String mCIMAAccessType;
	private String mCIMAAccessToken;
	private String mGCMToken;
	
	// key used to pack/unpack the parcelable object
	public static final String KEY = "data";
	
	@Override
	public int describeContents() {
		// No file descriptors are written to the parcel, so there are no special content flags.
		return 0;
	}

	/**
	 * Parcel the pojo object from here
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// write all params to the parcel object
		dest.writeString(mUserId);
		// The write order must match the read order in LogoutPojo(Parcel) exactly. Parcel strings
		// carry no keys, so adding or reordering a field on one side only shifts every later
		// value.
		dest.writeString(mCIMAAccessType);
		dest.writeString(mCIMAAccessToken);
		dest.writeString(mGCMToken);
	}
	
	/**
	 * Generates a Pojo Object from the values set in
	 * application preferences
	 * @param context
	 * @return
	 */
	public static LogoutPojo generate(Context context) {
		// Values are copied from preferences at call time. Later preference changes are not
		// reflected, so this must run before those values are cleared if they are needed.
		LogoutPojo _logoutPojo = new LogoutPojo(XSPrefManager.getUserID(context));		 
		_logoutPojo.setCIMAAccessType(EStub.getTokenType(context));
		_logoutPojo.setCIMAAccessToken(EStub.getAccessToken(context));
		_logoutPojo.setGCMToken(XSPrefManager.getGCMToken(context));
		return _logoutPojo;
	}
	
	/**
	 * Basic constructor
	 * @param userId
	 */
	public LogoutPojo(String userId) {
		this.mUserId = userId;
	}
	
	/**
	 * Construcor for generating the object and constructing its values from
	 * parcel object sent
	 * @param parcel
	 */
	public LogoutPojo(Parcel parcel) {
		//Parse the parcel and read/set all object info
		this.mUserId = parcel.readString();
		// Reads in the same order that writeToParcel writes.
		this.mCIMAAccessType = parcel.readString();
		this.mCIMAAccessToken = parcel.readString();
		this.mGCMToken = parcel.readString();
	}
	
	/**
	 * @return the mCIMAAccessType
	 */
	public String getCIMAAccessType() {
		return (mCIMAAccessType != null) ? mCIMAAccessType : "";
	}

	/**
	 * @param accessType the mCIMAAccessType to set
	 */
	public void setCIMAAccessType(String accessType) {
		this.mCIMAAccessType = accessType;
	}

	/**
	 * @return the mCIMAAccessToken
	 */
	public String getCIMAAccessToken() {
		return (mCIMAAccessToken != null) ? mCIMAAccessToken : "";
	}

	/**
	 * @param accessToken the mCIMAAccessToken to set
	 */
	public void setCIMAAccessToken(String accessToken) {
		this.mCIMAAccessToken = accessToken;
	}

	/**
	 * @return the mGCMToken
	 */
	public String getGCMToken() {
		return (mGCMToken != null) ? mGCMToken : "";
	}

	/**
	 * @param gcmToken the mGCMToken to set
	 */
	public void setGCMToken(String gcmToken) {
		this.mGCMToken = gcmToken;
	}
	
	/**
	 * add this pojo object to a bundle object
	 * @return
	 */
	public Bundle toBundle() {
		Bundle _b = new Bundle();
		_b.putParcelable(KEY, this);
		return _b;
	}
	
	/**
	 * returns a Logout Pojo object from a bundle object
	 * @param b
	 * @return
	 */
	public static LogoutPojo fromBundle(Bundle b) {
		// This gives null when KEY is missing, and a ClassCastException if KEY holds some other
		// Parcelable. Bundles built by toBundle always hold a LogoutPojo under KEY.
		return (LogoutPojo) b.getParcelable(KEY);
	}

}
