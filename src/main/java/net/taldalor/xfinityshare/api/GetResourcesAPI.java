/*
 * Fetches a resource document from the services endpoint and returns its raw body text. The URL
 * has the service ID put into the template, followed by a sourceUID query parameter from EStub. No
 * headers, cookies or form data are added. A 200 body is read whole into a String, a 401 becomes
 * SESSION_INVALID, and any other code is parsed as an XCommError, logged and reported as
 * API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.XCommRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.IOUtils;

public class GetResourcesAPI extends XCommRequest<String>
{
    private static final String TAG = GetResourcesAPI.class.getSimpleName();


    public GetResourcesAPI(Context context)
    {
        super(context, TAG, APIStub.APIName.XCOMM_RESOURCES, null);
        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context)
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
    protected void setURL(Context context)
    {
        // The query string is added after substitution, so with a mapped UID of "abc" the URL ends
        // in "?sourceUID=abc".
        setHostURL(APIStub.getURLBuilder(context, API_TAG)
                .substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id))
                .append("?sourceUID=" + EStub.getMappedUid(context))
                .createNew());

    }

    @Override
    protected void setRequestBody(Context context)
    {

    }

    @Override
    protected ApiResponse<String> handleSuccess(final Context context, final HTTPResponse response) throws IOException
    {
        ApiResponse<String> result;
        int httpCode = response.getHttpCode();

        if (httpCode == HttpURLConnection.HTTP_OK)
        {
            // The whole stream is read into one String, with no parsing, and that String is the
            // success payload.
            final String resource = IOUtils.convertStreamToString(response.getResponseStream());
            result = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", resource);
        }
        else if(httpCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            result = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        }
        else // in case of http error code, check for json error.
        {
            // The parsed server error code chooses the mapped message, and the error object is
            // passed to the logger.
            XCommError error = new XCommErrorResponseParser().parse(response.getResponseStream());
            logAnalyticsError(context, response, error);
            result = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR,
                    getMappedAPIMessage(context, httpCode, error.getServerErrorCode()), null);
        }

        return result;
    }

}
