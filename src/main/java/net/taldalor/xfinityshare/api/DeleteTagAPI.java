/*
 * Deletes one cloud tag by guid: setURL appends the guid to the delete-tag base URL, and
 * handleSuccess returns a SUCCESS, SESSION_INVALID or API_ERROR response, none of them carrying
 * data. No headers, cookies, form fields or body are added.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;

/**
 * Makes an Https call to delete a tag. Deletes the tag from the server 
 * if operation is successful
 * 
 */
public class DeleteTagAPI extends XCloudRequest<String>
{
	private static final String TAG = DeleteTagAPI.class.getSimpleName();
	private String mTagGuid;

	public DeleteTagAPI(Context context, String tagGuid)
	{
		super(context, TAG, APIStub.APIName.XCLOUD_DELETE_TAG_BY_ID, null);
		
		mTagGuid = tagGuid;
	}

	@Override
	protected void setHeaders(Context context) 
	{
	}

	@Override
	protected void setCookies(Context context) 
	{
		
	}

	@Override
	protected void setFormParams(Context context) 
	{
		
	}

	@Override
	protected void setURL(Context context) 
	{		
		// For guid abc, the builder's base URL gets /abc appended; the guid is inserted as given,
		// with no encoding done here.
		setHostURL(APIStub.getURLBuilder(context, API_TAG).append("/"+mTagGuid).createNew());		
	}

	@Override
	protected void setRequestBody(Context context) 
	{
		
	}
	
	@Override
	protected ApiResponse<String> handleSuccess(Context context, BaseRequest<String>.HTTPResponse output) 
	{
		ApiResponse<String> response = null;

		int httpCode = output.getHttpCode();
		if (httpCode == HttpURLConnection.HTTP_OK) // SUCCESS CASE
		{						
			response = new ApiResponse<String>(ApiResponse.APIStatus.SUCCESS, "", null);
		} 		 		
		else if(httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) // Session error
		{
			response = new ApiResponse<String>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
		}
		else
		{
			// There is no 404 case, so a missing tag falls here: it may be marked for retry, is
			// logged to analytics and returns API_ERROR mapped from the HTTP code.
			if( checkHttpCodeForRequestRetry(context, httpCode) )
			{			
				markRequestForRetry(); // Retry Request enabled
			}
			logAnalyticsError(context, output);
			response = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, httpCode, null), null);
		}
		return response;
	}

}
