/*
 * Drives the app's alarms under Robolectric. The update tests save a store policy into the
 * entitlement database, schedule the daily alarm and fire it through fireDailyAlarm, then read
 * notification 3001 from the shadow NotificationManager. The share test schedules
 * ShareNotifyReceiver's alarm and confirms the share through GetSharesAPI on the backend. The
 * order inside fireDailyAlarm is needed: the main looper must idle so the receiver can start the
 * service before Host runs it.
 */
package net.taldalor.xfinityshare.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.api.FetchAlbumGUID;
import net.taldalor.xfinityshare.api.GetSharesAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.service.DailyTaskAlarmService;
import net.taldalor.xfinityshare.service.UploadShareNotifyService;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.upload.UploadFilePojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Alarms the app sets, fired by the host: the daily update check and the delayed share-and-notify. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class ScheduledTasksTest {

    /**
     * One hour in milliseconds; used for the alarm interval and to move the last-prompt stamp
     * back.
     */
    private static final long HOUR = 3600 * 1000L;

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Empties the started-service list on the shared application so that only services started
        // in this test are there to run.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void dailyAlarmRaisesTheUpdateNoticeAsTheStorePolicyBacksItOff() throws IOException {
        // minLaunchesToPrompt [0, 48] is followed by the steps below as the gap in hours before
        // each prompt: the first fire prompts at once, the second needs 48 hours, and once both
        // entries are used no further prompt comes.
        storePolicy("{\"version\": \"4.1\", \"shouldPrompt\": true, \"promptTitle\": \"Update Share\","
                + " \"promptMessage\": \"A faster Share is out.\", \"minLaunchesToPrompt\": [0, 48],"
                + " \"marketURL\": \"market://details?id=net.taldalor.xfinityshare\"}");
        DailyTaskAlarmReceiver.rescheduleDailyTaskAlarm(app);

        fireDailyAlarm();
        // The big text is promptMessage, the summary is built from the policy's version 4.1, and
        // the content intent opens marketURL.
        Notification notice = notifications().getNotification(3001);
        assertEquals("A faster Share is out.", notice.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Version 4.1 is available.", notice.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        Intent store = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("market://details?id=net.taldalor.xfinityshare", store.getDataString());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fireDailyAlarm(); // the second notice waits 48 hours after the first
        assertNull(notifications().getNotification(3001));

        // Moving the last-prompt stamp 49 hours back clears the 48-hour gap, so this fire raises
        // the second notice.
        XSPrefManager.setLastSWUpdatePromptTimeStamp(app, System.currentTimeMillis() - 49 * HOUR);
        fireDailyAlarm();
        assertNotNull(notifications().getNotification(3001));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Even 1000 hours later nothing is raised, because both entries of minLaunchesToPrompt
        // have been used.
        XSPrefManager.setLastSWUpdatePromptTimeStamp(app, System.currentTimeMillis() - 1000 * HOUR);
        fireDailyAlarm(); // prompted as often as the policy allows
        assertNull(notifications().getNotification(3001));
    }

    @Test
    public void dailyAlarmRaisesNothingWhenUpToDateAndResetsTheBackOffWhenPromptsAreOff() throws IOException {
        // With the store at version 4.0 the check finds nothing newer, so shouldPrompt true still
        // raises no notice.
        storePolicy("{\"version\": \"4.0\", \"shouldPrompt\": true, \"minLaunchesToPrompt\": [0]}");
        DailyTaskAlarmReceiver.rescheduleDailyTaskAlarm(app);
        fireDailyAlarm();
        assertNull(notifications().getNotification(3001));

        storePolicy("{\"version\": \"4.1\", \"shouldPrompt\": false, \"minLaunchesToPrompt\": [0]}");
        // The counter is raised first so that the zero asserted below shows that shouldPrompt
        // false resets it, rather than leaving it at one.
        XSPrefManager.incrementSWUpdatePromptCounter(app);
        fireDailyAlarm();
        assertNull(notifications().getNotification(3001));
        assertEquals(0, XSPrefManager.getTotalSWUpdatePrompt(app));
    }

    @Test
    public void dailyAlarmRaisesNothingWhenTheInstalledVersionIsNewerThanTheStoreOne() throws IOException {
        // Sets the installed versionName to 10.0 so the store's 9.0 is older; the check must
        // compare these as numbers, since as strings "10.0" sorts before "9.0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "10.0";
        storePolicy("{\"version\": \"9.0\", \"shouldPrompt\": true, \"minLaunchesToPrompt\": [0]}");
        DailyTaskAlarmReceiver.rescheduleDailyTaskAlarm(app);
        fireDailyAlarm();
        assertNull(notifications().getNotification(3001));
    }

    @Test
    public void shareAndNotifyRunsWhenItsDelayEnds() throws Exception {
        Context context = backend.context();
        backend.signIn("bob@example.com");
        backend.signIn("ann@example.com");
        String photo = backend.upload(new FetchAlbumGUID().getAlbumGUID(context, "trace"),
                backend.file("IMG_1.jpg", StandInBackend.PHOTO));
        UploadEventPojo upload = new UploadEventPojo();
        upload.setUploadType(UploadActionType.ACTION_SHARE_PHOTOS);
        upload.setTitle("Beach");
        UploadFilePojo file = new UploadFilePojo();
        file.setFileGuid(photo);
        upload.addFile(file);
        SharedContact bob = new SharedContact();
        bob.setModeType(ContactModeType.SHARE_EMAIL);
        bob.setMappedId("bob@example.com"); // as the eligibility look-up maps it
        upload.addToShareTargets(bob);

        // Schedules the share on an alarm instead of running it; the next lines check the alarm's
        // delay and then fire it.
        ShareNotifyReceiver.scheduleShareNotify(app, 7, upload);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Robolectric's clock does not move between scheduling and this check, so the difference
        // is exactly the 5000 ms delay.
        assertEquals(5000, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime());
        alarms.fireAlarm(alarm);
        // Idling delivers the alarm's broadcast to the receiver, which starts
        // UploadShareNotifyService; Host then runs that service.
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStarted(UploadShareNotifyService.class);

        // Signing in as bob switches the session, so GetSharesAPI lists what was shared to him:
        // exactly one file, the uploaded photo.
        backend.signIn("bob@example.com");
        ArrayList<EventFilePojo> shares = new GetSharesAPI(context, "trace").makeCall(context).getResponseData();
        assertEquals(1, shares.size());
        assertEquals(photo, shares.get(0).getFileGuid());
    }

    /** The store policy as the app keeps it from the server's config. */
    private void storePolicy(String storeInfo) throws IOException {
        // Wraps the policy in a minimal config holding only a version and storeInfo, then parses
        // it and saves it where the app reads its API info.
        String config = "{\"version\": \"2\", \"storeInfo\": " + storeInfo + "}";
        DBFactory.getEntitlementDB(app).saveAPIInfo(
                new GetConfigParser().parse(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))));
    }

    /** The host fires the daily alarm: the receiver gets its broadcast and starts the check, which the host runs. */
    private void fireDailyAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        // Checked on every fire, so a later fire also shows the alarm is still scheduled with the
        // same wake-up type and 24-hour interval.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, daily.getType());
        assertEquals(24 * HOUR, daily.getIntervalMs());
        alarms.fireAlarm(daily);
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStarted(DailyTaskAlarmService.class);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
