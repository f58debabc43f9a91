package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.api.GetEntitlementAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.pojo.Entitlement;
import net.taldalor.xfinityshare.request.GetAccessTokenAPI;
import net.taldalor.xfinityshare.request.GetConfigAPI;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.utilities.XSStringUtils;

/**
 * Allows application to login a user into the OTT server and renew the session when ever it gets expired
 * This lets application request a valid access token for any odd hour API calls on behalf of a user.
 * 
 * Broadcast actions may be listened to and depending upon the 
 * type of service execution, user may get redirected back to login view in back ground or show
 * updated access token results in UI.
 * 
 */
public final class SessionService extends BaseService {
	
	private final static String TAG = SessionService.class.getSimpleName();
	
	/*
	 * Intent extra tags
	 */
	private static final String EXTRA_IS_LOGIN_ACTIVITY = "extra_is_invoked_from_login";
	public static final String EXTRA_PASSWORD = "user_password";
	private static final String EXTRA_USER_NAME = "user_name";
	private static final String EXTRA_AUTH_CODE = "authorization_code";
	
	/*
	 * Broadcast actions
	 */
	public static final String ACTION_RENEWED = "share_session_renewal_success";
	public static final String ACTION_FAILURE = "share_session_renewal_failure";
	public static final String ACTION_LOGOUT = "ott_session_renewal_logout";
	public static final String ACTION_SUNSET = "share_session_client_sunset";
	public static final String ACTION_INELIGIBLE = "share_ineligible_for_access";
	public static final String ACTION_TOKEN_FETCHED_ENTITLMENT_PENDING = "ott_session_entitlment_check_inprogress";
	public static final String ACTION_EXTRA_MESSAGE = "server_message";
	
	List<ResultReceiver> mReceivers = new ArrayList<ResultReceiver>();
	
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;

	/**
	 * Static so isNewLogin() can read it without an instance; it keeps the mode of the last
	 * accepted start after the service stops.
	 */
	private static boolean mIsLoginActivity;
	private String mUserName;
	private String mPassword;
	private String mAuthCode;
	
	/**
	 * Reset only in onCreate. Once set, later starts on this instance only add their receiver;
	 * their extras are ignored until the service is destroyed and recreated.
	 */
	private boolean bInProgress;

	public SessionService() {
		super(TAG);
	}
	
	public static boolean isNewLogin() {
		return mIsLoginActivity;
	}
	
	@Override
	public final void onCreate() {
		super.onCreate();
		// Refresh isRunning status on start up
		bInProgress = false;
		// Start up the thread running the service. Note that we create
		// a separate thread because the service normally runs in the
		// process's main thread, which we don't want to block.
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		// Get the HandlerThread's Looper and use it for our Handler
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.d(TAG, "Received session renew request, id:" + startId + ", progress:" + bInProgress);
		// 1. Get the receiver from the intent
		final ResultReceiver receiver = intent.getParcelableExtra("receiver");
		if (receiver != null) {
			// Receivers are kept even when the start is otherwise ignored as a duplicate.
			mReceivers.add(receiver);
		}
		if (!bInProgress) {
			// 2. Avoid re-entrance
			bInProgress = true;
			// Missing extras fall back to the stored user id and empty strings; an empty auth code
			// sends login mode down the user/password path.
			mUserName = intent.hasExtra(EXTRA_USER_NAME) ? intent.getStringExtra(EXTRA_USER_NAME) : 
				XSPrefManager.getUserID(getApplicationContext());
			mPassword = intent.hasExtra(EXTRA_PASSWORD) ? intent.getStringExtra(EXTRA_PASSWORD) : "";
			mAuthCode = intent.hasExtra(EXTRA_AUTH_CODE) ? intent.getStringExtra(EXTRA_AUTH_CODE) : "";
			mIsLoginActivity = intent.getBooleanExtra(EXTRA_IS_LOGIN_ACTIVITY, false);
			// 3. Do not process them all and start fresh
			mServiceHandler.sendEmptyMessage(startId);
		}
		return START_FLAG_RETRY | START_FLAG_REDELIVERY;
	}

	// Handler that receives messages from the thread
	private final class ServiceHandler extends Handler {
		public ServiceHandler(final Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(final Message msg) {
			// Runs on the HandlerThread, so the network call never blocks the main thread. The
			// call reads the fields set in onStartCommand, so no intent is passed.
			makeCall(null);
			// stopSelf() without an id stops the service even if other starts arrived during the
			// call, so bInProgress is cleared only by the next instance's onCreate.
			SessionService.this.stopSelf();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Ends the HandlerThread; each new instance starts its own in onCreate.
		mServiceLooper.quit();
	}
	
	/**
	 * Login mode with credentials; no auth code is set, so makeCall takes the user/password path.
	 */
	public static Intent getLoginIntent(final Context context, final String user, final String password) {
		Intent service = new Intent(context, SessionService.class);
		service.putExtra(EXTRA_IS_LOGIN_ACTIVITY, true);
		service.putExtra(EXTRA_USER_NAME, user);
		service.putExtra(EXTRA_PASSWORD, password);
		return service;
	}
	
	/**
	 * Login mode with an auth code; no user name is set, so onStartCommand falls back to the
	 * stored user id.
	 */
	public static Intent getLoginIntent(final Context context, final String authorizationCode) {
		Intent service = new Intent(context, SessionService.class);
		service.putExtra(EXTRA_IS_LOGIN_ACTIVITY, true);
		service.putExtra(EXTRA_AUTH_CODE, authorizationCode);
		return service;
	}
	
	/**
	 * No extras: a silent renewal with the stored user id and no credentials.
	 */
	public static Intent getSilentLoginIntent(final Context context) {
		return new Intent(context, SessionService.class);
	}

	/**
	 * Central method to handle all kinds renewal of access tokens
	 * 
	 * Fetches the access token and sends the login, session renew or failure status.
	 * 
	 * @param intent
	 */
	private void makeCall(final Intent intent) {
		
		/*
		 * Session params are used only during the login mode.
		 * In silent mode, it is assumed that the OTT session cookies are still valid.
		 * Thus, it is just a token renewal request.
		 */
		GetAccessTokenAPI authenticateAPI;
		// An auth code wins over user/password; both are ignored outside login mode.
		if (mIsLoginActivity) {
			/*
			 * If authorization code is present then it supercedes the old login model of direct login
			 */
			if(!TextUtils.isEmpty(mAuthCode)) {
				Log.d(TAG, "Attempting manual web login");
				authenticateAPI = new GetAccessTokenAPI(getApplicationContext(), mAuthCode);
			} else {
				// Old way of login using ID and password
				Log.d(TAG, "Attempting manual login, user: " + mUserName);
				authenticateAPI = new GetAccessTokenAPI(getApplicationContext(), mUserName, mPassword);
			}
		} else {
			/*
			 * No credentials are sent for this mode
			 */
			Log.d(TAG, "Attempting silent login, user: " + mUserName);
			authenticateAPI = new GetAccessTokenAPI(getApplicationContext());
		}
		
		/*
		 * Perform access token API call
		 */
		ApiResponse<AccessTokenPojo> response = authenticateAPI.makeCall(getApplicationContext());
		// Data is read before the status check but used only on SUCCESS.
		AccessTokenPojo accessTokenPojo = response.getResponseData();

		switch (response.getStatus()) {
		case SUCCESS: 
			// Listeners see the pending event, then the token is saved; the entitlement step
			// sends ACTION_RENEWED and the config is refreshed after it.
			sendLocalBroadcast(SessionService.ACTION_TOKEN_FETCHED_ENTITLMENT_PENDING, "");
			// Save the token information to the database
			DBFactory.getEntitlementDB(getApplicationContext())
				.saveAccessToken(getApplicationContext(), XSPrefManager.getUserID(getApplicationContext()), accessTokenPojo);
			
			// Remembers the stored user id, the same key the token was saved under, not mUserName.
			XSPrefManager.setRememberID(getApplicationContext(), XSPrefManager.getUserID(getApplicationContext()));
			getEntitlement(accessTokenPojo);
			getConfigInfo();
			break;
		case SESSION_INVALID: 
			String message = response.getResponseMessage();
			// Silent renewals replace the server message with the changed-credentials user
			// message, passing the server text along; login attempts post the server message as
			// is.
			if(mIsLoginActivity == false) {
				message = APIStub.getUserErrorMessage(getApplicationContext(),
						APIStub.UserErrorKey.UE_CHANGED_CREDENTIALS,
						response.getResponseMessage());
			}
			sendLocalBroadcast(ACTION_LOGOUT, message);
			break;
		// Every other status, including connection errors, posts ACTION_FAILURE with the server
		// message.
		default: sendLocalBroadcast(ACTION_FAILURE, response.getResponseMessage());
		}
	}
	
	private boolean refreshEntitlement(final Context context) {
		if(mIsLoginActivity) {
			return true;
		}
		long lastEntitlementCheck = EStub.getEntitlementDate(context);
		if(lastEntitlementCheck == 0 || EStub.isEntitled(context) == false) {
			// Force entitlement check
			return true;
		}
		long refreshInterval = ConfigStub.getEntitlementRefreshInterval(context);
		Log.d(TAG, "Last entitlement check:" + lastEntitlementCheck + ", interval:" + refreshInterval);
		return XSDateUtils.isTimeDiffGreaterThan(lastEntitlementCheck, refreshInterval);
	}

	/*
	 * Get user entitlement information
	 */
	private void getEntitlement(final AccessTokenPojo accessTokenPojo) {
		
		// Refresh the entitlement if we are in not in silent session renew mode
		if(refreshEntitlement(getApplicationContext()) == false) {
			Log.d(TAG, "Skipping entitlement check");
			sendLocalBroadcast(SessionService.ACTION_RENEWED, "");
			return;
		}
		
		ApiResponse<Entitlement> getEntitlementAPI = new GetEntitlementAPI(
				getApplicationContext(), 
				accessTokenPojo, 
				mUserName
				).makeCall(getApplicationContext());
		switch (getEntitlementAPI.getStatus()) {
		case SUCCESS: 
			// On successful entitlements, get a valid user id in return
			mUserName = getEntitlementAPI.getResponseData().getUserId();
			DBFactory.getEntitlementDB(getApplicationContext())
				.saveEntitlement(getApplicationContext(), getEntitlementAPI.getResponseData());
			String routingID = getEntitlementAPI.getResponseData().getRoutingID();
			Log.d(TAG, "Set user id");
			//Set userId and routingID in preference manager
			XSPrefManager.setUserID(getApplicationContext(), mUserName);
			XSPrefManager.setRememberID(getApplicationContext(), mUserName);
			XSPrefManager.setRoutingID(getApplicationContext(), routingID);
			sendLocalBroadcast(SessionService.ACTION_RENEWED, getEntitlementAPI.getResponseMessage());
			break;
		case CUSTOM_STATE_1:
			sendLocalBroadcast(SessionService.ACTION_SUNSET, getEntitlementAPI.getResponseMessage());
			break;
		default:
			sendLocalBroadcast(SessionService.ACTION_FAILURE, getEntitlementAPI.getResponseMessage());
			break;
		}
	}
	
	/**
	 * Fetch API versions configuration
	 */
	private void getConfigInfo() {
		
		String appAPIVersion = XSPrefManager.getConfigAPIVersion(getApplicationContext()); // local
		String serverAPIVersion = EStub.getConfigVersion(getApplicationContext());

		boolean isConfigUpdateRequired = (XSStringUtils.compareVersions(appAPIVersion, serverAPIVersion) >= 0);
		
		if (isConfigUpdateRequired) {
			Log.d(TAG, "Config version is already set to latest, app:" + appAPIVersion +", server:" + serverAPIVersion);
			return;
		}
		ApiResponse<APIListPojo> apiResponse = new GetConfigAPI(
				getApplicationContext()).makeCall(getApplicationContext());

		switch (apiResponse.getStatus()) {
		case SUCCESS:
			if (apiResponse.getResponseData() != null) {
				Context mContext = getApplicationContext();
				DBFactory.getEntitlementDB(mContext).saveAPIInfo(apiResponse.getResponseData());
				XSPrefManager.setConfigAPIVersion(mContext,
						apiResponse.getResponseData().getVersion());
				XShareAnalytics.refreshConfiguration(mContext);
			} else {
				Log.w(TAG, "API information object was found empty or null.");
			}
			break;
		default:
			Log.e(TAG,
					"Error Encountered while performing API info GET, status:" + apiResponse.getStatus().name() +
					", message: " + apiResponse.getResponseMessage());
			break;
		} 
	}
		
	/**
	 * Broadcast events with EventBus framework
	 * @param action
	 * @param message
	 */
	private void sendLocalBroadcast(String action, String message) {
		EventBus.getDefault().postSticky(new EBO_Login(action, message));
	}
	
}
