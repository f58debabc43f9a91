/*
 * Shows one missed-stream notification per room for stream pushes. notify builds it and posts it
 * with the push's room id as tag alongside a shared id. A later push for the same room replaces
 * that room's entry while other rooms keep theirs, and clearNotification removes one room's entry
 * by tag. Tapping sends the push data to the notification delegate with the launch-app action;
 * dismissing fires a delete intent the service builds from the same push.
 */
package net.taldalor.xfinityshare.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.service.ShareNotificationService;
import net.taldalor.xfinityshare.utilities.Log;

public class MediaStreamNotification extends ShareNotification {
    private static final String TAG = MediaStreamNotification.class.getSimpleName();

    /* Extra that contains the {@link PBPushData} */
    public static final String EXTRA_EVENT_DATA = "extra_event_data";

    public void notify(Context context, PBPushData pushData) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missedStreamNotification = getNotificationBuilder(context, pushData).build();
        // The notification is keyed by the tag and id together, so entries with different room ids
        // can be shown at the same time.
        mNotificationManager.notify(pushData.getRoomID(), MEDIA_STREAM_NOTIFICATION_ID, missedStreamNotification);
    }

    private NotificationCompat.Builder getNotificationBuilder(Context context, PBPushData pushData) {

        Resources res = context.getResources();
        // The sender's source value is put into the missed-stream text resource; the result is
        // logged and used as the content text.
        String content = String.format(res.getString(R.string.missed_stream_content), pushData.getFromSource());
        Log.d(TAG, "Alert : "  + content);
        StringBuilder sb = new StringBuilder(64).append(content);

        String soundPath = context.getString(R.string.setting_default_sound);
        Uri soundUri = Uri.parse(soundPath);

        NotificationCompat.Builder shareNotification_builder = createBasicNotificationItem(context, R.drawable.share_notification,
                context.getString(R.string.share), sb.toString(), context.getString(R.string.missed_Stream_Notification),
                R.drawable.icn_app_header, soundUri);

        // The time-based request code gives each build its own PendingIntent, and
        // FLAG_UPDATE_CURRENT only refreshes extras when the code repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                getContentIntent(pushData), PendingIntent.FLAG_UPDATE_CURRENT);
        shareNotification_builder.setContentIntent(pendingIntent);

        shareNotification_builder.setDeleteIntent(getDeleteIntent(context, pushData));

        return shareNotification_builder;
    }

    /**
     * Creates the content Intent that launches the Application on user action
     */
    private Intent getContentIntent(PBPushData data) {
        Intent shareIntent = new Intent("net.taldalor.xfinityshare.NOTIFICATION_DELEGATE");
        shareIntent.putExtra(EXTRA_EVENT_DATA, data.toBundle());
        shareIntent.putExtra("ACTION_TYPE", ShareNotificationService.NOTIFICATION_ACTION.LAUNCH_APP);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return shareIntent;
    }

    private PendingIntent getDeleteIntent(Context context, PBPushData pushData) {
        Intent pi = ShareNotificationService.getStreamNotificationDeleteIntent(context, pushData);
        // One-shot, so the delete intent fires at most once for this notification.
        PendingIntent delPendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(),
                                                                  pi,
                                                                  PendingIntent.FLAG_ONE_SHOT);
        return delPendingIntent;
    }

    /**
     * The tag must be the room id notify used, or no entry matches.
     */
    public static void clearNotification(Context context, String tag) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(tag, MEDIA_STREAM_NOTIFICATION_ID);
    }

    public static void clearAllNotification(Context context) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(MEDIA_STREAM_NOTIFICATION_ID);
    }
}
