/*
 * Schedules a one-shot wake-up alarm that, after the configured share-notification delay, delivers
 * a broadcast back to this receiver carrying a ShareNotifyPojo built from an upload event.
 * scheduleShareNotify wraps the pojo in a Bundle inside the alarm Intent, and onReceive unwraps it
 * with the same two keys and hands it to UploadShareNotifyService.
 */
package net.taldalor.xfinityshare.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.pojo.ShareNotifyPojo;
import net.taldalor.xfinityshare.service.UploadShareNotifyService;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

//@formatter:off
public class ShareNotifyReceiver extends BroadcastReceiver {

    private static final String TAG = ShareNotifyReceiver.class.getSimpleName();

    /**
     * The pojo is nested in a Bundle under this key rather than put on the Intent directly, so
     * onReceive must read both layers in the same order.
     */
    private static final String EXTRA_DATA_BUNDLE = "extra_notify_pojo_bundle";
    private static final String EXTRA_SHARE_NOTIFY_POJO = "extra_share_notify_pojo";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "Share notify alarm received");

        // Get data bundle
        Bundle bundle = intent.getBundleExtra(EXTRA_DATA_BUNDLE);
        // Without a bundle no service is started; a bundle that lacks the pojo still starts the
        // service with null.
        if (bundle != null) {

            // Extract data-object parcelable
            ShareNotifyPojo pojo = bundle.getParcelable(EXTRA_SHARE_NOTIFY_POJO);

            // Start service with data
            UploadShareNotifyService.startShareNotifyService(context, pojo);

        } else {
            Log.w(TAG, "Share notify alarm without data");
        }
    }

    /**
     * scheduleKey becomes the PendingIntent request code after a cast to int, so only its low 32
     * bits tell separate alarms apart.
     */
    public static void scheduleShareNotify(Context context, long scheduleKey, UploadEventPojo detectionInfo) {

        // Get alarm interval
        long duration = ConfigStub.getShareNotificationDelay(context);

        Log.d(TAG, "Scheduling share notify in " + duration + " ms");

        // Get the alarm manager
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Set data-object to pass to the receiver
        ShareNotifyPojo pojo = new ShareNotifyPojo(detectionInfo);

        // Set intent data
        Intent receiverIntent = new Intent(context, ShareNotifyReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SHARE_NOTIFY_POJO, pojo);
        receiverIntent.putExtra(EXTRA_DATA_BUNDLE, bundle);

        // Alarm pendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) scheduleKey,
                receiverIntent, PendingIntent.FLAG_ONE_SHOT);

        // Set alarm
        // Set for exact time, depending on sdk version
        if (DeviceStateUtils.isDevicePreKitKat()) {
            // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device; with a delay of
            // 30000 ms the alarm is due 30 seconds after this call. Before KitKat set() is already
            // exact, while later versions need setExact() to keep the alarm from being batched.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime()
                    + duration), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime()
                    + duration), pendingIntent);

        }

    }

}
