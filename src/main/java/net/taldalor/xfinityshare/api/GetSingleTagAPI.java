/*
 * Fetches one tag by its GUID, sent with the caller's token. The reply is parsed by
 * GetTagsApiParser, so the payload is a list of TagPojo even though one tag is requested. No
 * headers are added. A 404 becomes RESOURCE_NOT_FOUND with an empty message, and a 401 becomes
 * SESSION_INVALID. Other codes are logged, may be marked for retry, and become API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetTagsApiParser;
import net.taldalor.xfinityshare.pojo.TagPojo;

/**
 * Api to get single tag
 * using its tagID.
 *
 */
public class GetSingleTagAPI extends XCloudRequest<ArrayList<TagPojo>> {

    private static final String TAG = GetSingleTagAPI.class.getSimpleName();

    /**
     * Put into the UTAG_TAG_GUID placeholder when setURL builds the request URL.
     */
    private String mTagGuid;


    public GetSingleTagAPI(final Context context, final String guid, final String token) {
        super(context, TAG, APIStub.APIName.XCLOUD_GET_TAG_BY_ID, token);

        mTagGuid = guid;

        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context)
    {

    }

    @Override
    protected void setURL(Context context)
    {
        setHostURL(APIStub.getURLBuilder(context, API_TAG)
                .substitute(APIStub.URLTag.UTAG_TAG_GUID, mTagGuid)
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
    protected ApiResponse<ArrayList<TagPojo>> handleSuccess(final Context context, final HTTPResponse response)
            throws IOException
    {
        ApiResponse<ArrayList<TagPojo>> result;
        int httpCode = response.getHttpCode();
        if (httpCode == HttpURLConnection.HTTP_OK)
        {
            // Callers must take the tag from this list, which is whatever the parser builds from
            // the body.
            ArrayList<TagPojo> pojo = new GetTagsApiParser().parse(response.getResponseStream());
            result = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", pojo);
        }
        else if(httpCode == HttpURLConnection.HTTP_NOT_FOUND)
        {

            // A missing tag is neither logged nor given a message; the caller sees only the
            // RESOURCE_NOT_FOUND status.
            result = new ApiResponse<>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND,
                    "", null);
        }
        else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            result = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        }
        else
        {
            // Only codes the base class accepts mark the request for retry, and the failure is
            // logged and returned as API_ERROR regardless.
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
