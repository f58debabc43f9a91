package net.taldalor.xfinityshare.streaming;

import static net.taldalor.xfinityshare.Host.waitFor;
import static net.taldalor.xfinityshare.Screens.ok;
import static net.taldalor.xfinityshare.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.GetEntitlementAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.request.GetAccessTokenAPI;
import net.taldalor.xfinityshare.service.ManageBlockService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinitywebrtcsdk.StreamOptions;
import net.taldalor.xfinitywebrtcsdk.StreamTypes;
import net.taldalor.xfinitywebrtcsdk.WebRTCSession;
import net.taldalor.xfinitywebrtcsdk.WebRTCSessionOptions;
import net.taldalor.xfinitywebrtcsdk.WebRTCStack;
import net.taldalor.xfinitywebrtcsdk.WebRTCStackOptions;
import net.taldalor.xfinitywebrtcsdk.WebRTCStackTest;
import net.taldalor.xfinitywebrtcsdk.WebRTCStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A live stream from another user, announced by its push data: the invite screen, then the stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class IncomingStreamTest {

    private static final String BOB = "bob@example.com";

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;
    /**
     * Record the callbacks on Bob's stack and session by name with their arguments; invite reads
     * the room id from the first onCreateRoomSuccess.
     */
    private final WebRTCStackTest.Calls bobsStack = new WebRTCStackTest.Calls();
    private final WebRTCStackTest.Calls bobsSession = new WebRTCStackTest.Calls();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.signIn("alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private WebRTCStack bobsPhone;
    private WebRTCSession bobsStream;

    /** Bob's phone streams to the user through the SDK, as his stream screen has it do. */
    private void bobStreams() throws Exception {
        Context context = backend.context();
        AccessTokenPojo token = new GetAccessTokenAPI(context, BOB, "secret").makeCall(context).getResponseData();
        String base = "http://127.0.0.1:" + backend.port();
        WebRTCStackOptions options = new WebRTCStackOptions(base + "/rtcg/sm", base + "/sas/share/resources", BOB,
                new JSONObject().put("token", token.getAccessToken()), 80, "");
        options.setBroadCast(true);
        options.setDtlsOn(true);
        options.setXmppEnable(true);
        options.setHeaders("req-1", "rtcg", "Android", "mobile", "bobs-phone", "Android/phone", "share", "v1", "guid", "trace-1");
        options.setPayloadOptions("true", "video", "bobs-phone", "Android", "", "", "livestream", "", false);
        // The user's mapped uid is the only participant named for the stream.
        options.setParticipantInfo(new String[] {EStub.getMappedUid(app)});
        options.setRoutingId(new GetEntitlementAPI(context, token, BOB).makeCall(context).getResponseData().getRoutingID());
        bobsPhone = new WebRTCStack(options, bobsStack.as(WebRTCStack.WebRTCStackObserver.class), app);
        StreamOptions camera = new StreamOptions();
        camera.setBroadcast(true);
        WebRTCSessionOptions session = new WebRTCSessionOptions(new StreamTypes(), camera);
        WebRTCStream stream = bobsPhone.createStream(session, new WebRTCStackTest.Calls().as(WebRTCStream.WebRTCStreamObserver.class));
        stream.start();
        // The session targets the same uid and carries the camera stream started just above.
        bobsStream = bobsPhone.createSession(EStub.getMappedUid(app), session, bobsSession.as(WebRTCSession.WebRTCSessionObserver.class), stream);
    }

    /** Bob stops, as his stream screen does: the session ends and the stack, with its room, goes. */
    private void bobStops() {
        bobsStream.end();
        bobsPhone.dispose();
    }

    /** The push data the user's phone gets for Bob's stream, opening the invite screen as the app does. */
    private ActivityController<ReceiveStreamHolderActivity> invite() throws Exception {
        // The push must name Bob's room, which is known only once the SDK reports it, so the
        // screen opens only after that callback.
        waitFor("Bob's room", () -> bobsStack.names.contains("onCreateRoomSuccess"));
        PBPushData push = new PBPushData();
        push.setFromSource(BOB);
        push.setDisplayName("Bob");
        push.setmRoomID((String) bobsStack.first("onCreateRoomSuccess")[0]);
        push.setTargetUID(EStub.getMappedUid(app));
        // The push is addressed to the user's own routing id and mapped uid, matching what Bob's
        // options named.
        push.setToRoutingID(XSPrefManager.getRoutingID(app));
        push.setTraceID("trace-1");
        ReceiveStreamHolderActivity.startActivityForStream(app, push);
        // startActivityForStream only records the start; the screen is built from that intent as
        // the host would.
        return Robolectric.buildActivity(ReceiveStreamHolderActivity.class, started(ReceiveStreamHolderActivity.class)).setup();
    }

    /** The screen has finished itself; the host then takes it down. */
    private static void closed(ActivityController<?> screen) {
        assertTrue(screen.get().isFinishing());
        // Robolectric does not run the rest of the lifecycle on finish, so it is driven to destroy
        // here and later checks see the screen fully torn down.
        screen.pause().stop().destroy();
    }

    /** Whether the incoming screen shows a connected stream (a state its fragment keeps to itself). */
    private static boolean inSession(IncomingStreamHolderActivity screen) {
        try {
            Field status = IncomingStreamFragment.class.getDeclaredField("streamStatus");
            status.setAccessible(true);
            // Reads the fragment in the incoming container and compares its status to
            // STATUS_IN_SESSION by identity.
            return status.get(screen.getSupportFragmentManager().findFragmentById(R.id.incoming_stream_container))
                    == StreamStatus.STATUS_IN_SESSION;
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of reading as not in session.
            throw new AssertionError(e);
        }
    }

    private boolean ringing() {
        // The invite rings by vibrating, so ringing reads the shadow vibrator's state.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void joinedStreamIsShownUntilTheCallerEndsIt() throws Exception {
        bobStreams();
        ActivityController<ReceiveStreamHolderActivity> invite = invite();
        assertEquals("Bob", ((TextView) invite.get().findViewById(R.id.from_source_name)).getText().toString());
        assertTrue(ringing());

        invite.get().findViewById(R.id.btnJoin).performClick();
        closed(invite);
        // Joining stops the vibration and hands over to the incoming stream screen.
        assertFalse(ringing());
        IncomingStreamHolderActivity screen = Robolectric.buildActivity(IncomingStreamHolderActivity.class,
                started(IncomingStreamHolderActivity.class)).setup().get();
        waitFor("Bob's stream shown", () -> inSession(screen));
        // Bob's side also sees the session connect, so both ends agree on it.
        assertTrue(bobsSession.names.contains("onSessionConnect"));

        bobStops();
        // Bob ending the stream brings up an alert; once it is confirmed the screen finishes.
        ok(screen, 710); // the alert
        assertTrue(screen.isFinishing());
    }

    @Test
    public void joiningAStreamTheCallerHasAlreadyEndedEndsWithAnError() throws Exception {
        bobStreams();
        ActivityController<ReceiveStreamHolderActivity> invite = invite();
        bobStops();
        // Waiting for the room close at the signalling server makes the join meet a room that is
        // already gone.
        waitFor("Bob's room closed", () -> bobsStack.names.contains("onSMCloseRoomReqSuccess"));
        invite.get().findViewById(R.id.btnJoin).performClick();
        closed(invite);
        IncomingStreamHolderActivity screen = Robolectric.buildActivity(IncomingStreamHolderActivity.class,
                started(IncomingStreamHolderActivity.class)).setup().get();
        ok(screen, 710); // the alert
        assertTrue(screen.isFinishing());
        // The screen never reached the in-session state.
        assertFalse(inSession(screen));
    }

    @Test
    public void unansweredInviteBecomesAMissedStreamNotification() throws Exception {
        bobStreams();
        ActivityController<ReceiveStreamHolderActivity> invite = invite();
        // Advancing the main looper by the configured invite timeout lets the unanswered invite
        // expire and close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConfigStub.getStreamInviteTimeout(app)));
        closed(invite);
        assertFalse(ringing());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.missed_stream_content, BOB), shadowOf(shadowOf(notifications)
                .getNotification((String) bobsStack.first("onCreateRoomSuccess")[0], 2001)).getContentText().toString());
    }

    @Test
    public void ignoreClosesTheInviteAndBlockBlocksTheCaller() throws Exception {
        bobStreams();
        ActivityController<ReceiveStreamHolderActivity> first = invite();
        first.get().findViewById(R.id.btnIgnore).performClick();
        closed(first);

        // A second push for the same room opens a fresh invite screen.
        ActivityController<ReceiveStreamHolderActivity> second = invite();
        second.get().findViewById(R.id.btnBlockUser).performClick();
        ok(second.get(), 510); // the block confirmation
        closed(second);
        assertEquals(Collections.singletonList(BOB),
                Host.startedService(ManageBlockService.class).getStringArrayListExtra("extra_userid_list"));
    }
}
