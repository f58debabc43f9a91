/*
 * Restores a deleted album by GUID. setURL puts the GUID into the album URL and appends
 * restore=true. setRequestBody attaches a default cover image as a "thumbnail" upload when one can
 * be produced. handleSuccess returns SUCCESS without data on 200 and SESSION_INVALID on 401. Other
 * codes may be marked for retry, are logged, and give API_ERROR with a mapped message.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.File;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

/**
 * Api class to restore a deleted album
 */
public class RestoreAlbumAPI extends XCloudRequest<String> {
    private final static String TAG = RestoreAlbumAPI.class.getSimpleName();

    private String mAlbumGuid;

    /**
     * Constructor for the API.
     */
    public RestoreAlbumAPI(Context context, String albumGuid, String sessionToken) {

        super(context, TAG, APIStub.APIName.XCLOUD_RESTORE_ALBUM, sessionToken);

        mAlbumGuid = albumGuid;
    }

    @Override
    protected void setHeaders(Context context) {
        // Nothing to do
    }

    @Override
    protected void setCookies(Context context) {
        // Do nothing
    }

    @Override
    protected void setFormParams(Context context) {
        // Do nothing
    }

    @Override
    protected void setURL(Context context) {
        // The query string is appended after the GUID substitution, so it follows the resolved
        // album path.
        setHostURL(APIStub.getURLBuilder(context, API_TAG)
                .substitute(APIStub.URLTag.UTAG_ALBUM_GUID, mAlbumGuid).append("?restore=true").createNew());
    }

    @Override
    protected void setRequestBody(Context context) {
        // The cover file is derived from a drawable resource; if null is returned, the request is
        // sent with no file attached.
        File coverFile = XSFileUtils.getTemporaryDefaultCover(context, R.drawable.icn_activstrm_image);
        if(coverFile != null) {
            // The file is attached under the part name "thumbnail".
            setMediaFileUpload(coverFile, "thumbnail");
        }
    }

    @Override
    protected ApiResponse<String> handleSuccess(Context context, BaseRequest<String>.HTTPResponse response) {
        int httpCode = response.getHttpCode();
        ApiResponse<String> apiResponse;
        if (httpCode == HttpURLConnection.HTTP_OK) {
            // The response body is not read on success; the data stays null.
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", null);
        } else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        } else {
            // check for HTTP codes mapped to be retried
            if (checkHttpCodeForRequestRetry(context, httpCode)) {
                markRequestForRetry();
            }

            logAnalyticsError(context, response);

            final String errorMessage = getMappedAPIMessage(context, httpCode, null);
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR, errorMessage, null);
        }

        return apiResponse;
    }
}
