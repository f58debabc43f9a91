/*
 * Builds and posts a notification announcing a new app version, taking its title, message, version
 * and store URL from the store info policy. Tapping it opens the store URL with ACTION_VIEW.
 * Instances come only from raiseSWUpdateNotification, which builds one and posts it under
 * VERSION_UPDATE_NOTIFICATION_ID. If the policy cannot be read, nothing is posted.
 * clearNotification cancels that id.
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

import java.io.IOException;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.login.utilities.PolicyStub;
import net.taldalor.xfinityshare.policies.StoreInfoPolicy;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;

/**
 * The constructor is private, so the static methods are the only way to post or clear this
 * notification.
 */
public class VersionUpdateNotification extends ShareNotification
{
    /**
     * Private constructor, instances are created by raiseSWUpdateNotification
     */
    private VersionUpdateNotification()
    {

    }

    /**
     * Show the version update notification based on the store info policy
     *
     * @param context
     */

    void notify(Context context)
    {
        final NotificationCompat.Builder builder = createVersionUpdateNotification(context);
        // A null builder means the policy could not be loaded, so nothing is posted.
        if (builder == null)
        {
            return;
        }
        ((NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(VERSION_UPDATE_NOTIFICATION_ID,
                        builder.build());
    }

    /**
     * Raise software update notification
     */
    public static void raiseSWUpdateNotification(final Context context)
    {   
        (new VersionUpdateNotification()).notify(context);
    }
    
    /**
     * Clear software update notification
     */
    public static void clearNotification(final Context context)
    {
        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
                VERSION_UPDATE_NOTIFICATION_ID);
    }

    /**
     * Get Sound for notification
     *
     * @param context
     * @return
     */
    private Uri getSound(final Context context)
    {
        // The default sound comes from a string resource and is parsed as a Uri for the builder.
        final String soundId = context.getString(R.string.setting_default_sound);

        return Uri.parse(soundId);
    }

    /**
     * Create Version update notification
     *
     * @param context
     * @return
     */
    private NotificationCompat.Builder createVersionUpdateNotification(
            final Context context)
    {
        StoreInfoPolicy storeInfoPolicy = null;
        try
        {
            // An IOException is logged and yields null. Any other exception from the policy load
            // propagates to the caller.
            storeInfoPolicy = PolicyStub.getStoreInfoPolicy(context);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        final Resources appResources = context.getResources();

        // The prompt message is the collapsed content text, and a resource string supplies the
        // ticker.
        final String policyTitle = storeInfoPolicy.getPromptMessage();
        final String summaryText = appResources
                .getString(R.string.version_update_ticker_text);
        // Before Lollipop the base class uses this id as the large bitmap and share_notification
        // as the small icon. Later versions use share_notification as the only icon.
        final int smallIconId = DeviceStateUtils.isDevicePreLollipop() ? 
        		R.drawable.icn_app_header : R.drawable.share_notification;
        final NotificationCompat.Builder builder = createBasicNotificationItem(
                context, R.drawable.share_notification,
                appResources.getString(R.string.share),
                policyTitle, summaryText, smallIconId, getSound(context));

        // BigTextStyle sets its own expanded title, so the brand prefix is added again here in
        // front of the prompt title.
        final StringBuffer titleBuffer = new StringBuffer(64);
        titleBuffer.append(BRAND_HTML).append(
                storeInfoPolicy.getPromptTitle());

        final NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.setBigContentTitle(Html.fromHtml(titleBuffer.toString()));
        textStyle.bigText(storeInfoPolicy.getPromptMessage());
        // The summary line formats the new_version_info resource with the policy's version string.
        textStyle.setSummaryText(String.format(
                    appResources.getString(R.string.new_version_info),
                    storeInfoPolicy.getVersion()));

        builder.setStyle(textStyle);

        // this intent opens the store page of the app.

        final Intent pendingIntent = new Intent(Intent.ACTION_VIEW);
        // Whichever app handles this URL with ACTION_VIEW is the one that opens.
        pendingIntent.setData(Uri.parse(storeInfoPolicy.getMarketUrl()));
        pendingIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the current time cut down to an int, so each post normally gets a
        // separate PendingIntent. FLAG_UPDATE_CURRENT only comes into play when two request codes
        // match.
        builder.setContentIntent(
                PendingIntent.getActivity(context, (int) System
                        .currentTimeMillis(), pendingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        return builder;
    }
}
