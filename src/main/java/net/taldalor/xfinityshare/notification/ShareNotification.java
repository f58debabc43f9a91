/*
 * Serves as the base for the app's notifications. It holds a fixed id per notification kind, the
 * group and delegate action strings, and a branded HTML title prefix. Subclasses call
 * createBasicNotificationItem for a preconfigured builder, then add their own style and content
 * intent. clearAllNotifications clears the helper-managed notifications and then cancels all the
 * rest.
 */
package net.taldalor.xfinityshare.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import net.taldalor.xfinityshare.utilities.DeviceStateUtils;

/**
 *
 * This class for basic functionality of media share notification
 *
 */
public class ShareNotification
{
    /**
     * Each kind has its own id, so posting again with the same id replaces that notification and
     * cancel(id) removes only that kind.
     */
    public static final int MEDIA_SHARE_NOTIFICATION_ID = 1001;
    public static final int MEDIA_STREAM_NOTIFICATION_ID = 2001;
    public static final int VERSION_UPDATE_NOTIFICATION_ID = 3001;
    public static final int CAMPAIGN_NOTIFICATION_ID = 4001;

    public static final String GROUP_KEY_SHARE = "net.taldalor.xfinityshare.wear.groupKey.share";

    public static final String ACTION_NOTIFICATION_DELEGATE = "net.taldalor.xfinityshare.NOTIFICATION_DELEGATE";

    public enum TYPE
    {
        SHARE, STREAM;
    }

    /**
     * Prepended to titles and rendered through Html.fromHtml, so the brand tag shows in bold and
     * in colour before the title text.
     */
    static final String BRAND_HTML = "<b><font color='#A21D1F'>[XFINITY] </font></b> ";
    /**
     * Create Basic notification item
     *
     * @return the notification builder
     */
    protected NotificationCompat.Builder createBasicNotificationItem(
            final Context context,
            final int stSmallIcon,
            final String title,
            final String content,
            final String tickerText,
            final int smallIconId,
            final Uri soundId)
    {

    	// On Lollipop and later, smallIconId is itself the small icon and no large icon is set.
    	int basicSmallIcon = smallIconId;
    	
    	Bitmap largeIcon = null;
    	
        if (DeviceStateUtils.isDevicePreLollipop()) {
            // before lollipop the given icon is shown large and stSmallIcon is the small one
            basicSmallIcon = stSmallIcon;
            final Resources appRes = context.getResources();
            // Before Lollipop, the same resource is decoded into a bitmap so that it appears as
            // the large icon.
            largeIcon = BitmapFactory.decodeResource(appRes, smallIconId);
        }

        // setAutoCancel removes the notification when the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(basicSmallIcon)
                .setContentTitle(
                        Html.fromHtml(BRAND_HTML + title))
                .setContentText(content)
                .setTicker(tickerText).setLargeIcon(largeIcon)
                .setAutoCancel(true);

        // Only lights are defaulted here. No default sound is set, so sound comes only from
        // soundId.
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        if (null != soundId) {
            builder.setSound(soundId);
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        // setDefaults replaces the previous value rather than adding to it, so lights must be
        // repeated alongside vibrate.
        if (audioManager != null && audioManager.getRingerMode()
                == AudioManager.RINGER_MODE_VIBRATE) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE
                    | Notification.DEFAULT_LIGHTS);
        }

        return builder;
    }

    /**
     * Clear all notifications
     */
    public static void clearAllNotifications(final Context context)
    {
        MediaShareNotification.clearNotification(context);
        MediaStreamNotification.clearAllNotification(context);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // cancelAll removes every notification this app has posted, including any that the two
        // helper calls did not cover.
        notificationManager.cancelAll();
    }
}
