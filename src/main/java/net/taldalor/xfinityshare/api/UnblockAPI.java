/*
 * Sends an unblock request for a list of IDs and turns the HTTP status into an ApiResponse with no
 * payload. The constructor stores the UnblockType and the ID list. setURL reads the type to pick
 * the endpoint suffix, and setRequestBody serialises the IDs as a JSON object. handleSuccess
 * branches on the status code: 200 is success and 401 is an invalid session. A 404 is success only
 * when its body carries the not-found code, and any other status is parsed as an XComm error.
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
import net.taldalor.xfinityshare.parser.GenericParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.GenericPojo;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnblockAPI extends XCommRequest<Void> {

	/**
	 * Each constant holds the path suffix that setURL appends after the service ID is substituted;
	 * UNBLOCK_BOTH's suffix is empty, so it targets the base path itself.
	 */
	public enum UnblockType {
		
		UNBLOCK_BOTH(""),
		UNBLOCK_SHARE("/share"), 
		UNBLOCK_STREAM("/stream");
		
		private String urlAppend;
		
		UnblockType(String appendURL) {
			urlAppend = appendURL;
		}
	
		public final String getUrlAppend() {
			return urlAppend;
		}
	}
	
	private static final String TAG = UnblockAPI.class.getSimpleName();
	
	// UBL3_1002 (resource not found) is treated as success
	private static final String CODE_ERR_NOT_FOUND = "UBL3_1002";
	/**
	 * Set once in the constructor and read only by setURL.
	 */
	private UnblockType mUnblockType;
	/**
	 * IDs serialised by setRequestBody; may be null, in which case no body is set.
	 */
	private ArrayList<String> mIdList;
	
	public UnblockAPI(Context context, UnblockType unblockType, ArrayList<String> mUnblockIds) {
		super(context, TAG, APIStub.APIName.XCOMM_UNBLOCK, null);		
		mUnblockType = unblockType;
		mIdList = mUnblockIds;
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
				.append(mUnblockType.getUrlAppend())
				.createNew());
	}

	@Override
	protected void setRequestBody(Context context) {
		JSONObject jsonOBJ = new JSONObject();
		try {
			JSONArray jArray = new JSONArray();
			// A null list skips the body entirely, while an empty list still sends {"idList":[]}.
			if(mIdList != null) {
				for (String id : mIdList) {
					jArray.put(id);
				}
				// For example, IDs ["a","b"] give the body {"idList":["a","b"]}.
				jsonOBJ.put("idList", jArray);
				setRequestXML(jsonOBJ.toString());
			}
		} catch (Exception e) {
			// Any exception while building the JSON is logged and swallowed; if it occurs before
			// setRequestXML, no body is set by this call.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected ApiResponse<Void> handleSuccess(Context context,
			BaseRequest<Void>.HTTPResponse response) throws IOException {
		ApiResponse<Void> responseVO = null;
		int httpCode = response.getHttpCode();

		if (httpCode == HttpURLConnection.HTTP_OK) {			
			responseVO = new ApiResponse<Void>(ApiResponse.APIStatus.SUCCESS, "", null);
		} else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			responseVO = new ApiResponse<Void>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
		} else if (httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
			// A 404 body is read with GenericParser rather than the XComm error parser, because
			// only its status code is compared here.
			GenericParser parser = new GenericParser();
			GenericPojo resourceData = parser.parse(response.getResponseStream());
			// The comparison ignores case, so "ubl3_1002" also matches. Any other code on a 404
			// becomes RESOURCE_NOT_FOUND with a message mapped from the HTTP code and that status
			// code.
			if(CODE_ERR_NOT_FOUND.equalsIgnoreCase(resourceData.getStatusCode())) {
				responseVO = new ApiResponse<Void>(
					ApiResponse.APIStatus.SUCCESS,"", null);
			} else {
				responseVO = new ApiResponse<Void>(
						ApiResponse.APIStatus.RESOURCE_NOT_FOUND,
						getMappedAPIMessage(context, httpCode, resourceData.getStatusCode()), null);
			}
		} else {
			// Every remaining status is parsed as an XComm error and logged to analytics. It is
			// returned as API_ERROR with a message mapped from the HTTP code and the server error
			// code.
			XCommErrorResponseParser errParser = new XCommErrorResponseParser();
			XCommError err = errParser.parse(response.getResponseStream());
			logAnalyticsError(context, response, err);
			
			responseVO = new ApiResponse<Void>(ApiResponse.APIStatus.API_ERROR,
					getMappedAPIMessage(context, httpCode, err.getServerErrorCode())
					, null);
		}
		return responseVO;
	}
}
