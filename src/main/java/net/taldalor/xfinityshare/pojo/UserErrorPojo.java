package net.taldalor.xfinityshare.pojo;

/* Class representing an error along with its message
 */
public class UserErrorPojo {
	private String mKey;
	private String mMessage;

	/**
	 * Either argument may be null; the getters turn null into "".
	 */
	public UserErrorPojo(String key, String message) {
		this.mKey = key;
		this.mMessage = message;
	}

	public String getKey() {
		return (mKey == null) ? "" : mKey;
	}
	
	public String getMessage() {
		return (mMessage == null) ? "" : mMessage;
	}
}
