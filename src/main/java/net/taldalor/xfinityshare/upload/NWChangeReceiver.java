/*
 * A single, lazily created receiver that, while registered for connectivity changes, restarts
 * failed uploads whenever a network becomes available. onReceive reads the upload list from
 * UploadManager and hands each errored task still within the retry limit to UploadEventService by
 * task id. It unregisters itself once that list is empty. isRegistered tracks registration, so
 * repeated register or unregister calls do nothing.
 */
package net.taldalor.xfinityshare.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.Iterator;
import java.util.List;

import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.service.UploadEventService;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Class for registering, monitoring network change receiver for upload events
 *   Uses Holder class for Lazy initialization.
 *
 */
public class NWChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NWChangeReceiver.class
            .getSimpleName();

    /**
     * Volatile so that a change made on one thread is seen on others; registerReceiver checks it
     * to avoid registering twice.
     */
    private volatile boolean isRegistered = false;

    private NWChangeReceiver() { }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches InstanceHolder, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        public static final NWChangeReceiver INSTANCE = new NWChangeReceiver();
    }

    public static NWChangeReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        UploadTask uploadEvent;

        Log.d(TAG, "Network state changed, received change intent");
        //Check to see if a network is available
        if (!DeviceStateUtils.isActiveNetworkAvailable(context)) {
            //Conditions not yet satisfied to resume so skip
            Log.d(TAG, "Network is not available");
        } else {
            /**
             * Network Connectivity:: Try to restart the paused Uploads
             * Iterate over the list of upload events
             */

            final List<UploadTask> uploadEvents = UploadManager.getInstance(context).getUploadEvents();
            // With an empty list there is nothing to retry, so the receiver removes itself;
            // listening again needs a later registerReceiver call.
            if (uploadEvents.isEmpty()) {
                context.unregisterReceiver(this);
                isRegistered = false;
                Log.d(TAG, "Empty queue, nothing to retry, unregistering the receiever ...");
                return;
            }

            Iterator<UploadTask> iter = uploadEvents.iterator();
            while (iter.hasNext()) {
                uploadEvent = iter.next();
                // A task is skipped only when its retry count is above the configured limit; a
                // count equal to the limit still qualifies, so with a limit of 3 a task with 3
                // retries restarts.
                if(uploadEvent.getNumRetries() > ConfigStub.getUploadMaxRetryLimit(context)) {
                    Log.d(TAG, "Event has been retried before :: skipping");
                    continue;
                }
                // Only tasks paused by an error are restarted; tasks in any other state are left
                // as they are.
                if (uploadEvent.getActionState() == UploadProgressState.UPS_ERROR) {
                    Log.d(TAG, "Re-starting a error-paused upload event");
                    // Enqueue the event for uploading
                    UploadEventService.startService(context, uploadEvent.getTaskID());
                }
            }
        }
    }

    /**
     * Does nothing when already registered; if registration throws, the failure is logged and the
     * flag stays false, so a later call can try again.
     */
    public void registerReceiver(Context context) {
        /* Register broadcast receiver to check network changes */
        if (!isRegistered) {
            try {
                Log.d(TAG, "Registering for connectivity changes");
                context.registerReceiver(this, new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION));
                isRegistered = true;
            } catch (final Exception e) {
                Log.w(TAG,
                        "Error registering connectivity change receiver", e);
            }
        } else {
            Log.d(TAG, "Network state change receiver already registered");
        }
    }

    public void unregisterReceiver(Context context) {
        // Unregister failures are logged, not thrown.
        try {
            if (isRegistered) {
                context.unregisterReceiver(this);
                isRegistered = false;
            }
        } catch (final Exception e) {
            Log.w(TAG,
                    "Error un-registering connectivity change receiver", e);
        }
    }
}
