/*
 * Creates a cloud album named by the caller: the name goes out as the name form field, a default
 * cover image is attached as the thumbnail file when one can be produced, and handleSuccess reads
 * the album guid from the JSON reply. The guid string becomes the data of a SUCCESS response, and
 * failures map to SESSION_INVALID or API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes an Http call to create an album. Retrieves the response of album creation
 *
 */
public class CreateAlbumAPI extends XCloudRequest<String>
{
	private static final String TAG = CreateAlbumAPI.class.getSimpleName();
	private String mAlbumName;
	private static final String ATTR_ALBUM_GUID = "albumguid";

	public CreateAlbumAPI(Context context, String name, String userId)
	{
		super(context, TAG, APIStub.APIName.XCLOUD_CREATE_ALBUM,  userId);
		mAlbumName = name;
	}

	@Override
	protected void setURL(Context context) 
	{
		setHostURL(APIStub.getURLBuilder(context, API_TAG).createNew());
	}

	@Override
	protected void setRequestBody(Context context) 
	{
		// If no temporary cover file comes back, the request is sent with the name alone and no
		// thumbnail part.
		File defaultCover = XSFileUtils.getTemporaryDefaultCover(context, R.drawable.icn_activstrm_image);

		if (defaultCover != null)
		{						
			setMediaFileUpload(defaultCover, "thumbnail");
		}		
	}

	@Override
	protected void setHeaders(Context context) 
	{
		// No headers required for this api		
	}

	@Override
	protected void setCookies(Context context) 
	{
		// No cookies required for this api		
	}

	@Override
	protected void setFormParams(Context context) 
	{
		addFormParam("name", this.mAlbumName);
	}
	
	@Override
	protected ApiResponse<String> handleSuccess(Context context, BaseRequest<String>.HTTPResponse httpResponse) throws JSONException 
	{
		ApiResponse<String> response = null;		
		int httpCode = httpResponse.getHttpCode();
		if ( httpCode == HttpURLConnection.HTTP_OK )
		{
			JSONObject jsObj = new JSONObject(httpResponse.getResponse());
			// org.json's getString throws JSONException when albumguid is absent, and that
			// exception leaves this method; an empty value is caught below instead and reported as
			// an unknown error.
			String albumGuid = jsObj.getString(ATTR_ALBUM_GUID);
			if(TextUtils.isEmpty(albumGuid))
			{
				response = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, APIStub.GeneralError.ERROR_UNKNOWN), null);				
			}
			else
			{
				response = new ApiResponse<String>(ApiResponse.APIStatus.SUCCESS, "", albumGuid);
			}
		}
		else if ( httpCode == HttpURLConnection.HTTP_UNAUTHORIZED )
		{		
			response = new ApiResponse<String>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
		}
		else 
		{
			// Codes other than 200 and 401 may flag the request for another attempt, but the
			// API_ERROR response is still built and returned either way.
			if( checkHttpCodeForRequestRetry(context, httpCode) )
			{			
				markRequestForRetry(); // Retry Request enabled
			}
			logAnalyticsError(context, httpResponse);
			response = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, httpCode, null), null);
		}
		return response;
	}
}
