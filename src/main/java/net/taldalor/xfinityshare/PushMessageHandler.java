package net.taldalor.xfinityshare;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_PBPushData_Cancel;
import net.taldalor.xfinityshare.gcm.CampaignPushData;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.gcm.SharedMediaPushData;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.notification.CampaignNotification;
import net.taldalor.xfinityshare.notification.MediaShareNotification;
import net.taldalor.xfinityshare.service.DeleteDeviceService;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles PUSH messages received from GCM server.
 */
public class PushMessageHandler {

    /**
     * Logger tag
     */
    private static final String TAG = PushMessageHandler.class.getSimpleName();

    /**
     * Handle a PUSH message.
     *
     * @param data the PUSH message
     */
    static void onMessage(Context ctx, Bundle data) {

        /**
         * For every push, start the DeleteDevice service.
         */
        DeleteDeviceService.startService(ctx);

        // DeleteDeviceService has already been started for every push, including those ignored
        // here. Only "campaign" events lead to a notification, and a missing "event" value simply
        // fails the comparison.
        if ("campaign".equalsIgnoreCase(data.getString("event"))) {
            CampaignPushData campaignPayload = buildCampaignPayload(data);
            raiseCampaignNotification( ctx, campaignPayload  );
        }
    }

    // Analytics
    @SuppressWarnings("unused")
    private static void logAnalytics(Context ctx, AnalyticsData.Event analyticsEvent, String pushType, String pushID) {
        /**
         * Set push payload attribute: processing of the push
         */
        analyticsEvent.setAttributes(new AnalyticsData.AttributeBundler()
                .with("event", pushType)
                .with("traceId", pushID)
                .build());

        /**
         * Push Analytics Data
         */
        XShareAnalytics.logEventData(ctx, analyticsEvent);
    }

    /**
     * Analytics call for inbound push
     * @param ctx Application Context
     * @param analyticsEvent Analytics Event
     * @param pushType Push Type
     * @param pushID PushID
     */
    private static void logAnalyticsForInbound(Context ctx, AnalyticsData.Event analyticsEvent, String pushType, String pushID) {
        /**
         * Set push payload attribute: processing of the push
         */
        analyticsEvent.setAttributes(new AnalyticsData.AttributeBundler()
                .with("event", pushType)
                .with("traceId", pushID)
                .with("dir", "I")
                .build());

        /**
         * Push Analytics Data
         */
        XShareAnalytics.logEventData(ctx, analyticsEvent);
    }

    /**
     * Checks if push notification processing should be short-circuited.
     *
     * @param ctx the context
     * @param data the push payload
     * @return true if processing should cease for this push, false otherwise
     */
    private static boolean shouldReturnEarly(Context ctx, Bundle data) {

        /**
         * Flag indicating if push processing should stop.
         */
        boolean shouldReturn = false;

        /**
         * User is not in session: ignore
         */
        String localUserID = XSPrefManager.getUserID(ctx, false);
        // Checks run in this order and stop at the first that fails, so only one reason is logged
        // per push.
        if (TextUtils.isEmpty(localUserID)) {
            shouldReturn = true;
            Log.w(TAG, "User Not in session :: Ignoring PUSH");

        } /**
         * User is in session, but E.U.LA. not accepted: ignore
         */
        else if(!XSPrefManager.hasUserAgreedToEula(ctx)) {
            shouldReturn = true;
            Log.w(TAG, "User Not accepted Terms & Conditions :: Ignoring PUSH");

        } /**
         * Relevant userID not present in the PUSH payload: ignore
         */
        else if (!data.getString("user").equalsIgnoreCase(localUserID) && !data.getString("user").equalsIgnoreCase(EStub.getMappedUid(ctx))) {
            // Reached when "user" matches neither the local ID nor the mapped ID, compared
            // case-insensitively. A push without "user" throws in the condition above.
            shouldReturn = true;
            Log.w(TAG, "Mis-directed PUSH message:: ignore");

        } /**
         * Notifications turned off locally (for this device): ignore
         */
        else if (!XSPrefManager.getLocalNotificationStatus(ctx)) {
            shouldReturn = true;
            Log.w(TAG, "Notification turned off locally :: Ignore");
        }

        // True means the push should be dropped; false only when all four checks pass.
        return shouldReturn;
    }

    /**
     * Raise a campaign notification.
     * @param ctx
     * @param data
     */
    private static void raiseCampaignNotification(Context ctx, CampaignPushData data) {
        CampaignNotification.raiseCampaignNotification(ctx, data);
    }

    /**
     * Raise a shared media notification.
     * See {@link XSPrefManager#clearFeedRefreshTimestamp(Context)}.
     *
     * @param ctx
     * @param data
     */
    private static void raiseMediaNotification(Context ctx, SharedMediaPushData data) {
        MediaShareNotification.raiseMediaShareNotification( ctx, data );
        // Runs after the notification is raised, on every shared media push.
        XSPrefManager.clearFeedRefreshTimestamp( ctx );
    }

    /**
     * Notify any listeners in the app of a PB push message.
     *
     * @param data the payload
     */
    private static void notifyListener(PBPushData data) {
        // Listeners receive the payload wrapped in EBO_PBPushData_Cancel.
        EventBus.getDefault().post( new EBO_PBPushData_Cancel(data));
    }


    /**
     * Inflate a CampaignPushData PUSH payload object.
     *
     * @param data push data
     * @return an instance of CampaignPushData
     */
    private static CampaignPushData buildCampaignPayload(Bundle data) {
        CampaignPushData payload = new CampaignPushData();

        /**
         * Build the payload POJO with Bundle
         */

        payload.setAlertText(data.getString( "alert") );
        // The campaign name comes from the "type" key. Absent keys leave their fields null.
        payload.setCampaignName(data.getString( "type" ));
        payload.setSummaryText(data.getString("summary"));

        return payload;
    }

    /**
     * Inflate a SharedMediaPushData PUSH payload object.
     *
     * @param data push data
     * @return an instance of SharedMediaPushData
     */
    private static SharedMediaPushData buildSharedMediaPayload(Bundle data) {
        SharedMediaPushData payload = new SharedMediaPushData();
        /**
         * Build the payload POJO with Bundle
         */

        payload.setMediaSrc(data.getString( "mediaSource") );
        // Bundle keys are case-sensitive, and each missing key leaves its field null.
        payload.setEventGUID(data.getString( "eventGuid" ));
        payload.setEventName(data.getString( "eventName" ));
        payload.setGUID( data.getString( "guid" ));
        payload.setEvent( data.getString( "event" ) );
        payload.setAlertText( data.getString( "alert") );
        payload.setFromSource(data.getString("frm"));
        payload.setFromTN( data.getString( "fromTN"));
        payload.setDisplayName( data.getString("disName") );
        payload.setType( data.getString( "type" ));
        // The fallback is captured before parsing. A "ts" of "1500" gives 1500, while a missing or
        // non-numeric value keeps the current time and logs a warning.
        Long timeStamp = System.currentTimeMillis();

        try {
            timeStamp =  Long.parseLong( data.getString( "ts" ));
        } catch ( Exception e ) {
            Log.w( TAG, " Error reading timestamp from PB Push data");
        }
        payload.setTimeStamp( timeStamp );
        payload.setCategory( data.getString( "category" ));
        payload.setTraceID(data.getString("traceID"));

        return payload;
    }

    /**
     * Inflate a PBPushData PUSH payload object.
     *
     * @param data push data
     * @return an instance of PBPushData
     */
    private static PBPushData buildPBPayload(Bundle data) {
        PBPushData payload = new PBPushData();

        /**
         * Build the payload POJO with Bundle
         */
        payload.setFromSource( data.getString( "frm" ));
        payload.setFromTN(data.getString("fromTN"));
        payload.setmRoomID( data.getString( "roomID" ) );
        payload.setDisplayName( data.getString( "disName" ) );
        // Same timestamp rule as the shared media payload; both builders log the same warning
        // text.
        Long timeStamp = System.currentTimeMillis();

        try {
            timeStamp =  Long.parseLong( data.getString( "ts" ));
        } catch ( Exception e ) {
            Log.w( TAG, " Error reading timestamp from PB Push data");
        }
        payload.setTimeStamp( timeStamp );

        payload.setTargetUID( data.getString( "to" ));
        payload.setTargetTN( data.getString( "toTN" ));
        payload.setToRoutingID( data.getString( "toRoutingID" ) );
        payload.setType( data.getString( "type" ) );
        payload.setCategory( data.getString( "category" ) );
        payload.setOriginInstanceID( data.getString( "originInstanceID" ) );
        payload.setTraceID( data.getString( "traceID" ) );

        return payload;
    }

    /**
     * Called when GCM server deleted pending messages
     *
     * @param context the context
     */
    static void onMessagesDeleted(Context context) {
        // Only logs; no pending state is rebuilt after the deletion on the server.
        Log.d(TAG, "+++ onMessagesDeleted() :: Messages were deleted on the server " );
    }

    /**
     * Called when an upstream message was not sent successfully.
     *
     * @param context the context
     * @param messageId the message id
     * @param error error message
     */
    static void onSendError(Context context, String messageId, String error) {
        // Only logs the failure; the upstream message is not retried here.
        Log.w(TAG, String.format("+++ onSendError() : Message Id : %s :: Error : %s", messageId, error) );
    }

    /**
     * Flatten the payload and print the string.
     *
     * @param extra the payload to be serialized
     */
    private static void documentPayload(Bundle extra) {
        JSONObject payload = new JSONObject();
        // A key whose value cannot be put is skipped, and the remaining keys are still printed.
        for ( String key : extra.keySet()) {
            try {
                // Every value becomes its String.valueOf form, so nulls print as "null" and nested
                // bundles as their toString.
                payload.put(key, String.valueOf(extra.get(key)));
            } catch (JSONException e) { /* swallow the exception */ }
        }

        // Key order in the printed JSON is not guaranteed to match the Bundle.
        Log.d(TAG, String.format("Payload: %s", payload.toString()));
    }
}
