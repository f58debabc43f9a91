/*
 * Updates an existing tag on the cloud service. The tag GUID is appended to the URL path, a
 * non-empty title is sent as the "name" form field, and a non-empty cover path is uploaded as a
 * "thumbnail" file. On 200 the body is parsed with CreateTagApiParser and the resulting GUID
 * string becomes the payload. A 401 is an invalid session, and other statuses may be marked for
 * retry before being returned as API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.CreateTagApiParser;

public class UpdateTagAPI extends XCloudRequest<String> {

	private static final String TAG = UpdateTagAPI.class.getSimpleName();
	private String mTitle;
	private String mCoverPath;
	private String mTagGuid;

	public UpdateTagAPI(Context context, String title, String coverPath, String guid) {
		// Uses the create-tag API name; which tag is updated comes only from the GUID appended in
		// setURL.
		super(context, TAG, APIStub.APIName.XCLOUD_CREATE_TAG, null);
		mTitle = title;
		mCoverPath = coverPath;
		mTagGuid = guid;
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) {
	}

	@Override
	protected void setCookies(Context context) {
	}

	@Override
	protected void setFormParams(Context context) {
		// A null or empty title adds no "name" field at all.
		if (!TextUtils.isEmpty(mTitle))
			addFormParam("name", mTitle);
	}

	@Override
	protected void setURL(Context context) {
		// For example, GUID "abc" appends "/abc" to the URL built for this API.
		setHostURL(APIStub.getURLBuilder(context, API_TAG).append("/"+mTagGuid).createNew());
	}

	@Override
	protected void setRequestBody(Context context) {
		if (!TextUtils.isEmpty(mCoverPath)) {
			setMediaFileUpload(new File(mCoverPath), "thumbnail");
		} else {
			// With no cover path, setMediaFileUpload is still called, with a null file and an
			// empty field name.
			setMediaFileUpload(null, "");
		}
	}

	@Override
	protected ApiResponse<String> handleSuccess(Context context,
			BaseRequest<String>.HTTPResponse response) throws IOException {
		ApiResponse<String> responseVO = null;
		int httpCode = response.getHttpCode();

			
		if (httpCode == HttpURLConnection.HTTP_OK) {
			CreateTagApiParser parser = new CreateTagApiParser();
			final String guid = parser.parse(response.getResponseStream());
			
			responseVO = new ApiResponse<String>(
					ApiResponse.APIStatus.SUCCESS,"", guid);			
		} else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			responseVO = new ApiResponse<String>(
					ApiResponse.APIStatus.SESSION_INVALID, "", null);
		} else {
			// Retry marking depends only on the base class's check of the status code; the error
			// is logged and returned either way.
			if (checkHttpCodeForRequestRetry(context, httpCode)) {
				markRequestForRetry();
			}
			logAnalyticsError(context, response);
			responseVO = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR,
					getMappedAPIMessage(context, httpCode, null), null);
		}
		return responseVO;
	}
}
