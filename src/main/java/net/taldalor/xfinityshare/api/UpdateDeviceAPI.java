/*
 * Sends this device's push-notification details to a URL that identifies the service and the
 * device, and maps the reply to an ApiResponse with no payload. The JSON body carries the stored
 * push token, the OS type, the mapped user ID, the device model and the list of subscribed topics.
 * handleSuccess treats 200 as success and 401 as an invalid session. Any other status is parsed as
 * an XComm error, logged to analytics and returned as API_ERROR.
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
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDeviceAPI extends XCommRequest<Void> {
	
	private static final String TAG = UpdateDeviceAPI.class.getSimpleName();
	
	public UpdateDeviceAPI(Context context) {
		super(context, TAG, APIStub.APIName.XCOMM_NOTIFICATION_UPDATE_DEVICE , null);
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
		// Both URL placeholders are filled here: the service ID from resources and the device ID
		// from DeviceStateUtils.
		setHostURL(APIStub.getURLBuilder(context, API_TAG).
				substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id))
				.substitute(APIStub.URLTag.UTAG_DEVICE_ID, DeviceStateUtils.getDeviceId(context)) 
				.createNew());
	}

	@Override
	protected void setRequestBody(Context context) {
		// The body is built as one flat object, e.g.
		// {"token":…,"type":…,"user":…,"description":…,"subscriptions":[…]}.
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("token", XSPrefManager.getGCMToken(context));
			jsonBody.put("type", DeviceStateUtils.getOSType());
			jsonBody.put("user", EStub.getMappedUid(context));
			jsonBody.put("description", DeviceStateUtils.getDeviceModel());
			JSONArray deviceSubs = new JSONArray();
			// Topics are copied into the array in iteration order; an empty collection still
			// yields "subscriptions":[].
			for (String subscribeUID : EStub.getPushSubscribedTopics(context)) {
			    deviceSubs.put(subscribeUID);
			}
			jsonBody.put("subscriptions", deviceSubs);
			setRequestXML(jsonBody.toString());
		} catch (Exception e) {
			// A failure in any lookup or put inside the try is only logged, and setRequestXML is
			// then not reached, so no body is set by this call.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected ApiResponse<Void> handleSuccess(Context context,
			BaseRequest<Void>.HTTPResponse response) throws IOException {
		ApiResponse<Void> responseVO = null;
		int httpCode = response.getHttpCode();

		if (httpCode == HttpURLConnection.HTTP_OK) {			
			responseVO = new ApiResponse<Void>(ApiResponse.APIStatus.SUCCESS, "", null);
		} else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			responseVO = new ApiResponse<Void>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
		} else {
			// Statuses other than 200 and 401 all take this path.
			XCommErrorResponseParser errParser = new XCommErrorResponseParser();
			XCommError err = errParser.parse(response.getResponseStream());
			logAnalyticsError(context, response, err);
			responseVO = new ApiResponse<Void>(ApiResponse.APIStatus.API_ERROR,
					getMappedAPIMessage(context, httpCode, err.getServerErrorCode())
					, null);

		}
		return responseVO;
	}

}
