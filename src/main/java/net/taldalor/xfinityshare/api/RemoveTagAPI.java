/*
 * Removes one tag from a list of files. The tag GUID and the comma-joined file GUIDs are
 * substituted into the endpoint URL, and no headers, cookies, form params or body are added. A
 * null session token goes to the parent. handleSuccess parses a 200 body with TagFilesApiParser
 * and maps 404 to RESOURCE_NOT_FOUND and 401 to SESSION_INVALID. Any other status is checked for
 * retry, logged and returned as API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.ServiceRequestURL;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.TagFilesApiParser;

import org.apache.commons.lang3.StringUtils;

public class RemoveTagAPI extends XCloudRequest<String> {

    private final static String TAG = RemoveTagAPI.class.getSimpleName();
    private ArrayList<String> mFileGuids;
    private String mTagGuid;

    /**
     * Constructor for the API.
     */
    public RemoveTagAPI(Context context, String tagGuid, ArrayList<String> fileGuids) {
        // Unlike TagFilesAPI, no session token is passed here.
        super(context, TAG, APIStub.APIName.XCLOUD_REMOVE_TAG_FROM_FILES, null);

        mFileGuids = fileGuids;
        mTagGuid = tagGuid;
    }

    @Override
    protected void setHeaders(Context context) {
    }

    @Override
    protected void setURL(Context context) {
        // File GUIDs ["f1","f2"] fill UTAG_FILE_GUIDS as "f1,f2", and the single tag GUID fills
        // UTAG_TAG_GUID.
        final ServiceRequestURL URL = APIStub.getURLBuilder(context, API_TAG)
                .substitute(APIStub.URLTag.UTAG_FILE_GUIDS, StringUtils.join(mFileGuids, ','))
                .substitute(APIStub.URLTag.UTAG_TAG_GUID, mTagGuid).createNew();

        setHostURL(URL);

    }

    @Override
    protected void setRequestBody(Context context) {
    }

    @Override
    protected void setCookies(Context context) {

    }

    @Override
    protected void setFormParams(Context context) {

    }

    @Override
    protected ApiResponse<String> handleSuccess(Context context, BaseRequest<String>.HTTPResponse response) {
        int httpCode = response.getHttpCode();
        ApiResponse<String> apiResponse;
        if (httpCode == HttpURLConnection.HTTP_OK) {
            // The constructor does not enable stream mode, so the body is read through the
            // buffered getResponse().
            String  responseSting = new TagFilesApiParser().parse(response.getResponse());
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", responseSting);
        } else if(httpCode == HttpURLConnection.HTTP_NOT_FOUND){
            // A 404 gets its own status, so callers can tell a missing resource apart from a
            // general API error.
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND, "", null);
        } else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        } else {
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
