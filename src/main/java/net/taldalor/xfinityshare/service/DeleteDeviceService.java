/*
 * Calls the delete-device API for the current device and reports the outcome as an
 * EBO_Delete_Device_Event on the EventBus. The event carries ACTION_SUCCESS or ACTION_FAILURE, and
 * on failure the API's message; an invalid session is passed back to the base class for renewal
 * and retry.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.api.DeleteDeviceAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Delete_Device_Event;

public class DeleteDeviceService extends BaseXCommService {
	
	private static final String TAG = DeleteDeviceService.class.getSimpleName();
	
	/**
	 * Both action strings start with the class's simple name, for example "DeleteDeviceService"
	 * followed by the suffix, which is the value subscribers compare against.
	 */
	public static final String ACTION_SUCCESS = TAG + "api_delete_device_service_success";
	
	public static final String ACTION_FAILURE = TAG + "api_delete_device_service_failure";	

	public DeleteDeviceService() {
		super(TAG);
	}
	
	public static void startService(Context context) {
		context.startService(new Intent(context, DeleteDeviceService.class));
	}

	@Override
	protected SessionStatus makeCall(Intent intent) {
		SessionStatus result = SessionStatus.SESSION_FINE;
		
		ApiResponse<Void> apiResponse = new DeleteDeviceAPI(getApplicationContext()).makeCall(getApplicationContext());
		
		switch (apiResponse.getStatus()) {
		case SUCCESS:
			sendLocalBroadcast(ACTION_SUCCESS,"");				
			break;
		case GENERAL_ERROR:
		case NO_CONNECTION:
			sendLocalBroadcast(ACTION_FAILURE , apiResponse.getResponseMessage());			
			break;
		case SESSION_INVALID:
			// No event is posted, because the base class replays this intent after the session is
			// renewed.
			result = SessionStatus.SESSION_EXPIRED;
			break;
		case RESOURCE_NOT_FOUND:
		case ABORTED:
		case API_ERROR:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			// Every other listed status is reported as the same failure as a general or connection
			// error, with the API's response message.
			sendLocalBroadcast(ACTION_FAILURE,
					apiResponse.getResponseMessage());			
			break;
		}
		
		return result;
	}
	
	private void sendLocalBroadcast(String action, String responseMessage) {
		EBO_Delete_Device_Event event = new EBO_Delete_Device_Event(action, responseMessage);
		EventBus.getDefault().post(event);	
	}
}
