package net.taldalor.xfinityshare.common.constants;

import android.content.Context;

import net.taldalor.xfinityshare.R;

/**
 * this provides a wrapper for an Error Code to a context sensitive
 * Environment aware message using a unique message Id
 * 
 */
public enum SCodes {

	/**
	 * Every code except HTTP_SUCCESS is TYPE_CRITICAL. HTTP_CRITICAL_ERROR and HTTP_ABORT_ERROR
	 * share one message.
	 */
	HTTP_SUCCESS("0", SCodes.TYPE_SUCCESS, R.string.http_success),
	HTTP_CRITICAL_ERROR("1001", SCodes.TYPE_CRITICAL,
			R.string.error_generic_critical),

	NO_NETWORK_ERROR("1002", SCodes.TYPE_CRITICAL,
			R.string.general_error_no_network),

	NO_CONNECTION_ERROR("1003", SCodes.TYPE_CRITICAL, R.string.error_no_connection),

	UNKNOWN_SERVER_RESPONSE("1004", SCodes.TYPE_CRITICAL,
			R.string.error_unknown_error_code),

	SESSION_PASSWORD_CHANGED("1005", SCodes.TYPE_CRITICAL,
			R.string.error_password_changed),

	SESSION_INVALID_ERROR("1006", SCodes.TYPE_CRITICAL, R.string.error_session_invalid),

	HTTP_ABORT_ERROR("1007", SCodes.TYPE_CRITICAL, R.string.error_generic_critical),

	FILE_SYSTEM_ERROR("1008", SCodes.TYPE_CRITICAL, R.string.error_file_system_access),

	SERVER_UNAVAILABLE("1009", SCodes.TYPE_CRITICAL,
			R.string.error_server_unavailable);

	/**
	 * The values above use qualified names because these fields are declared later. A simple name
	 * would be an illegal forward reference. As compile-time constants they are inlined.
	 */
	public static final int TYPE_SUCCESS = 0;
	public static final int TYPE_INFO = 1;
	public static final int TYPE_WARNING = 2;
	public static final int TYPE_CRITICAL = 3;

	private String mCode;
	private int mType;
	private int mMessageId;

	private SCodes(String errorCode, int type, int resource) {
		this.mCode = errorCode;
		this.mType = type;
		this.mMessageId = resource;
	}

	/**
	 * Provides the special code associated with this type
	 */
	public final String getCode() {
		return mCode;
	}

	/***
	 * Provides a human readable message associated with the Constant
	 * 
	 * @param c the context used to resolve the message resource
	 * @return the message text
	 */
	public final String getMessage(final Context c) {
		// Resolved on every call through the given context, so the text follows that context's
		// resources.
		return c.getString(mMessageId);
	}

	/***
	 * Provides the Type Of the Constant
	 */
	public final int getType() {
		return mType;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder(128);
		// Produces "{type,code,resourceId}", e.g. "{3,1002,<id>}" for NO_NETWORK_ERROR. The id is
		// the raw resource number, not the text.
		builder.append("{").append(mType).append(",").append(mCode).append(",")
				.append(mMessageId).append("}");
		return builder.toString();
	}

}
