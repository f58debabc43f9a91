/*
 * Registers this device with an XComm profile service by filling in the hooks of XCommRequest. The
 * constructor picks the registration API entry and asks for a streamed response. setHeaders adds a
 * server-name header, setURL fills the service-id placeholder of the configured URL, and
 * setRequestBody serializes the user alias and a device-info object as JSON. handleSuccess then
 * turns the HTTP code and streamed body into an ApiResponse holding a DeviceRegistrationPojo, a
 * session-invalid status, or a mapped error message. Cookies and form parameters are not set.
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
import net.taldalor.xfinityshare.parser.DeviceRegistrationParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.DeviceRegistrationPojo;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONObject;

/**
 * API - Device Registration
 */
public class DeviceRegistrationAPI extends XCommRequest<DeviceRegistrationPojo> {
	private static final String TAG = DeviceRegistrationAPI.class.getSimpleName();
	
	/**
	 * Constructor for the class.
	 * @param context Android Context.
	 */
	public DeviceRegistrationAPI(Context context) {
		// No auth token is passed to the base class, and setResponseAsStream is what lets
		// handleSuccess read the body through getResponseStream.
		super(context, TAG, APIStub.APIName.RTCG_PROFILE, null);
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) {
		addHeader("x-server-name", context.getString(R.string.rtcgir_server_name_header));
	}

	@Override
	protected void setCookies(Context context) {
		// Do nothing
	}

	@Override
	protected void setURL(Context context) {
		setHostURL(APIStub.getURLBuilder(context, API_TAG)
				.substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id))
				.createNew());
	}

	@Override
	protected void setRequestBody(Context context) {
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("alias", EStub.getAlias(context));
			
			JSONObject deviceInfoObj = new JSONObject();
			
			deviceInfoObj.put("instanceId", DeviceStateUtils.getDeviceId(context));
			// deviceType and osType below both come from getOSType, so the two fields always hold
			// the same value.
			deviceInfoObj.put("deviceType", DeviceStateUtils.getOSType());
			deviceInfoObj.put("deviceDisplayName", DeviceStateUtils.getDeviceModel());
			// mdn is always sent as an empty string.
			deviceInfoObj.put("mdn", "");
			deviceInfoObj.put("deviceIp", DeviceStateUtils.getLocalIpAddress());
			deviceInfoObj.put("manufacturer", DeviceStateUtils.getManufacturer());
			deviceInfoObj.put("osType", DeviceStateUtils.getOSType());
			deviceInfoObj.put("osVersion", DeviceStateUtils.getOSVersion());
			deviceInfoObj.put("appId", context.getResources().getString(R.string.appID));
			// appVersion is the installed package's versionName, and a failed package lookup lands
			// in the catch below.
			deviceInfoObj.put("appVersion", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0)
					.versionName);
			
			requestObj.put("deviceInfo", deviceInfoObj);
			setRequestXML(requestObj.toString());
			
		} catch (Exception e) {
			// Any exception, including a JSON or package lookup failure, is only logged;
			// setRequestXML is then skipped, so this method sets no body.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void setFormParams(Context context) {
		// Do nothing
	}

	@Override
	protected ApiResponse<DeviceRegistrationPojo> handleSuccess(
			Context context, BaseRequest<DeviceRegistrationPojo>.HTTPResponse response) throws IOException {
		ApiResponse<DeviceRegistrationPojo> result;
		
		switch (response.getHttpCode()) {
			case HttpURLConnection.HTTP_OK:
				DeviceRegistrationPojo outData = new DeviceRegistrationParser()
						.parse(response.getResponseStream());
				result = new ApiResponse<DeviceRegistrationPojo>(ApiResponse.APIStatus.SUCCESS,
						"", outData);
				break;
			// A 401 is reported as SESSION_INVALID without reading the body.
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				result = new ApiResponse<DeviceRegistrationPojo>(ApiResponse.APIStatus.SESSION_INVALID,
						"", null);
				break;
			default:
				// Other codes are parsed as an XComm error, and its server error code refines the
				// message from getMappedAPIMessage; unlike the XCloud requests in this package, no
				// retry is marked here.
				XCommError errorData = new XCommErrorResponseParser().parse(response.getResponseStream());
				logAnalyticsError(context, response, errorData);
				result = new ApiResponse<DeviceRegistrationPojo>(ApiResponse.APIStatus.API_ERROR,
						getMappedAPIMessage(context, response.getHttpCode(), errorData.getServerErrorCode()),
						null);
		}
		return result;
	}

}
