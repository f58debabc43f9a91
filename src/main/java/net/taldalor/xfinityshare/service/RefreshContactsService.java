/*
 * Rebuilds the contacts cache on an IntentService worker thread and posts a success event on
 * EventBus when it finishes. startService starts the service only when READ_CONTACTS is granted
 * and a static running flag is false. onHandleIntent sets that flag around the
 * ContactsCache.refresh call, and onCreate and onDestroy reset it.
 */
package net.taldalor.xfinityshare.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.eventbus.pojo.EBO_Refresh_Contacts;
import net.taldalor.xfinityshare.utilities.ContactsCache;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;

public class RefreshContactsService extends IntentService {
	
	private static final String TAG = RefreshContactsService.class.getSimpleName();

	/** Holds the running status of the service */
	private static boolean mBIsServiceRunning = false;
	
	public static final String ACTION_SUCCESS = TAG + "api_refresh_contact_service_success";
	public static final String ACTION_FAILURE = TAG + "api_refresh_contact_service_failure";
	
	public RefreshContactsService(){
		super(TAG);
	}
	
	/**
	 * Starts RefreshContacts Service
	 * 
	 * @param context
	 */
	public static void startService(Context context){
		
		// Without contacts permission no intent is sent and no event is posted.
		if(!PermissionUtil.hasSelfPermission(context, 
		    		new String[]{Manifest.permission.READ_CONTACTS})) {
			Log.d(TAG, "Contacts permission is not granted. So skipping start of refresh Contact service");
		} else if (isServiceRunning()){
			Log.d(TAG, "Contact refresh service already running ...");
		} else {
			Intent intent = new Intent(context, RefreshContactsService.class);
			context.startService(intent);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mBIsServiceRunning = false;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mBIsServiceRunning = true;
		Log.d(TAG, "Contacts refresh .. start ");
		
		// Runs on the IntentService worker thread, so a slow refresh does not block the caller.
		ContactsCache.refresh(getApplicationContext());
		
		Log.d(TAG, "Contacts refresh completed successfully");
		// Subscribers compare the action string in EBO_Refresh_Contacts; only the success action
		// is posted here.
		sendLocalBroadcast(ACTION_SUCCESS, "");
		
		mBIsServiceRunning = false;
	}
	
	@Override
	public void onDestroy() {
		mBIsServiceRunning = false;
		super.onDestroy();
	}
	
	/**
	 * Return running status of this service
	 * 
	 * @return true if the service is currently refreshing contacts
	 */
	public static boolean isServiceRunning(){
		return mBIsServiceRunning;
	}
	
	/**
	 * Triggers the local broadcast receiver 
	 * 
	 * @param action
	 * @param message
	 */
	private void sendLocalBroadcast(String action, String message){
		EventBus.getDefault().post(new EBO_Refresh_Contacts(action, message));
	}
}
