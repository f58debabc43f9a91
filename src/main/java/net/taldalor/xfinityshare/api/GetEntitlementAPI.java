/*
 * Fetches the entitlement for a user from the services endpoint and maps the reply to an
 * ApiResponse. The constructor hands the token's access token and type to the base request and
 * keeps the user ID and token, which are not used to build the request. They go only to the parser
 * on a 200, which builds the Entitlement from the body plus these two values. A 400 is checked for
 * a sunsetting code, which becomes CUSTOM_STATE_1 with a message. Every other outcome, 401
 * included, is logged and reported as API_ERROR.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.XCommRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetEntitlementParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.pojo.Entitlement;
import net.taldalor.xfinityshare.pojo.XCommError;

public class GetEntitlementAPI extends XCommRequest<Entitlement>
{
    private static final String TAG = GetEntitlementAPI.class.getSimpleName();
    private static final String CODE_SUCCESS = "SER_1000";
    /**
     * Server error code that marks the sunsetting case, matched only inside the 400 branch.
     */
    private static final String CODE_SUNSETTING_ERROR = "SER_1100";

    /**
     * Kept only to pass to GetEntitlementParser together with the response stream.
     */
    private String mUserId;
    private AccessTokenPojo mToken;

    public GetEntitlementAPI(Context context, final AccessTokenPojo token, final String userId)
    {
        super(context, TAG, APIStub.APIName.XCOMM_SERVICES, null, token.getAccessToken(), token.getTokenType());
        this.mUserId = userId;
        this.mToken = token;
        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context)
    {
        addHeader("x-server-name", context.getString(R.string.sas_server_name_header));
    }

    @Override
    protected void setCookies(Context context)
    {
    }

    @Override
    protected void setRequestBody(Context context)
    {
    }

    @Override
    protected void setFormParams(Context context)
    {
    }

    @Override
    protected void setURL(Context context)
    {
        // The GET method is set explicitly on the builder, and only the service ID placeholder is
        // filled.
        setHostURL(APIStub.getURLBuilder(context, API_TAG)
                .withAccessorMethod(Type.HTTP_GET)
                .substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id))
                .createNew());
    }

    @Override
    protected ApiResponse<Entitlement> handleSuccess(final Context context, final HTTPResponse response) throws IOException
    {
        ApiResponse<Entitlement> result;
        int httpCode = response.getHttpCode();
        if (httpCode == HttpURLConnection.HTTP_OK)
        {
            Entitlement entitlement = new GetEntitlementParser().parse(response.getResponseStream(), mUserId, mToken);
            result = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", entitlement);
        }
        else if (httpCode == HttpURLConnection.HTTP_BAD_REQUEST)
        {
            // The error is logged before the branch, so both the sunsetting and the other 400
            // outcomes get logged.
            XCommError error = new XCommErrorResponseParser().parse(response.getResponseStream());
            String statusCode = error.getServerErrorCode();
            logAnalyticsError(context, response, error);

            if (CODE_SUNSETTING_ERROR.equalsIgnoreCase(statusCode))
            {
                String message = error.getServerErrorMessage();
                //handle sunsetting error case.
                message = message.isEmpty() ? context.getResources().getString(R.string.error_sunsetting) : message;
                result = new ApiResponse<>(ApiResponse.APIStatus.CUSTOM_STATE_1, message, null);
            }
            else
            {
                result = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR,
                        getMappedAPIMessage(context, httpCode, statusCode), null);
            }
        }
        else
        {
            // No code gets special handling here, not even 401, unlike the other requests in this
            // package. The parsed server code only chooses the mapped message.
            XCommError error = new XCommErrorResponseParser().parse(response.getResponseStream());
            String statusCode = error.getServerErrorCode();
            logAnalyticsError(context, response, error);
            result = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR,
                    getMappedAPIMessage(context, httpCode, statusCode), null);
        }
        return result;
    }
}
