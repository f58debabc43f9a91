/*
 * Fetches the user's full tag list through the XCloudRequest hooks. The constructor sets the API
 * name, session token and stream mode. setHeaders turns a stored timestamp into a conditional
 * If-Modified-Since header, and setURL resolves the endpoint with no substitutions. handleSuccess
 * maps the HTTP status to an ApiResponse. A 200 is parsed into tags and carries the response's
 * last-modified time, a 304 becomes NO_DATA_CHANGE, a 401 becomes SESSION_INVALID, and any other
 * status is logged and mapped to an error message.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetTagsApiParser;
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import cz.msebera.android.httpclient.client.utils.DateUtils;

public class GetTagsAPI extends XCloudRequest<ArrayList<TagPojo>> {

    private final static String TAG = GetTagsAPI.class.getSimpleName();

    /**
     * Constructor for the API.
     */
    public GetTagsAPI(Context context, String sessionToken) {
        super(context, TAG, APIStub.APIName.XCLOUD_GET_ALL_TAGS, sessionToken);

        // Stream mode matches handleSuccess, which reads response.getResponseStream() instead of a
        // buffered string.
        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context) {

        // The default of 0L means no date is stored, and then no conditional header is sent.
        long lastModifiedDate = XSPrefManager.lastModifiedDateGetTagsAPI(context, 0L);
        if (lastModifiedDate != 0) {
            // The stored epoch milliseconds are formatted by DateUtils.formatDate as an HTTP date
            // in GMT; for example, 1000 becomes one second past the epoch.
            addHeader("If-Modified-Since", DateUtils.formatDate(new Date(lastModifiedDate)));
        }
    }


    @Override
    protected void setCookies(Context context) {
        // do nothing
    }

    @Override
    protected void setFormParams(Context context) {
        // do nothing
    }

    @Override
    protected void setURL(Context context) {
        setHostURL(APIStub.getURLBuilder(context, API_TAG).createNew());
    }

    @Override
    protected void setRequestBody(Context context) {
        //do nothing
    }

    @Override
    protected ApiResponse<ArrayList<TagPojo>> handleSuccess(Context context, BaseRequest<ArrayList<TagPojo>>.HTTPResponse response) throws IOException {
        int httpCode = response.getHttpCode();
        ApiResponse<ArrayList<TagPojo>> apiResponse;
        if (httpCode == HttpURLConnection.HTTP_OK) {
            ArrayList<TagPojo> data = new GetTagsApiParser().parse(response.getResponseStream());

            // The server's last-modified time is passed as the fourth ApiResponse argument,
            // alongside the parsed tags.
            long lastModifiedDate = response.getLastModifiedDate();
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", data, lastModifiedDate);
        } else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            apiResponse = new ApiResponse<ArrayList<TagPojo>>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        } else if (httpCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // A 304 has no body, so nothing is parsed, and the third argument is the flag true
            // rather than a tag list.
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.NO_DATA_CHANGE, "", true);
        } else {
            // log exception type in analytics
            logAnalyticsError(context, response);
            // A null server error code is passed because this API parses no error body.
            final String errorMessage = getMappedAPIMessage(context, httpCode, null);
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR, errorMessage, null);
        }

        return apiResponse;
    }
}
