/*
 * Rejects shares for a set of shared file GUIDs. The GUIDs are comma-joined into the URL path, and
 * the optional phone-number and user-id target lists become sharetotns and sharetouids query
 * parameters. The constructor stores the lists, which are read later when setURL runs, and passes
 * a null session token to the parent. handleSuccess parses a 200 body into a string and maps 401
 * to SESSION_INVALID. For any other status it may mark the request for retry, then logs the error
 * and returns API_ERROR with a mapped message.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.ServiceRequestURL;
import net.taldalor.xfinityshare.common.http.XCloudRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.RejectShareParser;
import net.taldalor.xfinityshare.utilities.Log;

import org.apache.commons.lang3.StringUtils;

import cz.msebera.android.httpclient.util.TextUtils;

public class RejectShareAPI extends XCloudRequest<String> {

    private final static String TAG = RejectShareAPI.class.getSimpleName();
    /**
     * The lists are kept by reference, so changes the caller makes before setURL runs show up in
     * the URL.
     */
    private ArrayList<String> mFileGuids;
    private ArrayList<String> mTnShareList;
    private ArrayList<String> mUidShareList;

    /**
     * Constructor for the API.
     *
     * @param shareGuidList - GUIDs of the shared files
     */
    public RejectShareAPI(Context context, ArrayList<String> shareGuidList, ArrayList<String> tnShareList, ArrayList<String> uidShareList) {
        super(context, TAG, APIStub.APIName.XCLOUD_REJECT_SHARE, null);

        mFileGuids = shareGuidList;
        mTnShareList = tnShareList;
        mUidShareList = uidShareList;

        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context) {
        // Declares a form-encoded content type, although this class adds no form params or body of
        // its own.
        addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Comma-joins the list, then URL-encodes the whole string as UTF-8, so ["a","b"] becomes
     * "a%2Cb". If the encoding fails, the raw joined string "a,b" is used instead.
     */
    private String getURLEncodedArgList(ArrayList<String> guidList) {
        String argList;
        try {
            argList = URLEncoder.encode(StringUtils.join(guidList, ','), "utf-8");
        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, " Failed to set query params in URL ", e);

            // not encoding the parameters
            argList = StringUtils.join(guidList, ',');
        }

        return argList;
    }

    @Override
    protected void setURL(Context context) {
        String params = "";

        // A null or empty target list leaves its parameter out entirely.
        if (mTnShareList != null && !mTnShareList.isEmpty()) {
            params = "?sharetotns=" + getURLEncodedArgList(mTnShareList);
        }

        if (mUidShareList != null && !mUidShareList.isEmpty()) {

            // Picks "?" or "&" depending on whether a parameter already exists. Both lists give
            // "?sharetotns=...&sharetouids=...", and only user ids give "?sharetouids=...".
            if (TextUtils.isEmpty(params)) {
                params = "?sharetouids=";
            } else {
                params += "&sharetouids=";
            }

            params += getURLEncodedArgList(mUidShareList);
        }

        // File GUIDs are joined with commas without URL encoding, and the query string is appended
        // after the substitution.
        final ServiceRequestURL URL = APIStub.getURLBuilder(context, API_TAG)
                .substitute(APIStub.URLTag.UTAG_FILE_GUIDS, StringUtils.join(mFileGuids, ',')).append(params).createNew();

        setHostURL(URL);
    }

    @Override
    protected void setRequestBody(Context context) {
    }

    @Override
    protected void setCookies(Context context) {

    }

    @Override
    protected void setFormParams(Context context) {

    }

    @Override
    protected ApiResponse<String> handleSuccess(Context context, BaseRequest<String>.HTTPResponse response) throws IOException {
        int httpCode = response.getHttpCode();
        ApiResponse<String> apiResponse;
        if (httpCode == HttpURLConnection.HTTP_OK) {
            String responseSting = new RejectShareParser().parse(response.getResponseStream());
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", responseSting);
        } else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        } else {
            // Only status codes that checkHttpCodeForRequestRetry accepts flag the request for
            // another attempt; logging and the error result follow either way.
            if (checkHttpCodeForRequestRetry(context, httpCode)) {
                markRequestForRetry();
            }

            logAnalyticsError(context, response);

            final String errorMessage = getMappedAPIMessage(context, httpCode, null);
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR, errorMessage, null);
        }

        return apiResponse;
    }

}
