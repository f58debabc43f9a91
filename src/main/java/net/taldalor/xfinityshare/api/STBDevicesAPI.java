/*
 * Fetches the list of set-top box devices through an XCommRequest. The constructor sets the API
 * name, the user access token and stream mode. setHeaders adds an x-server-name header from a
 * string resource, and setURL fills in the service id. handleSuccess parses a 200 stream into
 * STBDevice objects and maps 404 to RESOURCE_NOT_FOUND and 401 to SESSION_INVALID. Any other
 * status has its body parsed into an XCommError, whose server error code feeds both the analytics
 * log and the error message.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCommRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.STBDeviceListParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.STBDevice;
import net.taldalor.xfinityshare.pojo.XCommError;

/**
 * API class to get the list of STB devices.
 */

public class STBDevicesAPI extends XCommRequest<ArrayList<STBDevice>> {

    private final static String TAG = STBDevicesAPI.class.getSimpleName();

    /**
     * Constructor for the API used to get the list of STB devices.
     */
    public STBDevicesAPI(Context context, String userAccessToken) {
        super(context, TAG, APIStub.APIName.XCOMM_GET_STB_INFO, userAccessToken);
        // Stream mode is needed because both the success and the error paths read
        // response.getResponseStream().
        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context) {
        // The header value comes from the string resource sas_server_name_header, not from code.
        addHeader("x-server-name", context.getString(R.string.sas_server_name_header));
    }

    @Override
    protected void setCookies(Context context) {

    }

    @Override
    protected void setFormParams(Context context) {
        // do nothing
    }

    @Override
    protected void setURL(Context context) {
        // UTAG_SAS_SERVICE_ID is replaced with the sas_service_id string resource.
        setHostURL(APIStub.getURLBuilder(context, API_TAG).substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id)).createNew());
    }

    @Override
    protected void setRequestBody(Context context) {

    }

    @Override
    protected ApiResponse<ArrayList<STBDevice>> handleSuccess(Context context, BaseRequest<ArrayList<STBDevice>>.HTTPResponse response) throws IOException {
        int httpCode = response.getHttpCode();
        ApiResponse<ArrayList<STBDevice>> apiResponse;
        if (httpCode == HttpURLConnection.HTTP_OK) {
            ArrayList<STBDevice> data = new STBDeviceListParser().parse(response.getResponseStream());
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", data);
        } else if (httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND, "", null);
        } else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        } else {
            // Unlike the XCloud requests, the error body is parsed here, and the XCommError is
            // also passed to logAnalyticsError.
            XCommError errorResponse = new XCommErrorResponseParser().parse(response.getResponseStream());
            logAnalyticsError(context, response, errorResponse);
            // The server's own error code takes part in choosing the message, along with the HTTP
            // code.
            final String errorMessage = getMappedAPIMessage(context, httpCode, errorResponse.getServerErrorCode());
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR, errorMessage, null);
        }

        return apiResponse;
    }

}
