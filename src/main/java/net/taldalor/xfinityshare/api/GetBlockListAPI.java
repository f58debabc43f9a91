/*
 * Requests the block list from an XComm service, either for the whole user or, when mContactId
 * holds a value, for one contact. setURL fills the service-id placeholder and appends the
 * lowercase contact ID, and setHeaders adds a server-name header. handleSuccess parses the
 * streamed body with GetBlockListParser, or with the XComm error parser on failure codes. The
 * TextUtils used here is the HttpClient utility, not Android's.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCommRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetBlockListParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.GetBlockListPojo;
import net.taldalor.xfinityshare.pojo.XCommError;

import cz.msebera.android.httpclient.util.TextUtils;

/**
 * API - Get BlockList
 * 
 * Get the block list either for an entire user or for a specific contact
 */
public class GetBlockListAPI extends XCommRequest<GetBlockListPojo> {
	private static final String TAG = GetBlockListAPI.class.getSimpleName();

	/**
	 * Status code compared case-insensitively with the parsed status code to mean the contact has
	 * no block-list entry.
	 */
	private static final String CODE_ERR_NO_ENTRY_ON_SERVER = "UBL2_1002";

	/**
	 * Null or empty selects the whole-user list in setURL.
	 */
	private String mContactId;

	public GetBlockListAPI(Context context) {
		super(context, TAG, APIStub.APIName.XCOMM_GET_BLOCKLIST, null);
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) {
		// Uses the sas server-name resource, not the rtcgir one that DeviceRegistrationAPI sends.
		addHeader("x-server-name",
				context.getString(R.string.sas_server_name_header));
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
	protected void setURL(Context context) {
		// A null or empty contact ID appends nothing; otherwise, e.g., "AB12" appends "/ab12" to
		// the substituted URL.
		String appendStr = !TextUtils.isEmpty(mContactId) ? 
										"/" + mContactId.toLowerCase() : 
										"";
		setHostURL(APIStub.getURLBuilder(context, API_TAG)
				.substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id))
				.append(appendStr)
				.createNew());
	}

	@Override
	protected void setRequestBody(Context context) {
		// Do Nothing
	}

	@Override
	protected ApiResponse<GetBlockListPojo> handleSuccess(Context context,
			BaseRequest<GetBlockListPojo>.HTTPResponse response) throws IOException {
		ApiResponse<GetBlockListPojo> result;

		switch (response.getHttpCode()) {
		case HttpURLConnection.HTTP_OK:
		// A 404 is handled like 200: its body goes through GetBlockListParser and is returned as
		// SUCCESS, so this method never reports a 404 as an error.
		case HttpURLConnection.HTTP_NOT_FOUND:
			GetBlockListPojo outData = new GetBlockListParser()
					.parse(response.getResponseStream());
			result = new ApiResponse<GetBlockListPojo>(ApiResponse.APIStatus.SUCCESS, "",
					outData);
			break;
			
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			result = new ApiResponse<GetBlockListPojo>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
			break;
			
		default:
			if (!TextUtils.isEmpty(mContactId)
					&& response.getHttpCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				outData = new GetBlockListParser().parse(response.getResponseStream());
				if (CODE_ERR_NO_ENTRY_ON_SERVER.equalsIgnoreCase(outData.getStatusCode())) {
					// Received error code that indicated the contact ID isnt on the block-list.
					// Set the blocked flag to false.
					outData.addToBlockedList(mContactId, false, false);
					result = new ApiResponse<GetBlockListPojo>(ApiResponse.APIStatus.SUCCESS, 
							  "", outData);
				} else {
					// received un-expected status-code from server
					result = new ApiResponse<GetBlockListPojo>(ApiResponse.APIStatus.API_ERROR,
							getMappedAPIMessage(context, response.getHttpCode(),
									outData.getStatusCode()), null);
				}
			} else {
				// Remaining codes are parsed as an XComm error, logged to analytics, and mapped
				// using the server error code; no retry is marked.
				XCommError errorData = new XCommErrorResponseParser().parse(response.getResponseStream());
				logAnalyticsError(context, response, errorData);
				result = new ApiResponse<GetBlockListPojo>(ApiResponse.APIStatus.API_ERROR,
						getMappedAPIMessage(context, response.getHttpCode(), 
								errorData.getServerErrorCode()),
						null);
			}
			break;
		}

		return result;
	}

}
