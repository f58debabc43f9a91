/*
 * Opens a GET on a caller-supplied absolute URL and hands back the raw response stream wrapped in
 * an ApiResponse. Unlike DownloadCoverImageAPI, setURL uses mUrl unchanged, with no service-domain
 * prefix.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;

/**
 * API - Download Stream
 * Returns the response stream of the given URL.
 */
public class DownloadStream extends XCloudRequest<InputStream> {
	private static final String TAG = DownloadStream.class.getSimpleName();
	private String mUrl;			// url of the file

	public DownloadStream(Context context,String url) {
		// Reuses the thumbnail API entry, passes no auth token, and asks for a streamed response.
		super(context, TAG, APIStub.APIName.XCLOUD_GET_THUMBNAIL_BYID, null);
		mUrl = url;
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) {
		addHeader("Content-Type", "application/x-www-form-urlencoded");

	}

	@Override
	protected void setURL(Context context) {
		setHostURL(mUrl, BaseRequest.Type.HTTP_GET);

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
	protected ApiResponse<InputStream> handleSuccess(
			Context context, BaseRequest<InputStream>.HTTPResponse response) {
		ApiResponse<InputStream> result;
		
		switch (response.getHttpCode()) {

		case HttpURLConnection.HTTP_OK:
			// The stream is passed out unread and is not closed here, so the caller must consume
			// and close it.
			result = new ApiResponse<InputStream>(ApiResponse.APIStatus.SUCCESS, "",
					response.getResponseStream());
			break;
		default:
			// Every other code, 401 included, becomes API_ERROR with a message mapped from the
			// HTTP code alone; no retry or analytics logging happens here.
			result = new ApiResponse<InputStream>(ApiResponse.APIStatus.API_ERROR,
					getMappedAPIMessage(context, response.getHttpCode(), null), null);
		}

		return result;		
	}

	@Override
	protected void setRequestBody(Context context) {
		// Do nothing
	}
}
