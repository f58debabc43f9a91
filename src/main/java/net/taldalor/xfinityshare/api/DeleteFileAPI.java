package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;

/**
 * Makes an Http/Https Delete where in deletes a file on the cloud.
 *	
 */
public class DeleteFileAPI extends XCloudRequest<Void>
{
	/**
	 * Deletes one cloud file by its guid.
	 */
	private static final String TAG = DeleteFileAPI.class.getSimpleName();
	private String mFileGUID;

	public DeleteFileAPI(Context context, String fileToBeDeleted) 
	{
		super(context, TAG, APIStub.APIName.XCLOUD_DELETE_FILE_BYID, null);
		mFileGUID = fileToBeDeleted;
	}

	@Override
	protected void setURL(Context context) 
	{
		// The URL string is taken with getUrl() so the request method can be set to HTTP_DELETE
		// explicitly.
		setHostURL(APIStub.getURLBuilder(context, API_TAG).substitute(APIStub.URLTag.UTAG_FILE_GUID, mFileGUID).createNew().getUrl(), BaseRequest.Type.HTTP_DELETE);		
	}

	@Override
	protected void setRequestBody(Context context) {
		//No request body required
	}

	@Override
	protected void setHeaders(Context context) {
		// No headers required for this api
	}

	@Override
	protected void setCookies(Context context) {
		// No cookies required for this api
	}

	@Override
	protected void setFormParams(Context context) {
		// No form parameters required for this api
	}

	@Override
	protected ApiResponse<Void> handleSuccess(Context context, BaseRequest<Void>.HTTPResponse output) {
		
		ApiResponse<Void> result;
		int httpCode = output.getHttpCode();
		if (httpCode == HttpURLConnection.HTTP_OK) // SUCCESS CASE
		{
			
			result = new ApiResponse<Void>(ApiResponse.APIStatus.SUCCESS, "", null);
		} 		 
		else if(httpCode == HttpURLConnection.HTTP_NOT_FOUND) // Resource not found
		{
			// A 404 is reported as RESOURCE_NOT_FOUND, so it is never marked for retry or logged.
			result = new ApiResponse<Void>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND, "", null);			
		}
		else if(httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) // Session error
		{
			result = new ApiResponse<Void>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
		}
		else
		{
			// default case
			if( checkHttpCodeForRequestRetry(context, httpCode) )
			{			
				markRequestForRetry(); // Retry Request enabled
			}
			logAnalyticsError(context, output);
			result = new ApiResponse<Void>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, httpCode, null), null);
		}
		
		return result;
	}
}
