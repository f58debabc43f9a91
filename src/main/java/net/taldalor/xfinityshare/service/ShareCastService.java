/*
 * Fetches the user's set-top box list, caches it in the entitlement database and posts the outcome
 * as an EBO_Share_Cast_Event. getDeviceList starts the service only when the cached list is older
 * than the configured max age. makeCall fetches through getSTBDevicesList, saves the devices,
 * posts ACTION_SUCCESS with the list and then records the sync time. A not-found response clears
 * the cached devices and reports success with a null list, API and connection errors report
 * ACTION_FAILURE, and session expiry is returned as SESSION_EXPIRED.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.taldalor.xfinityshare.api.STBDevicesAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.NoSTBFoundException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Share_Cast_Event;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.pojo.STBDevice;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class ShareCastService extends BaseXCommService {
	private static final String TAG = ShareCastService.class.getSimpleName();

	private static final String EXTRA_TASK_TRACE_ID = "extra_task_trace_id";

	public static final String ACTION_SUCCESS = TAG + "api_share_cast_service_success";
	public static final String ACTION_FAILURE = TAG + "api_share_cast_service_failure";
	
	public ShareCastService() {
		super(TAG);
	}
	
	/**
	 * Make sure we don't unnecessarily refresh the STB list while the
	 * cached list is still fresh
	 * 
	 * @param context
	 * @param traceId
	 * @return
	 */
	public static boolean getDeviceList(final Context context, final String traceId) {
		
		// Ensure STB list is not fetched on a frequent interval
		
		boolean isCallTriggered = false;
		long lastSync = XSPrefManager.getSTBDeviceInfoTimeStamp(context);
		long freshInterval = ConfigStub.getSTBCacheMaxAge(context);
		// Example: a last sync at 1,000,000 ms, a max age of 300,000 and a current time of
		// 1,250,000 give a gap of 250,000, which is within the age, so no service starts and false
		// is returned; a gap exactly equal to the max age also skips.
		if((System.currentTimeMillis() - lastSync) <= freshInterval) {
			Log.d(TAG, String.format("Last run was less than %d millis ago, ignoring refresh STB list call", freshInterval));
		} else {
			Intent service = new Intent(context, ShareCastService.class);
			// Without a trace id no extra is set, and makeCall passes null to STBDevicesAPI.
			if(traceId != null) {
				service.putExtra(ShareCastService.EXTRA_TASK_TRACE_ID, traceId);
			}
			context.startService(service);
			isCallTriggered = true;
		}
		return isCallTriggered;
	}

	@Override
	protected SessionStatus makeCall(Intent intent) {
		SessionStatus status = SessionStatus.SESSION_FINE;
		try {
			String traceId = intent.getStringExtra(EXTRA_TASK_TRACE_ID);
			ArrayList<STBDevice> stbDevices = getSTBDevicesList(getApplicationContext(), traceId);
			DBFactory
			.getEntitlementDB(getApplicationContext())
			.saveDeviceInfo(
					stbDevices,
					XSPrefManager.getUserID(getApplicationContext()));
			sendLocalBroadcast(ACTION_SUCCESS, "", stbDevices);
			// The timestamp is written only after saving and posting succeed, so a failed or
			// not-found run leaves the old time and the next getDeviceList call is not throttled.
			XSPrefManager.setSTBDeviceInfoTimeStamp(getApplicationContext(), System.currentTimeMillis());
		} catch (SessionExpiredException e) {
			status = SessionStatus.SESSION_EXPIRED;
		} catch (ServerAPIErrorException e) {
			sendLocalBroadcast(ACTION_FAILURE, e.getMessage(), null);
		} catch (GeneralAPIException e) {
			sendLocalBroadcast(ACTION_FAILURE, e.getMessage(), null);
		} catch (NoSTBFoundException e) {
			sendLocalBroadcast(ACTION_SUCCESS, "", null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			sendLocalBroadcast(ACTION_FAILURE, e.getMessage(), null);
		}
		return status;
	}
	
	/**
	 * Statuses outside the listed ones reach the default and return null, which makeCall then
	 * saves and reports as success.
	 */
	private ArrayList<STBDevice> getSTBDevicesList(Context context, String traceId) throws GeneralAPIException, NoSTBFoundException, ServerAPIErrorException, SessionExpiredException {
		ApiResponse<ArrayList<STBDevice>> response = new STBDevicesAPI(context, traceId).makeCall(context);
		ArrayList<STBDevice> stbList = null;
		switch (response.getStatus()) {
		case SUCCESS:
			stbList = response.getResponseData();
			break;
		case RESOURCE_NOT_FOUND:
			DBFactory
			.getEntitlementDB(getApplicationContext())
			.clearDeviceInfo(
					XSPrefManager.getUserID(getApplicationContext()));
			throw new NoSTBFoundException();
		case SESSION_INVALID:
			throw new SessionExpiredException(response.getResponseMessage());
		case API_ERROR: 
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
		case ABORTED:
			throw new ServerAPIErrorException(response.getResponseMessage());
		case GENERAL_ERROR:
		case NO_CONNECTION:
			throw new GeneralAPIException(response.getResponseMessage());
		default:
			break;
		}
		return stbList;
	}
	
	public static boolean isRunning() {
		return isBeingServiced(TAG);
	}

	/**
	 * A plain post, so only subscribers registered at that moment receive the event; failure
	 * events carry a null list.
	 */
	private void sendLocalBroadcast(String action, String message, ArrayList<STBDevice> stbList) {
		EventBus.getDefault().post(new EBO_Share_Cast_Event(action, message, stbList));
	}
	
}
