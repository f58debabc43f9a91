package net.taldalor.xfinityshare.pojo;

import java.util.ArrayList;

/**
 * [CIMA] Represents the stb or mobile device to which the media files can be shared to
 */
public class GetDevicePojo {

	// code
	private String mStatusCode;
	
	// msg
	private String mStatusMessage;
	
	// appID
	private String mAppId;
	
	// deviceID
	private String mDeviceId;
	
	// token
	private String mToken;
	
	// type
	private String mType;
	
	// subscriptions
	private ArrayList<String> mSubscriptions;
	
	// version
	private String mVersion;
	
	// user
	private String mUser;
	
	// description
	private String mDescription;
	
	/**
	 * Returns the code value as sent in response
	 * Returns empty string if not set
	 * @return
	 */
	public String getStatusCode() {
		// Every String getter in this class returns "" for a field that was never set or was set
		// to null.
		return (mStatusCode != null) ? mStatusCode : "";
	}

	/**
	 * Sets the code value as sent in response
	 * @param mStatusCode
	 */
	public void setStatusCode(String mStatusCode) {
		this.mStatusCode = mStatusCode;
	}

	/**
	 * Returns the msg value as sent in response
	 * Returns empty string if not sent
	 * @return
	 */
	public String getStatusMessage() {
		return (mStatusMessage != null) ? mStatusMessage : "";
	}

	/**
	 * Sets the msg value as sent in response
	 * @param mStatusMessage
	 */
	public void setStatusMessage(String mStatusMessage) {
		this.mStatusMessage = mStatusMessage;
	}

	/**
	 * @return the mAppId
	 */
	public String getAppId() {
		return (mAppId != null) ? mAppId : "";
	}

	/**
	 * @param appId the mAppId to set
	 */
	public void setAppId(String appId) {
		this.mAppId = appId;
	}

	/**
	 * @return the mDeviceId
	 */
	public String getDeviceId() {
		return (mDeviceId != null) ? mDeviceId : "";
	}

	/**
	 * @param deviceId the mDeviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	/**
	 * @return the mToken
	 */
	public String getToken() {
		return (mToken != null) ? mToken : "";
	}

	/**
	 * @param token the mToken to set
	 */
	public void setToken(String token) {
		this.mToken = token;
	}

	/**
	 * @return the mType
	 */
	public String getType() {
		return (mType != null) ? mType : "";
	}

	/**
	 * @param type the mType to set
	 */
	public void setType(String type) {
		this.mType = type;
	}

	/**
	 * @return the mSubscriptions
	 */
	public ArrayList<String> getSubscriptions() {
		// When the field is null a new empty list is returned each call and is not stored, so
		// changes to it are lost.
		return (mSubscriptions != null) ? mSubscriptions : new ArrayList<String>();
	}

	/**
	 * @param subscriptions the mSubscriptions to set
	 */
	public void setSubscriptions(ArrayList<String> subscriptions) {
		// Stores the caller's list itself, so later changes to that list show through this object.
		this.mSubscriptions = subscriptions;
	}

	/**
	 * @return the mVersion
	 */
	public String getVersion() {
		return (mVersion != null) ? mVersion : "";
	}

	/**
	 * @param version the mVersion to set
	 */
	public void setVersion(String version) {
		this.mVersion = version;
	}

	/**
	 * @return the mUser
	 */
	public String getUser() {
		return (mUser != null) ? mUser : "";
	}

	/**
	 * @param user the mUser to set
	 */
	public void setUser(String user) {
		this.mUser = user;
	}

	/**
	 * @return the mDescription
	 */
	public String getDescription() {
		return (mDescription != null) ? mDescription : "";
	}

	/**
	 * @param description the mDescription to set
	 */
	public void setDescription(String description) {
		this.mDescription = description;
	}
	
	/**
	 * Fields are printed raw, so unset values appear as "null". Subscriptions use
	 * ArrayList.toString, for example "[a, b]". Unlike the other pojos, the separator here is ", "
	 * with a space.
	 */
	@Override
	public String toString() {
		StringBuilder _builder = new StringBuilder();
		_builder.append("{");
		_builder.append("code:").append(mStatusCode);
		_builder.append(", msg:").append(mStatusMessage);
		_builder.append(", appID:").append(mAppId);
		_builder.append(", deviceId:").append(mDeviceId);
		_builder.append(", token:").append(mToken);
		_builder.append(", type:").append(mType);
		_builder.append(", subscriptions:").append(mSubscriptions);
		_builder.append(", version:").append(mVersion);
		_builder.append(", user:").append(mUser);
		_builder.append(", description:").append(mDescription);
		_builder.append("}");
		return _builder.toString(); 
	}
}
