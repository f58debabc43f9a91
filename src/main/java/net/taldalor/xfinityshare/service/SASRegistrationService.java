/*
 * Keeps this device's server-side push registration in step with the local notification setting.
 * makeCall reads the server's device record through getCurrentRegistrationDetails. When
 * notifications are on, it calls updatePushRegistrations if the server has no token or
 * isUpdateRequired reports a token or topic mismatch. When they are off, it deletes a registration
 * that still holds a token. Each API status is mapped to GeneralAPIException,
 * SessionExpiredException or ServerAPIErrorException, which makeCall turns into an ACTION_FAILURE
 * event or a SESSION_EXPIRED result; finishing without an exception posts ACTION_SUCCESS.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.taldalor.xfinityshare.api.DeleteDeviceAPI;
import net.taldalor.xfinityshare.api.GetDeviceAPI;
import net.taldalor.xfinityshare.api.UpdateDeviceAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Push_Registration_Event;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.GetDevicePojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class SASRegistrationService extends BaseXCommService {
	private static final String TAG = SASRegistrationService.class.getSimpleName();

	/**
	 * Both actions are prefixed with TAG, the simple class name, so these strings differ from
	 * other services' actions such as ShareCastService's.
	 */
	public static final String ACTION_SUCCESS = TAG + "api_sas_registration_service_success";
	public static final String ACTION_FAILURE = TAG + "api_sas_registration_service_failure";
	
	public SASRegistrationService() {
		super(TAG);
	}
	
	/**
	 * Starts the service with a bare intent; makeCall reads nothing from the intent, so every run
	 * checks the full state afresh.
	 */
	public static void checkRegistration(final Context context) {
		context.startService(new Intent(context, SASRegistrationService.class));
	}

	@Override
	protected SessionStatus makeCall(Intent intent) {
		SessionStatus status = SessionStatus.SESSION_FINE;
		try {
			// With no GCM token there is nothing to register, so the run ends as SESSION_FINE
			// without posting either action.
			if(TextUtils.isEmpty(XSPrefManager.getGCMToken(getApplicationContext()))) {
				Log.w(TAG, "GCM token is empty, no point in checking SAS push registration status");
				return status;
			}			
			GetDevicePojo getDevicePojo = null;
			// Swallowing a server-side error leaves getDevicePojo null, so an enabled device
			// registers; a disabled one passes the error on. Connection and session errors still
			// reach the outer catches.
			try {
				getDevicePojo = getCurrentRegistrationDetails();
			} catch (ServerAPIErrorException e) {
				if(!XSPrefManager.getLocalNotificationStatus(getApplicationContext())) {
					throw e;
				}
			}
			
			if(XSPrefManager.getLocalNotificationStatus(getApplicationContext())) {
				Log.d(TAG, "Settings are enabled locally");
				
				// Reached with a null record after a swallowed server error, or with a record that
				// holds no token; either way the device registers.
				if(getDevicePojo == null || TextUtils.isEmpty(getDevicePojo.getToken())) {
					Log.d(TAG, "No push registration present on server, attempting ... ");
					updatePushRegistrations();
				} else {
					if(isUpdateRequired(getDevicePojo)) {
						updatePushRegistrations();
					} else {
						Log.d(TAG, "Device is already registered for Push, token: " + getDevicePojo.getToken());
					}
				}
				
			} else {
				Log.d(TAG, "Settings are disabled locally");
				if(getDevicePojo != null && !TextUtils.isEmpty(getDevicePojo.getToken())) {
					// Deregisters only when the server still holds a token. A non-success
					// response is reported as a failure.
					ApiResponse<?> deleteResponse = new DeleteDeviceAPI(getApplicationContext()).makeCall(getApplicationContext());
					switch (deleteResponse.getStatus()) {
					case SUCCESS:
						break;
					case NO_CONNECTION:
					case GENERAL_ERROR:
						throw new GeneralAPIException(deleteResponse.getResponseMessage());
					case SESSION_INVALID:
						throw new SessionExpiredException(deleteResponse.getResponseMessage());
					default:
						throw new ServerAPIErrorException(deleteResponse.getResponseMessage());
					}
				}
			}
			// Reached only when no step threw, including runs that needed no API call at all.
			sendLocalBroadcast(ACTION_SUCCESS, "");
		} catch (SessionExpiredException e) {
			status = SessionStatus.SESSION_EXPIRED;
		} catch (GeneralAPIException e) {
			Log.e(TAG, "GeneralAPIException occured with message : " + e.getMessage(), e);
			sendLocalBroadcast(ACTION_FAILURE, e.getMessage());
		} catch (ServerAPIErrorException e) {
			Log.e(TAG, "ServerAPIErrorException occured with message : " + e.getMessage(), e);
			sendLocalBroadcast(ACTION_FAILURE, e.getMessage());
		}
		return status;
	}
	
	/**
	 * Maps the get-device response: SUCCESS returns the server record, RESOURCE_NOT_FOUND and any
	 * unlisted status return a new empty GetDevicePojo, and the other listed statuses throw, so a
	 * returned value means the call itself did not fail.
	 */
	private GetDevicePojo getCurrentRegistrationDetails() throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {
		ApiResponse<GetDevicePojo> response = new GetDeviceAPI(getApplicationContext())
			.makeCall(getApplicationContext());

			GetDevicePojo gcmDevicePOJO = null;
			switch (response.getStatus()) {
			case SUCCESS:
				Log.d(TAG, "getDeviceAPI completed successfully");
				gcmDevicePOJO = response.getResponseData();
				break;

			case RESOURCE_NOT_FOUND:
				Log.d(TAG, "getDeviceAPI::Resource is not found, so calling createDeviceAPI");
				gcmDevicePOJO = new GetDevicePojo();
				return gcmDevicePOJO;
				
			case NO_CONNECTION:
			case GENERAL_ERROR:
				throw new GeneralAPIException(response.getResponseMessage());

			case SESSION_INVALID:
				throw new SessionExpiredException(response.getResponseMessage());

			case API_ERROR:
			case NO_DATA_CHANGE:
			case CUSTOM_STATE_1:
			case CUSTOM_STATE_2:
			case ABORTED:
				throw new ServerAPIErrorException(response.getResponseMessage());
			default:
				gcmDevicePOJO = new GetDevicePojo();
				break;
			}
			return gcmDevicePOJO;
	}
	
	/**
	 * RESOURCE_NOT_FOUND is an error here, unlike in getCurrentRegistrationDetails. With no
	 * default case, a status outside the listed ones returns normally and makeCall treats it as
	 * success.
	 */
	private void updatePushRegistrations() throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {
		ApiResponse<Void> response = new UpdateDeviceAPI(getApplicationContext())
		.makeCall(getApplicationContext());

		switch (response.getStatus()) {
		case SUCCESS:
			Log.d(TAG, "updateDeviceAPI completed successfully");
			break;

		case NO_CONNECTION:
		case GENERAL_ERROR:
			throw new GeneralAPIException(response.getResponseMessage());

		case SESSION_INVALID:
			throw new SessionExpiredException(response.getResponseMessage());

		case RESOURCE_NOT_FOUND:
		case API_ERROR:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
		case ABORTED:
			throw new ServerAPIErrorException(response.getResponseMessage());
		}
	}
	
	/**
	 * Returns true when the stored GCM token differs from the server's, ignoring case, or when a
	 * topic is missing from either list. Example: local topics [a, b] against server [a] returns
	 * true on b; [a] against [a, c] returns true on c; [a, b] against [b, a] returns false, since
	 * order is ignored.
	 */
	private boolean isUpdateRequired(GetDevicePojo getDevicePojo) {
		
		String gcmToken = XSPrefManager.getGCMToken(getApplicationContext());
		
		if (gcmToken.equalsIgnoreCase(getDevicePojo.getToken())){
			ArrayList<String> entitlements = EStub.getPushSubscribedTopics(getApplicationContext());
			for(String entitlement : entitlements) {
				if(!getDevicePojo.getSubscriptions().contains(entitlement)) {
					Log.d(TAG, "Detected change in push entitlements, upgrade, meta: " + entitlement);
					return true;
				}
			}
			for(String registeredEntitlement : getDevicePojo.getSubscriptions()) {
				if(!entitlements.contains(registeredEntitlement)) {
					Log.d(TAG, "Detected change in push entitlements, downgrade, meta: " + registeredEntitlement);
					return true;
				}
			}
		} else {
			Log.d(TAG, "Detected mismatch in client and server gcm tokens, meta: " + gcmToken);
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Uses a plain EventBus post, so only subscribers registered at that moment receive the event.
	 */
	private void sendLocalBroadcast(String action, String message) {
		EventBus.getDefault().post(new EBO_Push_Registration_Event(action, message));
	}
	
}
