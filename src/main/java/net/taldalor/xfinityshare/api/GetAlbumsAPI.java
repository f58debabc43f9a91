/*
 * Fetches the user's album list from XCloud and parses the streamed body into AlbumPojo objects.
 * The constructor passes the auth token to XCloudRequest, setURL uses the configured URL
 * unchanged, and handleSuccess maps the HTTP code to an ApiResponse. FetchAlbumGUID.getAlbum calls
 * makeCall on it, turning SESSION_INVALID into SessionExpiredException and API_ERROR into
 * ServerAPIErrorException.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetAlbumsParser;
import net.taldalor.xfinityshare.pojo.AlbumPojo;

/**
 * API - Get Albums
 */
public class GetAlbumsAPI extends XCloudRequest<ArrayList<AlbumPojo>> {
	private static final String TAG = GetAlbumsAPI.class.getSimpleName();

	public GetAlbumsAPI(Context context, String authToken) {
		// The auth token travels as the base class's last argument, and setResponseAsStream lets
		// handleSuccess parse from getResponseStream.
		super(context, TAG, APIStub.APIName.XCLOUD_GET_ALBUMS, authToken);
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) {
		addHeader("Content-Type", "application/x-www-form-urlencoded");

	}

	@Override
	protected void setURL(Context context) {
		// URL and method come from the config entry of API_TAG.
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
	protected ApiResponse<ArrayList<AlbumPojo>> handleSuccess(Context context,
			BaseRequest<ArrayList<AlbumPojo>>.HTTPResponse response) throws IOException {
		
		ApiResponse<ArrayList<AlbumPojo>> result;
		switch (response.getHttpCode()) {
		case HttpURLConnection.HTTP_OK:
			// On 200 the whole stream goes to GetAlbumsParser, whose list FetchAlbumGUID scans for
			// the configured album name.
			ArrayList<AlbumPojo> outData = new GetAlbumsParser().parse(response
					.getResponseStream());
			result = new ApiResponse<ArrayList<AlbumPojo>>(ApiResponse.APIStatus.SUCCESS, "",
					outData);
			break;
			
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			result = new ApiResponse<ArrayList<AlbumPojo>>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
			break;
			
		default:
			// Other codes may be marked for retry by the base class rule, are logged to analytics,
			// and yield API_ERROR with a message from the HTTP code only.
			if (checkHttpCodeForRequestRetry(context, response.getHttpCode())) {
				markRequestForRetry();
			}
			
			logAnalyticsError(context, response);
			result = new ApiResponse<ArrayList<AlbumPojo>>(ApiResponse.APIStatus.API_ERROR,
					getMappedAPIMessage(context, response.getHttpCode(), null), null);
			break;
		}
		return result;	
	}
}
