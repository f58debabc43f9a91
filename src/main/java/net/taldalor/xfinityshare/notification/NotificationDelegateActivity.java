/*
 * Reads the action type from the launching intent, opens the screen that action maps to, logs a
 * launch event, then clears the media share notification and finishes. For an event-details tap
 * that carries a guid, it starts the home screen and the details screen together, so back from
 * details returns home. Each branch decodes its own payload type from the "extra_event_data"
 * extra. logAnalyticsData attaches a parameter and a trace id to the event, using the task tracker
 * id when the payload has no trace id.
 */
package net.taldalor.xfinityshare.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.gcm.CampaignPushData;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.gcm.SharedMediaPushData;
import net.taldalor.xfinityshare.service.ShareNotificationService;
import net.taldalor.xfinityshare.streaming.EventDetailsHolderActivity;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Routes a tapped notification to the matching screen and logs the launch.
 */
public class NotificationDelegateActivity extends Activity {
    private static final String TAG = NotificationDelegateActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final Intent incomingIntent = getIntent();
        // The action extra must be present, because a null here fails at the log call below and
        // again at the switch.
        final ShareNotificationService.NOTIFICATION_ACTION requestedAction =
                                    (ShareNotificationService.NOTIFICATION_ACTION) incomingIntent.getSerializableExtra(
                                            "ACTION_TYPE");
        Log.d(TAG, "Delegating notification activity, action: " + requestedAction.name());
        // for event details, the home activity is opened first & then the
        // details view on top of it.
        switch (requestedAction) {
            case VIEW_EVENT_DETAILS:
                final Bundle extras = incomingIntent.getBundleExtra("extra_event_data");
                final SharedMediaPushData pushData = SharedMediaPushData.fromBundle(extras);

                // A null or empty guid falls back to the plain home screen without the details
                // view.
                if (TextUtils.isEmpty(pushData.getEventGUID())) {
                    Log.d(TAG, "Received no event-guid in notification payload");
                    HomeActivity.startActivityFromNotification(this);
                } else {
                    Log.d(TAG, "Received event-guid in notification payload, guid:"
                            + pushData.getEventGUID());

                    Intent homeIntent = getLActivityScreenIntent();
                    // startActivities builds the back stack in array order: home goes at the
                    // bottom and event details on top.
                    startActivities(new Intent[]{
                            homeIntent,
                            EventDetailsHolderActivity.getIntent(this, pushData.getEventGUID(),
                                   pushData.getInterpretedType()) });
                }
                // Logged in both the guid and no-guid cases, with the payload's event and trace
                // id.
                logAnalyticsData(AnalyticsData.Event.LAUNCHED_FROM_NOTIFICATION,
                        pushData.getEvent(), pushData.getTraceID());
                break;

            case VIEW_ACTIVITY_FEED:
                final Bundle dataBundle = incomingIntent.getExtras();
                // Unlike the other branches, this list is read from the top-level extras rather
                // than a nested bundle. Its last element supplies the trace id, so the list must
                // be non-null and non-empty.
                final ArrayList<SharedMediaPushData> sharedMediaPushDatas = dataBundle
                        .getParcelableArrayList("extra_event_data");
                final SharedMediaPushData lastPushData =
                        sharedMediaPushDatas.get(sharedMediaPushDatas.size() - 1);
                HomeActivity.startActivityFromNotification(this);
                logAnalyticsData(AnalyticsData.Event.LAUNCHED_FROM_NOTIFICATION,
                        "", lastPushData.getTraceID());
                break;

            case LAUNCH_APP:
                final Bundle dataForLaunchApp = incomingIntent
                        .getBundleExtra("extra_event_data");
                PBPushData pbPushData = PBPushData.fromBundle(dataForLaunchApp);
                HomeActivity.startActivityFromNotification(this);

                // No event parameter is logged for an app launch, only the trace id.
                logAnalyticsData(AnalyticsData.Event.LAUNCHED_FROM_NOTIFICATION,
                        "", pbPushData.getTraceID());
                break;

            case LAUNCH_HOME:
                final Bundle dataForLaunchHome = incomingIntent
                        .getBundleExtra("extra_event_data");
                CampaignPushData campaignPushData = CampaignPushData
                        .fromBundle(dataForLaunchHome);
                HomeActivity.startActivityFromNotification(this);
                // The campaign name is the event parameter and the trace id is empty, so
                // logAnalyticsData substitutes the tracker id.
                logAnalyticsData(AnalyticsData.Event.LAUNCHED_FROM_NOTIFICATION,
                        campaignPushData.getCampaignName(), "");
                break;

            default:
                break;
        }

        // Runs after every branch, including the default one, so the media share notification is
        // cleared whatever the action.
        MediaShareNotification.clearNotification(getApplicationContext());

        // The delegate shows no UI of its own, and finishing keeps it out of the back stack.
        finish();
    }

    private void logAnalyticsData(AnalyticsData.Event event, String paramValue, String traceId) {
        // A null or empty trace id is replaced by XTaskTracker.getTrackerId(), so every logged
        // event carries some trace id.
        traceId = TextUtils.isEmpty(traceId) ? XTaskTracker.getTrackerId() : traceId;
        event.setAttributes(
                new AnalyticsData.AttributeBundler().with("event", paramValue).with(
                        "traceId",
                        traceId).build());
        XShareAnalytics.logEventData(getApplicationContext(), event);
    }

    /**
     * CLEAR_TOP drops any activities above an existing home instance, and NEW_TASK lets home sit
     * at the root of the stack built with startActivities.
     */
    private Intent getLActivityScreenIntent() {
        Intent title = HomeActivity.getIntent(this);
        title.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        title.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return title;
    }
}
