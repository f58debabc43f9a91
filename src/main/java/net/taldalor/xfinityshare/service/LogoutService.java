/*
 * Runs sign-out on a dedicated background looper so the work stays off the main thread.
 * startLogout packs two flags into an intent. onStartCommand sets a static in-memory flag and a
 * persisted preference flag, takes a lock and posts one message to the handler, which runs
 * handleLogout and then stops the service. handleLogout logs analytics, stops the daily alarm,
 * clears notifications, stops other services, clears session data and preferences, and may reopen
 * the splash screen. The persisted flag outlives the process, so checkForIncompleteLogout compares
 * it with the in-memory flag to restart an interrupted logout; onDestroy clears both flags,
 * releases the lock and quits the looper.
 */
package net.taldalor.xfinityshare.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.ShareAppStateHandler;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.SplashScreen;
import net.taldalor.xfinityshare.notification.BatchNotificationProcessor;
import net.taldalor.xfinityshare.notification.ShareNotification;
import net.taldalor.xfinityshare.scheduler.DailyTaskAlarmReceiver;
import net.taldalor.xfinityshare.sharecast.Cast2TVService;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class LogoutService extends BaseService {
	
	/**
	 * Serves as the log tag, the name passed to the base service, the lock tag and part of the
	 * worker thread's name.
	 */
	private static final String TAG = LogoutService.class.getSimpleName();
	
	/**
	 * Set as msg.what on the only message sent; handleMessage never reads it, so any message
	 * posted to the handler runs a full logout.
	 */
	private static final int HANDLER_IDENTIFIER = 10001;
	
	private static final String EXTRA_IS_USER_TRIGGERED = "extra_is_user_triggered";
	private static final String EXTRA_SHOW_LOGIN_SCREEN = "extra_show_login_screen";
	
	/**
	 * Static, so it is false again in a fresh process while the persisted flag keeps its value;
	 * checkForIncompleteLogout relies on that difference to detect a logout cut short.
	 */
	private static boolean mLogoutInProcess;
	private volatile LogoutHandler mHandler;
	private volatile Looper mLooper;
	/**
	 * Both options are written in onStartCommand on the main thread and read by handleLogout on
	 * the worker thread.
	 */
	private boolean mbIsUserTriggered;
	private boolean mbShowLoginScreen;
	
	public LogoutService(){
		super(TAG);
	}
	
	/**
	 * Triggers the logout process 
	 * 
	 * @param context
	 * @param isUserTriggred tells whether the logout triggered by user action
	 * @param appLaunchRequired tells wether to take user to launch activity
	 */
	public static void startLogout(Context context, boolean isUserTriggred, boolean appLaunchRequired){
		Log.d(TAG, "Logout requested ...");
		Intent intent = new Intent(context, LogoutService.class);
		intent.putExtra(EXTRA_IS_USER_TRIGGERED, isUserTriggred);
		intent.putExtra(EXTRA_SHOW_LOGIN_SCREEN, appLaunchRequired);
		// Delivers to onStartCommand, which ignores the request if a logout is already running in
		// this process.
		context.startService(intent);
	}
	
	/**
	 * Checks if there is an incomplete logout request to be fulfilled.
	 * If yes then restarts the logout process. 
	 * 
	 * @param context
	 * @return true if an incomplete logout was found and restarted
	 */
	public static boolean checkForIncompleteLogout(Context context){
		boolean bIncompleteRequestExist = false;
		
		// Persisted flag set but static flag false means the process that began the logout is gone
		// before onDestroy could clear the flag.
		if (XSPrefManager.isLogoutProcessRunning(context)){
			if (!mLogoutInProcess){
				Log.d(TAG, "Logout service seems to have got killed before exiting, restarting");
				// A restarted logout counts as not user-triggered and asks to show the login
				// screen if the app is in the foreground.
				startLogout(context, false, true);
				bIncompleteRequestExist = true;
			}
		}
		return bIncompleteRequestExist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Resets state that a previous instance in the same process may have left behind.
		mLogoutInProcess = false;
		mbIsUserTriggered = false;
		mbShowLoginScreen = false;
		
		HandlerThread htThread = new HandlerThread("OTTApiService[" + TAG + "]");
		htThread.start();
		// getLooper waits until the new thread has prepared its looper, so the handler can be
		// built right away.
		mLooper = htThread.getLooper();
		mHandler = new LogoutHandler(mLooper);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Log.d(TAG, "Receive logout intent '" + TAG + "', start id:" + startId );
		
		// The first accepted intent wins; later ones do nothing except return the redelivery mode.
		if (mLogoutInProcess){
			Log.d(TAG, "Logout process is already underway, ignoring intent .. ");
		} else {
			mLogoutInProcess = true;
			// Persisted before any work starts, so a kill part-way through the logout leaves
			// evidence for checkForIncompleteLogout.
			XSPrefManager.setLogoutProcessFlag(getApplicationContext(), true);
			
			mbIsUserTriggered = intent.getBooleanExtra(EXTRA_IS_USER_TRIGGERED, false);
			// If the extra is missing, the login screen is shown by default and the logout counts
			// as not user-triggered.
			mbShowLoginScreen = intent.getBooleanExtra(EXTRA_SHOW_LOGIN_SCREEN, true);
			
			// This lock is released only in onDestroy, after stopSelf runs on the worker thread.
			acquireStaticLock(getApplicationContext(), TAG);
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_IDENTIFIER;
			mHandler.sendMessage(msg);
		}
		
		// If the process dies before stopSelf, the system redelivers the last intent and the
		// logout starts again.
		return Service.START_REDELIVER_INTENT;
	}
	
	private final class LogoutHandler extends Handler{
		public LogoutHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public final void handleMessage(Message msg){
			try{
				handleLogout();
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			} finally {
				mLogoutInProcess = false;
				stopSelf();
			}
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is cleared only here, so a process death during handleLogout leaves it set.
		XSPrefManager.clearLogoutProcessFlag(getApplicationContext());
		mLogoutInProcess = false;
		releaseStaticLock(getApplicationContext(), TAG);
		if (mLooper != null) {
			mLooper.quit();
		}
	}
	
	/**
	 * True while a logout runs in this process or while a persisted flag remains from one that was
	 * interrupted.
	 */
	public static boolean isLogoutFlagged(Context applicationContext) {
		return mLogoutInProcess || XSPrefManager.isLogoutProcessRunning(applicationContext);
	}
	
	/**
	 * Handles logout procedure
	 */
	private void handleLogout(){
		Context context = getApplicationContext();
		// Each helper catches its own errors; this outer catch only keeps an unexpected failure
		// from skipping the preference and user-id cleanup below.
		try {
			// Log analytics, remove all alarms, notifications and services
			logAnalytics(context);
			clearAllAlarms(context);
			clearAllNotifications(context);
			stopAllServices(context);
			
			// cleanup database
			databaseCleanup(context);
			
		} catch (Exception e){
			Log.e(TAG, e.getMessage(), e);
		}

		// remove preferences
		clearPreferences(context);
		// Must stay after databaseCleanup, which reads the stored user ID to clear that user's
		// session.
		XSPrefManager.clearUserID(context);
		
		// The app is sent to the splash screen only when the caller asked for it and the app is
		// visible; a background logout leaves the UI alone.
		if (mbShowLoginScreen && ShareAppStateHandler.isAppInForeground(getApplicationContext())){
			Log.d(TAG, "App is in foreground, closing stack and redirecting to splash/login");
			SplashScreen.startActivity(context);
		}
	}
	
	private void logAnalytics(Context context) {
		// A failure here is only logged, so analytics problems never block the rest of the logout.
		try {
			AnalyticsData.Event eventData = AnalyticsData.Event.SIGNED_OUT;
			eventData.setAttributes(new AnalyticsData.AttributeBundler()
						.with("traceId", XTaskTracker.getTrackerId())
						.build());
			XShareAnalytics.logEventData(context, eventData);
			XShareAnalytics.setUserInfo(context, null);
		} catch (Exception e){
			Log.e(TAG, e.getMessage(), e);	
		}
	}
	
    
	private void clearAllNotifications(Context context){
		try {
			Log.d(TAG, "Clearing all notifications");
			ShareNotification.clearAllNotifications(context);
		} catch (Exception ex){
			Log.e(TAG, ex.getMessage(), ex);
		}
	}	
	
	private void clearAllAlarms(Context context){
		try {
			Log.d(TAG, "Stopping DailyTask alarm");
			DailyTaskAlarmReceiver.stopDailyTaskAlarm(context);
		} catch (Exception ex){
			Log.e(TAG, ex.getMessage(), ex);	
		}
	}
	
	/**
	 * Stops all registered services
	 * 
	 * @param context
	 */
	public static void stopAllServices(Context context){
		Log.d(TAG, "Stopping all background services ...");
		try {
			// Session service
			Intent reqService = new Intent(context, SessionService.class);
			context.stopService(reqService);
			
			// Device registration service
			reqService = new Intent(context, DeviceRegistrationService.class);
			context.stopService(reqService);
			
			// UploadEvent Service
			reqService = new Intent(context, UploadEventService.class);
			context.stopService(reqService);
			
			// Activity feed service
			reqService = new Intent(context, ActivityFeedService.class);
			context.stopService(reqService);
			
			// Download Cover service
			reqService = new Intent(context, DownloadCoverService.class);
			context.stopService(reqService);
	
			// delete event service
			reqService = new Intent(context, DeleteEventService.class);
			context.stopService(reqService);
			
			// Get API info service
			reqService = new Intent(context, GetApiInfoService.class);
			context.stopService(reqService);
			
			// User eligibility lookup service
			reqService = new Intent(context, UserEligibilityLookupService.class);
			context.stopService(reqService);
	
			// Refresh contacts service
			reqService = new Intent(context, RefreshContactsService.class);
			context.stopService(reqService);
	
			// SAS registration service
			reqService = new Intent(context, SASRegistrationService.class);
			context.stopService(reqService);
			
			// Manage block service
			reqService = new Intent(context, ManageBlockService.class);
			context.stopService(reqService);
			
			// Delete Device service
			reqService = new Intent(context, DeleteDeviceService.class);
			context.stopService(reqService);
	
			// GetAllocation service
			reqService = new Intent(context, GetAllocationService.class);
			context.stopService(reqService);
			
			// ShareNotification service
			reqService = new Intent(context, ShareNotificationService.class);
			context.stopService(reqService);
			
			// DailyTask alarm service
			reqService = new Intent(context, DailyTaskAlarmService.class);
			context.stopService(reqService);
			
			// ShareCast service
			reqService = new Intent(context, ShareCastService.class);
			context.stopService(reqService);
			
			// Batch notification processor
			reqService = new Intent(context, BatchNotificationProcessor.class);
			context.stopService(reqService);
	
			// Check media status service
			reqService = new Intent(context, CheckMediaStatus.class);
			context.stopService(reqService);
			
			// Download threshold service
			reqService = new Intent(context, ThresholdCheckerService.class);
			context.stopService(reqService);
			
			// Update Phone tag service
			reqService = new Intent(context, UpdateTagService.class);
			context.stopService(reqService);
			
			// Cast2TV service
			reqService = new Intent(context, Cast2TVService.class);
			context.stopService(reqService);
			
			// App boot service
			reqService = new Intent(context, AppBootService.class);
			context.stopService(reqService);
			
		} catch (Exception ex){
			Log.e(TAG, ex.getMessage(), ex);	
		}
	}
	
	private void clearPreferences(Context context) {
		// Clears three stored timestamps; a failure is logged and the user-ID removal in
		// handleLogout still runs.
		try {
			XSPrefManager.clearFeedRefreshTimestamp(context);
			XSPrefManager.clearSTBDeviceInfoTimeStamp(context);
			XSPrefManager.clearResourceTimeStamp(context);
			
		} catch(Exception ex){
			Log.e(TAG, ex.getMessage(), ex);	
		}
	}
	
	private void databaseCleanup(Context context){
		try {
			Log.d(TAG, "Clearing session in the db");
			// Reads the user ID before handleLogout clears it; reversing that order would pass the
			// cleared value here.
			DBFactory.getEntitlementDB(context).clearSessionOnLogout(XSPrefManager.getUserID(context));
			Log.d(TAG, "Setting flag for all DB cleanup");
			DBFactory.flagDBToCleanUp();
		} catch(Exception ex){
			Log.e(TAG, ex.getMessage(), ex);	
		}
	}
	
	
}
