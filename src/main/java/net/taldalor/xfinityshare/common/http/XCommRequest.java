/*
 * Base for xComm JSON API requests, which builds the standard header set in its constructor. Every
 * public constructor delegates to the private one, which stores an explicit token, token type and
 * optional logout data before adding the headers. Credentials come from the explicit token if it
 * is non-empty, otherwise from the logout data if given, otherwise from the stored session.
 * logAnalyticsError reports a failure with the server's error code and message and the tracking
 * id.
 */
package net.taldalor.xfinityshare.common.http;

import android.content.Context;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.LogoutPojo;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

import cz.msebera.android.httpclient.util.TextUtils;

public abstract class XCommRequest<T> extends BaseRequest<T> {

    private String mTokenType;

    private String mAccessToken;

    /**
     * Supplies the CIMA access token and type when no explicit token is given.
     */
    private LogoutPojo mLogoutData;

    private XCommRequest(Context context, String logTag,
                         APIStub.APIName name, String taskTraceId,
                         String accessToken, String tokenType,
                         LogoutPojo logoutData) {

        // The fields are assigned before addDefaultHeadersCookies because it reads them.
        super(logTag, name, taskTraceId);
        mAccessToken = accessToken;
        mTokenType = tokenType;
        mLogoutData = logoutData;
        addDefaultHeadersCookies(context);
    }

    public XCommRequest(Context context, String logTag, APIStub.APIName name,
                        String taskTraceId, LogoutPojo logoutData) {

        // With tokens left null, the Authorization header uses the logout data's CIMA token and
        // type.
        this(context, logTag, name, taskTraceId, null, null, logoutData);
    }

    public XCommRequest(Context context, String logTag, APIStub.APIName name,
                        String taskTraceId) {

        this(context, logTag, name, taskTraceId, null, null, null);
    }

    public XCommRequest(Context context, String logTag, APIStub.APIName name,
                        String taskTraceId, String accessToken, String tokenType) {
        // An explicit token takes priority over both the logout data and the stored session.
        this(context, logTag, name, taskTraceId, accessToken, tokenType, null);
    }

    private void addDefaultHeadersCookies(Context context) {

        //If no access token is passed, take it from the logout data or the stored session.
        if (TextUtils.isEmpty(mAccessToken)) {

            mAccessToken = mLogoutData == null ? EStub.getAccessToken(context) : mLogoutData.getCIMAAccessToken();
            mTokenType = mLogoutData == null ? EStub.getTokenType(context) : mLogoutData.getCIMAAccessType();
        }

        String taskTraceId = getTaskTraceId();
        // The tracking id is read once, so x-tracking-id and x-trace carry the same value.
        String trackingId = getTrackingId();

        addHeader("Content-Type", "application/json");
        // The same "type token" format used by the xCloud requests, for example "Bearer abc".
        addHeader("Authorization", mTokenType + " " + mAccessToken);
        addHeader("Device-Id", DeviceStateUtils.getDeviceId(context));
        addHeader("x-tracking-id", trackingId);
        addHeader("x-source-id", "mobile");
        addHeader("x-client-name", "Android");
        addHeader("x-trace", XTaskTracker.getFormattedXTraceHeader(context, taskTraceId, trackingId));
    }

    public void logAnalyticsError(Context context,
                                  HTTPResponse httpResponse,
                                  XCommError error) {

        try {
            int respCode = httpResponse == null ? 0 : httpResponse.getHttpCode();
            String contentType = httpResponse == null ? "" : httpResponse.getContentType();
            // A null error gives an empty server message and code in the event.
            String serverMsg = error == null ? "" : error.getServerErrorMessage();
            String serverCode = error == null ? "" : error.getServerErrorCode();

            AnalyticsData.UserError errorData = AnalyticsData.UserError.ERROR;
            errorData.setAttributes(
                    new AnalyticsData.AttributeBundler()

                            .with("rc", String.valueOf(respCode))
                            .with("api", API_TAG.getApiName())
                            .with("mt", contentType)
                            .with("resp", serverMsg)
                            .with("err", serverCode)
                            .with("serv", API_TAG.getApiService())
                            .with("trackingId", getTrackingId())
                            .with("url", getHTTPRequestType().getTypeString() + "  " + getHostURL())
                            .build()
            );

            XShareAnalytics.logUserError(context, errorData);
        } catch (Exception e) {
            // Failures while reporting are logged, not thrown.
            Log.e(mLogTag, e.getMessage(), e);
        }
    }
}
