/*
 * Handles the actions attached to media share and stream notifications. Static helpers build
 * intents that carry an ACTION_TYPE extra, and for blocking and stream deletion they also carry
 * the push data as a bundle. makeCall dispatches on that extra. The delete actions only clear the
 * matching notification. Blocking logs an analytics event, clears the share notification, then
 * blocks the sender. For a non-MMS share it also rejects the event and every file in it, after
 * fetching the file headers and the event JSON through two API calls whose failure statuses become
 * exceptions that makeCall catches.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.api.GetFileAPI;
import net.taldalor.xfinityshare.api.GetJSONFileAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.gcm.SharedMediaPushData;
import net.taldalor.xfinityshare.notification.MediaShareNotification;
import net.taldalor.xfinityshare.notification.MediaStreamNotification;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.utilities.Log;

public class ShareNotificationService extends BaseXCommService {

    /**
     * Intent extra key whose value selects the branch in makeCall; the value is compared ignoring
     * case.
     */
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final String ACTION_BLOCK_CONTACT = "net.taldalor.xfinityshare.blockContact";
    private static final String ACTION_DELETE_SHARE_NOTIFICATION = "net.taldalor.xfinityshare.DEL_SHARE_NOTIF";
    public static final String ACTION_DELETE_STREAM_NOTIFICATION = "net.taldalor.xfinityshare.DEL_STREAM_NOTIF";

    private static String TAG = ShareNotificationService.class.getSimpleName();

    public enum NOTIFICATION_ACTION {
        BLOCK_CONTACT,
        CLEAR_NOTIFICATION,
        VIEW_EVENT_DETAILS,
        VIEW_ACTIVITY_FEED,
        LAUNCH_HOME,
        LAUNCH_APP
    }

    public ShareNotificationService() {
        super(TAG);
    }

    /**
     * Carries no push data and sets no intent action, since its branch clears the share
     * notification without needing any id or event.
     */
    public static Intent getShareNotificationDeleteIntent(final Context context){
        Intent intent = new Intent(context, ShareNotificationService.class);
        intent.putExtra(ACTION_TYPE, ACTION_DELETE_SHARE_NOTIFICATION);
        return intent;
    }

    /**
     * The room ID ends up in two places: inside the bundle, where makeCall reads it back, and in
     * the action string.
     */
    public static Intent getStreamNotificationDeleteIntent(final Context context, final PBPushData data) {
        Intent intent = new Intent(context, ShareNotificationService.class);
        intent.putExtra(ACTION_TYPE, ACTION_DELETE_STREAM_NOTIFICATION);
        intent.putExtra("extra_event_data", data.toBundle());
        // One per room: another room's intent made in the same millisecond would otherwise be this one.
        intent.setAction(ACTION_DELETE_STREAM_NOTIFICATION + "/" + data.getRoomID());
        return intent;
    }

    public static Intent getBlockIntent(final Context context, final SharedMediaPushData data){
        Intent intent = new Intent(context, ShareNotificationService.class);
        intent.putExtra("extra_event_data", data.toBundle());
        intent.putExtra(ACTION_TYPE, ACTION_BLOCK_CONTACT);
        // Told apart from the delete intent made in the same millisecond, which extras alone don't do.
        intent.setAction(ACTION_BLOCK_CONTACT);
        return intent;
    }

    /**
     * Runs one intent; an ACTION_TYPE that matches none of the three values does nothing and
     * reports SESSION_FINE. Only the block branch makes network calls, so only it can raise the
     * caught exceptions. A session expiry becomes SESSION_EXPIRED, while general and server errors
     * are logged and still report SESSION_FINE.
     */
    @Override
    protected SessionStatus makeCall(Intent workIntent) {
        SessionStatus sessionStatus = SessionStatus.SESSION_FINE;
        try {
            String intentAction = workIntent.getStringExtra(ACTION_TYPE);
            if (ACTION_BLOCK_CONTACT.equalsIgnoreCase(intentAction)) {
                Log.d(TAG, "Blocking contact");
                SharedMediaPushData event = SharedMediaPushData.fromBundle(workIntent.getBundleExtra("extra_event_data"));
                final AnalyticsData.Event blocked = AnalyticsData.Event.CONTACT_BLOCKED;
                blocked.setAttributes(new AnalyticsData.AttributeBundler()
                        .with("type", "Share")
                        .with("traceId", event.getTraceID())
                        .build());
                XShareAnalytics.logEventData(getApplicationContext(), blocked);
                // The notification is cleared before any network work, so it goes away even when
                // blocking later throws.
                MediaShareNotification.clearNotification(getApplicationContext());
                blockAndRejectTheShare(event.isSourceMMS(), event.getFromSource(), event.getEventGUID(), event.getTraceID());
            } else if (ACTION_DELETE_SHARE_NOTIFICATION.equalsIgnoreCase(intentAction)) {
                Log.d(TAG, "Clearing share notification");
                MediaShareNotification.clearNotification(getApplicationContext());
            } else if (ACTION_DELETE_STREAM_NOTIFICATION.equalsIgnoreCase(intentAction)){
                Log.d(TAG, "Clearing stream notification");
                // The room ID from the bundled push data picks which stream notification to clear,
                // since each room gets its own delete intent.
                PBPushData event =  PBPushData.fromBundle(workIntent.getBundleExtra("extra_event_data"));
                MediaStreamNotification.clearNotification(getApplicationContext(), event.getRoomID());
            }
        } catch (SessionExpiredException e) {
            sessionStatus = SessionStatus.SESSION_EXPIRED;
        } catch (GeneralAPIException e) {
            Log.e(TAG, "GeneralAPIException occured with message : " + e.getMessage(), e);
        } catch (ServerAPIErrorException e) {
            Log.e(TAG, "ServerAPIErrorException occured with message : " + e.getMessage(), e);
        }
        return sessionStatus;
    }

    /**
     * For an MMS share only the sender is blocked. Otherwise the sender is blocked and a reject
     * set is built from the event GUID plus the GUID of each file listed in the event JSON; the
     * set drops duplicates, so a file GUID equal to the event GUID is sent once. If either lookup
     * returns null, the share is still blocked and rejected with the event GUID alone. An
     * exception from either lookup skips the block call entirely.
     */
    private void blockAndRejectTheShare(final boolean isMMS, final String source, final String eventGuid, final String traceId) throws
            GeneralAPIException, ServerAPIErrorException, SessionExpiredException {
        ArrayList<String> blockList = new ArrayList<>(1);
        blockList.add(source);
        if (isMMS) {
            ManageBlockService.startBlockService(getApplicationContext(), blockList, true, true);
        } else {
            HashSet<String> rejectList =  new HashSet<>();
            rejectList.add(eventGuid);
            EventFilePojo file = getFileDetails(eventGuid);
            if(null != file){
                EventPojo eventPojo = getEventJSON(file.getMediaUrl(), traceId);
                if(null != eventPojo) {
                    for (EventFilePojo filePojo : eventPojo.getFilesList()) {
                        rejectList.add(filePojo.getFileGuid());
                    }
                } else {
                    Log.w(TAG, "Unable to download the event json file, should not happen, eguid:" + eventGuid + ", url:" + file.getMediaUrl());
                }
            } else {
                Log.w(TAG, "Unable to download event file headers, eguid:"+eventGuid);
            }
            // The set is copied into a new list for the call; HashSet iteration order is
            // unspecified, so the order of GUIDs in that list is not fixed.
            ManageBlockService.blockAndReject(getApplicationContext(), blockList, new ArrayList<>(rejectList), eventGuid, true, true);
        }
    }

    /**
     * Fetches the header record of the event's file by its GUID. SESSION_INVALID throws
     * SessionExpiredException, GENERAL_ERROR and NO_CONNECTION throw GeneralAPIException, and the
     * other listed statuses throw ServerAPIErrorException. A status not listed returns null, which
     * the caller handles by rejecting the event GUID alone.
     */
    private EventFilePojo getFileDetails(final String eventGuid) throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {
        final GetFileAPI getFileDetailsAPI = new GetFileAPI(getApplicationContext(), eventGuid);
        EventFilePojo eventFilePojo = null;
        final ApiResponse<EventFilePojo> eventFileResponse = getFileDetailsAPI.makeCall(getApplicationContext());
        switch (eventFileResponse.getStatus()) {
            case SUCCESS:
                eventFilePojo = eventFileResponse.getResponseData();
                break;
            case SESSION_INVALID:
                throw new SessionExpiredException(eventFileResponse.getResponseMessage());
            case GENERAL_ERROR:
            case NO_CONNECTION:
                throw new GeneralAPIException(eventFileResponse.getResponseMessage());
            case API_ERROR:
            case ABORTED:
            case RESOURCE_NOT_FOUND:
            case CUSTOM_STATE_1:
            case CUSTOM_STATE_2:
            case NO_DATA_CHANGE:
                throw new ServerAPIErrorException(eventFileResponse.getResponseMessage());
            default:
        }
        return eventFilePojo;
    }

    /**
     * Downloads and parses the event JSON at the media URL taken from the file header, with the
     * same status-to-exception mapping as getFileDetails; a status not listed returns null.
     */
    private EventPojo getEventJSON(String path, final String traceId) throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {
        final GetJSONFileAPI getJSONFileAPI = new GetJSONFileAPI(getApplicationContext(), path, traceId);
        EventPojo eventPojo = null;
        ApiResponse<EventPojo> response = getJSONFileAPI.makeCall(getApplicationContext());
        switch (response.getStatus()) {
            case SUCCESS:
                response = getJSONFileAPI.makeCall(getApplicationContext());
                eventPojo = response.getResponseData();
                break;
            case SESSION_INVALID:
                throw new SessionExpiredException(response.getResponseMessage());
            case GENERAL_ERROR:
            case NO_CONNECTION:
                throw new GeneralAPIException(response.getResponseMessage());
            case API_ERROR:
            case ABORTED:
            case RESOURCE_NOT_FOUND:
            case CUSTOM_STATE_1:
            case CUSTOM_STATE_2:
            case NO_DATA_CHANGE:
                throw new ServerAPIErrorException(response.getResponseMessage());
            default:
        }
        return eventPojo;
    }
}
