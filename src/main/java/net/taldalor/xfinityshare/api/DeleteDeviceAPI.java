/*
 * Removes this device's notification registration on the XComm service. The URL is filled with the
 * device id and SAS service id, and the request carries only the server-name header. handleSuccess
 * maps the status code to an ApiResponse with no payload.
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
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.LogoutPojo;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;

public class DeleteDeviceAPI extends XCommRequest<Void>
{
	private static final String TAG = DeleteDeviceAPI.class.getSimpleName();	
	/**
	 * Passes the LogoutPojo through to the base request, while the other constructor omits it.
	 * Both read the response as a stream because the error branch parses it.
	 */
	public DeleteDeviceAPI(Context context, LogoutPojo pojo)
	{
		super(context, TAG, APIStub.APIName.XCOMM_NOTIFICATION_DELETE_DEVICE, null, pojo);
		setResponseAsStream();
	}

	public DeleteDeviceAPI(Context context) 
	{		
		super(context, TAG, APIStub.APIName.XCOMM_NOTIFICATION_DELETE_DEVICE, null);
		setResponseAsStream();
	}
	
	@Override
	protected void setHeaders(Context context) 
	{		
		addHeader("x-server-name", context.getString(R.string.sas_server_name_header));
	}

	@Override
	protected void setURL(Context context) 
	{
		// Two placeholders are substituted: the device id from DeviceStateUtils and the SAS
		// service id string resource.
		setHostURL(APIStub.getURLBuilder(context, API_TAG)
							 .substitute(APIStub.URLTag.UTAG_DEVICE_ID, DeviceStateUtils.getDeviceId(context))
							 .substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID,	context.getString(R.string.sas_service_id))
							 .createNew());		
	}

	@Override
	protected void setRequestBody(Context context) {
		// This api has no body content
	}

	@Override
	protected void setCookies(Context context) {
		// This api has no cookies		
	}

	@Override
	protected void setFormParams(Context context) {
		// This api has no form parameters
	}

	@Override
	protected ApiResponse<Void> handleSuccess(Context context, BaseRequest<Void>.HTTPResponse response) throws IOException 
	{
		ApiResponse<Void> result;
		int httpCode = response.getHttpCode();
		if (httpCode == HttpURLConnection.HTTP_OK) // SUCCESS CASE
		{			
			result = new ApiResponse<Void>(ApiResponse.APIStatus.SUCCESS, "", null);
		} 		 		
		else if(httpCode == HttpURLConnection.HTTP_NOT_FOUND) // Resource not found
		{
			// A 404 is reported as RESOURCE_NOT_FOUND with an empty message and without reading
			// the body, unlike the default branch.
			result = new ApiResponse<Void>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND, "", null);			
		}
		else if(httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) // Session error
		{
			result = new ApiResponse<Void>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
		}
		else
		{
			//default case
			XCommError errorResponse = new XCommErrorResponseParser().parse(response.getResponseStream());
			// For any other code, the body parsed above as an XComm error is sent to analytics,
			// and its server error code, together with the HTTP code, chooses the message.
			logAnalyticsError(context, response, errorResponse);
			result =
					new ApiResponse<Void>(ApiResponse.APIStatus.API_ERROR,
							getMappedAPIMessage(context, httpCode, errorResponse.getServerErrorCode()), null);
		}		
		return result;
	}
}
