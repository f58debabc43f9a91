/*
 * Builds and shows one expandable notification for a campaign push. raiseCampaignNotification
 * creates a private instance, which posts a notification built from the push's alert and summary
 * text. It is always posted under the same inherited id, so a newer campaign replaces the one on
 * screen, and clearNotification removes it by that id. Tapping it sends an intent to the app's
 * notification delegate carrying the push data as a bundle and the launch-home action.
 */
package net.taldalor.xfinityshare.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.gcm.CampaignPushData;
import net.taldalor.xfinityshare.service.ShareNotificationService;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;

public class CampaignNotification extends ShareNotification {

    /**
     * Private, so instances come only from raiseCampaignNotification.
     */
    private CampaignNotification() { }

    /** Extra that contains the {@link net.taldalor.xfinityshare.gcm.CampaignPushData} */
    public static final String EXTRA_EVENT_DATA = "extra_event_data";

    // --------------------------
    // Core Methods
    // --------------------------

    void notify(Context context, CampaignPushData pushData) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder playItem = createCampaignNotification(context, pushData);
        // A fixed id replaces any campaign notification already shown rather than adding a second
        // one.
        mNotificationManager.notify(CAMPAIGN_NOTIFICATION_ID, playItem.build());
    }
    /**
     * Entry point for the campaign push to create and display a notification
     * @param ctx app Context
     * @param data {@link net.taldalor.xfinityshare.gcm.CampaignPushData}
     */
    public static void raiseCampaignNotification(Context ctx, CampaignPushData data) {
        CampaignNotification fr = new CampaignNotification();
        fr.notify(ctx, data);
    }

    public static void clearNotification(Context ctx) {
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(CAMPAIGN_NOTIFICATION_ID);
    }

    // --------------------------
    // Helper Methods
    // --------------------------

    private NotificationCompat.Builder createCampaignNotification(Context context,
                                                                  CampaignPushData pushData) {
        Resources res = context.getResources();

        String content = pushData.getAlertText();
        String subText = pushData.getSummaryText();
        // Pre-Lollipop devices get the app header icon as the large icon; later versions reuse the
        // small share icon.
        int largeIcon = DeviceStateUtils.isDevicePreLollipop() ? R.drawable.icn_app_header : R.drawable.share_notification;
        NotificationCompat.Builder playItem = createBasicNotificationItem(context,
                                                                          R.drawable.share_notification,
                                                                          res.getString(R.string.share),
                                                                          content,
                                                                          subText,
                                                                          largeIcon,
                                                                          getSound(context));
        StringBuffer sb = new StringBuffer(64);
        // Markup for a bold, coloured prefix followed by the share label; Html.fromHtml below
        // turns it into styled text for the expanded title.
        sb.append("<b><font color='#A21D1F'>[XFINITY] </font></b> ").append(res.getString(R.string.share));

        NotificationCompat.BigTextStyle playBigTextStyle = new NotificationCompat.BigTextStyle();
        playBigTextStyle.setBigContentTitle(Html.fromHtml(sb.toString()));
        // The expanded body and summary repeat the alert and summary text given to the basic item,
        // so the collapsed and expanded views show the same text.
        playBigTextStyle.bigText(pushData.getAlertText());
        playBigTextStyle.setSummaryText(pushData.getSummaryText());

        playItem.setStyle(playBigTextStyle);

        // The request code is the current time cast to int, so each build normally gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT then only rewrites extras when the code repeats.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                                                (int) System.currentTimeMillis(),
                                                                getContentIntent(pushData),
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        playItem.setContentIntent(contentIntent);
        return playItem;
    }

    private Uri getSound(Context context) {
        // The default sound is stored as a URI string resource and parsed on every build.
        String soundPath = context.getString(R.string.setting_default_sound);
        return Uri.parse(soundPath);
    }
    /**
     * Creates a content Intent for the notification delegate with the LAUNCH_HOME action
     * @param data {@link net.taldalor.xfinityshare.gcm.CampaignPushData}
     * @return Intent to be used as the contentIntent for the notification
     */
    private Intent getContentIntent(CampaignPushData data) {
        Intent shareIntent = new Intent("net.taldalor.xfinityshare.NOTIFICATION_DELEGATE");
        shareIntent.putExtra(EXTRA_EVENT_DATA, data.toBundle());
        shareIntent.putExtra("ACTION_TYPE", ShareNotificationService.NOTIFICATION_ACTION.LAUNCH_HOME);
        // NEW_TASK lets the delegate start from a PendingIntent outside any activity; CLEAR_TOP
        // closes activities above an existing instance of the target rather than stacking another.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return shareIntent;
    }
}
