package net.taldalor.xfinityshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.taldalor.xfinityshare.api.GetDeviceAPI;
import net.taldalor.xfinityshare.api.UpdateDeviceAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.gcm.PlayServicesInstalled;
import net.taldalor.xfinityshare.gcm.RegistrationIntentService;
import net.taldalor.xfinityshare.service.DeleteDeviceService;
import net.taldalor.xfinityshare.service.SASRegistrationService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pushes as the host delivers them: a RECEIVE broadcast to the GCM receiver, which hands it to the listener service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class PushTest {

    /**
     * A JUnit rule, so the backend is up before signInAndRegister runs and is stopped after each
     * test.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Context context;
    private Application app;

    @Before
    public void signInAndRegister() {
        context = backend.context();
        app = RuntimeEnvironment.getApplication();
        backend.signIn("ann@example.com");
        XSPrefManager.setGCMToken(context, "token-1");
        assertEquals(APIStatus.SUCCESS, new UpdateDeviceAPI(context).makeCall(context).getStatus());
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void campaignPushRaisesItsNotificationAndDropsTheDeviceRegistration() {
        deliver(RegistrationIntentService.getSenderID(context), "event", "campaign", "alert", "New albums are here",
                "type", "spring", "summary", "Open the app to see them");

        // getNotification gives null when no notification has this id, and the next line then
        // fails with a NullPointerException.
        Notification campaign = notifications().getNotification(4001);
        assertEquals("New albums are here", campaign.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Open the app to see them", campaign.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // Runs the delete service the push started; afterwards the backend no longer knows the
        // device.
        Host.runStarted(DeleteDeviceService.class);
        assertEquals(APIStatus.RESOURCE_NOT_FOUND, new GetDeviceAPI(context).makeCall(context).getStatus());
    }

    @Test
    public void pushFromAnotherSenderIsIgnored() {
        // The sender does not match getSenderID, so no further service is left started and nothing
        // is posted.
        deliver("999", "event", "campaign", "alert", "Not for this app");

        assertNull(shadowOf(app).peekNextStartedService());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void resetCommandRegistersANewTokenWhileSignedInOnly() {
        // A reset command. The registration service and then the SAS registration service are run,
        // in that order, after which the stored token is new and the backend's device carries it.
        deliver("google.com/iid", "CMD", "RST_FULL");
        Host.runStarted(RegistrationIntentService.class);
        Host.runStarted(SASRegistrationService.class);

        String token = XSPrefManager.getGCMToken(context);
        assertNotEquals("token-1", token);
        assertEquals(token, new GetDeviceAPI(context).makeCall(context).getResponseData().getToken());

        // Signed out: a second reset leaves the token as it was and starts no service.
        XSPrefManager.clearUserID(context);
        deliver("google.com/iid", "CMD", "RST_FULL");
        assertEquals(token, XSPrefManager.getGCMToken(context));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    /** The host's delivery of a push: the broadcast, then the listener service the receiver started. */
    private void deliver(String from, String... data) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        push.putExtra("from", from);
        // Extras are read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        app.sendBroadcast(push);
        // The broadcast is queued on the main looper; idling it runs the receiver before the
        // listener service is run.
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStarted(GCMListenerService.class);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
