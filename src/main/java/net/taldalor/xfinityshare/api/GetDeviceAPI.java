/*
 * Looks up this device's registration on the push notification endpoint and turns the HTTP reply
 * into an ApiResponse. The constructor names the endpoint and asks for a streamed response. The
 * hooks then add the server-name header and put the device and service IDs into the URL, while the
 * body, cookie and form hooks add nothing. handleSuccess reads the status code: it parses the body
 * for 200 and 404, and for any other code except 401 it parses and logs an error body.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.XCommRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetDeviceParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.GetDevicePojo;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;

/**
 * SAS API methods for push API registration.
 */
public class GetDeviceAPI extends XCommRequest<GetDevicePojo>
{
    private static final String TAG = GetDeviceAPI.class.getSimpleName();

    /**
     * A 404 body carrying this code is the only case reported as RESOURCE_NOT_FOUND; a 404 with
     * any other status code becomes API_ERROR.
     */
    private static final String CODE_ERR_DEVICE_NOT_FOUND =
            "NOT1_1002"; // SAS error code for device not found from push API endpoints.

    public GetDeviceAPI(Context context)
    {
        super(context, TAG, APIStub.APIName.XCOMM_NOTIFICATION_GET_DEVICE, null);
        // The stream mode matches handleSuccess, which reads bodies through getResponseStream
        // rather than getResponse.
        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context)
    {
        addHeader("x-server-name", context.getString(R.string.sas_server_name_header));
    }

    @Override
    protected void setURL(Context context)
    {
        // The URL template is chosen by API_TAG. The device ID from DeviceStateUtils and the
        // service ID string resource are put into its placeholders.
        setHostURL(APIStub.getURLBuilder(context, API_TAG)
                .substitute(APIStub.URLTag.UTAG_DEVICE_ID, DeviceStateUtils.getDeviceId(context))
                .substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id))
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
    protected ApiResponse<GetDevicePojo> handleSuccess(final Context context,
            final HTTPResponse response) throws IOException
    {
        ApiResponse<GetDevicePojo> result;
        int httpCode = response.getHttpCode();

        if (httpCode == HttpURLConnection.HTTP_OK)
        {
            GetDevicePojo pojo = new GetDeviceParser().parse(response.getResponseStream());
            result = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS,
                    "", pojo);
        }
        else if(httpCode == HttpURLConnection.HTTP_NOT_FOUND)
        {
            GetDevicePojo pojo = new GetDeviceParser().parse(response.getResponseStream());
            // A 404 body is parsed with the same parser as a 200 body. The comparison is called on
            // the constant, so a null status code in the pojo yields false and falls to API_ERROR
            // instead of throwing.
            if (CODE_ERR_DEVICE_NOT_FOUND.equalsIgnoreCase(pojo.getStatusCode())) // device not registered.
            {
                result = new ApiResponse<>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND,
                        "", pojo); // give pojo with status code.
            }
            else // some other error.
            {
                result = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR,
                        getMappedAPIMessage(context, httpCode, pojo.getStatusCode()), null);
            }
        }
        else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            // A 401 maps straight to SESSION_INVALID without reading the body.
            result = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        }
        else
        {
            // For any other code, the error body is parsed and logged, and its server error code
            // picks the mapped message.
            XCommError error = new XCommErrorResponseParser().parse(response.getResponseStream());
            logAnalyticsError(context, response, error);
            result = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR,
                    getMappedAPIMessage(context, httpCode, error.getServerErrorCode()), null);
        }
        return result;
    }
}
