/*
 * Hosts the cast device list screen: it binds to Cast2TVService while started, turns a chosen
 * device ID into a photo session on that service, and reacts to the service's session callbacks.
 * startSession shows the connecting overlay and ends any live session first. It then starts the
 * new session after a delay, guarded by a connection timeout that shows the error overlay if no
 * callback arrives in time. Requests sent as QUEUE_REQUEST messages wait until the service binds
 * and are replayed on PROCESS_REQUEST. The flags shouldIgnoreSessionEnd and isHomePressed decide
 * whether an ended session shows the end dialog and whether stopping the screen ends the session.
 */
package net.taldalor.xfinityshare.contacts;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.Queue;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.gallery.GalleryFragment;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.sharecast.Cast2TVService;
import net.taldalor.xfinityshare.sharecast.CastGalleryActivity;
import net.taldalor.xfinityshare.sharecast.WebRTCCallbacks;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

import cz.msebera.android.httpclient.util.TextUtils;

public class ShareCastContactsHolderActivity extends DetailsActivity implements WebRTCCallbacks {
	private static final String TAG = ShareCastContactsHolderActivity.class.getSimpleName();

	/**
	 * Message codes for mHandler: QUEUE_REQUEST stores a request bundle, and PROCESS_REQUEST
	 * replays every stored bundle through startSession.
	 */
	private static final int PROCESS_REQUEST = 101;
	protected static final int QUEUE_REQUEST = 100;

	/**
	 * Static, so the last requested device ID is shared by every instance; the delayed start, the
	 * session restart after login and the gallery launch all read it.
	 */
	private static String mDeviceID;

	/**
	 * Bundle key for a queued request's device ID; bundles without a non-empty value are dropped
	 * when the queue is processed.
	 */
	protected final String DEVICE_ID = "device_id";

	/** Error code returned by the SDK for invalid credentials :-101 */
	private static final int ERROR_CODE_SDK_INVALID_CREDENTIALS = -101;
	/**
	 * Matched in onDialogPositiveBtnClick to return to the home screen after the session-ended
	 * dialog.
	 */
	private static final int END_DIALOG_REQUEST_CODE = 222;

	private ShareCastDeviceListFragment shareCastContactsFragment;

	private Cast2TVService mService;
	
	int mDeviceCount;
	
	public int getDeviceCount() {
		return mDeviceCount;
	}

	public void setDeviceCount(int mDeviceCount) {
		this.mDeviceCount = mDeviceCount;
	}

	/**
	 * True only between onServiceConnected and onStop or onServiceDisconnected;
	 * getShareCastProvider returns null while it is false.
	 */
	private boolean mBound = false;

	/**
	 * When true, the next onSessionEnd is treated as one this screen asked for and is consumed
	 * without the end dialog; endSession and a session replacement set it, and the next session
	 * end, establishment or ack clears it.
	 */
	private boolean shouldIgnoreSessionEnd = false;
	
	/**
	 * Milliseconds; the 20 * 1000 = 20000 default is replaced in onCreate by the configured value.
	 */
	private static int CONNECTION_TIMEOUT_INTERVAL = 20 * 1000;
	/**
	 * Holds the pending timeout runnable; null while no connection attempt is being timed.
	 */
	private Handler connectionTimeOut = null;
	
	/**
	 * True means stopping the activity leaves the app, so onStop ends a live session; it is set
	 * false just before the gallery opens after a session is established, and onResume sets it
	 * true again.
	 */
	private boolean isHomePressed = true;

	public boolean isHomePressed() {
		return isHomePressed;
	}

	public void setHomePressed(boolean isHomePressed) {
		this.isHomePressed = isHomePressed;
	}

	@Override
	public AnalyticsData.Screen getScreenName() {
		return AnalyticsData.Screen.STB_SELECTION_SCREEN;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_screen_holder);

		// Overwrites the static default for all instances before any session can start.
		CONNECTION_TIMEOUT_INTERVAL = ConfigStub.getCastToTVConnectionTimeout(getApplicationContext());
		Log.i(TAG, "+++++++++++ Connection Time out interval: "+CONNECTION_TIMEOUT_INTERVAL);


		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// instead of adding a second one.
		if (savedInstanceState == null) {
			shareCastContactsFragment = new ShareCastDeviceListFragment();

			getSupportFragmentManager().beginTransaction().replace(R.id.contacts_screen_container, shareCastContactsFragment).commit();
		} else {
			Log.d(TAG,"oncreate invoked but savedinstancestate is not null,no need to recreate fragment");
			shareCastContactsFragment = (ShareCastDeviceListFragment) getSupportFragmentManager().findFragmentById(R.id.contacts_screen_container);
		}

		// Keep the screen on while this screen is shown
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	public static void startActivity(Activity activity) {
		activity.startActivity(new Intent(activity, ShareCastContactsHolderActivity.class));
	}

	@Override
	protected void onStart() {
		super.onStart();

		// bind to Cast2TV service
		Intent intent = new Intent(this, Cast2TVService.class);
		// Binding is asynchronous; mService is only set once onServiceConnected runs, which then
		// calls onBound.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isHomePressed = true;
		Log.d(TAG, "onResume! HomePressed = "+isHomePressed);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		Log.d(TAG, "onStop! HomePressed = "+isHomePressed);
		
		// Stopping by any route other than the gallery hand-off ends the live cast and closes this
		// screen.
		if(isHomePressed && mService != null && mService.isSessionConnected())
		{
			endSession();
			finish();
		}

		// Unbind from the service; the bind made in onStart() is released even if the connection
		// callback has not arrived yet, and the listener is dropped only while it is still this screen.
		if (mService != null)
			mService.unregisterCastEventListener(this);
		unbindService(mConnection);
		mBound = false;

		// Remove the timeout handler if app is sent to background
		disableTimeOutHandler();


	}

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder ibinder) {
			Log.i(TAG, "++++++++  OnService Connected +++++++++++++++");
			// cast the IBinder and get the Cast2TVService instance
			Cast2TVService.ShareCastServiceBinder binder = (Cast2TVService.ShareCastServiceBinder) ibinder;
			// The cast to ShareCastServiceBinder lets this activity call the service object
			// directly.
			mService = binder.getService();
			mBound = true;

			// callback after service is bound
			onBound();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
			Log.i(TAG, "++++++++  OnService DisConnected +++++++++++++++");

			onUnbound();
		}
	};

	/**
	 * Registers this activity for session callbacks; queued requests are replayed only when no
	 * session is connected, otherwise they stay in the queue.
	 */
	protected void onBound() {
		mService.registerCastEventListener(this);

		// check if session is already established
		if (!mService.isSessionConnected()) {
			// process any queued session requests
			mHandler.sendEmptyMessage(PROCESS_REQUEST);
		}
	}

	protected void onUnbound() {
		// The listener is cleared so the service stops sending cast events to this activity after
		// the connection drops; a screen that registered since keeps its events.
		mService.unregisterCastEventListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		// The up button is handed to the list fragment and reported as handled even when no such
		// fragment is present.
		case android.R.id.home:
			Fragment contactsFragment = getSupportFragmentManager().findFragmentById(R.id.contacts_screen_container);
			if (contactsFragment instanceof ShareCastDeviceListFragment) {
				contactsFragment.onOptionsItemSelected(item);
			}
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	protected Cast2TVService getShareCastProvider() {
		return (mBound) ? mService : null;
	}

	protected boolean isBound() {
		return mBound;
	}

	/**
	 * Created with the no-argument constructor during field initialisation, so it handles messages
	 * on the looper of the thread that constructs the activity.
	 */
	private final class QueueHandler extends Handler {
		final Queue<Bundle> queue = new LinkedList<Bundle>();

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case QUEUE_REQUEST:
				Log.d(TAG, "Queing Message");
				// Requests that arrive before the service binds wait here; the DEVICE_ID entry is
				// read only when the queue is processed.
				queue.add(msg.getData());
				break;

			case PROCESS_REQUEST:
				Log.d(TAG, "Processing Queued Messages :" + queue.size());
				Bundle item;
				// Each queued ID calls startSession in turn; with A then B queued and no live
				// session, both delayed starts read the static mDeviceID when they run, so both
				// use B.
				while ((item = queue.poll()) != null) {
					String deviceID = item.getString(DEVICE_ID);
					if (!TextUtils.isEmpty(deviceID)) {
						startSession(deviceID);
					}
				}

				// Drops any further PROCESS_REQUEST already posted, since the queue is now empty.
				removeMessages(PROCESS_REQUEST);
				Log.d(TAG, "Queue processed (Pending Items): " + queue.size());

				break;
			}

		}
	}

	/**
	 * The && short-circuit keeps mService from being read before the service is bound.
	 */
	public boolean isServiceConnected() {
		return isBound() && mService.isSessionConnected();
	}

	/**
	 * Start Photo Session
	 * 
	 * @param deviceId
	 *            to identify the device
	 */
	public void startSession(String deviceId) {
		Log.d(TAG, "Starting Session for " + deviceId);
		// Stored before the bound check, so even an unbound call sets the ID that a later login
		// renewal or delayed start uses.
		mDeviceID = deviceId;
		int sessionDelay = 0;
		
		if (isBound()) {
			// check network connectivity
			if (!DeviceStateUtils.isNetworkAvailable(getApplicationContext()) &&  shareCastContactsFragment.isFragmentActive()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.d(TAG,"No Network so changing the button text from Next to Cancel !!!");
						shareCastContactsFragment.setNextButtonText(getResources().getString(R.string.cancel));
						//pop up the "No Network" message
						Toast.makeText(getApplicationContext(), APIStub.getErrorMessage(getApplicationContext(),
						        APIStub.GeneralError.ERROR_NO_NETWORK), Toast.LENGTH_LONG).show();
					}
				});

			} else {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (shareCastContactsFragment.isFragmentActive()) {
						    shareCastContactsFragment.updateOverlay();
							shareCastContactsFragment.setMessages(getResources().getString(R.string.connecting_spinner) , getResources().getString(R.string.connecting_stb_message));
							shareCastContactsFragment.showConnectAnimation();
						}
						
					}
				});
				
				// A live session is ended first and its end callback is flagged to be ignored; the
				// new start is then delayed 3000 ms instead of 0.
				if (mService.isSessionConnected()) {
					// Close the previous session and ignore its session end
					logUserIntentToEndSession();
					shouldIgnoreSessionEnd = true;
					isHomePressed = true;
					getShareCastProvider().endPhotoSession(false);

					sessionDelay = 3000; // 3 sec
					// start ShareCast Mode
					XTaskTracker.getInstance().startTask(UploadActionType.ACTION_SHARE_CAST);
				}

				handleStart(sessionDelay);
			}
		} else {
			Log.i(TAG, " startSession : NotBound ");
		}
	}

	/**
	 * Posts to a Handler on the calling thread's looper; after sessionDelay ms it restarts the
	 * timeout and asks the service for a session with mDeviceID as read at run time, not when
	 * posted.
	 */
	private void handleStart(int sessionDelay) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run()
			{
				// The activity may have stopped and unbound during the delay; in that case the
				// start is dropped.
				if (!isBound()) {
					return;
				}
				//Start the Timeout Handler
				CreateTimeOutHandler(CONNECTION_TIMEOUT_INTERVAL);
				
				//Start the new session
				getShareCastProvider().startPhotoSession(mDeviceID);
			}
		}, sessionDelay);
	}

	/**
	 * Does nothing when unbound; setting shouldIgnoreSessionEnd makes the resulting onSessionEnd
	 * silent.
	 */
	public void endSession() {
		Log.d(TAG, " @ End Photo Session");

		if (isBound()) {

			shouldIgnoreSessionEnd = true;
			isHomePressed = true;
			// disconnect the cast
			getShareCastProvider().endPhotoSession(true);
			
		}
	}

	/**
	 * Success path: logs the opened channel, cancels the timeout, and opens the gallery with
	 * isHomePressed false so the onStop that follows keeps the session.
	 */
	@Override
	public void onSessionEstablished(String sessionId) {
		Log.i(TAG, String.format("+++ Session [%s] Started()", sessionId));
		  shouldIgnoreSessionEnd = false;

          // Log Session started event
          AnalyticsData.Event event = AnalyticsData.Event.DATA_CHANNEL_OPENED;
          event.setAttributes(new AnalyticsData.AttributeBundler()
                  .with("roomId", sessionId)
                  .with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID())
                  .build());

          XShareAnalytics.logEventData(getApplicationContext(), event);
          
          disableTimeOutHandler();
          shareCastContactsFragment.endAnimation();
         
          // Take user to the all photos screen
          Log.i(TAG, "++++++++  Taking user to the All Photos Screen +++++++++++++++");
          isHomePressed = false;
          runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(shareCastContactsFragment.isFragmentActive())
				{
	            	shareCastContactsFragment.hideOverLay();
				}
				
			}
		});
          CastGalleryActivity.startActivity(this, mDeviceID, GalleryFragment.MODE.IMAGES);
	}

	@Override
	public void onSessionEnd(String sessionID) {
		Log.i(TAG, String.format("+++ Session [%s] Ended()", sessionID));
		 // An end not asked for here goes through endSession, which sets the flag true again, and
		 // shows the end dialog; an end that was asked for only clears the flag, so one flagged
		 // end absorbs one callback.
		 if (!shouldIgnoreSessionEnd) {
			endSession();
			runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	            	 //Show end Dialog
	            	 createEndDialog(); 
	             }
	         });
		 } 
		 else {
             // Ignore this session end once, handle the next one
			 shouldIgnoreSessionEnd = false;
         }
	}

	@Override
	public void onError(String sessionID, int errorCode, String message) {
		// Invalid credentials trigger a silent login, any other error shows the error overlay
		disableTimeOutHandler();
		Log.i(TAG, "+++ onError in Activity ++");

		  // For -101 with an active fragment, the connecting overlay stays and a silent login
		  // starts, and onEventMainThread later restarts or ends the session; with an inactive
		  // fragment nothing is shown. Other codes show the same overlay as a timeout.
		  if (errorCode == ERROR_CODE_SDK_INVALID_CREDENTIALS) {
			  runOnUiThread(new Runnable() {
	        		 @Override
					public void run() {
	        			 if (shareCastContactsFragment.isFragmentActive()) {
	                         
	        				 shareCastContactsFragment.updateOverlay();
	        				 shareCastContactsFragment.setMessages(getResources().getString(R.string.connecting_spinner) , getResources().getString(R.string.connecting_stb_message));
	        				 shareCastContactsFragment.showConnectAnimation(); 
	        				 // trigger silent login for getting new access token
	                         startService(SessionService.getSilentLoginIntent(ShareCastContactsHolderActivity.this));
	        			 }
				 }
			});
          } 
		  else{  
			  runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							
						//Show Dialog on error
						createErrorDialog(); 
					}
				});
				
			  
		  }
		
	}
	
	 @Override
     public void onSessionAck(String sessionID) {
          // Clearing the flag means a later unrequested end will show the end dialog.
          shouldIgnoreSessionEnd = false;
          Log.i(TAG, String.format("+++ Session [%s] Ack()", sessionID));
     }
	 

	 
	/**
	 * Puts the list overlay into the error state with a Try again button, the same content as
	 * createTimeOutDialog; it is skipped while the fragment is inactive.
	 */
	private void createErrorDialog() {
		
		if (shareCastContactsFragment.isFragmentActive()) {
			shareCastContactsFragment.updateOverlay();
			shareCastContactsFragment.setMessages(getResources().getString(R.string.connection_time_out_message_header), getResources().getString(R.string.time_out_message));
			shareCastContactsFragment.setNextButtonText(getResources().getString(R.string.try_again_text));
			shareCastContactsFragment.showErrorProgressDrawable();
	    }
}
		
	private void createEndDialog() {

		// Keeps the dialog from being shown on an activity that is closing.
		if (!isFinishing()) {
			DialogBuilder.createBuilder(getSupportFragmentManager()).setButtonLabels(new int[]{R.string.ok}).setCancellable(false)
					.setTitle(R.string.session_ended).setMessage(getString(R.string.cast_ended))
					.setRequestCode(END_DIALOG_REQUEST_CODE).show(this, TAG);
		}
	}
	
	private void createTimeOutDialog() {
		
		if (shareCastContactsFragment.isFragmentActive()) {
			shareCastContactsFragment.updateOverlay();
			shareCastContactsFragment.setMessages(getResources().getString(R.string.connection_time_out_message_header), getResources().getString(R.string.time_out_message));
			shareCastContactsFragment.setNextButtonText(getResources().getString(R.string.try_again_text));
			shareCastContactsFragment.showErrorProgressDrawable();
	    }
	}


	@Override
	public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
		super.onDialogPositiveBtnClick(dialog, requestCode);
		
		// Only the session-ended dialog is handled here: its OK button opens the home screen and
		// closes this one.
		switch (requestCode) {
		case END_DIALOG_REQUEST_CODE:
			Log.i(TAG, "+++++ createEndDialog End Button +++++++");
            HomeActivity.startActivity(this);
            finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Back goes to the list fragment and the default Activity handling is not called, so the
	 * fragment alone decides whether to leave.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed ... ");
		Fragment contactsFragment = getSupportFragmentManager().findFragmentById(R.id.contacts_screen_container);
		if (contactsFragment instanceof ShareCastDeviceListFragment) {
			((ShareCastDeviceListFragment) contactsFragment).onBackPressed();
		}
	}

	/**
	 * Created with the other field initialisers, before onCreate, so onBound can post to it.
	 */
	protected Handler mHandler = new QueueHandler();

	/**
	 * Handles the result of the silent login started from onError: a valid session restarts the
	 * cast with mDeviceID, while a renewal or eligibility failure ends it.
	 */
	@Override
	public void onEventMainThread(EBO_Login loginEvent) {
		super.onEventMainThread(loginEvent);

		if (loginEvent == null) {
			Log.d(TAG, "Received a null login response event-bus");
			return;
		}

		if (loginEvent.isSessionValid()) {
			Log.i(TAG, "+++++++++++++  Session is Valid : Renewal Done +++++++++++++++++");
			// start a fresh session
			startSession(mDeviceID);
		} else if (loginEvent.isSessionRenewalFailure()) {
            Log.i(TAG, "+++++++++++++  Session is InValid :  Disconnecting the Cast session +++++++++++++++++");
            endSession();
		} 
		
		else if(loginEvent.isSessionIneligibilityFailure()){
            Log.i(TAG, "+++++++++++++  User not eligible :  Disconnecting the Cast session +++++++++++++++++");
            endSession();
		}
	}
	
	/**
	 * Any earlier timeout is removed first, so at most one is pending. When it fires it logs, ends
	 * the session and shows the timeout overlay; onSessionEstablished, onError and onStop cancel
	 * it.
	 */
	public void CreateTimeOutHandler(long timeoutInterval)
{
	     disableTimeOutHandler();
	     connectionTimeOut = new Handler();
	     connectionTimeOut.postDelayed(new Runnable() {
		  
		     @Override
             public void run() {
		            Log.i(TAG, "++++++ Time out handler kicks in");
		            logConnectionTimeOut();
		    	    endSession();
		            createTimeOutDialog();
             }
     }, timeoutInterval);
}
	
	//Remove the pending connection timeout
	private void disableTimeOutHandler(){
		
		if(connectionTimeOut != null)
		{
			// A null token removes every callback and message on this handler.
			connectionTimeOut.removeCallbacksAndMessages(null);
			connectionTimeOut = null;
		}
	}
	
	 @Override
     public void onSocketCreated() {

     }
	 
	 @Override
	 public void logUserIntentToEndSession()
	 {
		 // Logs CAST_ENDED with the current session ID and the foreground task ID; the bound check
		 // keeps the provider non-null.
		 if(mBound){
			                       
			         String sessionId = getShareCastProvider().getSessionId();
			         
			         //Log cast ended event
			         AnalyticsData.Event event = AnalyticsData.Event.CAST_ENDED;
			         event.setAttributes(new AnalyticsData.AttributeBundler()
			                         .with("roomId", sessionId)
			                         .with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID())
			                         .build());

			         XShareAnalytics.logEventData(getApplicationContext(), event);
		 }
		 
	 }
	 
	 public void logConnectionTimeOut()
	 {
		 // Called from the timeout runnable; logs CAST_CONNECTION_TIMEOUT only while bound.
		 if(mBound){

			 String sessionId = (getShareCastProvider() != null)? getShareCastProvider().getSessionId() : "";
			 
			 //Log STB not responding event
			 AnalyticsData.Event event = AnalyticsData.Event.CAST_CONNECTION_TIMEOUT;
			 event.setAttributes(new AnalyticsData.AttributeBundler()
			 .with("roomId", sessionId)
			 .with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID())
			 .build());

			 XShareAnalytics.logEventData(getApplicationContext(), event);
		 }
		 
	 }
	 
	/**
	 * Returns the service's device ID only while a session is live, otherwise an empty string;
	 * this is not the static mDeviceID requested here.
	 */
	public String getmDeviceID() {
		return (isBound() && mService.isSessionConnected()) ? mService.getmDeviceID() : "";
	}


	
}
