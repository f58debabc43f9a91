/*
 * Looks up eligibility for a set of user IDs and telephone numbers. The URL carries the service
 * ID, and an OAuth token from the constructor goes to the base request. The body wraps both lists
 * in one JSON lookup object, with each telephone number normalised through TelephoneNumberUtils.
 * On 200 the body is parsed into a list of UserEligibilityPojo, and a 401 is an invalid session.
 * Any other status is parsed as an XComm error, logged, and returned as API_ERROR, or as
 * CUSTOM_STATE_1 when the server code is UEL_1100.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCommRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.UserEligibilityParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.UserEligibilityPojo;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEligibiltyAPI extends XCommRequest<ArrayList<UserEligibilityPojo>> {

	private static final String TAG = UserEligibiltyAPI.class.getSimpleName();
	/**
	 * Server error code that switches the failure status from API_ERROR to CUSTOM_STATE_1,
	 * compared ignoring case.
	 */
	private static final String CODE_SUNSETTING_ERROR = "UEL_1100";
	
	private ArrayList<String> mEmailList;
	private ArrayList<String> mTNList;
	
	
	public UserEligibiltyAPI(Context context, ArrayList<String> emailList,
			ArrayList<String> tnList, String oAuthToken) {
		// The OAuth token is forwarded to the base request, where the other XComm requests here
		// pass null.
		super(context, TAG, APIStub.APIName.XCOMM_USER_ELIGIBILITY, oAuthToken);
		
		mEmailList = emailList;
		mTNList = tnList;
		setResponseAsStream();
	}
	
	@Override
	protected void setHeaders(Context context) {
		addHeader("x-server-name", context.getString(R.string.sas_server_name_header));
	}

	@Override
	protected void setCookies(Context context) {
		
	}

	@Override
	protected void setFormParams(Context context) {
		
	}

	@Override
	protected void setURL(Context context) {

		setHostURL(APIStub.getURLBuilder(context, API_TAG).
				substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id))
				.createNew());
	}

	@Override
	protected void setRequestBody(Context context) {

		// Both arrays start empty, so an empty input list still puts an empty JSON array in the
		// body.
		final JSONArray jsonEmailList = new JSONArray(new ArrayList<String>());
		final JSONArray jsonTelephoneList = new JSONArray(new ArrayList<String>());
		
		try {	
			
			JSONObject jsonLOOKUP = new JSONObject(); 
			JSONObject jsonLISTS = new JSONObject(); 
			
			for (String email : mEmailList) {
				jsonEmailList.put(email);
			}
			
			for (String telephone : mTNList) {
				// Each number has its formatting removed and is then formatted to ten digits;
				// input order is kept.
				jsonTelephoneList.put(TelephoneNumberUtils.formatTnTo10Digits(
					TelephoneNumberUtils.removeTNFormatting(telephone)));
			}
			
			jsonLISTS.put("uidList", jsonEmailList);
			jsonLISTS.put("tnList", jsonTelephoneList);
			
			// For example, one ID and one number give
			// {"userEligibilityLookup":{"uidList":[id],"tnList":[tn]}}.
			jsonLOOKUP.put("userEligibilityLookup", jsonLISTS);
			
			setRequestXML(jsonLOOKUP.toString());
		} catch (JSONException e) {
			// Only JSONException is caught here; it is logged, setRequestXML is skipped, and no
			// body is set by this call.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected ApiResponse<ArrayList<UserEligibilityPojo>> handleSuccess(
			Context context, BaseRequest<ArrayList<UserEligibilityPojo>>.HTTPResponse response) throws IOException {
		ApiResponse<ArrayList<UserEligibilityPojo>> responseVO = null;
		int httpCode = response.getHttpCode();

		if (httpCode == HttpURLConnection.HTTP_OK) {
			UserEligibilityParser parser = new UserEligibilityParser();
			// The parsed list is returned as-is as the payload.
			ArrayList<UserEligibilityPojo> eligibilityList = parser.parse(response.getResponseStream());

			responseVO = new ApiResponse<ArrayList<UserEligibilityPojo>>(
				ApiResponse.APIStatus.SUCCESS,"", eligibilityList);
		} else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			responseVO = new ApiResponse<ArrayList<UserEligibilityPojo>>(
					ApiResponse.APIStatus.SESSION_INVALID,"", null);
		} else {
			// The default failure status, overridden only for the sunsetting code below.
			ApiResponse.APIStatus eligibilityAPIstatus = ApiResponse.APIStatus.API_ERROR;
			
			XCommErrorResponseParser errParser = new XCommErrorResponseParser();
			XCommError err = errParser.parse(response.getResponseStream());
			logAnalyticsError(context, response, err);
			// Logs the parsed error and its server code at debug level.
			Log.d(TAG, "error response=" + err.toString() + "code :" + err.getServerErrorCode());
			
			// A case-insensitive match, so the status changes while the message is still mapped
			// from the HTTP code and server code.
			if(CODE_SUNSETTING_ERROR.equalsIgnoreCase(err.getServerErrorCode()))
				eligibilityAPIstatus = ApiResponse.APIStatus.CUSTOM_STATE_1;
			
			responseVO = new ApiResponse<ArrayList<UserEligibilityPojo>>(
					eligibilityAPIstatus,
					getMappedAPIMessage(context, httpCode, err.getServerErrorCode()), null);
		}
		return responseVO;
	}
	
}
