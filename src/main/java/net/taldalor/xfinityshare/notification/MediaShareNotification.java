/*
 * Collects media share pushes in a process-wide list and turns them into one notification when the
 * batch alarm fires. raiseMediaShareNotification adds the push and re-arms the share alarm.
 * BatchNotificationProcessor then calls notify, which, when local notifications are enabled in
 * preferences, posts either a single notification for one queued push or an inbox-style summary
 * for several, under the same id in both cases. Only clearNotification empties the queue, so
 * pushes keep accumulating across alarms until then. Tapping opens event details for one push, or
 * the activity feed with every queued push.
 */
package net.taldalor.xfinityshare.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.gcm.SharedMediaPushData;
import net.taldalor.xfinityshare.service.ShareNotificationService;
import net.taldalor.xfinityshare.utilities.ContactsCacheUtil;
import net.taldalor.xfinityshare.utilities.PhoneContact;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class MediaShareNotification extends ShareNotification {

    /** Extra that contains the {@link SharedMediaPushData} */
    public static final String EXTRA_EVENT_DATA = "extra_event_data";
    private static final String AT = "@";

    /**
     * Static list shared by the whole process; it keeps arrival order, accepts duplicates and
     * shrinks only through clearData.
     */
    static class NotificationData {
        private static ArrayList<SharedMediaPushData> sPushData = new ArrayList<SharedMediaPushData>();

        public static void addData(SharedMediaPushData data) {
            sPushData.add(data);
        }

        /**
         * Returns the list itself, not a copy, so changes made through the result change the
         * queue.
         */
        public static ArrayList<SharedMediaPushData> getData() {
            return sPushData;
        }

        public static int getCount() {
            return sPushData.size();
        }

        public static void clearData() {
            sPushData.clear();
        }
    }

    /* package protected */void notify(Context ctx) {
        // When notifications are turned off, nothing is posted but the queued pushes stay and
        // count toward a later notification.
        if (isEnabledInSettings(ctx)) {
            NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // With three queued pushes the stacked form summarizes all three; with exactly one,
            // get(0) builds the single form. At least one push must be queued when notify runs.
            if (isStacked()) {
                mgr.notify(MEDIA_SHARE_NOTIFICATION_ID, createStackedNotification(ctx));
            } else {
                mgr.notify(MEDIA_SHARE_NOTIFICATION_ID, createSingleNotification(ctx, NotificationData.getData().get(0)));
            }
        }
    }

    public static void raiseMediaShareNotification(Context ctx, SharedMediaPushData data) {
        NotificationData.addData(data);
        // The push is queued before the countdown restarts, so it is already in the list when the
        // alarm fires.
        BatchNotificationProcessor.appendAlarm(ctx, TYPE.SHARE);
    }

    static boolean isEnabledInSettings(Context ctx) {
        return XSPrefManager.getLocalNotificationStatus(ctx);
    }

    private static boolean isStacked() {
        return NotificationData.getData().size() > 1;
    }

    private Uri getSound(Context context) {
        String soundPath = context.getString(R.string.setting_default_sound);
        return Uri.parse(soundPath);
    }

    private Notification createSingleNotification(Context context, SharedMediaPushData pushData) {
        // The alert text with the sender's name swapped for a local contact name when one is
        // found; it serves as both the content text and the sub text.
        String fullName = getFullName(pushData, context);
        StringBuilder sb = new StringBuilder(64).append(fullName);

        Uri soundUri = getSound(context);

        NotificationCompat.Builder shareNotification_builder = createBasicNotificationItem(context, R.drawable.share_notification,
                context.getString(R.string.share), sb.toString(), fullName, R.drawable.icn_app_header, soundUri);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        StringBuffer sbTitle = new StringBuffer(64);
        sbTitle.append("<b><font color='#A21D1F'>[XFINITY] </font></b> ").append(
                context.getResources().getString(R.string.media_share_notification_title));
        style.setBigContentTitle(Html.fromHtml(sbTitle.toString()));
        style.bigText(fullName);
        shareNotification_builder.setStyle(style);

        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                getContentIntent(pushData), PendingIntent.FLAG_ONE_SHOT);
        shareNotification_builder.setContentIntent(contentIntent);
        shareNotification_builder.setDeleteIntent(getDeleteIntent(context));

        String type = pushData.getCategory();
        // The block action appears only for categories "bc" and "ugc-share", in any case; a null
        // category matches neither, so no button is added.
        boolean isBlockApplied = "bc".equalsIgnoreCase(type) || "ugc-share".equalsIgnoreCase(type);
        if(isBlockApplied){
            PendingIntent pBlockIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(),
                    ShareNotificationService.getBlockIntent(context, pushData), PendingIntent.FLAG_ONE_SHOT);
            shareNotification_builder.addAction(R.drawable.icn_action_block, context.getString(R.string.block),
                    pBlockIntent);
        }

        return shareNotification_builder.build();
    }

    private Notification createStackedNotification(Context context) {

        // The queue size fills the summary format string, for example 3 when three pushes are
        // queued.
        String summaryString = String.format(context.getString(R.string.share_notification_summary),
                NotificationData.getCount());

        StringBuilder sb = new StringBuilder(64).append(summaryString);

        Uri soundUri = getSound(context);

        NotificationCompat.Builder shareNotification_builder = createBasicNotificationItem(context, R.drawable.share_notification,
                context.getString(R.string.share), sb.toString(), context.getString(R.string.new_share_notification),
                R.drawable.icn_app_header, soundUri);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

        ArrayList<SharedMediaPushData> pushDataList = NotificationData.getData();
        // One inbox line per queued push, in the order the pushes arrived.
        for (SharedMediaPushData pushData : pushDataList) {
            style.addLine(pushData.getAlertText());
        }

        style.setSummaryText(sb);
        shareNotification_builder.setStyle(style);

        // The stacked tap passes the whole queue as a parcelable array list with
        // VIEW_ACTIVITY_FEED, while the single form passes one push as a bundle with
        // VIEW_EVENT_DETAILS.
        PendingIntent stackedContentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                getContentIntent(pushDataList), PendingIntent.FLAG_UPDATE_CURRENT);
        shareNotification_builder.setContentIntent(stackedContentIntent);
        shareNotification_builder.setDeleteIntent(getDeleteIntent(context));
        return shareNotification_builder.build();
    }

    private Intent getContentIntent(ArrayList<SharedMediaPushData> data) {
        Intent shareIntent = new Intent("net.taldalor.xfinityshare.NOTIFICATION_DELEGATE");
        shareIntent.putParcelableArrayListExtra(EXTRA_EVENT_DATA, data);
        shareIntent.putExtra("ACTION_TYPE", ShareNotificationService.NOTIFICATION_ACTION.VIEW_ACTIVITY_FEED);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return shareIntent;
    }

    private Intent getContentIntent(SharedMediaPushData data) {
        Intent shareIntent = new Intent("net.taldalor.xfinityshare.NOTIFICATION_DELEGATE");
        shareIntent.putExtra(EXTRA_EVENT_DATA, data.toBundle());
        shareIntent.putExtra("ACTION_TYPE", ShareNotificationService.NOTIFICATION_ACTION.VIEW_EVENT_DETAILS);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return shareIntent;
    }

    private PendingIntent getDeleteIntent(Context context) {
        // Dismissing either form fires the share delete intent the service builds; it is one-shot,
        // with a time-based request code.
        return PendingIntent.getService(context, (int) System.currentTimeMillis(),
                ShareNotificationService.getShareNotificationDeleteIntent(context), PendingIntent.FLAG_ONE_SHOT);
    }

    public static void clearNotification(Context ctx) {
        // Emptying the queue along with the notification resets the count, so the next push starts
        // a new single notification.
        NotificationData.clearData();
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(MEDIA_SHARE_NOTIFICATION_ID);
    }

    /**
     * Swaps the sender's display name in the alert text for a local contact's name when the sender
     * matches a contact; otherwise returns the alert text unchanged.
     */
    private String getFullName(SharedMediaPushData pushData, Context ctx) {
        String toSource = null;
        String fullName = pushData.getAlertText();
        if(!TextUtils.isEmpty(pushData.getFromSource())) {
            if(pushData.getFromSource().contains(AT)) {
                // Check for email address
                PhoneContact contact = ContactsCacheUtil.getContactByEmailAddress(ctx, pushData.getFromSource());
                if(contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                    toSource = contact.getDisplayName();
                    // String.replace swaps every literal occurrence: alert "X shared a photo" with
                    // display name "X" and a contact named "Y" becomes "Y shared a photo".
                    fullName = fullName.replace(pushData.getDisplayName(), toSource);
                }
            } else {
                // Check for phone number
                PhoneContact contact = ContactsCacheUtil.getContactByPhoneNumber(ctx, pushData.getFromSource());
                if(contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                    toSource = contact.getDisplayName();
                    fullName = fullName.replace(pushData.getDisplayName(), toSource);
                }
            }
        }
        return fullName;
    }
}
