package net.taldalor.xfinityshare.pojo;

/**
 * POJO class for holding the response returned
 * from getOptOutStatus API
 */
public class OptOutStatusPojo {

	// code
	private String mStatusCode;

	// msg
	private String mStatusMessage;
	
	// Stream OptOut Status
	private boolean mIsStreamOptedOut;
	
	// Share OptOut Status
	private boolean mIsShareOptedOut;
	
	/**
	 * Because both flags start false, a response that leaves out either status reads as not opted
	 * out.
	 */
	public OptOutStatusPojo() {
		mIsShareOptedOut = false;	// default is always false. It is set to true as required during parsing
		mIsStreamOptedOut = false;	// same as above
	}
	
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
	 * @return the mIsShareOptedOut
	 */
	public boolean isShareOptedOut() {
		return mIsShareOptedOut;
	}

	/**
	 * @param isShareOptedOut the mIsShareOptedOut to set
	 */
	public void setShareOptedOut(boolean isShareOptedOut) {
		this.mIsShareOptedOut = isShareOptedOut;
	}

	/**
	 * @return the mIsStreamOptedOut
	 */
	public boolean isStreamOptedOut() {
		return mIsStreamOptedOut;
	}

	/**
	 * @param isStreamOptedOut the mIsStreamOptedOut to set
	 */
	public void setStreamOptedOut(boolean isStreamOptedOut) {
		this.mIsStreamOptedOut = isStreamOptedOut;
	}
	
}
