/*
 * Asks the server, with a GET to a given upload URL, which parts of an upload it already holds,
 * and turns a 200 reply into a list of UploadedFileInfo through GetUploadedPartsParser. The
 * header, cookie, form and body hooks add nothing, so the request carries the URL plus whatever
 * the XCloudRequest constructor sets.
 */
package net.taldalor.xfinityshare.common.http;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetUploadedPartsParser;
import net.taldalor.xfinityshare.pojo.UploadedFileInfo;

public class GetUploadedParts extends XCloudRequest < ArrayList< UploadedFileInfo >> {

    private String mUploadURL;

    private static final String TAG = GetUploadedParts.class.getSimpleName();

    @Override
    public void setHeaders(Context context) {
    }

    @Override
    public void setCookies(Context context) {
    }

    @Override
    public void setFormParams(Context context) {
    }
    
    public GetUploadedParts(Context context, String uploadURL, String taskTraceId) {
        super(context, TAG, APIStub.APIName.XCLOUD_GET_UPLOADPARTS_FROMSERVER, taskTraceId);
        mUploadURL = uploadURL;
    }

    @Override
    public void setURL(Context context) {
        // Runs on every pass through getHTTPResponse and fixes the method to GET.
        setHostURL(mUploadURL, Type.HTTP_GET);
    }

    @Override
    public void setRequestBody(Context context) {
    }

    @Override
    public ApiResponse < ArrayList< UploadedFileInfo >> handleSuccess(Context context, HTTPResponse response) {
        
        // A 401 becomes SESSION_INVALID with an empty message, and any other non-200 code, for
        // example 500, becomes API_ERROR with a message mapped from that code and a null payload.
        int httpCode = response.getHttpCode(); 
        ApiResponse < ArrayList<UploadedFileInfo>> toReturn;
        if(httpCode == HttpURLConnection.HTTP_OK ){
            GetUploadedPartsParser parser = new GetUploadedPartsParser();
            ArrayList<UploadedFileInfo> parseUploadedInfo = parser.parse(response.getResponse());
            toReturn = new ApiResponse < ArrayList<UploadedFileInfo>>(ApiResponse.APIStatus.SUCCESS, "", parseUploadedInfo);
        }else if(httpCode == HttpURLConnection.HTTP_UNAUTHORIZED ){
            toReturn = new ApiResponse < ArrayList<UploadedFileInfo>>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        }else{
            // When the inherited check accepts the code, the request is marked so makeCall may run
            // another pass within _MAX_RETRY_LIMIT.
            if(checkHttpCodeForRequestRetry(context, httpCode)){
                markRequestForRetry();
            }
            toReturn = new ApiResponse < ArrayList<UploadedFileInfo>>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, httpCode, null), null);
        }
        return toReturn;
    }

}
