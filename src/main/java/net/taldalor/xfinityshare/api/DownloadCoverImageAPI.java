/*
 * Downloads a cover image from the XCloud service domain and saves it to disk through
 * XCloudRequest's file-response mode. The constructor stores a relative URL and a file GUID, and
 * setURL prefixes the configured service domain to that URL for a GET. handleResponseStream writes
 * the body to a file for the GUID via XSFileUtils. Disk failures are kept in mDiskError instead of
 * being thrown, and handleSuccess reads that field, so its check only reflects a write that ran
 * earlier on the same instance.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.NoConnectionException;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.utilities.DiskIOException;
import net.taldalor.xfinityshare.utilities.NoDiskSpaceException;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

/**
 * API - Download Cover Image
 * Downloads a cover image and writes it to a file.
 */
public class DownloadCoverImageAPI extends XCloudRequest<String> {
	private static final String TAG = DownloadCoverImageAPI.class.getSimpleName();
	
	/**
	 * Set only by handleResponseStream on a disk-space or disk IO failure; null or empty means no
	 * disk error was seen.
	 */
	private String mDiskError;		// disk IO error
	private String mUrl;			// url of the file
	private String mFileGuid;		//fileGuid of the file;

	public DownloadCoverImageAPI(Context context, String url, String fileGuid, String cookiePOJO) {
		super(context, TAG, APIStub.APIName.XCLOUD_GET_THUMBNAIL_BYID, cookiePOJO);
		mUrl = url;
		mFileGuid = fileGuid;
		setResponseAsFile();
	}

	@Override
	protected void setHeaders(Context context) {
		addHeader("Content-Type", "application/x-www-form-urlencoded");

	}

	@Override
	protected void setURL(Context context) {
		// mUrl is appended to the domain as is, so it must be a path relative to the service
		// domain, e.g. the domain followed by "/img/1".
		setHostURL(APIStub.getURLBuilder(context, API_TAG).createNew().getServiceDomainUrl()+mUrl, BaseRequest.Type.HTTP_GET);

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
	protected ApiResponse<String> handleSuccess(
			Context context, BaseRequest<String>.HTTPResponse response) {
		ApiResponse<String> result;
		
		switch (response.getHttpCode()) {
			case HttpURLConnection.HTTP_OK:
				// A 200 is SUCCESS only when the file write raised no disk error; otherwise
				// CUSTOM_STATE_1 carries the file-system message.
				if(TextUtils.isEmpty(mDiskError)) {
					result = new ApiResponse<String>(ApiResponse.APIStatus.SUCCESS, "", response.getResponse());
				}
				else {
					result = new ApiResponse<String>(ApiResponse.APIStatus.CUSTOM_STATE_1,
							getMappedAPIMessage(context, APIStub.GeneralError.ERROR_FILE_SYSTEM), null);
				}

				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				result = new ApiResponse<String>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
				break;
			default:
				// Codes that the base class accepts for retry mark this request for another
				// attempt before the error is reported.
				if (checkHttpCodeForRequestRetry(context, response.getHttpCode())) {
					markRequestForRetry();
				}
				
				logAnalyticsError(context, response);
				result = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR,
						getMappedAPIMessage(context, response.getHttpCode(), null), null);
		}
		return result;
	}


	@Override
	public String handleResponseStream(Context context,InputStream inputStream, String responseContentType) throws NoConnectionException {
		// Stays empty when a disk error is caught, so that case returns an empty path.
		String filePath = "";
		try {
			filePath = XSFileUtils.writeCoverImageToFile(context, inputStream, mFileGuid, responseContentType);
		} catch (NoDiskSpaceException e) {
			mDiskError = e.getMessage();

		} catch (DiskIOException e) {
			mDiskError = e.getMessage();

		} catch (IOException e) {
			// Other IO failures while reading the stream are reported as a lost connection, not as
			// a disk error.
			throw new NoConnectionException(e.getMessage());
		}
		return filePath;
	}

}
