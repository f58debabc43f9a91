/*
 * Fetches every share as a conditional GET, in the same way as GetFilesForAlbumAPI but with its
 * own stored timestamp. The URL template is used with no substitution. A 200 yields the parsed
 * list plus the response's Last-Modified date, and a 304 yields NO_DATA_CHANGE. 401 and 404 get
 * their own statuses. Other codes are logged, may be marked for retry, and become API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetSharesParser;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import cz.msebera.android.httpclient.client.utils.DateUtils;

public class GetSharesAPI extends XCloudRequest<ArrayList<EventFilePojo>>
{

    private static final String TAG = GetSharesAPI.class.getSimpleName();

    public GetSharesAPI(final Context context, final String token)
    {
        super(context, TAG, APIStub.APIName.XCLOUD_GET_ALL_SHARES, token);
        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context)
    {
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        // This preference is separate from the one used for album files, so each list keeps its
        // own If-Modified-Since date. A value of 0 sends no header.
        long lastUpdate = XSPrefManager.lastModifiedDateGetShareApi(context, 0L);
        if(lastUpdate != 0L)
        {
            addHeader("If-Modified-Since", DateUtils.formatDate(new Date(lastUpdate)));
        }

    }

    @Override
    protected void setURL(Context context)
    {
        // This endpoint's template has no placeholders to fill.
        setHostURL(APIStub.getURLBuilder(context, API_TAG).createNew());
    }

    @Override
    protected void setRequestBody(Context context)
    {

    }

    @Override
    protected void setCookies(Context context)
    {

    }

    @Override
    protected void setFormParams(Context context)
    {

    }

    @Override
    protected ApiResponse<ArrayList<EventFilePojo>> handleSuccess(final Context context, final
    HTTPResponse response) throws IOException
    {
        ApiResponse<ArrayList<EventFilePojo>> result;
        int httpCode = response.getHttpCode();
        if (httpCode == HttpURLConnection.HTTP_OK)
        {
            ArrayList<EventFilePojo> shares = new GetSharesParser().parse(response
                    .getResponseStream());
            // The caller receives the Last-Modified date with the list and can use it for the next
            // conditional request.
            long lastModified = response.getLastModifiedDate();
            result = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", shares , lastModified);
        }
        else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            result = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        }
        else if(httpCode == HttpURLConnection.HTTP_NOT_MODIFIED)
        {
            // A 304 skips parsing entirely because the server sends no body.
            result = new ApiResponse<>(ApiResponse.APIStatus.NO_DATA_CHANGE, "", true);
        }
        else if(httpCode == HttpURLConnection.HTTP_NOT_FOUND)
        {
            // A 404 gets a mapped message but is neither logged nor considered for retry.
            result = new ApiResponse<>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND, getMappedAPIMessage(context, httpCode, null), null);
        }
        else
        {
            // A retry flag is set only when the base class accepts this HTTP code, and an error
            // result is returned either way.
            if(checkHttpCodeForRequestRetry(context, httpCode))
            {
                markRequestForRetry();
            }
            logAnalyticsError(context, response);
            result = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR,
                    getMappedAPIMessage(context, httpCode, null), null);
        }
        return result;
    }
}
