/*
 * Sends a share notification for uploaded files. The constructor stores the ShareNotifyPojo, which
 * is read only when setRequestBody runs. That method builds a JSON body from the pojo plus the
 * user's display name, mapped uid and device id. The request carries an x-server-name header and a
 * service-id URL. handleSuccess parses a 200 stream into a ShareAndNotifyPojo and maps 401 to
 * SESSION_INVALID. Any other status has its body parsed as an XCommError, whose server error code
 * feeds the logging and the message mapping.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCommRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.parser.ShareAndNotifyParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.ShareAndNotifyPojo;
import net.taldalor.xfinityshare.pojo.ShareNotifyPojo;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications for the sharing feature set
 */
public class ShareAndNotifyAPI extends XCommRequest<ShareAndNotifyPojo> {

    private final static String TAG = ShareAndNotifyAPI.class.getSimpleName();
    private ShareNotifyPojo mShareNotifyPojo;

    /**
     * Constructor for the API.
     */
    public ShareAndNotifyAPI(Context context, ShareNotifyPojo shareNotifyPojo, String userAccessToken) {
        super(context, TAG, APIStub.APIName.XCOMM_SHARE_NOTIFY, userAccessToken);

        mShareNotifyPojo = shareNotifyPojo;
        setResponseAsStream();
    }

    @Override
    protected void setHeaders(Context context) {
        addHeader("x-server-name", context.getString(R.string.sas_server_name_header));
    }

    @Override
    protected void setCookies(Context context) {

    }

    @Override
    protected void setFormParams(Context context) {

    }

    @Override
    protected void setURL(Context context) {
        setHostURL(APIStub.getURLBuilder(context, API_TAG).substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id)).createNew());
    }

    @Override
    protected void setRequestBody(Context context) {
        // All keys go into one JSONObject, which is serialized once at the end.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("displayName", EStub.getDisplayName(context));

            // Share photos sets typeDisplay "photo(s)" and event "photo"; share video or stream
            // sets "video(s)" and "video". Any other upload type omits both keys.
            if (mShareNotifyPojo.getUploadType() == UploadActionType.ACTION_SHARE_PHOTOS) {
                jsonObject.put("typeDisplay", "photo(s)");
                jsonObject.put("event", "photo");
            } else if (mShareNotifyPojo.getUploadType() == UploadActionType.ACTION_SHARE_VIDEO || mShareNotifyPojo.getUploadType() == UploadActionType.ACTION_STREAM) {
                jsonObject.put("typeDisplay", "video(s)");
                jsonObject.put("event", "video");
            }

            jsonObject.put("fromUID", EStub.getMappedUid(context));
            // fromTN is always sent as an empty string.
            jsonObject.put("fromTN", "");
            jsonObject.put("instanceId", DeviceStateUtils.getDeviceId(context));

            // Each target list is copied in order into a JSONArray, so an empty list is sent as
            // [].
            JSONArray shareToUids = new JSONArray();

            for (String uid : mShareNotifyPojo.getEmailShareTargets()) {
                shareToUids.put(uid);
            }

            jsonObject.put("shareToUids", shareToUids);

            JSONArray shareTotns = new JSONArray();

            for (String uid : mShareNotifyPojo.getTNShareTargets()) {
                shareTotns.put(uid);
            }

            jsonObject.put("shareToTns", shareTotns);

            jsonObject.put("eventName", mShareNotifyPojo.getEventTitle());

            JSONArray fileGuidList = new JSONArray();

            for (String fileGuid : mShareNotifyPojo.getFileGuids()) {
                fileGuidList.put(fileGuid);
            }
            jsonObject.put("fileGuidList", fileGuidList);
            // With org.json, putting a null value removes the key, so a null event GUID or tag
            // GUID leaves that key out.
            jsonObject.put("eventFileGuid", mShareNotifyPojo.getEventGuid());
            jsonObject.put("tagGuid", mShareNotifyPojo.getTagGuid());

        } catch (JSONException exception) {
            // After a JSONException the error is only logged, and the body is still sent with
            // whatever keys were added before the failure.
            Log.e(TAG, exception.getMessage(), exception);
        }

        // setRequestXML receives the JSON text; the body is JSON despite the method's name.
        setRequestXML(jsonObject.toString());
    }

    @Override
    protected ApiResponse<ShareAndNotifyPojo> handleSuccess(Context context, BaseRequest<ShareAndNotifyPojo>.HTTPResponse response) throws IOException {
        int httpCode = response.getHttpCode();
        ApiResponse<ShareAndNotifyPojo> apiResponse;
        if (httpCode == HttpURLConnection.HTTP_OK) {
            ShareAndNotifyPojo data = new ShareAndNotifyParser().parse(response.getResponseStream());
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SUCCESS, "", data);
        } else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
        } else {
            // The error body is parsed the same way as in STBDevicesAPI, so its server error code
            // can refine the message.
            XCommError errorResponse = new XCommErrorResponseParser().parse(response.getResponseStream());
            logAnalyticsError(context, response, errorResponse);
            final String errorMessage = getMappedAPIMessage(context, httpCode, errorResponse.getServerErrorCode());
            apiResponse = new ApiResponse<>(ApiResponse.APIStatus.API_ERROR, errorMessage, null);
        }

        return apiResponse;
    }

}
