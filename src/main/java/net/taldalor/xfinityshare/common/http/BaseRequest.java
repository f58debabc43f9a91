/*
 * Holds the description of one HTTP call and runs it through a fixed lifecycle. makeCall logs a
 * request event and then calls getHTTPResponse. That method has the subclass fill in URL, headers,
 * cookies, body and form data through the five abstract setters, then hands the whole object to
 * XSHttpManager, which can read it back through the public getters. The transport outcome is
 * wrapped in an HTTPResponse whose HStatus decides between the subclass's handleSuccess and the
 * shared handleCommonErrors, and a response event is logged afterwards. Handling code may call
 * markRequestForRetry to ask for another pass, bounded by _MAX_RETRY_LIMIT.
 */
package net.taldalor.xfinityshare.common.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.utilities.Log;

import org.apache.commons.lang3.time.StopWatch;
import org.json.JSONException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.utils.DateUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * T is the payload type carried in the ApiResponse that handleSuccess builds and makeCall returns.
 */
public abstract class BaseRequest<T> {

    /**
     * Stays null until a setHostURL overload runs, and getHTTPRequestType reports HTTP_POST in
     * that case.
     */
    private BaseRequest.Type mHTTPRequestType = null;
    private String mHostURL;
    private String mRequestXML;
    private File mRequestFile;
    private File mMediaFile;
    private String mMediaType;
    /**
     * Header and cookie lists are created in the constructor, while the form list stays null until
     * the first addFormParam.
     */
    private List<NameValuePair> mHeaderNVPair;
    private List<NameValuePair> mCookieList;
    private List<NameValuePair> mFormParamNVPair;
    /**
     * Records which kind of body the request carries rather than a text encoding; whichever of
     * setRequestXML, setRequestFileUpload or a setMediaFileUpload overload ran last decides it.
     */
    private Charset mRequestCharset;
    private UploadProgressHandler mProgressHandler;
    private String mUploadIdentifier;
    /**
     * When true, getHTTPResponse picks the XSHttpManager overload without the stream flag, so this
     * setting takes precedence over mIsResponseAsStreamRequested.
     */
    private boolean mIsResponseInFileRequested = false;
    private boolean mIsResponseAsStreamRequested = false;
    /**
     * Kept so abortRequest can cancel the call in flight; within this class only setHttpRequest
     * assigns it.
     */
    private HttpUriRequest mHttpRequest;
    protected String mLogTag;
    /**
     * Set only by abortRequest and never cleared here.
     */
    private boolean mRequestAborted = false;
    // Used to track who is creating the api request
    private String mTrackingId;
    // To track the current user request, this will help us to track the request life cycle easy
    // in log files
    private String mTaskTraceId;
    /**
     * Identifies the API both for error message lookup through APIStub and for the api attribute
     * of every analytics event.
     */
    public final APIStub.APIName API_TAG;
    /**
     * Cleared at the start of every pass in makeCall and set by markRequestForRetry from handling
     * code.
     */
    private boolean mRetryRequest;
    /**
     * Caps the total number of passes in makeCall, the first pass included, because tryCount is
     * incremented before the loop condition compares it with this value.
     */
    protected final int _MAX_RETRY_LIMIT = 1;
    private static final String DEFAULT_MEDIA_TYPE = "media";

    /**
     * Describes only the transport outcome; API_SUCCESS means a response object came back,
     * whatever its HTTP status code.
     */
    protected enum HStatus {
        API_SUCCESS, API_ERROR_NO_NETWORK, API_ERROR_NO_CONNECTION, API_ERROR_UNKNOWN,
        API_ERROR_ABORTED;
    }

    /**
     * Snapshot of one XSHttpManager result together with the HStatus chosen by getHTTPResponse.
     */
    public class HTTPResponse {
        private HStatus mStatus;
        private String mResponse;
        private int mHttpStatusCode;
        private String mContentType;
        private InputStream mResponseStream;
        private Header[] mResponseHeader;

        /**
         * A null httpStatus, as on every failure path of getHTTPResponse, gives code 0, an empty
         * response and content type, and null stream and headers.
         */
        public HTTPResponse(HStatus status, XSHttpManager.HTTPResponseStatus httpStatus) {
            mStatus = status;
            mHttpStatusCode = (httpStatus != null) ? httpStatus.mHTTPStatus : 0;
            mResponse = (httpStatus != null) ? httpStatus.mResponse : "";
            mContentType = (httpStatus != null) ? httpStatus.mContentType : "";
            mResponseStream = (httpStatus != null) ? httpStatus.mResponseStream : null;
            mResponseHeader = (httpStatus != null) ? httpStatus.mResponseHeaders : null;
        }

        @Override
        public String toString() {
            // Includes the whole response body, so the string grows with the payload.
            String result = "status:" + mStatus.name();
            result += ",code:" + mHttpStatusCode;
            result += ",response:" + mResponse;
            return result;
        }

        public HStatus getStatus() {
            return mStatus;
        }

        public String getResponse() {
            return (mResponse != null) ? mResponse : "";
        }

        public InputStream getResponseStream() {
            return mResponseStream;
        }

        public int getHttpCode() {
            return mHttpStatusCode;
        }

        public String getContentType() {
            return (mContentType != null) ? mContentType : "";
        }

        public Header [] getAllHeaders(){
            // Returns null when the response carried no headers, including every failure response.
            return (mResponseHeader != null)?mResponseHeader:null;
        }
        /**
         * Parses the Last-Modified header from the HTTP date format through DateUtils into epoch
         * milliseconds, or returns 0 when there are no headers or no such header; the name match
         * ignores case, and a later matching header overwrites an earlier one.
         */
        public long getLastModifiedDate(){
            long lastModifiedTimeStamp=0;
            if(mResponseHeader!=null){
                for(Header eachHeader: mResponseHeader){
                    if(eachHeader.getName().equalsIgnoreCase("Last-Modified")){
                        lastModifiedTimeStamp = DateUtils.parseDate(eachHeader.getValue()).getTime();
                    }
                }
            }
            return lastModifiedTimeStamp;
        }
    }

    /**
     * Header and cookie lists start empty here so addHeader and addCookie can append without
     * checks; the body kind starts as UTF8, and the tracking id is read from XTaskTracker once, at
     * construction.
     */
    public BaseRequest(String logTag, APIStub.APIName apiTag, String taskTraceId) {
        API_TAG = apiTag;
        mLogTag = logTag;
        mHeaderNVPair = new ArrayList();
        mCookieList = new ArrayList();
        mRequestCharset = Charset.UTF8;
        mTrackingId = XTaskTracker.getTrackerId();

        mTaskTraceId = taskTraceId;
    }

    /**
     * getHTTPResponse runs the five setters in the order they are declared, on every pass, and
     * each setter fills request state through the setter methods further down.
     */
    protected abstract void setURL(Context context);

    protected abstract void setHeaders(Context context);

    protected abstract void setCookies(Context context);

    protected abstract void setRequestBody(Context context);

    protected abstract void setFormParams(Context context);

    /**
     * Trace id of a user triggered task, it helps to track the life cycle of a request
     *
     * @return the trace id, or an empty string if none was given
     */
    protected String getTaskTraceId() {
        return (mTaskTraceId != null) ? mTaskTraceId : "";
    }

    /**
     * Exceptions from the transport never escape this method; each is logged and mapped to an
     * HStatus with no payload, so callers only branch on getStatus.
     */
    protected HTTPResponse getHTTPResponse(Context context) {
        setURL(context);
        setHeaders(context);
        setCookies(context);
        setRequestBody(context);
        setFormParams(context);
        XSHttpManager.HTTPResponseStatus httpResponse = null;

        try {
            // The file flag wins when both the file flag and the stream flag are set, because the
            // stream flag is passed only in the else branch.
            if (mIsResponseInFileRequested) {
                httpResponse = XSHttpManager.makeHTTPRequest(context, this, mLogTag);
            } else {
                httpResponse = XSHttpManager.makeHTTPRequest(context, this, mLogTag,
                        mIsResponseAsStreamRequested);
            }

            // A null result is reported as API_ERROR_UNKNOWN; passing the null on gives an HTTP
            // code of 0.
            if (httpResponse == null)
                return new HTTPResponse(HStatus.API_ERROR_UNKNOWN, httpResponse);
        } catch (NoNetworkException e) {
            Log.e(mLogTag, e.getMessage(), e);
            return new HTTPResponse(HStatus.API_ERROR_NO_NETWORK, null);
        } catch (NoConnectionException e) {
            Log.e(mLogTag, e.getMessage(), e);
            return new HTTPResponse(HStatus.API_ERROR_NO_CONNECTION, null);
        } catch (RequestAbortedException e) {
            Log.e(mLogTag, e.getMessage(), e);
            return new HTTPResponse(HStatus.API_ERROR_ABORTED, null);

        } catch (IOException e) {
            Log.e(mLogTag, e.getMessage(), e);
            return new HTTPResponse(HStatus.API_ERROR_UNKNOWN, null);
        } catch (Exception e) {
            Log.e(mLogTag, e.getMessage(), e);
            return new HTTPResponse(HStatus.API_ERROR_UNKNOWN, null);
        }

        // Any non-null result counts as success, even with an error HTTP code, so handleSuccess
        // must inspect getHttpCode itself.
        return new HTTPResponse(HStatus.API_SUCCESS, httpResponse);
    }

    /**
     * Receives only API_SUCCESS responses; an IOException or JSONException thrown here is caught
     * in makeCall and becomes GENERAL_ERROR with the ERROR_EXCEPTION message.
     */
    protected abstract ApiResponse <
    T > handleSuccess(Context context, HTTPResponse response) throws IOException, JSONException;

    /**
     * Maps transport failures to an ApiResponse with a null payload and a message from APIStub.
     * NO_NETWORK becomes GENERAL_ERROR, NO_CONNECTION and ABORTED keep statuses of their own, and
     * any other status, API_SUCCESS included if passed, falls to GENERAL_ERROR with ERROR_UNKNOWN.
     */
    protected final ApiResponse <
    T > handleCommonErrors(Context context, HTTPResponse response) {
        ApiResponse commonReturnObject;
        switch (response.getStatus()) {
        case API_ERROR_NO_NETWORK:
            commonReturnObject = new ApiResponse<T>(ApiResponse.APIStatus.GENERAL_ERROR,
                    getMappedAPIMessage(context, APIStub.GeneralError.ERROR_NO_NETWORK), null);
            break;
        case API_ERROR_NO_CONNECTION:
            commonReturnObject = new ApiResponse<T>(ApiResponse.APIStatus.NO_CONNECTION,
                    getMappedAPIMessage(context, APIStub.GeneralError.ERROR_NO_CONNECTION), null);
            break;
        case API_ERROR_ABORTED:
            commonReturnObject = new ApiResponse<T>(ApiResponse.APIStatus.ABORTED,
                    getMappedAPIMessage(context, APIStub.GeneralError.ERROR_ABORT), null);
            break;
        default:
            commonReturnObject = new ApiResponse<T>(ApiResponse.APIStatus.GENERAL_ERROR,
                    getMappedAPIMessage(context, APIStub.GeneralError.ERROR_UNKNOWN), null);
            break;
        }

        return commonReturnObject;
    }


    /**
     * Has effect only when called during a pass of makeCall, since makeCall clears the flag at the
     * start of every pass.
     */
    public final void markRequestForRetry() {
        mRetryRequest = true;
    }

    /**
     * Performs the common activity for all requests, like analytics and retrying the request when
     * it was marked for retry.
     * @param context
     * @return API response object.
     */
    public final ApiResponse <
    T > makeCall(Context context) {
        ApiResponse<T> returnObject;
        try {
            int tryCount = 0;
            // The body always runs once; it repeats only while the last pass marked a retry and
            // the pass count is still under _MAX_RETRY_LIMIT.
            do {
                // Cleared first so a mark left by an earlier pass cannot trigger another pass by
                // itself.
                mRetryRequest = false;
                preCallAnalytics(context);
                // For analytics
                StopWatch sw = new StopWatch();
                sw.start();
                // The stopwatch covers both the transport call and the handling below.
                HTTPResponse httpResponse = getHTTPResponse(context);
                if (httpResponse.getStatus() == HStatus.API_SUCCESS) {
                    returnObject = handleSuccess(context, httpResponse);
                } else {
                    returnObject = handleCommonErrors(context, httpResponse);
                }
                sw.stop();
                postCallAnalytics(context, sw.getTime());

                // Counted after handling, so the log line shows passes completed, for example
                // try:1/1 after the first pass.
                tryCount++;
                Log.d(mLogTag, "Api request completed, api:" + mLogTag + ", try:" + tryCount + "/"
                        + _MAX_RETRY_LIMIT + ", retry:" + mRetryRequest);
            } while (mRetryRequest && tryCount < _MAX_RETRY_LIMIT);
        } catch (Exception e) {
            Log.e(mLogTag, e.getMessage(), e);
            returnObject = new ApiResponse<T>(ApiResponse.APIStatus.GENERAL_ERROR,
                    getMappedAPIMessage(context, APIStub.GeneralError.ERROR_EXCEPTION), null);
        }

        return returnObject;
    }

    public final String getHostURL() {
        // A null or empty URL is reported as an empty string.
        return TextUtils.isEmpty(mHostURL) ? "" : mHostURL;
    }

    public final String getRequestXML() {
        return TextUtils.isEmpty(mRequestXML) ? "" : mRequestXML;
    }

    /**
     * Returns File which has to be uploaded, this file happens to have details of the file
     * which is being uploaded, Like name of file, format, size, etc.
     */
    public final File getRequestFile() {
        return mRequestFile;
    }

    /**
     * getMediaType, is needed when upload file is set
     * 
     * @return String media type
     */
    public final String getMediaType() {
        return mMediaType;
    }

    /**
     * Returns actual media file, this will have actual content
     */
    public final File getMediaFile() {
        return mMediaFile;
    }

    public final UploadProgressHandler getProgressHandler() {
        return mProgressHandler;
    }

    public final String getUploadIdentier() {
        return mUploadIdentifier;
    }

    public final String getContentType() {
        // Fixed form-urlencoded value, whichever body kind mRequestCharset records.
        return "application/x-www-form-urlencoded";
    }

    public final Charset getRequestCharset() {
        return mRequestCharset;
    }

    public final List<NameValuePair> getRequestHeaders() {
        // A fresh empty list is returned only when the field is null, and it is not stored, so
        // adding to it does not reach the request; the same holds for the cookie and form getters.
        return (mHeaderNVPair != null) ? mHeaderNVPair : new ArrayList<NameValuePair>();
    }

    public final List<NameValuePair> getRequestCookies() {
        return (mCookieList != null) ? mCookieList : new ArrayList<NameValuePair>();
    }

    public final List<NameValuePair> getRequestFormData() {
        return (mFormParamNVPair != null) ? mFormParamNVPair : new ArrayList<NameValuePair>();
    }

    public final BaseRequest.Type getHTTPRequestType() {
        // Requests that never set a host URL are treated as POST.
        return (mHTTPRequestType != null) ? mHTTPRequestType : BaseRequest.Type.HTTP_POST;
    }

    public final String getTrackingId() {
        return (mTrackingId == null) ? "" : mTrackingId;
    }

    public final void addHeader(String name, String value) {
        // Entries are only appended, so the same header name can appear more than once.
        mHeaderNVPair.add(new BasicNameValuePair(name, value));
    }

    protected final void addCookie(String name, String value) {
        mCookieList.add(new BasicNameValuePair(name, value));
    }

    public final void addFormParam(String name, String value) {
        // Created on first use, which is why toString shows a Form section only after a parameter
        // was added.
        if (mFormParamNVPair == null) {
            mFormParamNVPair = new ArrayList();
        }

        mFormParamNVPair.add(new BasicNameValuePair(name, value));
    }

    public final void setRequestXML(String requestXML) {
        mRequestXML = requestXML;
        // Switches the body kind back to UTF8, so calling this after a file or media setter
        // overrides that setter's choice.
        mRequestCharset = Charset.UTF8;
    }

    protected final void setRequestFileUpload(File requestFile) {
        mRequestFile = requestFile;
        // Marks the body as a raw byte stream taken from the request file.
        mRequestCharset = Charset.OCTET_STREAM;
    }

    /**
     * Set media file to prepare for uploading, in order to achieve that we need to set request charset
     * to appropriate value and need to use it while preparing http request. once set to media use the
     * same in other places
     *
     * @param mediaFile
     */
    protected final void setMediaFileUpload(File mediaFile) {
        mMediaFile = mediaFile;
        // The one-argument form always uses DEFAULT_MEDIA_TYPE, and other overloads fall back to
        // it when given no type.
        mRequestCharset = Charset.MEDIA_STREAM;
        mMediaType = DEFAULT_MEDIA_TYPE;
    }

    /**
     * This function used to set the file to be uploaded as part of http request and this file will be
     * considered as media.
     *
     * @param mediaFile
     * @param mediaType
     */
    public final void setMediaFileUpload(File mediaFile, String mediaType) {
        // A null or empty mediaType takes the one-argument path, so the type becomes
        // DEFAULT_MEDIA_TYPE.
        if (TextUtils.isEmpty(mediaType)) {
            setMediaFileUpload(mediaFile);
        } else {
            mMediaFile = mediaFile;
            mRequestCharset = Charset.MEDIA_STREAM;
            mMediaType = mediaType;
        }
    }

    public final void setMediaFileUpload(File mediaFile, UploadProgressHandler progressHandler,
            String uploadIdentifier) {
        mMediaFile = mediaFile;
        mProgressHandler = progressHandler;
        mUploadIdentifier = uploadIdentifier;
        // The progressive kind marks an upload that also carries a progress handler and an upload
        // identifier.
        mRequestCharset = Charset.MEDIA_STREAM_PROGRESSIVE;
        mMediaType = DEFAULT_MEDIA_TYPE;
    }

    protected final void setMediaFileUpload(File mediaFile, UploadProgressHandler progressHandler,
            String mediaType, String uploadIdentifier) {
        // A null or empty mediaType falls back to the three-argument overload and so to
        // DEFAULT_MEDIA_TYPE.
        if (TextUtils.isEmpty(mediaType)) {
            setMediaFileUpload(mediaFile, progressHandler, uploadIdentifier);
        } else {
            mMediaFile = mediaFile;
            mProgressHandler = progressHandler;
            mUploadIdentifier = uploadIdentifier;
            mRequestCharset = Charset.MEDIA_STREAM_PROGRESSIVE;
            mMediaType = mediaType;
        }
    }

    public final void setHostURL(String hostURL, BaseRequest.Type requestType) {
        mHostURL = hostURL;
        mHTTPRequestType = requestType;
    }

    /**
     * Takes both the URL and the HTTP method from the ServiceRequestURL in one step.
     */
    public final void setHostURL(ServiceRequestURL requestURL) {
        mHostURL = requestURL.getUrl();
        mHTTPRequestType = requestURL.getHttpType();
    }

    /**
     * Once set, this flag is never cleared, and it outranks setResponseAsStream.
     */
    public final void setResponseAsFile() {
        mIsResponseInFileRequested = true;
    }

    public final void setResponseAsStream() {
        mIsResponseAsStreamRequested = true;
    }

    /**
     * Builds a nested brace form such as
     * {Request:{HTTP-Type:GET}{URL:…}{Headers:{a:b}}{Cookies:}{XML:}}; header, cookie and form
     * values are written as they are, and only the XML body passes through maskPassword.
     */
    public String toString() {
        StringBuilder eachRequest = new StringBuilder();
        eachRequest.append("{Request:");
        eachRequest.append("{HTTP-Type:").append(getHTTPRequestType().getTypeString()).append("}");
        eachRequest.append("{URL:").append(getHostURL()).append("}");

        if (mHeaderNVPair != null) {
            eachRequest.append("{Headers:");

            for (NameValuePair eachValue : mHeaderNVPair) {
                eachRequest.append("{").append(eachValue.getName()).append(":")
                        .append(eachValue.getValue()).append("}");
            }

            eachRequest.append("}");
        }

        if (mCookieList != null) {
            eachRequest.append("{Cookies:");

            for (NameValuePair eachValue : mCookieList) {
                eachRequest.append("{").append(eachValue.getName()).append(":")
                        .append(eachValue.getValue()).append("}");
            }

            eachRequest.append("}");
        }

        if (mFormParamNVPair != null) {
            eachRequest.append("{Form:");

            for (NameValuePair eachValue : mFormParamNVPair) {
                eachRequest.append("{").append(eachValue.getName()).append(":")
                        .append(eachValue.getValue()).append("}");
            }

            eachRequest.append("}");
        }

        String requestData = getRequestXML();
        // Masking if any of the data contains password and make sure we don't
        // print hard coded password
        requestData = maskPassword(requestData);

        eachRequest.append("{XML:").append(requestData).append("}");

        eachRequest.append("}");

        return eachRequest.toString();
    }

    /**
     * The pattern runs only when the text contains password somewhere. The greedy group spans from
     * the first opening password tag to the last closing one, and String.replace then swaps every
     * occurrence of the captured text, so <password>abc</password> becomes
     * <password>**</password>; an empty capture is left alone.
     */
    protected String maskPassword(String requestData) {
        // formatting and masking password
        if (requestData.contains("password")) {
            Pattern patternObj = Pattern.compile("<password>(.*)</password>");
            Matcher matcherObj = patternObj.matcher(requestData);

            if (matcherObj.find() && !matcherObj.group(1).isEmpty()) {
                requestData = requestData.replace(matcherObj.group(1), "**");
            }
        }

        return requestData;
    }

    public static enum Type {
        HTTP_GET ("GET"), HTTP_PUT ("PUT"), HTTP_POST ("POST"), HTTP_DELETE ("DELETE"), HTTP_HEAD (
                "HEAD"), HTTP_UNKNOWN ("UNKNOWN");

        private String value;

        Type(String type) {
            value = type;
        }

        public final String getTypeString() {
            return value;
        }

        /**
         * Matching ignores case, so "get" yields HTTP_GET, while null or an unlisted verb such as
         * "PATCH" yields HTTP_UNKNOWN.
         */
        public static Type fromString(String text) {
            if (text != null) {
                for (Type each : Type.values()) {
                    if (text.equalsIgnoreCase(each.value)) {
                        return each;
                    }
                }
            }
            return HTTP_UNKNOWN;
        }
    }

    /**
     * Names the kind of request body rather than a text encoding, and is set by the body and media
     * setters above.
     */
    public static enum Charset {
        UTF8, OCTET_STREAM, MEDIA_STREAM, MEDIA_STREAM_PROGRESSIVE;
    }

    public HttpUriRequest getHttpRequest() {
        return mHttpRequest;
    }

    public void setHttpRequest(HttpUriRequest httpRequest) {
        mHttpRequest = httpRequest;
    }

    /**
     * Abort an ongoing HTTP request
     */
    public void abortRequest() {
        // Sets mRequestAborted before calling abort so isRequestAborted already reports true while
        // abort runs. The method does nothing when no request is stored or the request is already
        // aborted, and an UnsupportedOperationException from abort is only logged.
        try {
            if (mHttpRequest != null && !mHttpRequest.isAborted()) {
                mRequestAborted = true;
                mHttpRequest.abort();
            }
        } catch (UnsupportedOperationException e) {
            Log.e(mLogTag, "Exception while aborting request ", e);
        }

    }

    public boolean isRequestAborted() {
        return mRequestAborted;
    }

    /**
     * The default logs a warning and returns an empty string; subclasses that consume streamed
     * responses provide their own version.
     */
    public String handleResponseStream(Context context, InputStream responseStream,
            String contentType) throws NoConnectionException {
        Log.w(mLogTag, "Please override this function in your child api class");
        return "";
    }

    /**
     * Maps the api error code to a language specific message.
     * 
     * @param context
     * @param errorCode
     * @param defaultError
     * @return the mapped error message
     */
    public final String getMappedAPIMessage(Context context, int errorCode, String defaultError) {
        // Passes defaultError through to APIStub, together with this request's API_TAG.
        return APIStub.getErrorMessage(context, API_TAG, errorCode, defaultError);
    }

    public final String getMappedAPIMessage(Context context, APIStub.GeneralError error) {
        return APIStub.getErrorMessage(context, API_TAG, error);
    }
    
    protected void preCallAnalytics(Context context){
        // Setting default value as tracking id, in case if the trace api is not giving one
        String trackingId = TextUtils.isEmpty(mTaskTraceId) ?mTrackingId: mTaskTraceId;
        

        Log.d(mLogTag, "Pre analytics, trace:"+  trackingId+", tracking:"+mTrackingId);

        AnalyticsData.AttributeBundler builder = new AnalyticsData.AttributeBundler();
        builder.with("api", API_TAG.getApiName());
        builder.with("traceId", trackingId);
        builder.with("requestId", mTrackingId);
        builder.with("time", String.valueOf(System.currentTimeMillis()));
        builder.with("method", this.getHTTPRequestType().getTypeString());
        
        // The attributes are set on the shared API_REQUEST enum constant just before that constant
        // is logged.
        AnalyticsData.Event apiReqEvent = AnalyticsData.Event.API_REQUEST;
        apiReqEvent.setAttributes(builder.build());
        XShareAnalytics.logEventData(context, apiReqEvent);
    }
    
    /**
     * Sends the same identifiers as preCallAnalytics but no method attribute, and its time value
     * is taken after handling has finished.
     */
    protected void postCallAnalytics(Context context, long timeTaken){
        // Setting default value as tracking id, in case if the trace api is not giving one
        String trackingId = TextUtils.isEmpty(mTaskTraceId) ?mTrackingId: mTaskTraceId;

        Log.d(mLogTag, "Post analytics, trace:"+  trackingId+", tracking:"+mTrackingId);

        AnalyticsData.AttributeBundler builder = new AnalyticsData.AttributeBundler();
        builder.with("api", API_TAG.getApiName());
        builder.with("traceId", trackingId);
        builder.with("requestId", mTrackingId);
        builder.with("time", String.valueOf(System.currentTimeMillis()));
        
        AnalyticsData.Event apiRespEvent = AnalyticsData.Event.API_RESPONSE;
        apiRespEvent.setAttributes(builder.build());
        XShareAnalytics.logEventData(context, apiRespEvent);
    }
}
