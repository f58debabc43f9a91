/*
 * Runs each start intent of a subclass service, one at a time on a private background looper,
 * through the subclass's makeCall. Each start id is mapped to a key, and that key is recorded in
 * ServiceTracker until its call finishes, so other code can ask whether a key is still being
 * serviced. When a call reports an expired session, later intents are parked in a retry queue and
 * SessionService is started. An EBO_Login event from the EventBus then either replays the queue or
 * broadcasts a failure and stops the service. onCreate must run before onStartCommand, because it
 * builds the queue, handler and key map that every later step uses.
 */
package net.taldalor.xfinityshare.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import de.greenrobot.event.EventBus;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ServiceTracker;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public abstract class BaseXCommService extends BaseService {	
	public static final String EXTRA_STATUS_MESSAGE = "status_message";

	public static final String ACTION_SESSION_FAILURE = "api_action_session_renewal_failure";
	public static final String ACTION_SESSION_LOGOUT = "api_action_session_renewal_logout";

	private static final int HANDLER_IDENTIFIER = 9001;

	protected static final String EXTRA_TRACE_ID = "trace_id";
	protected static final String EXTRA_WAKELOCK = "wakelock_required";

	private static final int SESSION_RETRY_LIMIT = 1;

	/**
	 * Shared by the main thread, which sends messages and removes them in onDestroy, and by the
	 * handler thread, which does the work.
	 */
	private volatile ServiceHandler mServiceHandler;
	private volatile Looper mServiceLooper;
	private volatile Queue<RetryObject> mRetryQueue;
	/**
	 * Set only when a start asked for a wakelock, so that onDestroy releases the static lock only
	 * if one was taken.
	 */
	private boolean mWasWakelockEverAcquired;
	private boolean mServiceForceStop;
	/**
	 * Counts renewal attempts for the life of this instance and is reset only in onCreate, so it
	 * is not cleared after a successful renewal.
	 */
	private int mSessionRetries;
	private SparseArray<Object> mIntentKeyTracker;
	/**
	 * Non-null only while handleMessage is running, so recordIntentState has a key only when it is
	 * called from inside makeCall.
	 */
	private Object mRunningIntentKey;

	public BaseXCommService(String name) {
		super(name);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		mRetryQueue = new ConcurrentLinkedQueue<RetryObject>();
		mSessionRetries = 0;
		mWasWakelockEverAcquired = false;
		mServiceForceStop = false;

		// A single HandlerThread means makeCall runs serially, in arrival order, and never on the
		// main thread.
		HandlerThread thread = new HandlerThread("OTTApiService[" + TAG + "]");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		// Drops any tracked keys left under this TAG before new intents are recorded.
		ServiceTracker.getInstance().clearServiceState(TAG);
		mIntentKeyTracker = new SparseArray<Object>();
	}

	/**
	 * Allows subclasses to tie up a series of intents into one key object.
	 * Returning null makes the start id the key.
	 */
	protected Object getIntentKey(Intent intent) {
		return null;
	}

	/**
	 * Allows subclasses to update the state of the intent currently being
	 * handled.
	 */
	protected final void recordIntentState(Object value) {
		// Stores the value under the key of the intent being handled, which getIntentStateValue
		// can later read back by service name and key.
		ServiceTracker.getInstance().recordServiceState(TAG, mRunningIntentKey,
				value);

	}

	/**
	 * Looks up whether the given key is being handled by the given service.
	 */
	protected final static boolean isBeingServiced(String serviceName,
			Object key) {
		return ServiceTracker.getInstance().containsKey(serviceName, key);
	}

	/**
	 * Looks up whether the given service is handling anything.
	 */
	protected final static boolean isBeingServiced(String serviceName) {
		return ServiceTracker.getInstance().containsKey(serviceName);
	}

	/**
	 * Finds the recorded state value of a key for the given service.
	 */
	protected final static Object getIntentStateValue(String serviceName,
			Object key) {
		return ServiceTracker.getInstance().getValue(serviceName, key);
	}

	/**
	 * Calls {@link #cleanOnFailure(Intent)} for every intent waiting in the
	 * retry queue.
	 */
	protected void cleanUpSelf() {
		try {
			// Walks the concurrent queue without removing anything, so the intents stay queued
			// until onDestroy or a replay.
			for (RetryObject entry : mRetryQueue) {
				cleanOnFailure(entry.intent);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * OVERRIDE: Implement this method if you need to do any form of clean up
	 * operations for an intent that could not be handled.
	 */
	protected void cleanOnFailure(Intent intent) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Receive service intent for '" + this.TAG + "', start id:"
				+ startId);
		boolean isWakelockRequired = intent.getBooleanExtra(EXTRA_WAKELOCK,
				false);

		if (isWakelockRequired) {
			acquireStaticLock(this.getApplicationContext(), this.TAG);
			// A single wakelock start is enough for onDestroy to release the lock, even when later
			// starts do not ask for one.
			mWasWakelockEverAcquired = true;
		}

		Object key = getIntentKey(intent);

		if (key == null) {
			// Boxed to an Integer, so with the default getIntentKey each start id is its own key,
			// for example start id 3 gives key 3.
			key = (Object) startId;
		}

		ServiceTracker.getInstance().recordServiceState(TAG, key);
		// Lets the handler thread find the key by start id, since the message carries only the id
		// and the intent.
		mIntentKeyTracker.put(startId, key);

		Message msg = mServiceHandler.obtainMessage();
		msg.what = HANDLER_IDENTIFIER;
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);

		if (!EventBus.getDefault().isRegistered(this)) {
			// Guarded because onStartCommand runs once for each start, and the instance must only
			// be registered once to receive EBO_Login events.
			EventBus.getDefault().register(this, "onEvent");
		}

		// Android redelivers the intent if the process dies before stopSelf(startId) covers that
		// id.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked by handleMessage, so a message already being dispatched drops the rest of the
		// queue instead of calling makeCall after teardown.
		mServiceForceStop = true;

		if (mServiceHandler != null) {
			mServiceHandler.removeMessages(HANDLER_IDENTIFIER);
		}

		if (mWasWakelockEverAcquired) {
			releaseStaticLock(getApplicationContext(), TAG);
		}

		EventBus.getDefault().unregister(this);

		if (mServiceLooper != null) {
			mServiceLooper.quit();
		}

		ServiceTracker.getInstance().clearServiceState(TAG);
		mIntentKeyTracker.clear();
	}

	/**
	 * Implement this method to make your own web APIs call
	 */
	protected abstract SessionStatus makeCall(Intent intent);

	protected enum SessionStatus {
		SESSION_FINE, SESSION_EXPIRED;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the handler thread from handleMessage, so mSessionRetries is touched by one thread
	 * only.
	 */
	private void renewSession() {
		if (!XSPrefManager.isLogoutProcessRunning(getApplicationContext()) && !TextUtils.isEmpty(XSPrefManager
						.getUserID(getApplicationContext()))) {
			mSessionRetries++;
			// With a limit of 1, the first expiry gives retries 1 and starts SessionService, while
			// a second expiry in the same instance gives 2 > 1 and fails at once.
			if (mSessionRetries > SESSION_RETRY_LIMIT) {
				Log.d(TAG, "Retry limit reached, sending failure, retries:"
						+ mSessionRetries);
				Intent renewFailure = new Intent(ACTION_SESSION_FAILURE);
				renewFailure.putExtra(EXTRA_STATUS_MESSAGE,
						getString(R.string.error_session_invalid));
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(renewFailure);
				// Lets the subclass clean up every parked intent before stopSelf() ends the
				// service and onDestroy tears the looper down.
				cleanUpSelf();
				stopSelf();
			} else {
				Intent launchSessionService = new Intent(
						getApplicationContext(), SessionService.class);
				getApplicationContext().startService(launchSessionService);
				
			}
		} else {
			Log.w(TAG, "User is already logged out or is in process of logging out, aborting session renewal");
			cleanUpSelf();
			// With no user, or a logout in progress, renewal is skipped and the queued intents are
			// given up.
			stopSelf();
		}
	}

	/**
	 * Hands the replay to the handler thread, so mSessionExpired and the queue are changed on the
	 * same thread that reads them.
	 */
	private void onSessionRenewed() {
		// Runs on the handler thread, which alone queues intents, so none is added between the
		// replay and the clear. The flag is cleared before replaying, so replayed messages reach
		// makeCall instead of being queued again.
		mServiceHandler.post(new Runnable() {
			@Override
			public void run() {
				mServiceHandler.setSessionValid();
				for (RetryObject entry : mRetryQueue) {
					Message msg = mServiceHandler.obtainMessage();
					msg.what = HANDLER_IDENTIFIER;
					msg.arg1 = entry.startId;
					msg.obj = entry.intent;
					mServiceHandler.sendMessage(msg);
				}
				mRetryQueue.clear();
			}
		});
	}

	/**
	 * XXX: This method is subscribed to EBO_Login events only. It should not be
	 * extended or used to deal with any other events.
	 */
	public void onEvent(EBO_Login ebo) {
		if (ebo == null) {
			Log.d(TAG, "Received a null login response event-bus");
			return;
		}
		
		Log.d(TAG, "Received login response event-bus: " + ebo.toString());
		// Each failure branch broadcasts through LocalBroadcastManager with a status message and
		// then stops the whole service; if no flag is set, nothing happens and parked intents keep
		// waiting.
		if (ebo.isSessionValid()) {
			onSessionRenewed();
		} else if (ebo.isSessionLoggedOut()) {
			Intent renewFailure = new Intent(ACTION_SESSION_LOGOUT);
			renewFailure.putExtra(EXTRA_STATUS_MESSAGE,
					getString(R.string.error_password_changed));
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(renewFailure);
			cleanUpSelf();
			stopSelf();
		} else if (ebo.isSessionRenewalFailure()) {
			Intent renewFailure = new Intent(ACTION_SESSION_FAILURE);
			renewFailure.putExtra(EXTRA_STATUS_MESSAGE,
					getString(R.string.error_session_invalid));
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(renewFailure);
			cleanUpSelf();
			stopSelf();
		} else if (ebo.isSessionIneligibilityFailure()) {
			Intent renewFailure = new Intent(ACTION_SESSION_FAILURE);
			// Unlike the other failure branches, this one passes on the event's own message
			// instead of a string resource.
			renewFailure.putExtra(EXTRA_STATUS_MESSAGE, ebo.getMessage());
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(renewFailure);
			cleanUpSelf();
			stopSelf();
		}
	}

	private final class ServiceHandler extends Handler {
		/**
		 * Set when makeCall reports SESSION_EXPIRED, so later messages are parked instead of
		 * hitting a session known to be dead.
		 */
		private boolean mSessionExpired;

		public ServiceHandler(Looper aLooper) {
			super(aLooper);
			mSessionExpired = false;
		}

		@Override
		public final void handleMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			int startId = msg.arg1;
			mRunningIntentKey = mIntentKeyTracker.get(startId);

			if (mServiceForceStop) {
				Log.d(TAG,
						"Service has been force stopped externally, aborting ...");
				// Drops every pending intent, since the service is being destroyed.
				mServiceHandler.removeMessages(HANDLER_IDENTIFIER);
			} else {
				if (mSessionExpired) {
					Log.d(TAG,
							"Session has expired, putting in retry queue, id: "
									+ startId);
					mRetryQueue.add(new RetryObject(startId, intent));
				} else {
					SessionStatus status = makeCall(intent);
					if (status == SessionStatus.SESSION_EXPIRED) {
						mSessionExpired = true;
						// The expired intent itself is queued as well, so it is repeated after
						// renewal.
						mRetryQueue.add(new RetryObject(startId, intent));
						renewSession();
					} else {
						// Android stops the service only if startId is the latest id delivered, so
						// newer pending starts keep it alive.
						stopSelf(startId);
						// Parked or failed intents keep their key entries, so isBeingServiced
						// stays true for them until renewal replays them or onDestroy clears the
						// tracker.
						mIntentKeyTracker.remove(startId);
						if (mRunningIntentKey != null) {
							ServiceTracker.getInstance().clearServiceState(TAG,
									mRunningIntentKey);
						}
					}
				}
				mRunningIntentKey = null;
			}
		}

		public final void setSessionValid() {
			mSessionExpired = false;
		}
	}

	/**
	 * Keeps the start id with the intent, so a replayed message can look up the same key and later
	 * pass that id to stopSelf.
	 */
	private class RetryObject {
		int startId;
		Intent intent;

		public RetryObject(int start, Intent i) {
			startId = start;
			intent = i;
		}
	}
}
