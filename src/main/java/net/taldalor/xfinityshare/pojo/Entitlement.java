/*
 * Holds a user's sign-in result (status, token fields copied from an AccessTokenPojo, feature
 * flags and a list of Service objects) and moves it between Android components as a Parcelable,
 * often wrapped in a Bundle under KEY. Services are kept twice: in the ordered mServices list and
 * in mServiceLookup, keyed by Service.getName(). addService and the Parcel constructor fill both,
 * while the name-based lookup, addServiceParam and addServiceIdentity read only the map. Most
 * string getters turn null or empty into "" so callers need no null checks; getRoutingID returns
 * the raw value.
 */
package net.taldalor.xfinityshare.pojo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.taldalor.xfinityshare.login.utilities.ServiceName;
import net.taldalor.xfinityshare.utilities.Log;

public class Entitlement implements Parcelable{
	
	/**
	 * Used only for the warning logged by getMappedUid.
	 */
	private static final String TAG = Entitlement.class.getSimpleName();
	/**
	 * Bundle key shared by toBundle and fromBundle, so both must use the same value.
	 */
	public static final String KEY = "data";
	
	private String mStatusCode;
	private String mConfigAPIVersion;
	private String mStatusMessage;
	private String mUserId;
	private String mMappedUid;
	private String mAccessToken;
	private String mRefreshToken;
	private String mCustGuid;
	private String mTokenType;
	private long mExpiryPeriod;
	private long mDate;
	private String mScope;
	private boolean mHasHSD;
	private boolean mHasCDV;
	private boolean mHasVideo;
	private boolean mHasRtc2tv;
	private String mDBPrefKey;
	private String mRoutingID;
	/**
	 * Starts empty rather than null, so the Parcel constructor can read straight into it and
	 * getServices normally hands back this live list rather than a copy.
	 */
	private ArrayList<Service> mServices = new ArrayList<Service>();
	
	/**
	 * Stays null until addService or the Parcel constructor fills it; while it is null,
	 * getService(ServiceName) returns null and addServiceParam and addServiceIdentity do nothing.
	 * Services with the same name keep only the last one here, though the list keeps all of them.
	 */
	private HashMap<String, Service> mServiceLookup;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the wire format: the Parcel constructor must read the same types in
		// the same order, so a new field has to go at the same position in both, for example after
		// mDBPrefKey.
		dest.writeString(mStatusCode);
		dest.writeString(mStatusMessage);
		dest.writeString(mUserId);
		dest.writeString(mAccessToken);
		dest.writeString(mRefreshToken);
		dest.writeString(mTokenType);
		dest.writeLong(mExpiryPeriod);
		dest.writeString(mScope);
		dest.writeLong(mDate);
		dest.writeString(mConfigAPIVersion);
		dest.writeString(mMappedUid);
		// Each flag is written as the int 1 or 0, and the reader treats any non-zero value as
		// true.
		dest.writeInt(mHasHSD ? 1:0);
		dest.writeInt(mHasCDV ? 1:0);
		dest.writeInt(mHasVideo ? 1:0);
		dest.writeInt(mHasRtc2tv ? 1:0);
		dest.writeTypedList(mServices);
		dest.writeString(mRoutingID);
		dest.writeString(mCustGuid);
		dest.writeString(mDBPrefKey);
	}
	
	/**
	 * Android uses this, for example through Bundle.getParcelable in fromBundle, to rebuild
	 * instances with the Parcel constructor.
	 */
	public static final Parcelable.Creator<Entitlement> CREATOR = new Parcelable.Creator<Entitlement>() {
		public Entitlement createFromParcel(Parcel in) {
			return new Entitlement(in);
		}
		
		public Entitlement[] newArray(int size) {
			return new Entitlement[size];
		}
		
	};
	
	/**
	 * Rebuilds an instance by reading fields in exactly the order writeToParcel wrote them.
	 */
	public Entitlement(Parcel in) {
		mStatusCode = in.readString();
		mStatusMessage = in.readString();
		mUserId = in.readString();
		mAccessToken = in.readString();
		mRefreshToken = in.readString();
		mTokenType = in.readString();
		mExpiryPeriod = in.readLong();
		mScope = in.readString();
		mDate = in.readLong();
		mConfigAPIVersion = in.readString();
		mMappedUid = in.readString();
		mHasHSD = (in.readInt() == 0 ? false:true);
		mHasCDV = (in.readInt() == 0 ? false:true);
		mHasVideo = (in.readInt() == 0 ? false:true);
		mHasRtc2tv = (in.readInt() == 0 ? false:true);
		// Fills the existing list using Service.CREATOR; the lookup map is then rebuilt from it
		// because the map itself is never written to the parcel.
		in.readTypedList(mServices, Service.CREATOR);
		
		// The map is created even when no services were read, so later lookups simply find
		// nothing.
		if(mServices != null) {
			mServiceLookup = new HashMap<String, Service>();
			for(Service tmp : mServices)
				mServiceLookup.put(tmp.getName(), tmp);
		}
		
		mRoutingID = in.readString();
		mCustGuid = in.readString();
		mDBPrefKey = in.readString();
	}
	
	/**
	 * Sets only the user id; every other string stays null until set, and the getters report that
	 * as "".
	 */
	public Entitlement(String userId) {
		mUserId = userId;
	}
	
	/**
	 * Copies the token data from the given AccessTokenPojo, which must not be null or the first
	 * call throws NullPointerException; status, flags, services and date are left to the setters.
	 */
	public Entitlement(String userId, AccessTokenPojo token) {
		mUserId = userId;
		mAccessToken = token.getCryptedAccessToken();
		mRefreshToken = token.getCryptedRefreshToken();
		mCustGuid = token.getCryptedCustGuid();
		mTokenType = token.getTokenType();
		mExpiryPeriod = token.getExpiryPeriod();
		mScope = token.getScope();
	}
	
	/**
	 * Like most string getters here, this returns "" for both null and empty values, so callers
	 * cannot tell the two apart.
	 */
	public String getStatusCode() {
		if(TextUtils.isEmpty(mStatusCode))
			return "";
		
		return mStatusCode;
	}
	
	public void setStatusCode(String code) {
		mStatusCode = code;
	}
	
	public String getConfigAPIVersion() {
		if(TextUtils.isEmpty(mConfigAPIVersion))
			return "";
		
		return mConfigAPIVersion;
	}
	
	public void setConfigAPIVersion(String version) {
		mConfigAPIVersion = version;
	}
	
	/**
	 * Falls back to the user id with a logged warning when no mapped id was set; if both are unset
	 * the result is null.
	 */
	public String getMappedUid() {
		if(TextUtils.isEmpty(mMappedUid)) {
			Log.w(TAG, "Mapped UID empty :: returning user Id instead");
		}
		return TextUtils.isEmpty(mMappedUid) ? mUserId : mMappedUid;
	}
	
	/**
	 * Stores the id in lower case, so "AbC" becomes "abc", and also uses it as the user id when
	 * none was given; a null argument throws NullPointerException.
	 */
	public void setMappedUid(String mappedUid) {
		mMappedUid = mappedUid.toLowerCase();
		if(TextUtils.isEmpty(mUserId)) {
			mUserId = mMappedUid;
		}
	}
	
	public String getStatusMessage() {
		if(TextUtils.isEmpty(mStatusMessage))
			return "";
		
		return mStatusMessage;
	}
	
	public void setStatusMessage(String msg) {
		mStatusMessage = msg;
	}
	
	public String getAccessToken() {
		if(TextUtils.isEmpty(mAccessToken))
			return "";
		
		return mAccessToken;
	}
	
	public void setAccessToken(String token) {
		mAccessToken = token;
	}
	
	public String getRefreshToken() {
		if(TextUtils.isEmpty(mRefreshToken))
			return "";
		
		return mRefreshToken;
	}
	
	public void setRefreshToken(String token) {
		mRefreshToken = token;
	}
	
	public String getCustGuid() {
		if(TextUtils.isEmpty(mCustGuid))
			return "";
		
		return mCustGuid;
	}
	
	public void setCustGuid(String guid) {
		mCustGuid = guid;
	}
	
	public String getTokenType() {
		if(TextUtils.isEmpty(mTokenType))
			return "";
		
		return mTokenType;
	}
	
	public void setTokenType(String mTokenType) {
		this.mTokenType = mTokenType;
	}
	
	public long getExpiryPeriod() {
		return mExpiryPeriod;
	}
	
	public void setExpiryPeriod(long mExpiryPeriod) {
		this.mExpiryPeriod = mExpiryPeriod;
	}
	
	public String getTokenScope() {
		if(TextUtils.isEmpty(mScope))
			return "";
		
		return mScope;
	}
	
	public void setTokenScope(String scope) {
		mScope = scope;
	}
	
	public String getUserId() {
		if(TextUtils.isEmpty(mUserId))
			return "";
		
		return mUserId;
	}
	
	public long getDate() {
		return mDate;
	}
	
	public void setDate(long date) {
		mDate = date;
	}
	
	public String getDBPrefKey() {
		if(TextUtils.isEmpty(mDBPrefKey))
			return "";
		
		return mDBPrefKey;
	}
	
	public void setDBPrefKey(String key) {
		mDBPrefKey = key;
	}
	
	/**
	 * Returns the live list, so changes made through it bypass mServiceLookup; addService keeps
	 * the two in step.
	 */
	public ArrayList<Service> getServices() {
		if(mServices != null)
			return mServices;
		else
			return new ArrayList<Service>();
	}
	
	/**
	 * Appends to the list and indexes by name. A second service with the same name appears twice
	 * in the list but replaces the first one in the map.
	 */
	public void addService(Service service) {
		if(mServices == null)
			mServices = new ArrayList<Service>();
		
		mServices.add(service);
		
		if(mServiceLookup == null) {
			mServiceLookup = new HashMap<String, Service>();
		}
		
		mServiceLookup.put(service.getName(), service);
	}
	
	/**
	 * Looks up by ServiceName.getServiceId(), which has to equal the Service.getName() used as the
	 * map key; returns null when nothing matches or no service was ever added.
	 */
	public Service getService(ServiceName serviceName) {
		if(mServiceLookup != null && mServiceLookup.containsKey(serviceName.getServiceId())) {
			return mServiceLookup.get(serviceName.getServiceId());
		}
		
		return null;
	}
	
	/**
	 * Does a linear scan of the list comparing names case-insensitively, unlike the exact-match
	 * map lookup; a null argument searches for the empty name.
	 */
	public Service getService(Service service) {
		String srv = (service != null ? service.getName() : "");
		
		if(mServices != null) {
			for(Service tmp : mServices) {
				if(tmp.getName().equalsIgnoreCase(srv))
					return tmp;
			}
		}
		
		return null;
	}
	
	/**
	 * Adds the parameter only when a service with exactly this name is already in the lookup map;
	 * otherwise the call has no effect.
	 */
	public void addServiceParam(String serviceName, String name, String value, boolean isSecured) {
		
		if(mServiceLookup != null && mServiceLookup.containsKey(serviceName)) {
			Service s = mServiceLookup.get(serviceName);
			s.addParam(name, value);
		}
	}
	
	/**
	 * Follows the same rule as addServiceParam; the int type is converted through
	 * ServiceIdentity.IdentityType.fromValue before being passed to the service.
	 */
	public void addServiceIdentity(String serviceName, String state, int type, String value) {
		
		if(mServiceLookup != null && mServiceLookup.containsKey(serviceName)) {
			Service s = mServiceLookup.get(serviceName);
			s.addIdentity(state, ServiceIdentity.IdentityType.fromValue(type), value);
		}
	}
	
	public boolean isHSDEnabled() {
		return mHasHSD;
	}
	
	public void setHSDEnabled(boolean enabled) {
		mHasHSD = enabled;
	}
	
	public boolean isCDVEnabled() {
		return mHasCDV;
	}
	
	public void setCDVEnabled(boolean enabled) {
		mHasCDV = enabled;
	}
	
	public boolean isVideoEnabled() {
		return mHasVideo;
	}
	
	public void setVideoEnabled(boolean enabled) {
		mHasVideo = enabled;
	}
	
	public boolean isRtc2TvEnabled() {
		return mHasRtc2tv;
	}
	
	public void setRtc2TvEnabled(boolean enabled) {
		mHasRtc2tv = enabled;
	}
	
	/**
	 * Unlike the other string getters, this returns null when unset.
	 */
	public String getRoutingID() {
		return mRoutingID;
	}
	
	public void setRoutingID(String id) {
		mRoutingID = id;
	}
	
	
	/**
	 * Builds a one-line debug dump of every field followed by each Service's own toString,
	 * appended with no separator between services; null fields print as "null".
	 */
	@Override
	public String toString() {
		
		StringBuilder b = new StringBuilder();
		b.append("{");
		//Entitlement Data
		b.append("code:").append(mStatusCode);
		b.append(",msg:").append(mStatusMessage);
		b.append(",user:").append(mUserId);
		b.append(",date:").append(mDate);
		b.append(",access-token:").append(mAccessToken);
		b.append(",refresh-token:").append(mRefreshToken);
		b.append(",cust-guid:").append(mCustGuid);
		b.append(",db-pref-key:").append(mDBPrefKey);
		b.append(",expiry:").append(mExpiryPeriod);
		b.append(",type:").append(mTokenType);
		b.append(",scope:").append(mScope);
		b.append(",configVersion:").append(mConfigAPIVersion);
		b.append(",mappedUid:").append(mMappedUid);
		b.append(",RoutingID:").append(mRoutingID);
		b.append(",hsd:").append(mHasHSD);
		b.append(",cdv:").append(mHasCDV);
		b.append(",video:").append(mHasVideo);
		b.append(",rtc2tv:").append(mHasRtc2tv);
		
		//Service Data
		if(mServices != null) {
			b.append(",");
			for(Service tmp : mServices) {
				b.append(tmp.toString());
			}
		}
		
		b.append("}");
		
		return b.toString();
	}
	
	/**
	 * Wraps this object in a new Bundle under KEY for passing between components.
	 */
	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putParcelable(KEY, this);
		return b;
	}
	
	/**
	 * Reads back an instance stored by toBundle; returns null when the Bundle has no entry under
	 * KEY.
	 */
	public static Entitlement fromBundle(Bundle b) {
		return b.getParcelable(KEY);
	}
}
