package net.taldalor.xfinityshare.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.api.FetchAlbumGUID;
import net.taldalor.xfinityshare.api.GetBlockListAPI;
import net.taldalor.xfinityshare.api.GetSharesAPI;
import net.taldalor.xfinityshare.api.ShareAndNotifyAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.gcm.CampaignPushData;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.gcm.SharedMediaPushData;
import net.taldalor.xfinityshare.pojo.GetBlockListPojo;
import net.taldalor.xfinityshare.pojo.ShareNotifyPojo;
import net.taldalor.xfinityshare.service.ActivityFeedService;
import net.taldalor.xfinityshare.service.ManageBlockService;
import net.taldalor.xfinityshare.service.ShareNotificationService;
import net.taldalor.xfinityshare.streaming.EventDetailsHolderActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Share, campaign and stream notifications: raised by the batch alarm or directly, tapped, swiped away, acted on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class NotificationsTest {

    /**
     * JUnit applies this rule around every test, though only the block test reads from it
     * directly.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaShareNotification.clearNotification(app); // the batch is kept for the process, as on a device
    }

    @Test
    public void sharesWithinTheDelayMakeOneNotificationListingEachAndATapOpensHome() {
        // Both pushes come before the alarm fires, so they must land in one batch. fireTheOneAlarm
        // asserts that exactly one alarm exists, so the second push must not schedule another.
        MediaShareNotification.raiseMediaShareNotification(app, share("Bob shared 2 photos", "event-1"));
        MediaShareNotification.raiseMediaShareNotification(app, share("Cy shared a video", "event-2"));
        fireTheOneAlarm();

        Host.runStarted(ActivityFeedService.class); // a sync starts with the batch
        // Shares post under id 1001; the single-share and block tests read the same id.
        Notification stacked = notifications().getNotification(1001);
        // Lines keep push order, and the summary counts them: two shares give "2 new shares".
        assertEquals(Arrays.asList("Bob shared 2 photos", "Cy shared a video"),
                Arrays.asList(stacked.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertEquals("2 new shares", stacked.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // A tap on the stacked form opens home alone, and the notification is gone afterwards.
        assertEquals(Arrays.asList(HomeActivity.class.getName()), tap(stacked.contentIntent));
        assertNull(notifications().getNotification(1001));
    }

    @Test
    public void aSingleShareOpensItsEventOverHomeAndSwipingItAwayStartsTheNextBatchAfresh() {
        MediaShareNotification.raiseMediaShareNotification(app, share("Bob shared 2 photos", "event-1"));
        fireTheOneAlarm();
        Notification single = notifications().getNotification(1001);
        // With one share in the batch, the text is shown as big text instead of inbox lines, and
        // the first button is Block.
        assertEquals("Bob shared 2 photos", single.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Block", single.actions[0].title.toString());

        // tap returns screens bottom first, so the event screen opens on top of home.
        assertEquals(Arrays.asList(HomeActivity.class.getName(), EventDetailsHolderActivity.class.getName()),
                tap(single.contentIntent));

        // A second batch is built so that there is a posted notification for the swipe to act on.
        MediaShareNotification.raiseMediaShareNotification(app, share("Bob shared 2 photos", "event-1"));
        fireTheOneAlarm();
        // Sending the delete intent starts a service, and that service must run before the batch
        // is emptied. Otherwise the next share would be listed together with the old one.
        send(notifications().getNotification(1001).deleteIntent);
        Host.runStarted(ShareNotificationService.class);
        MediaShareNotification.raiseMediaShareNotification(app, share("Cy shared a video", "event-2"));
        fireTheOneAlarm();
        // Only the new share shows, in single big-text form, so the swipe emptied the batch.
        assertEquals("Cy shared a video",
                notifications().getNotification(1001).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void withNotificationsOffTheBatchSyncsButShowsNothing() {
        // With local notifications switched off, the alarm still starts a service, but nothing may
        // be posted.
        XSPrefManager.setLocalNotificationStatus(app, false);
        MediaShareNotification.raiseMediaShareNotification(app, share("Bob shared 2 photos", "event-1"));
        fireTheOneAlarm();

        // This checks only that some service was started, not which one.
        assertNotNull(shadowOf(app).peekNextStartedService());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aCampaignTapOpensHome() {
        CampaignPushData campaign = new CampaignPushData();
        campaign.setAlertText("New albums are here");
        campaign.setCampaignName("spring");
        // Campaigns post straight away under id 4001, with no batch or alarm involved.
        CampaignNotification.raiseCampaignNotification(app, campaign);

        assertEquals(Arrays.asList(HomeActivity.class.getName()),
                tap(notifications().getNotification(4001).contentIntent));
    }

    @Test
    public void blockOnAShareBlocksTheSenderAndRejectsEverythingTheEventHolds() throws Exception {
        Context context = backend.context();
        backend.signIn("ann@example.com");
        // Both accounts are created; the later sign-in leaves the sharer's session active for the
        // upload and share calls.
        backend.signIn("bob@example.com");
        String album = new FetchAlbumGUID().getAlbumGUID(context, "trace");
        String photo = backend.upload(album, backend.file("IMG_1.jpg", StandInBackend.PHOTO));
        // The event file is JSON naming the uploaded photo's guid, so the event holds that one
        // file.
        String event = backend.upload(album, backend.file("event.json",
                ("{\"eventName\": \"Beach\", \"files\": [{\"fileguid\": \"" + photo + "\"}]}").getBytes("UTF-8")));
        // The share is built without an upload event and filled in by hand, with one email target
        // and no phone targets.
        ShareNotifyPojo sent = new ShareNotifyPojo((UploadEventPojo) null);
        sent.setUploadType(UploadActionType.ACTION_SHARE_PHOTOS);
        sent.setEventGuid(event);
        sent.setEmailShareTargets(new ArrayList<>(Arrays.asList("ann@example.com")));
        sent.setTNShareTargets(new ArrayList<String>());
        sent.setFileGuids(new ArrayList<>(Arrays.asList(photo)));
        assertEquals(APIStatus.SUCCESS, new ShareAndNotifyAPI(context, sent, "trace").makeCall(context).getStatus());
        backend.signIn("ann@example.com");
        // The recipient's share list has two entries before blocking, so the later empty list
        // shows that blocking removed them.
        assertEquals(2, new GetSharesAPI(context, "trace").makeCall(context).getResponseData().size());

        MediaShareNotification.raiseMediaShareNotification(app, share("Bob shared a photo", event));
        fireTheOneAlarm();
        // The first action is Block. Sending it starts the share notification service, which must
        // remove the notification and then start the block service run below.
        send(notifications().getNotification(1001).actions[0].actionIntent);
        Host.runStarted(ShareNotificationService.class);
        assertNull(notifications().getNotification(1001));
        Host.runStarted(ManageBlockService.class);

        // After blocking, the recipient sees no shares, and the first block-list entry is the
        // sender with share blocking set.
        assertTrue(new GetSharesAPI(context, "trace").makeCall(context).getResponseData().isEmpty());
        GetBlockListPojo blocked = new GetBlockListAPI(context).makeCall(context).getResponseData();
        assertEquals("bob@example.com", blocked.getBlockedList().get(0).getUid());
        assertTrue(blocked.getBlockedList().get(0).isShareBlocked());
    }

    @Test
    public void missedStreamsShowOnePerRoomEachClearedByItsOwnSwipe() {
        // Stream notifications post at once under the shared id 2001, tagged by room id, so each
        // room gets its own notification.
        new MediaStreamNotification().notify(app, stream("room-1", "bob@example.com"));
        new MediaStreamNotification().notify(app, stream("room-2", "cy@example.com"));
        assertEquals("You missed a stream from bob@example.com",
                notifications().getNotification("room-1", 2001).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The swipe must clear only the notification tagged room-2.
        send(notifications().getNotification("room-2", 2001).deleteIntent);
        Host.runStarted(ShareNotificationService.class);
        assertNull(notifications().getNotification("room-2", 2001));
        assertNotNull(notifications().getNotification("room-1", 2001));
        assertEquals(Arrays.asList(HomeActivity.class.getName()),
                tap(notifications().getNotification("room-1", 2001).contentIntent));
    }

    /**
     * Builds a share push with a fixed sender, type and category; only the alert text and event
     * guid vary between tests.
     */
    private static SharedMediaPushData share(String alert, String eventGuid) {
        SharedMediaPushData data = new SharedMediaPushData();
        data.setAlertText(alert);
        data.setEventGUID(eventGuid);
        data.setType("PS");
        data.setCategory("ugc-share");
        data.setFromSource("bob@example.com");
        return data;
    }

    /**
     * Builds a stream push that carries only the room id and the sender.
     */
    private static PBPushData stream(String room, String from) {
        PBPushData data = new PBPushData();
        data.setmRoomID(room);
        data.setFromSource(from);
        return data;
    }

    /** The batch alarm fires: the host starts the processor, which raises what the batch holds. */
    private void fireTheOneAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm must be pending, which also checks that shares queued together reuse
        // one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Firing the alarm alone posts nothing; the processor it starts has to be run.
        Host.runStarted(BatchNotificationProcessor.class);
    }

    /**
     * A tap: the host starts the notification's intent, which resolves to the delegate screen; returns the screens
     * the delegate opens, bottom first.
     */
    private List<String> tap(PendingIntent contentIntent) {
        // The saved intent is what the pending intent would launch. It must resolve to the
        // delegate activity, not to the final screen.
        Intent intent = shadowOf(contentIntent).getSavedIntent();
        assertEquals(NotificationDelegateActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Earlier starts are discarded so that only the delegate's starts are collected.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(NotificationDelegateActivity.class, intent).create();
        List<String> screens = new ArrayList<>();
        // Each consumed start is inserted at the front, which reverses the order in which they are
        // consumed.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            screens.add(0, next.getComponent().getClassName());
        }
        return screens;
    }

    private static void send(PendingIntent intent) {
        try {
            // A cancelled pending intent fails the test instead of being ignored.
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Idling the main looper runs the work the send queued before the test inspects any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
