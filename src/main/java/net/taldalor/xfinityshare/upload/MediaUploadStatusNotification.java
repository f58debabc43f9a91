package net.taldalor.xfinityshare.upload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;

/**
 * Class to manage media upload status notifications
 *
 *
 */
public class MediaUploadStatusNotification {

    private static final String TAG = MediaUploadStatusNotification.class.getSimpleName();

    private NotificationCompat.Builder mBuilder = null;
    /**
     * Placeholder until createNotificationItem sets the real id.
     */
    private int mID = Integer.MIN_VALUE;
    private Context mContext;

    /**
     * Method to get notification builder
     *
     * @param context  the caller's context
     * @param id       the notification id
     * @param iconId   the notification icon
     * @param message  the notification message text
     * @return built status notification
     */
    public static MediaUploadStatusNotification createNotificationItem(
            Context context, int id, int iconId, CharSequence message) {

        MediaUploadStatusNotification notification = new MediaUploadStatusNotification();
        notification.mBuilder = new NotificationCompat.Builder(context);
        notification.mID = id;
        // The application context is kept so show() and remove() do not hold on to the caller's
        // activity.
        notification.mContext = context.getApplicationContext();

        Intent intent = HomeActivity.getIntentForNotification(context);
        // Request code comes from the current time cut to int, so calls in different milliseconds
        // get separate PendingIntents instead of FLAG_UPDATE_CURRENT rewriting an earlier one.
        PendingIntent appIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing keeps the notification from being swiped away, auto-cancel removes it when
        // tapped, and alert-once stops repeated progress updates from alerting again.
        notification.mBuilder.setOngoing(true).setSmallIcon(iconId).setContentTitle(message)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true).setContentIntent(appIntent);

        // A large app icon is added only before Lollipop.
        if (DeviceStateUtils.isDevicePreLollipop()) {
            notification.mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icn_app_header));
        }

        return notification;
    }

    /**
     * Method to set upload progress percentage
     *
     * @param progressPercent the progress percentage
     */
    public void setProgress(int progressPercent) {
        if(mBuilder != null) {
            // Determinate bar with max 100, so progressPercent is expected in 0–100.
            mBuilder.setProgress(100, progressPercent, false);
        }
    }


    public void setContentText(CharSequence status) {
        if(mBuilder != null) {
            mBuilder.setContentText(status);
        }
    }

    /**
     * Method to fire off notification
     */
    public void show() {
        // Builder changes are not visible until show(). Reposting with the same id updates the
        // existing notification in place.
        if(mBuilder != null) {
            NotificationManager mNotificationManager = (NotificationManager) mContext.
                    getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(mID, mBuilder.build());

        }
    }

    /**
     * Method to remove this notification
     */
    public void remove() {
        // Relies on the factory having set mContext and mID.
        NotificationManager notifyMgr = (NotificationManager) this.mContext.
                getSystemService(Context.NOTIFICATION_SERVICE);

        notifyMgr.cancel(mID);
    }

    // Restricting instantiation to the factory method
    private MediaUploadStatusNotification() { }

}
