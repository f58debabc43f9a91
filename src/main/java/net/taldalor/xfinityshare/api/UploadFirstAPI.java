/*
 * Asks the cloud service to create a file entry in an album and returns the metadata needed for
 * the next step. The album GUID and asset name go as form fields, an optional cover image goes as
 * a "thumbnail" file, and the URL is the API's base with no substitutions. On 200 the body is
 * parsed into UploadFileMetaPojo, which is returned only when it has both a file GUID and an
 * upload URL. A 401 maps to an invalid session, and other statuses may be marked for retry before
 * returning API_ERROR.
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
import net.taldalor.xfinityshare.parser.UploadFirstParser;
import net.taldalor.xfinityshare.pojo.UploadFileMetaPojo;

public class UploadFirstAPI extends XCloudRequest<UploadFileMetaPojo> {
	
	private static final String TAG = UploadFirstAPI.class.getSimpleName();
	private String mAlbumGUID;
	private String mAssetName;
	private String mCoverImagePath;

	public UploadFirstAPI(Context context, String assetName,
			String albumGUID, String coverImagePath, String uploadBoundary) {
		// The multipart boundary is forwarded to the base request for the form-and-file body.
		super(context, TAG, APIStub.APIName.XCLOUD_CREATE_NEWFILE, uploadBoundary);
		mAlbumGUID = albumGUID;
		mAssetName = assetName;
		mCoverImagePath = coverImagePath;
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) {
	}

	@Override
	protected void setCookies(Context context) {
	}

	@Override
	protected void setURL(Context context) {
		setHostURL(APIStub.getURLBuilder(context, API_TAG).createNew());
	}

	@Override
	protected void setRequestBody(Context context) {
		File file = null;
		// A null or empty cover path leaves file null, yet setMediaFileUpload is still called with
		// the "thumbnail" field name.
		if(!TextUtils.isEmpty(mCoverImagePath)) {
			file = new File(mCoverImagePath);
		}
		setMediaFileUpload(file, "thumbnail");
	}

	@Override
	protected void setFormParams(Context context) {
		// Both fields are added even when null or empty, unlike UpdateTagAPI, which skips an empty
		// name.
		addFormParam("albumguid", mAlbumGUID);
		addFormParam("name", mAssetName);
	}

	@Override
	protected ApiResponse<UploadFileMetaPojo> handleSuccess(Context context,
			BaseRequest<UploadFileMetaPojo>.HTTPResponse response) throws IOException {
		ApiResponse<UploadFileMetaPojo> responseVO = null;
		int httpCode = response.getHttpCode();
			
		if (httpCode == HttpURLConnection.HTTP_OK) {
			UploadFirstParser parser = new UploadFirstParser();
			// Parsed only on 200; other statuses never read the body.
			UploadFileMetaPojo meta = parser.parse(response.getResponseStream());
			
			// Both the file GUID and the upload URL are needed to continue
			if(TextUtils.isEmpty(meta.getFileGuid()) || TextUtils.isEmpty(meta.getUploadURL()))
				responseVO = new ApiResponse<UploadFileMetaPojo>(
						ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, httpCode, null), null);
			else
				responseVO = new ApiResponse<UploadFileMetaPojo>(
						ApiResponse.APIStatus.SUCCESS,"", meta);
		} else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			responseVO = new ApiResponse<UploadFileMetaPojo>(
					ApiResponse.APIStatus.SESSION_INVALID,"", null);
		} else {
			// The retry mark is set only when the base class accepts this status code; the error
			// is logged and returned regardless.
			if (checkHttpCodeForRequestRetry(context, httpCode)) {
				markRequestForRetry();
			}
			logAnalyticsError(context, response);
			responseVO = new ApiResponse<UploadFileMetaPojo>(
					ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, httpCode, null), null);
		}
		return responseVO;
	}
}
