/*
 * Watches free storage on a background thread and signals when it drops too far. Each start reads
 * free space, sets a boundary midway between it and the configured device-full limit, optionally
 * takes a wake lock, and queues a message on a HandlerThread. The handler rechecks free space
 * every configured interval until it is at or below the boundary, then posts a sticky
 * EBO_Threshold event and stops the service. A failed storage read stops the service at either
 * step. onDestroy drops pending checks, quits the thread and releases the wake lock if one was
 * taken.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.eventbus.pojo.EBO_Threshold;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.MediaReadException;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

public class ThresholdCheckerService extends BaseService {

    private static final String TAG = ThresholdCheckerService.class.getSimpleName();

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private long mBoundary;
    private int DELAY_TIME;
    private int mStartId = 0;
    /**
     * Set only once a wake lock is taken, so onDestroy releases it only in that case; reset in
     * onCreate for each new service instance.
     */
    private boolean mWasWakelockEverAcquired;
    protected static final String EXTRA_WAKELOCK = "wakelock_required";

    public ThresholdCheckerService() {
        super(TAG);
    }

    public static Intent getIntent(final Context context){
        Intent intent =  new Intent(context, ThresholdCheckerService.class);
        return intent;
    }

    /**
     * @param context Application Context
     * @param wakelockRequired whether a wake lock is held while the service runs
     */
    public static void startService(final Context context, final boolean wakelockRequired) {
        Log.d(TAG, "Threshold : Starting Threshold Service  ...");
        Intent intent = getIntent(context);
        intent.putExtra(EXTRA_WAKELOCK, wakelockRequired);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
         super.onCreate();
        mWasWakelockEverAcquired = false;
        // Checks run on this dedicated thread's looper, so the storage reads and delays stay off
        // the main thread.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Threshold : onStartCommand  ...");
        try {
            long freeSpace;
            freeSpace = XSFileUtils.getAvailableFreeSpace();
            Log.i(TAG, "FreeSpace On Start of Stream: " + freeSpace + " bytes");
            long thresholdLimit = ConfigStub.getThresholdDeviceFullMemoryLimit(getApplicationContext());
            // Boundary lies halfway between the current free space and the configured limit
            mBoundary = ((freeSpace - thresholdLimit)/2)+thresholdLimit;
            // Passed as milliseconds to sendEmptyMessageDelayed in the handler.
            DELAY_TIME = ConfigStub.getThresholdTime(getApplicationContext());
            boolean wakelockRequired = intent.getBooleanExtra(EXTRA_WAKELOCK, false);
            if(wakelockRequired) {
                acquireStaticLock(getApplicationContext(), TAG);
                mWasWakelockEverAcquired = true;
            }
            mStartId = startId;
            // The start ID serves only as the message code; the first check runs at once, not
            // after the delay.
            mServiceHandler.sendEmptyMessage(mStartId);
        } catch (MediaReadException e) {
            Log.w(TAG, "Unable to read storage Media :: committing suicide", e);
            stopSelf();
        }
        // Asks the system to restart the service and redeliver this intent if its process is
        // killed; this is returned even after a failed read and stopSelf above.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mWasWakelockEverAcquired) {
            releaseStaticLock(getApplicationContext(), TAG);
        }
        // Removing queued checks and quitting the looper ends the polling loop and lets the
        // handler thread finish.
        mServiceHandler.removeCallbacksAndMessages(null);
        mServiceLooper.quit();
    }

    private void sendLocalBroadcast() {
        Log.d(TAG, "threshold sendLocalBroadcast");
        // Sticky, so a subscriber that registers later still receives the last threshold event.
        EventBus.getDefault().postSticky(new EBO_Threshold(true));

    }
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                long freeSpace;
                freeSpace = XSFileUtils.getAvailableFreeSpace();
                Log.d(TAG, "Threshold : handleMessage  ... with free space :: " + freeSpace);
                // At or below the boundary the loop ends; otherwise the next check is queued after
                // the delay.
                if (freeSpace <= mBoundary) {
                    sendLocalBroadcast();
                    // stopSelf without a start ID stops the service however many starts it has
                    // received.
                    stopSelf();
                    return;
                } else {
                    Log.i(TAG, "FreeSpace is : " + freeSpace + " bytes |  Boundary: " + mBoundary + " bytes");
                }
                mServiceHandler.sendEmptyMessageDelayed(mStartId, DELAY_TIME);
            } catch (MediaReadException e) {
                Log.w(TAG, "Unable to read storage Media :: committing suicide", e);
                mServiceHandler.removeCallbacksAndMessages(null);
                stopSelf();
            }
        }
    }
}
