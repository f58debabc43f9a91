/*
 * Creates a cloud tag with a title and a cover image, then records the new tag in the local
 * activity database. The title is sent as the name form field and the cover file as the thumbnail
 * part. On HTTP 200 the tag guid parsed from the response stream is both cached and returned as
 * the SUCCESS data.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.CreateTagApiParser;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

/**
 * Makes an Https call to create a tag. Retrieves the tag id
 * from server if operation is successful
 * 
 *
 */
public class CreateTagAPI extends XCloudRequest<String>
{
	private static final String TAG = CreateTagAPI.class.getSimpleName();
	private String mTitle;
	private String mCoverPath;

	public CreateTagAPI(Context context, String title, String coverPath, String authToken)
	{
		super(context, TAG, APIStub.APIName.XCLOUD_CREATE_TAG, authToken);

		mTitle = title;
		mCoverPath = coverPath;
		// Stream mode is needed because the 200 branch feeds getResponseStream to
		// CreateTagApiParser.
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) 
	{
		//No headers required for this api
	}

	@Override
	protected void setURL(Context context) 
	{
		setHostURL(APIStub.getURLBuilder(context, API_TAG).createNew());
		
	}

	@Override
	protected void setRequestBody(Context context)
	{
		// A non-empty coverPath is used as-is as a file path; a null or empty one falls back to
		// the temporary default cover drawable.
		File defaultCover = null;
		if(!TextUtils.isEmpty(mCoverPath))
		{
			defaultCover = new File(mCoverPath);						
		}
		else
		{
			defaultCover = XSFileUtils.getTemporaryDefaultCover(context, R.drawable.icn_activstrm_image);
		}
		
		setMediaFileUpload(defaultCover, "thumbnail");							
	}

	@Override
	protected void setCookies(Context context) 
	{

	}

	@Override
	protected void setFormParams(Context context) 
	{
		addFormParam("name", mTitle);
	}

	@Override
	protected ApiResponse<String> handleSuccess(Context context, BaseRequest<String>.HTTPResponse output) throws IOException 
	{
		ApiResponse<String> response = null;
		int httpCode = output.getHttpCode();
		
		if ( httpCode == HttpURLConnection.HTTP_OK )
		{
			// On 200 the guid is parsed from the stream and passed, with the title, to the
			// activity database's tag cache before the SUCCESS response carrying the guid is
			// built.
			CreateTagApiParser createTagParser = new CreateTagApiParser();
			String tagGuid = createTagParser.parse(output.getResponseStream());
			//update the local cache as well
			DBFactory.getActivityDB(context).updateTagsCache(context, mTitle, tagGuid);
			
			response = new ApiResponse<String>(ApiResponse.APIStatus.SUCCESS, "", tagGuid);			
		}
		else if ( httpCode == HttpURLConnection.HTTP_UNAUTHORIZED )
		{		
			response = new ApiResponse<String>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
		}
		else 
		{
			// Other codes can mark the request for retry; the failure is logged to analytics and
			// returned as API_ERROR, with a message mapped from the HTTP code alone.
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
