/*
 * Retrieves the user's storage allocation from XCloud and parses it into a UserAllocationPojo. The
 * constructor passes no auth token and requests a streamed response, and setURL uses the
 * configured URL without substitutions. Apart from a form content-type header, no body, cookies or
 * form parameters are added. handleSuccess converts the HTTP code into SUCCESS, SESSION_INVALID or
 * API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetAllocationParser;
import net.taldalor.xfinityshare.pojo.UserAllocationPojo;

/**
 * API - Get Allocation.
 * Retrieves the user allocation details.
 */
public class GetAllocationAPI extends XCloudRequest<UserAllocationPojo> {
	private static final String TAG = GetAllocationAPI.class.getSimpleName();

	public GetAllocationAPI(Context context) {
		super(context, TAG, APIStub.APIName.XCLOUD_GET_STORAGE, null);
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) {
		addHeader("Content-Type", "application/x-www-form-urlencoded");

	}

	@Override
	protected void setURL(Context context) {
		setHostURL(APIStub.getURLBuilder(context, API_TAG).createNew());
	}

	@Override
	protected void setRequestBody(Context context) {
		// Do Nothing
		
	}

	@Override
	protected void setCookies(Context context) {
		// Do Nothing
		
	}

	@Override
	protected void setFormParams(Context context) {
		// Do Nothing
	}

	@Override
	protected ApiResponse<UserAllocationPojo> handleSuccess(
			Context context, BaseRequest<UserAllocationPojo>.HTTPResponse response) throws IOException {
		ApiResponse<UserAllocationPojo> result;
		switch (response.getHttpCode()) {
			case HttpURLConnection.HTTP_OK:
				// On 200 GetAllocationParser reads the stream directly, and a parse IOException
				// propagates out of handleSuccess.
				UserAllocationPojo outData = new GetAllocationParser().parse(
						response.getResponseStream());
				result = new ApiResponse<UserAllocationPojo>(ApiResponse.APIStatus.SUCCESS, "",
						outData);
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				// A 401 becomes SESSION_INVALID without reading the body.
				result = new ApiResponse<UserAllocationPojo>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
				break;
			default:
				// Any other code is checked against the base retry rule, logged to analytics, and
				// mapped to a message from the HTTP code alone, since no server error code is
				// parsed.
				if (checkHttpCodeForRequestRetry(context, response.getHttpCode())) {
					markRequestForRetry();
				}
				
				logAnalyticsError(context, response);
				result = new ApiResponse<UserAllocationPojo>(ApiResponse.APIStatus.API_ERROR,
						getMappedAPIMessage(context, response.getHttpCode(), null), null);
		}
		return result;		
	}
}
