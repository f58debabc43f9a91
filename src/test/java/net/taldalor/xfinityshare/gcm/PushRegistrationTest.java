/*
 * Runs push registration against StandInBackend. RegistrationIntentService obtains a token and
 * hands off to SASRegistrationService, which creates, updates or deletes this device's server
 * record and posts an EBO_Push_Registration_Event that Events collects. Robolectric only records
 * started services, so the tests run them through Host after each trigger. Tests that need Play
 * services install the PlayServicesInstalled shadow; the alert-screen test runs without it.
 */
package net.taldalor.xfinityshare.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.GetDeviceAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Push_Registration_Event;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.GetDevicePojo;
import net.taldalor.xfinityshare.service.SASRegistrationService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push registration: a token from the push service, then the server's record of this device brought in line
 * with the token, the user's push topics and the notification setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class PushRegistrationTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Context context;
    private final Events events = new Events();

    @Before
    public void signIn() {
        context = backend.context();
        backend.signIn("ann@example.com");
        // Services started while signing in are cleared, so runStarted and peekNextStartedService
        // only see the ones the test triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Events is registered by method name on the default bus; it is unregistered in @After so
        // the subscriber does not carry over into later tests.
        EventBus.getDefault().register(events, "onEvent");
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void tokenIsStoredAndTheDeviceSubscribedOnTheServer() {
        RegistrationIntentService.registerAndSyncTokenWithServer(context);
        // With no token stored, registration first runs RegistrationIntentService to obtain one,
        // and that service then starts SASRegistrationService.
        Host.runStarted(RegistrationIntentService.class);
        Host.runStarted(SASRegistrationService.class);

        String token = XSPrefManager.getGCMToken(context);
        assertFalse(token.isEmpty());
        GetDevicePojo record = serverRecord().getResponseData();
        assertEquals(token, record.getToken());
        // The server record must carry the stored token and the user's push topics.
        assertEquals(EStub.getPushSubscribedTopics(context), record.getSubscriptions());
        assertEquals(SASRegistrationService.ACTION_SUCCESS, events.last().getStatus());
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void serverRecordIsUpdatedOnlyWhenItDiffersAndDeletedWhenNotificationsAreOff() {
        // Trace of versions: the first sync with token-1 creates version 1, a repeat with the same
        // token and topics leaves it at 1, and token-2 raises it to 2 with the new token.
        XSPrefManager.setGCMToken(context, "token-1");
        sync();
        assertEquals("1", serverRecord().getResponseData().getVersion());

        sync(); // same token and topics: left as it is
        assertEquals("1", serverRecord().getResponseData().getVersion());

        XSPrefManager.setGCMToken(context, "token-2");
        sync();
        GetDevicePojo record = serverRecord().getResponseData();
        assertEquals("2", record.getVersion());
        assertEquals("token-2", record.getToken());

        // With local notifications off, the next sync deletes the record, so a device lookup gets
        // RESOURCE_NOT_FOUND, and the delete is still reported as success.
        XSPrefManager.setLocalNotificationStatus(context, false);
        sync();
        assertEquals(APIStatus.RESOURCE_NOT_FOUND, new GetDeviceAPI(context).makeCall(context).getStatus());
        assertEquals(SASRegistrationService.ACTION_SUCCESS, events.last().getStatus());
    }

    @Test
    public void serverOutOfReachReportsAFailure() {
        XSPrefManager.setGCMToken(context, "token-1");
        // The backend is stopped, so the server check cannot complete and the service posts
        // ACTION_FAILURE.
        backend.stop();
        // Because a token is already stored, the server-check service is run directly with a plain
        // intent.
        Host.run(SASRegistrationService.class, new Intent(context, SASRegistrationService.class));
        assertEquals(SASRegistrationService.ACTION_FAILURE, events.last().getStatus());
    }

    @Test
    public void withoutPlayServicesTheAlertScreenOffersGooglesFixAndReportsACancel() {
        // Without the shadow, Play services are reported missing: no service is started, and
        // AlertActivity is started instead.
        RegistrationIntentService.registerAndSyncTokenWithServer(context);

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, alert).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Cancelling the dialog, once the looper has drained, finishes the screen and posts a
        // failure whose message is the invalid-APK string.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(SASRegistrationService.ACTION_FAILURE, events.last().getStatus());
        assertEquals(context.getString(R.string.google_apk_invalid_msg), events.last().getMessage());
    }

    /** Registration with a token present: straight to the server check, which the host then runs. */
    private void sync() {
        RegistrationIntentService.registerAndSyncTokenWithServer(context);
        Host.runStarted(SASRegistrationService.class);
    }

    private ApiResponse<GetDevicePojo> serverRecord() {
        // Reads this device's record back from the server; the call must succeed, so a missing
        // record fails the test at this point.
        ApiResponse<GetDevicePojo> response = new GetDeviceAPI(context).makeCall(context);
        assertEquals(APIStatus.SUCCESS, response.getStatus());
        return response;
    }

    /** The registration results the service posts. */
    public static class Events {
        /**
         * Both methods lock the instance, so events added by the posting thread are seen by the
         * test thread that reads them.
         */
        private final List<EBO_Push_Registration_Event> mGot = new ArrayList<>();

        public synchronized void onEvent(EBO_Push_Registration_Event event) {
            mGot.add(event);
        }

        synchronized EBO_Push_Registration_Event last() {
            // last fails with a readable message when nothing was posted, instead of an index
            // error.
            assertFalse("no registration result", mGot.isEmpty());
            return mGot.get(mGot.size() - 1);
        }
    }
}
