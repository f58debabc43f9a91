/*
 * Uploads one numbered part of a file as an HTTP PUT and turns the server's answer into an
 * ApiResponse carrying that part's ETag. The constructor stores the part, URL, progress handler
 * and optional ETag. The overrides add a Content-MD5 header when an ETag is known, append the part
 * number to the URL, and attach the part file with its progress handler. handleSuccess parses the
 * JSON body and maps the status code: 200 with an ETag succeeds, 400 with xCloud-0003 succeeds
 * only when the response ETag header equals the part's own ETag, 401 marks the session invalid,
 * and any other code is an error that may also be flagged for retry.
 */
package net.taldalor.xfinityshare.common.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.UploadFilePartParser;
import net.taldalor.xfinityshare.pojo.UploadResponsePojo;
import net.taldalor.xfinityshare.utilities.Log;

public class UploadFilePartAPI extends XCloudRequest<String> {

    /**
     * Message code the server sends with a 400 when it rejects the Content-Length.
     */
    public static final String ERROR_CODE_XCLOUD_0003 = "xCloud-0003";

    private static final String TAG = UploadFilePartAPI.class.getSimpleName();

    private UploadProgressHandler mPHandler;

    private int mPartNum;

    private String mUploadURL;

    private String mPartEtag;

    private File mPart;

    private String mUniqueId;

    public UploadFilePartAPI(final Context context, String uploadURL,
                             int partNum, File part, UploadProgressHandler pHandler,
                             String uniqueId, final String taskTraceId) {
        // No ETag is passed, so no Content-MD5 header is sent, and an xCloud-0003 reply can never
        // match, because equalsIgnoreCase(null) is false.
        this(context, uploadURL, partNum, null, part, pHandler, uniqueId, taskTraceId);
    }

    public UploadFilePartAPI(final Context context, String uploadURL,
                             int partNum, String partEtag, File part, UploadProgressHandler pHandler,
                             String uniqueId, final String taskTraceId) {
        // Every part request uses the XCLOUD_UPLOAD_NEWFILE API name; taskTraceId feeds the
        // x-trace header that the base class adds.
        super(context, TAG, APIStub.APIName.XCLOUD_UPLOAD_NEWFILE, taskTraceId);

        this.mPHandler = pHandler;
        this.mPart = part;
        this.mPartNum = partNum;
        this.mUploadURL = uploadURL;
        this.mUniqueId = uniqueId;
        this.mPartEtag = partEtag;
    }

    @Override
    protected void setHeaders(Context context) {

        //Update MD5 header in the request if the etag is present.
        if (!TextUtils.isEmpty(mPartEtag)) {
            addHeader("Content-MD5", mPartEtag);
        }
    }

    @Override
    protected void setCookies(Context context) {
    }

    @Override
    protected void setFormParams(Context context) {

    }

    @Override
    protected void setURL(Context context) {
        // The separator depends on whether a query string already exists: "/upload?id=7" with part
        // 3 becomes "/upload?id=7&partNumber=3", and "/upload" becomes "/upload?partNumber=3". The
        // combined URL is stored back into the field.
        mUploadURL = mUploadURL + (mUploadURL.indexOf('?') >= 0 ? "&" : "?") + "partNumber=" + String.valueOf(mPartNum);
        setHostURL(mUploadURL,
                BaseRequest.Type.HTTP_PUT);
    }

    @Override
    protected void setRequestBody(Context context) {
        setMediaFileUpload(this.mPart, this.mPHandler, this.mUniqueId);
    }

    @Override
    protected ApiResponse<String> handleSuccess(final Context context, final HTTPResponse httpResponse) {

        ApiResponse<String> response = null;
        UploadResponsePojo file = null;

        int respCode = httpResponse.getHttpCode();

        //Sample Response for the Success Case
        //{"MessageCode":"xCloud-0000","Data":"100%
        //Completed","MessageParams":null,"Message":"100% Completed"}
        file = new UploadFilePartParser().parse(httpResponse
                .getResponse());

        // The body is parsed before branching so that every branch can use its message code.
        if (respCode == HttpURLConnection.HTTP_OK) {

            String etag = file.getETag();

            if (!TextUtils.isEmpty(etag)) {
                response = new ApiResponse<String>(ApiResponse.APIStatus.SUCCESS, "", etag);
            } else {
                // A 200 reply without an ETag is still treated as an API error.
                response = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, respCode, file.getMessageCode()), null);
            }

        } else if (respCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            //Sample response
            //{"MessageCode":"xCloud-0003","Data":"Invalid Content-Length","MessageParams":null,"Message":"Invalid Content-Length"}

            if (ERROR_CODE_XCLOUD_0003.equalsIgnoreCase(file.getMessageCode())) {

                Log.w(TAG, String.format("Received xCloud-0003 error :: " +
                        "will verify responseEtag with partEtag and act.."));

                // Read from the response headers; this is an empty string when no ETag header is
                // present.
                String responseEtag = getResponseEtag(httpResponse);

                // A match means the server already holds this part intact, so the stored part ETag
                // is returned as success.
                if (responseEtag.equalsIgnoreCase(mPartEtag)) {

                    Log.d(TAG, String.format("Received xCloud-0003 error :: " +
                            "server has full file, returning sucess"));

                    response = new ApiResponse<String>(ApiResponse.APIStatus.SUCCESS, "", mPartEtag);
                } else {

                    response = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, respCode, file.getMessageCode()), null);
                }

            } else {

                response = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, respCode, file.getMessageCode()), null);
            }

        } else if (respCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

            // A 401 reply carries no message and no ETag.
            response = new ApiResponse<String>(ApiResponse.APIStatus.SESSION_INVALID, "", null);

        } else {

            // Only codes in the configured retry list set the retry flag, and the result is still
            // reported as API_ERROR.
            if (checkHttpCodeForRequestRetry(context, respCode)) {

                markRequestForRetry();
            }

            response = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, respCode, file.getMessageCode()), null);

        }


        return response;
    }
}
