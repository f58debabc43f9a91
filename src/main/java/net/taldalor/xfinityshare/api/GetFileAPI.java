/*
 * Fetches metadata for one XCloud file by its GUID and maps the reply to an ApiResponse. No token
 * is passed to the base request and stream mode is never set, so handleSuccess parses the whole
 * body from getResponse. setURL puts the GUID into the APIStub template. A 401 becomes
 * SESSION_INVALID. Any other non-200 code is logged, may be marked for retry, and becomes
 * API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetFileParser;
import net.taldalor.xfinityshare.pojo.EventFilePojo;

public class GetFileAPI extends XCloudRequest<EventFilePojo> {

    private static final String TAG = GetFileAPI.class.getSimpleName();


    /**
     * Put into the UTAG_FILE_GUID placeholder when the URL is built.
     */
    private String mFileGUID;


    public GetFileAPI(final Context context, final String fileGUID) {
        super(context, TAG, APIStub.APIName.XCLOUD_GET_FILE_BYID, null);

        mFileGUID = fileGUID;
    }

    @Override
    protected void setHeaders(Context context)
    {
        addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    protected void setURL(Context context)
    {
        setHostURL(APIStub.getURLBuilder(context, API_TAG)
                .substitute(APIStub.URLTag.UTAG_FILE_GUID, mFileGUID)
                .createNew());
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
    protected ApiResponse<EventFilePojo> handleSuccess(final Context context, final HTTPResponse response)
    {
        ApiResponse<EventFilePojo> result;
        int httpCode = response.getHttpCode();

        if (httpCode == HttpURLConnection.HTTP_OK)
        {
            // The body is read with getResponse because this request never calls
            // setResponseAsStream.
            EventFilePojo pojo = new GetFileParser().parse(response.getResponse());
            result = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", pojo);
        }
        else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            result = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        }
        else
        {
            // The base class decides whether this code qualifies for a retry. If it does, the
            // request is only flagged, and the API_ERROR result below is still built and returned.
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
