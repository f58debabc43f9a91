/*
 * Downloads a JSON event file from a complete URL supplied by the caller and parses it into an
 * EventPojo. setURL uses that URL as it is with GET, instead of filling an APIStub template. A 401
 * becomes SESSION_INVALID. A 404 is logged and returned as RESOURCE_NOT_FOUND with an empty
 * message. Other failures are logged, may be marked for retry, and become API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetJSONFileParser;
import net.taldalor.xfinityshare.pojo.EventPojo;

public class GetJSONFileAPI extends XCloudRequest<EventPojo> {

    private static final String TAG = GetJSONFileAPI.class.getSimpleName();

    /**
     * Used verbatim as the request URL, so it must already be absolute and complete.
     */
    private String mMediaUrl;

    public GetJSONFileAPI(final Context context, final String mediaUrl, final String token) {
        super(context, TAG, APIStub.APIName.XCLOUD_GET_FILEMEDIA_BYID, token);

        mMediaUrl = mediaUrl;
        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context) {
        addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    protected void setURL(Context context)
    {
        // The HTTP method is passed here because no URL builder is involved to set it.
        setHostURL(mMediaUrl, Type.HTTP_GET);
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
    protected ApiResponse<EventPojo> handleSuccess(final Context context, final HTTPResponse response)
            throws IOException
    {
        ApiResponse<EventPojo> result;
        int httpCode = response.getHttpCode();
        if (httpCode == HttpURLConnection.HTTP_OK)
        {
            EventPojo pojo = new GetJSONFileParser().parse(response.getResponseStream());
            result = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", pojo);
        }
        else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            result = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        }
        else if(httpCode == HttpURLConnection.HTTP_NOT_FOUND)
        {
            // Unlike the album and shares requests, a 404 here is logged before it is reported.
            logAnalyticsError(context, response);
            result = new ApiResponse<>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND,
                    "", null);
        }
        else
        {
            // If the base class approves a retry, the request is flagged, and the error result is
            // still returned.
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
