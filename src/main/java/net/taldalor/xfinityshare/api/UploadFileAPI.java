/*
 * Uploads a local file's bytes with an HTTP PUT to a caller-supplied upload URL, reporting
 * progress through the given handler under an identifier. The server body is parsed before the
 * status is checked, so every branch can read its message code. A 200 succeeds only when the
 * parsed body has an ETag, which becomes the payload. A 400 with code xCloud-0003 is also treated
 * as success, using the ETag read from the response. A 401 is an invalid session, and other
 * statuses may be marked for retry and return API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.UploadProgressHandler;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.UploadFileParser;
import net.taldalor.xfinityshare.pojo.UploadResponsePojo;
import net.taldalor.xfinityshare.utilities.Log;

public class UploadFileAPI extends XCloudRequest<String> {

	private static final String TAG = UploadFileAPI.class.getSimpleName();
	/**
	 * Compared, ignoring case, with the message code of a 400 response; being public, other
	 * classes can refer to it.
	 */
	public static final String ERROR_CODE_XCLOUD_0003 = "xCloud-0003";
	
	private UploadProgressHandler mPHandler;
	private String mUploadURL;
	private String mAssetPath;
	private String mUploadIdentier;
	
	public UploadFileAPI(Context context, String url, String assetPath,
			UploadProgressHandler pHandler, String identifier,
			String uploadBoundary) {
		// The multipart boundary is handed to the base request here, where several other requests
		// pass null.
		super(context, TAG, APIStub.APIName.XCLOUD_UPLOAD_NEWFILE,uploadBoundary);
		mPHandler = pHandler;
		mUploadURL = url;
		mAssetPath = assetPath;
		mUploadIdentier = identifier;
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
	}

	@Override
	protected void setURL(Context context) {
		// The URL is used exactly as given rather than built through APIStub, and the method is
		// set to PUT.
		setHostURL(mUploadURL, BaseRequest.Type.HTTP_PUT);
	}

	@Override
	protected void setRequestBody(Context context) {
		// Progress for this file is reported through mPHandler, tagged with mUploadIdentier.
		setMediaFileUpload(new File(mAssetPath), mPHandler, mUploadIdentier);
	}

	@Override
	protected ApiResponse<String> handleSuccess(Context context,
			BaseRequest<String>.HTTPResponse response) throws IOException {
		ApiResponse<String> responseVO = null;
		int httpCode = response.getHttpCode();
			
		UploadFileParser parser = new UploadFileParser();
		// Parsed before the status check so that success and error branches alike can use the
		// message code.
		UploadResponsePojo serverResponse = parser.parse(response.getResponseStream());
					
		if (httpCode == HttpURLConnection.HTTP_OK) {
			String eTag = serverResponse.getETag();
			// A 200 without an ETag is treated as an error and logged with the server's message
			// code.
			if (!TextUtils.isEmpty(eTag)) {
				responseVO = new ApiResponse<String>(ApiResponse.APIStatus.SUCCESS, "", eTag);
			} else {
				logAnalyticsError(context, response, serverResponse.getMessageCode());
				responseVO = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, httpCode, serverResponse.getMessageCode()), null);
			}
		} else if (httpCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			if (ERROR_CODE_XCLOUD_0003.equalsIgnoreCase(serverResponse.getMessageCode())) {
				// The ETag here comes from getResponseEtag on the response, not from the parsed
				// body.
				String eTag = getResponseEtag(response);
				Log.d(TAG, String.format("Received xCloud-0003 error :: Ignoring, returning sucess"));
				responseVO = new ApiResponse<String>(ApiResponse.APIStatus.SUCCESS, "", eTag);
			} else { 
				// Other 400 codes return API_ERROR without the analytics logging done in the other
				// error branches.
				responseVO = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, httpCode, serverResponse.getMessageCode()), null);
			}
		} else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			responseVO = new ApiResponse<String>(
					ApiResponse.APIStatus.SESSION_INVALID, "", null);
		} else {
			// Only the final branch can mark the request for retry; 400 and 401 never do.
			if (checkHttpCodeForRequestRetry(context, httpCode)) {
				markRequestForRetry();
			}
			logAnalyticsError(context, response, serverResponse.getMessageCode());
			responseVO = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, httpCode, serverResponse.getMessageCode()), null);
		}
		return responseVO;
	}
}
