/*
 * Holds the outcome of a token request: access and refresh tokens, customer GUID, expiry period,
 * token type, scope and status message, all fixed at construction since no setters exist. The
 * success flag is derived once in the constructor from the tokens and expiry, so later reads never
 * recompute it. Plain getters turn null strings into empty strings. The encrypted getters pass the
 * access token, refresh token or customer GUID through Encryptor and fall back to an empty string.
 */
package net.taldalor.xfinityshare.pojo;

import android.text.TextUtils;

import net.taldalor.xfinityshare.utilities.Encryptor;
import net.taldalor.xfinityshare.utilities.Log;

public class AccessTokenPojo {
	private static final String TAG = AccessTokenPojo.class.getSimpleName();

	// PRIVATE MEMBERS
	private String mAccessToken;
	private String mRefreshToken;
	private long mExpiryPeriod;
	private String mTokenType;
	private String mCustGuid;
	private String mScope;
	private boolean mBIsSuccess;
	private String mStatusMessage;

	// CONSTRUCTOR
	public AccessTokenPojo(String accessToken, String refreshToken,
			String custGuid, long expiryPeriod, String tokenType, String scope,
			String statusMessage) {
		super();

		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
		mExpiryPeriod = expiryPeriod;
		mTokenType = tokenType;
		mCustGuid = custGuid;
		mScope = scope;
		// Success needs a non-empty access token, a non-empty refresh token and a positive expiry.
		// For example, tokens "a" and "r" with expiry 0 give false, and a null refresh token gives
		// false whatever the expiry.
		mBIsSuccess = (!TextUtils.isEmpty(mAccessToken)
				&& !TextUtils.isEmpty(mRefreshToken) && mExpiryPeriod > 0) ? true
				: false;
		mStatusMessage = statusMessage;
	}

	// PUBLIC PROPERTY METHODS

	/**
	 * access-token
	 * 
	 * @return String: plain
	 */
	public String getAccessToken() {
		return (mAccessToken == null) ? "" : mAccessToken;
	}

	/**
	 * access-token
	 * 
	 * @return String: encrypted
	 * 
	 */
	public String getCryptedAccessToken() {
		// Starts empty so that both an empty access token and a failed encryption return "", with
		// the exception only logged.
		String token = "";
		try {
			if (!TextUtils.isEmpty(mAccessToken)) {
				token = Encryptor.getInstance().encrypt(mAccessToken);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return token;
	}

	/**
	 * refresh-token
	 * 
	 * @return String: plain
	 */
	public String getRefreshToken() {
		return (mRefreshToken == null) ? "" : mRefreshToken;
	}

	/**
	 * refresh-token
	 * 
	 * @return String: encrypted
	 */
	public String getCryptedRefreshToken() {
		String refreshToken = "";
		try {
			if (!TextUtils.isEmpty(mRefreshToken)) {
				refreshToken = Encryptor.getInstance().encrypt(mRefreshToken);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return refreshToken;
	}

	/**
	 * cust-guid
	 * 
	 * @return String: encrypted
	 */
	public String getCryptedCustGuid() {
		// The customer GUID has no plain getter; it is only exposed in encrypted form, with "" on
		// empty input or on any exception.
		String custGuid = "";
		try {
			if (!TextUtils.isEmpty(mCustGuid)) {
				custGuid = Encryptor.getInstance().encrypt(mCustGuid);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return custGuid;
	}

	/**
	 * expiry period
	 * 
	 * @return long: time to live
	 */
	public long getExpiryPeriod() {
		return mExpiryPeriod;
	}

	/**
	 * token-type
	 * 
	 * @return String: token type, or empty if not set
	 */
	public String getTokenType() {
		return (mTokenType == null) ? "" : mTokenType;
	}

	public String getScope() {
		return (mScope == null) ? "" : mScope;
	}

	public boolean isSuccess() {
		return mBIsSuccess;
	}

	public String getStatusMessage() {
		return (mStatusMessage == null) ? "" : mStatusMessage;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Appends the raw fields, so nulls show as "null" here rather than the empty strings the
		// getters return.
		builder.append("{access-token: ").append(mAccessToken);
		builder.append(", refresh-token: ").append(mRefreshToken);
		builder.append(", cust-guid: ").append(mCustGuid);
		builder.append(", expiry: ").append(mExpiryPeriod);
		builder.append(", type: ").append(mTokenType);
		builder.append(", scope: ").append(mScope);
		builder.append(", message: ").append(mStatusMessage);
		builder.append(", flag: ").append(mBIsSuccess);
		builder.append("}");
		return builder.toString();
	}

}
