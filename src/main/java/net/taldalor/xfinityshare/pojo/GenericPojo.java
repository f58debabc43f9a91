package net.taldalor.xfinityshare.pojo;

/**
 * Generic POJO class for API response
 * for API calls where unmapped parameters can get returned.
 * If all parameters get mapped to Pojo classes, 
 * use the respective Pojo class instead.
 */
public class GenericPojo {

	// code
	private String mStatusCode;

	// msg
	private String mStatusMessage;

	/**
	 * Returns the code value as sent in response
	 * Returns empty string if not set
	 * @return
	 */
	public String getStatusCode() {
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
	 * Prints raw fields, so a missing code or msg shows as "null" while the getters return "".
	 */
	@Override
	public String toString() {
		StringBuilder _builder = new StringBuilder();
		_builder.append("{");
		_builder.append("code:").append(mStatusCode);
		_builder.append(",msg:").append(mStatusMessage);
		_builder.append("}");
		return _builder.toString();
	}
}
