/*
 * Registers the device with the server each time the service is started, reporting back only
 * whether the session has expired.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import net.taldalor.xfinityshare.api.DeviceRegistrationAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.pojo.DeviceRegistrationPojo;

public class DeviceRegistrationService extends BaseXCommService
{
	private static final String TAG = DeviceRegistrationService.class.getSimpleName();
	public DeviceRegistrationService()
	{
		super(TAG);
	}
	
	public static void startService(Context context)
	{
		Intent serviceIntent = new Intent(context, DeviceRegistrationService.class);
		context.startService(serviceIntent);
	}

	@Override
	protected SessionStatus makeCall(Intent intent)
	{
		SessionStatus status = SessionStatus.SESSION_FINE;
		
		// The response body is discarded; only SESSION_INVALID changes the result, so network or
		// server errors still return SESSION_FINE.
		ApiResponse<DeviceRegistrationPojo> responseEntity =  new DeviceRegistrationAPI(getApplicationContext()).makeCall(getApplicationContext());
		switch(responseEntity.getStatus())
		{
			case SESSION_INVALID:
				status = SessionStatus.SESSION_EXPIRED;
				break;
				
			default:
				break;
		}
		
		return status;
	}

}
