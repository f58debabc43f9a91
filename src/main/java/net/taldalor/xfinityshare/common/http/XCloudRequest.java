/*
 * Base for xCloud upload requests. At construction it reads the upload retry limit and the
 * retry-eligible HTTP codes from configuration, then adds the Authorization and x-trace headers to
 * every request. Subclasses call checkHttpCodeForRequestRetry to decide whether a failed status
 * should be retried and getResponseEtag to read the server's ETag. logAnalyticsError reports a
 * failure with its response code, content type, fingerprint header, body, API name, service, and
 * method plus URL.
 */
package net.taldalor.xfinityshare.common.http;

import android.content.Context;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.utilities.Log;

import cz.msebera.android.httpclient.Header;

public abstract class XCloudRequest<T> extends BaseRequest<T> {

    private static final String BEARER_TOKEN = "Bearer";

    /**
     * Set once per request from the upload configuration.
     */
    protected final int _MAX_RETRY_LIMIT;

    protected final int[] _AUTO_RETRY_HTTPCODES;

    public XCloudRequest(Context context, String logTag, APIStub.APIName apiName,
                         String taskTraceId) {
        super(logTag, apiName, taskTraceId);

        _MAX_RETRY_LIMIT = ConfigStub.getUploadMaxRetryLimit(context);
        _AUTO_RETRY_HTTPCODES = ConfigStub.getUploadAutoRetryCodes(context);

        // The default headers are added at construction, so every subclass request carries them.
        addDefaultHeadersCookies(context);
    }

    private void addDefaultHeadersCookies(Context context) {
        // The value is the stored token type, a space, then the access token, for example "Bearer
        // abc".
        addHeader("Authorization",
                EStub.getTokenType(context) + " " + EStub.getAccessToken(context));

        String taskTraceId = getTaskTraceId();
        addHeader("x-trace", XTaskTracker.getFormattedXTraceHeader(context, taskTraceId, getTrackingId()));
    }

    /**
     * Method to check if the response code should force api to retry the api
     * call
     *
     * @param code - HttpResponse error code received on executing the api
     * @return - true if the request should be attempted to retry
     * - false if it should not be attempted for retry
     */
    public final boolean checkHttpCodeForRequestRetry(Context context, int code) {

        boolean shouldRetry = false;

        //If the configured auto retry http codes are not present, return
        if (_AUTO_RETRY_HTTPCODES == null ||
                _AUTO_RETRY_HTTPCODES.length == 0) {
            return shouldRetry;
        }

        // A linear scan that stops at the first match: with codes {502, 503}, a 503 returns true
        // and a 500 returns false.
        for (int retryCode : _AUTO_RETRY_HTTPCODES) {

            if (code == retryCode) {

                shouldRetry = true;
                break;
            }
        }

        return shouldRetry;
    }

    /**
     * Method to retrieve fingerprint hash from the response headers
     *
     * @param headers - array of response headers
     * @return - finger print if present, else empty string
     */
    public final String getResponseFingerPrint(Header[] headers) {
        String fingerPrint = "";
        if (headers != null) {
            for (Header header : headers) {
                // Header names are compared without regard to case and the first match is
                // returned; null headers or no match give "".
                if ("Finger-print".equalsIgnoreCase(header.getName()))
                    return header.getValue();
            }
        }
        return fingerPrint;
    }

    public void logAnalyticsError(Context context,
                                  HTTPResponse httpResponse,
                                  String code) {
        try {
            // A null response yields code 0 and empty strings, so an error event is still logged.
            int respCode = httpResponse == null ? 0 : httpResponse.getHttpCode();
            String contentType = httpResponse == null ? "" : httpResponse.getContentType();
            String fingerPrint = httpResponse == null ? "" :
                    getResponseFingerPrint(httpResponse.getAllHeaders());
            String response = httpResponse == null ? "" : httpResponse.getResponse();

            AnalyticsData.UserError errorData = AnalyticsData.UserError.ERROR;
            errorData.setAttributes(
                    new AnalyticsData.AttributeBundler()

                            .with("rc", String.valueOf(respCode))
                            .with("api", API_TAG.getApiName())
                            .with("mt", contentType)
                            .with("err", code)
                            .with("fp", fingerPrint)
                            .with("resp", response)
                            .with("serv", API_TAG.getApiService())
                            .with("url", getHTTPRequestType().getTypeString() + "  " + getHostURL())
                            .build()
            );

            XShareAnalytics.logUserError(context, errorData);
        } catch (Exception e) {
            // Any exception while building or sending the event is logged, not thrown, so error
            // reporting cannot break the caller.
            Log.e(mLogTag, e.getMessage(), e);
        }
    }

    public void logAnalyticsError(Context context,
                                  HTTPResponse httpResponse) {

        // Reports with an empty error code.
        logAnalyticsError(context, httpResponse, "");
    }

    public String getResponseEtag(HTTPResponse httpResponse) {

        Header[] headers = httpResponse.getAllHeaders();
        String etag = "";

        // The match ignores case and keeps scanning, so when several ETag headers exist the last
        // one wins; with none the result is "".
        for (Header header : headers) {

            if (header.getName().equalsIgnoreCase("ETag")) {

                etag = header.getValue();
            }
        }
        return etag;
    }

}
