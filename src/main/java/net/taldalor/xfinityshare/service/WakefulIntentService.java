package net.taldalor.xfinityshare.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import net.taldalor.xfinityshare.utilities.Log;

public abstract class WakefulIntentService extends IntentService {
	private static final String LOCK_NAME_STATIC = "net.taldalor.ottclient.common.sync.WakefulIntentService";
	private static final String EXTRA_WAKEFUL = "net.taldalor.xfinityshare.service.WakefulIntentService.WAKEFUL";
	/**
	 * One wake lock is shared by every subclass and every caller of sendWakefulWork, so acquires
	 * and releases from all of them count against the same lock.
	 */
	private static PowerManager.WakeLock lockStatic = null;

	/**
	 * Retrieves the {@code PowerManager.WakeLock} used by {@link WakefulIntentService}.
	 *
	 * @param context
	 *            The current Context
	 *
	 * @return Returns the {@code PowerManager.WakeLock} used by {@link WakefulIntentService}.
	 */
	synchronized private static PowerManager.WakeLock getLock(Context context) {
		// The lock is created lazily on first use. The method is synchronized so that two threads
		// cannot each create a lock.
		if (lockStatic == null) {
            PowerManager mgr =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            // Because the lock is reference counted, each acquire must be matched by exactly one
            // release before the device may sleep.
            lockStatic.setReferenceCounted(true);
		}

		return (lockStatic);
	}

	/**
	 * Starts a service, holding a partial WakeLock until doWakefulWork() returns.
	 *
	 * @param context
	 *            The current Context to send the Intent.
	 *
	 * @param intent
	 *            The Intent representing the WakefulIntentService to be invoked.
	 */
	private static void sendWakefulWork(Context context, Intent intent) {
		// If the WAKE_LOCK permission is missing, acquire would throw. The intent is then only
		// logged and the service is never started.
		if (PackageManager.PERMISSION_GRANTED != context.getPackageManager().
            checkPermission(Manifest.permission.WAKE_LOCK, context.getPackageName())) {
			Log.e("Permission Denied", "Application requires the WAKE_LOCK permission!");
		} else {
			intent.putExtra(EXTRA_WAKEFUL, true);
	        getLock(context).acquire();
			context.startService(intent);
		}
	}

	/**
	 * Starts a service, holding a partial WakeLock until doWakefulWork() returns.
	 *
	 * @param context
	 *            The current Context to send the Intent.
	 *
	 * @param clsService
	 *            The class for the service to be started.
	 */
	public static void sendWakefulWork(Context context, Class clsService) {
		sendWakefulWork(context, new Intent(context, clsService));
	}

	/**
	 * {@inheritDoc}
	 */
    public WakefulIntentService(String name) {
	    super(name);
		// If the process is killed, pending intents are delivered again rather than dropped.
		setIntentRedelivery(true);
	}

	/**
	 *	Child WakefulIntentService class must implement this method to perform work.  This runs on a background thread.
	 */
    public abstract void doWakefulWork(Intent intent, boolean isFromOnStartCommand);

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	PowerManager.WakeLock lock = getLock(getApplicationContext());
    	// A redelivered intent needs a new acquire because the original one was lost with the old
    	// process. A start that did not go through sendWakefulWork also needs one, so that the
    	// release in onHandleIntent has a matching acquire.
    	if (intent == null || !intent.getBooleanExtra(EXTRA_WAKEFUL, false)
    			|| (flags & START_FLAG_REDELIVERY) != 0) {
    		lock.acquire();
    	}
    	super.onStartCommand(intent, flags, startId);

    	// This overrides the value returned by the superclass, so an unfinished intent is
    	// redelivered after the process dies.
    	return (START_REDELIVER_INTENT);
    }

    /**
     * Invoked indirectly by IntentService--do not call directly.
     */
    @Override
	final protected void onHandleIntent(Intent intent) {
	    try {

	    	doWakefulWork(intent, false);
	    }
	    finally {
	    	PowerManager.WakeLock lock = getLock(this.getApplicationContext());

	    	// An unheld reference-counted lock throws when released, so it is released only while
	    	// at least one acquire is outstanding.
	    	if (lock.isHeld()) {
	    		lock.release();
	    	}

	    }
	}
}
