/*
 * Batches notification requests by keeping one short wake-up alarm per notification type and
 * handling it in a background IntentService. Callers go through appendAlarm, which cancels any
 * pending alarm for the type and schedules a new one a second ahead. A burst of requests therefore
 * produces a single delivery one second after the last of them. When the alarm fires,
 * onHandleIntent reads the type back from the intent; the share type starts a sync and then posts
 * the media share notification built from the queued share data.
 */
package net.taldalor.xfinityshare.notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.application.ShareAppStateHandler;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.ui.SyncManager;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Sync_Started;
import net.taldalor.xfinityshare.service.ActivityFeedService;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

public class BatchNotificationProcessor extends IntentService {
    private static final String TAG                   = BatchNotificationProcessor.class.getSimpleName();
    private static final String EXTRA_TYPE            = "xfinityshare.notification.type";
    /**
     * Quiet period after the latest appendAlarm call for a type before its alarm fires and the
     * notification is raised.
     */
    private static final int    NOTIFICATION_DELAY_MS = 1000;

    public BatchNotificationProcessor() {
        super(TAG);
    }

    /**
     * A fixed request code per type makes the PendingIntent rebuilt for cancelling match the one
     * scheduled earlier; types other than SHARE and STREAM all share code 0.
     */
    private static int getRequestCode(ShareNotification.TYPE type) {
        switch (type) {
            case SHARE:
                return 1001;
            case STREAM:
                return 2001;
            default:
                return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void addNotificationAlarm(Context ctx, ShareNotification.TYPE type) {
        try {
            AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = buildPendingIntent(ctx, type);
            // Before KitKat, set fires at the requested time; from KitKat on, set may be deferred
            // by the system, so setExact keeps the one-second delay.
            if (DeviceStateUtils.isDevicePreKitKat()) {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NOTIFICATION_DELAY_MS, pendingIntent);
            } else {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NOTIFICATION_DELAY_MS, pendingIntent);
            }
            Log.d(TAG, "Notification alarm added, type: " + type.name());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private static PendingIntent buildPendingIntent(Context ctx, ShareNotification.TYPE type) {
        // The enum type travels as a Serializable extra and is read back with getSerializableExtra
        // in onHandleIntent.
        Intent intent = new Intent(ctx, BatchNotificationProcessor.class);
        intent.putExtra(EXTRA_TYPE, type);
        return PendingIntent.getService(ctx, getRequestCode(type), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static void appendAlarm(Context ctx, ShareNotification.TYPE type) {
        // Cancelling first restarts the one-second countdown on each call. That is what folds
        // rapid pushes of one type into a single notification.
        removeNotificationAlarm(ctx, type);
        addNotificationAlarm(ctx, type);
    }

    static void removeNotificationAlarm(Context ctx, ShareNotification.TYPE type) {
        try {
            AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(buildPendingIntent(ctx, type));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ShareNotification.TYPE type = (ShareNotification.TYPE) intent.getSerializableExtra(EXTRA_TYPE);
            // Only SHARE is handled; any other type does nothing. A missing extra makes the switch
            // on null throw, which the catch below turns into a logged warning.
            switch (type) {
                case SHARE:
                    startSync();
                    Log.d(TAG, "Raising share notification");
                    new MediaShareNotification().notify(getApplicationContext());
                    break;
            }
        }
        catch (Exception ex) {
            Log.w(TAG, "Failed to raise a notification : (primary suspect) NotificationData altered before read", ex);
        }
    }

    private void startSync() {

        // The activity feed service is always started; the sync-started event
        // is only posted while the application is in the foreground.
        String trackerId = XTaskTracker.getTrackerId();
        // The service is started and the event posted with the same tracker id, fetched once
        // above.
        ActivityFeedService.startService(getApplicationContext(), trackerId);
        if (ShareAppStateHandler.isAppInForeground(getApplicationContext())) {
            EventBus.getDefault().post(new EBO_Sync_Started(SyncManager.Module.ALL, System.currentTimeMillis(), trackerId));
        }
    }
}
