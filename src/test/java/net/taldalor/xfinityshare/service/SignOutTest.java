/*
 * Covers both sign-out paths for a signed-in user. The online test sets up a daily alarm and a
 * posted notification, then runs LogoutService. The user id, access token and entitlement date
 * must be cleared, the notification and alarm gone, and SplashScreen the next activity started.
 * The offline test registers the device with a push token through UpdateDeviceAPI and runs
 * LogoutOfflineService with a LogoutPojo built from the current state. GetDeviceAPI must then find
 * no device.
 */
package net.taldalor.xfinityshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.api.GetDeviceAPI;
import net.taldalor.xfinityshare.api.UpdateDeviceAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.login.FirstSyncActivity;
import net.taldalor.xfinityshare.login.SplashScreen;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.LogoutPojo;
import net.taldalor.xfinityshare.scheduler.DailyTaskAlarmReceiver;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sign-out: LogoutService clears the session and returns to the start; LogoutOfflineService drops the push registration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class SignOutTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        backend.signIn("ann@example.com");
    }

    @Test
    public void signOutClearsSessionNotificationsAndAlarmsAndReturnsToTheStart() {
        Robolectric.buildActivity(FirstSyncActivity.class).setup();
        DailyTaskAlarmReceiver.rescheduleDailyTaskAlarm(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm is confirmed present first, so its absence afterwards shows the sign-out
        // removed it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any posted notification serves; the shadow's count must drop to zero after sign-out.
        notifications.notify(1001, new Notification());

        LogoutService.startLogout(app, true, true);
        Host.run(LogoutService.class, Host.startedService(LogoutService.class));

        assertEquals("", XSPrefManager.getUserID(app));
        assertEquals("", EStub.getAccessToken(app));
        assertEquals(0, EStub.getEntitlementDate(app));
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineSignOutDeletesTheDeviceRegistration() {
        XSPrefManager.setGCMToken(app, "push-token");
        // The device must exist on the server before the offline sign-out, or the later
        // RESOURCE_NOT_FOUND would show nothing.
        assertEquals(APIStatus.SUCCESS, new UpdateDeviceAPI(app).makeCall(app).getStatus());

        // Built before the service runs, from the app's state while still signed in.
        LogoutOfflineService.startService(app, LogoutPojo.generate(app));
        Host.run(LogoutOfflineService.class, Host.startedService(LogoutOfflineService.class));

        // The device record is gone on the server, so looking it up answers RESOURCE_NOT_FOUND
        // instead of SUCCESS.
        assertEquals(APIStatus.RESOURCE_NOT_FOUND, new GetDeviceAPI(app).makeCall(app).getStatus());
    }
}
