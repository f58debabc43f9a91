/*
 * Base for the app's services: it disables binding and manages one partial wake lock held in a
 * static field, so all subclasses share it. getLock creates that lock on first use, and
 * acquireStaticLock and releaseStaticLock take or drop it only if it is not already held or is
 * held.
 */
package net.taldalor.xfinityshare.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import net.taldalor.xfinityshare.utilities.Log;

/**
 * Base Service class with additional helper methods like getting locks
 */
public abstract class BaseService extends Service
{
    public static final String LOCK_NAME_STATIC = "net.taldalor.ottclient.svc.lock.static.";

    /**
     * This lock is created once and named with the tag of whichever caller got there first. Later
     * tags appear in log lines only.
     */
    private static PowerManager.WakeLock lockStatic = null;

    protected String TAG;

    public BaseService (final String tag)
    {
        TAG = tag;
    }
    
    @Override
    public IBinder onBind (Intent arg0)
    {
        // A null binder means clients cannot bind to these services; they can only be started.
        return null;
    }

    protected final static void acquireStaticLock (final Context context, final String tag)
    {
        Log.w (tag, "Acquiring WAKE lock");
        // The isHeld check means repeated acquire calls do not stack. With reference counting, one
        // release then frees the lock.
        if (!getLock (context, tag).isHeld ())
        {
            getLock (context, tag).acquire ();
        }
    }

    protected final static void releaseStaticLock (final Context context, final String tag)
    {
        Log.w (tag, "Releasing WAKE lock");
        if (getLock (context, tag).isHeld ())
        {
            getLock (context, tag).release ();
        }
    }

    /**
     * getLock is synchronized so that concurrent first calls create just one lock.
     */
    private synchronized static PowerManager.WakeLock getLock (final Context context, final String tag)
    {
        if (lockStatic == null)
        {
            PowerManager mgr = (PowerManager) context
                .getSystemService (Context.POWER_SERVICE);

            lockStatic = mgr.newWakeLock (PowerManager.PARTIAL_WAKE_LOCK,
                LOCK_NAME_STATIC + tag);
            lockStatic.setReferenceCounted (true);
        }

        return (lockStatic);
    }
}
