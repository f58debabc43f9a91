/*
 * Maps the status code of a HEAD request on the stored URL to an ApiResponse, without reading any
 * response body. A 200 returns SUCCESS with the URL itself as the payload, 401 returns
 * SESSION_INVALID, and 404 returns RESOURCE_NOT_FOUND. A 403 returns CUSTOM_STATE_1, and any other
 * status returns API_ERROR with a mapped message.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;

/*
 * Checks whether a link is still valid with an HTTP HEAD request on the URL
 */
public class XCloudLinkVerifier extends XCloudRequest<String> {

	private static final String TAG = XCloudLinkVerifier.class.getSimpleName();

	private String mUrl;

	public XCloudLinkVerifier(Context context, String url) {
		super(context, TAG, APIStub.APIName.XCLOUD_LINK_VERIFIER, null);
		// setResponseAsStream is not called here, unlike the other requests, because the handler
		// uses only the status code.
		mUrl = url;
	}

	@Override
	protected void setHeaders(Context context) {
		addHeader("Content-Type","application/x-www-form-urlencoded");
	}

	@Override
	protected void setCookies(Context context) {
	}

	@Override
	protected void setFormParams(Context context) {
	}

	@Override
	protected void setURL(Context context) {
		// The URL is used exactly as given rather than built through APIStub, and the method is
		// set to HEAD.
		setHostURL(mUrl, BaseRequest.Type.HTTP_HEAD);
	}

	@Override
	protected void setRequestBody(Context context) {
	}
	
	@Override
	protected ApiResponse<String> handleSuccess(Context context,
			BaseRequest<String>.HTTPResponse response) {

		ApiResponse<String> responseVO = null;
		int httpCode = response.getHttpCode();

		if (httpCode == HttpURLConnection.HTTP_OK) {
			responseVO = new ApiResponse<String>(
					ApiResponse.APIStatus.SUCCESS, "", mUrl);
		} else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			responseVO = new ApiResponse<String>(
					ApiResponse.APIStatus.SESSION_INVALID, "", null);
		}  else if (httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
			responseVO = new ApiResponse<String>(
					ApiResponse.APIStatus.RESOURCE_NOT_FOUND, "", null);
		}  else if (httpCode == HttpURLConnection.HTTP_FORBIDDEN) {
			// A 403 gets its own status, CUSTOM_STATE_1, so callers can tell it apart from generic
			// failures.
			responseVO = new ApiResponse<String>(
					ApiResponse.APIStatus.CUSTOM_STATE_1, "", null);
		} else {
			// Only this fallback maps a message; the specific statuses above return an empty
			// message.
			responseVO = new ApiResponse<String>(
					ApiResponse.APIStatus.API_ERROR,getMappedAPIMessage(context, httpCode, null), null);
		}

		return responseVO;
	}
}
