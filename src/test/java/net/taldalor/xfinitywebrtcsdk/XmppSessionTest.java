package net.taldalor.xfinitywebrtcsdk;

import static net.taldalor.xfinitywebrtcsdk.WebRTCStackTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import xmpp.SetTopBox;

/** The SDK in XMPP mode, as the app's cast and stream screens call it, against the backend and XMPP stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppSessionTest {

    static final String USER = "alice@example.com", CALLER = "bob@example.com";

    BackendServer backend;
    String base, token, routingId, boxId;
    final WebRTCStackTest.Calls stackCalls = new WebRTCStackTest.Calls();
    final WebRTCStackTest.Calls sessionCalls = new WebRTCStackTest.Calls();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        base = "http://127.0.0.1:" + backend.port();
        token = new JSONObject(http("POST", "/cima/token", null, "grant_type=password&username=" + USER + "&password=pw"))
                .getString("access_token");
        JSONObject entitlement = new JSONObject(http("GET", "/sas/services", token, null));
        routingId = entitlement.getString("mappedRid");
        boxId = new JSONObject(http("GET", "/sas/share/stbs", token, null)).getJSONArray("devices").getJSONObject(0).getString("deviceID");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String http(String method, String path, String bearer, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A stack in XMPP mode with the options Cast2TVService (data channel), VideoStreamFragment or, given the
     * caller's room, IncomingStreamFragment gives it.
     */
    private WebRTCStack stack(boolean dataChannel, String callersRoom) throws Exception {
        WebRTCStackOptions options = new WebRTCStackOptions(base + "/rtcg/sm", base + "/sas/share/resources", USER,
                new JSONObject().put("token", token), 80, "", callersRoom);
        options.setReceive_call(callersRoom != null);
        options.setBroadCast(!dataChannel);
        options.setDtlsOn(true);
        options.setXmppEnable(true);
        options.setHttpConnectionTimeout(5);
        options.setSocketTimeOut(5);
        options.setStbId(dataChannel ? boxId : null);
        options.setDataChannel(dataChannel);
        options.setDisplayName("Alice");
        options.setHeaders("req-1", "rtcg", "Android", "mobile", "device-1", "Android/phone", "share", "v1", "guid", "trace-1");
        options.setPayloadOptions("true", "video", "device-1", "Android", "", "", dataChannel ? "sharecast" : "", "", false);
        options.setParticipantInfo(new String[]{callersRoom != null ? CALLER : USER});
        options.setRoutingId(routingId);
        return new WebRTCStack(options, stackCalls.as(WebRTCStack.WebRTCStackObserver.class), RuntimeEnvironment.getApplication());
    }

    /** The room of a stream to this user, created at the session manager as the caller's app does. */
    private String callersRoom() throws Exception {
        String callerToken = new JSONObject(http("POST", "/cima/token", null, "grant_type=password&username=" + CALLER + "&password=pw"))
                .getString("access_token");
        return new JSONObject(http("PUT", "/rtcg/sm/session/createroom", callerToken,
                new JSONObject().put("participantsInfo", new JSONArray().put(USER)).toString())).getString("roomId");
    }

    private WebRTCStack joinCallersRoom() throws Exception {
        String room = callersRoom();
        WebRTCStack stack = stack(false, room);
        stack.createIncomingSession(CALLER, new WebRTCSessionOptions(new StreamTypes(), new StreamOptions()),
                sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class), null, room);
        waitFor("room joined", () -> stackCalls.names.contains("onXmppJoined"));
        assertEquals(room, stackCalls.first("onXmppJoined")[0]);
        return stack;
    }

    @Test
    public void incomingStreamStackJoinsTheCallersRoom() throws Exception {
        joinCallersRoom();
        assertTrue(stackCalls.names.indexOf("onSMJoinRoomReqSuccess") < stackCalls.names.indexOf("onXmppConnect"));
        assertTrue(stackCalls.names.contains("onReceiveResources"));
    }

    @Test
    public void lostXmppConnectionIsReportedToTheApp() throws Exception {
        joinCallersRoom();
        backend.xmpp().stop();
        waitFor("error", () -> stackCalls.names.contains("onError"));
        assertEquals(WebRTCError.ErrorCode.ERR_XMPP_ERROR, stackCalls.first("onError")[1]);
    }

    @Test
    public void dataSessionCastsAPhotoThatTheBoxKeepsWhole() throws Exception {
        WebRTCStack stack = stack(true, null);
        WebRTCSessionOptions options = new WebRTCSessionOptions(new StreamTypes(), new StreamOptions());
        options.setStbId(boxId);
        WebRTCSession session = stack.createDataSession(USER, options, sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class));
        waitFor("data channel", () -> sessionCalls.names.contains("onDataChannelConnect"));

        byte[] photo = new byte[options.getDataChunkSize() * 2 + 321];
        new Random(3).nextBytes(photo);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        session.sendDataWithImage(file.getPath());

        SetTopBox box = backend.xmpp().box(boxId);
        waitFor("photo at the box", () -> box.photos.size() == 1);
        assertArrayEquals(photo, box.photos.get(0));
        assertTrue(stackCalls.names.contains("onCreateRoomSuccess"));
    }

    @Test
    public void castEndsWithNoReplyWhenTheBoxDoesNotAnswer() throws Exception {
        SetTopBox box = backend.xmpp().box(boxId);
        box.silent = true;
        WebRTCStack stack = stack(true, null);
        WebRTCSessionOptions options = new WebRTCSessionOptions(new StreamTypes(), new StreamOptions());
        WebRTCSession session = stack.createDataSession(USER, options, sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class));
        waitFor("offer at the box", () -> box.offers == 1);

        session.offerTimer.run(); // the three minutes the session waits for an answer are up
        waitFor("no reply", () -> sessionCalls.names.contains("onSessionError"));
        assertEquals(WebRTCError.ErrorCode.ERR_TARGET_NO_REPLY, sessionCalls.first("onSessionError")[0]);
        waitFor("the phone leaves the room", () -> box.ended);
    }

    @Test
    public void streamToHomeIsAnsweredByTheBoxAndEnds() throws Exception {
        WebRTCStack stack = stack(false, null);
        StreamOptions streamOptions = new StreamOptions();
        streamOptions.setBroadcast(true);
        WebRTCSessionOptions options = new WebRTCSessionOptions(new StreamTypes(), streamOptions);
        WebRTCStream stream = stack.createStream(options, new WebRTCStackTest.Calls().as(WebRTCStream.WebRTCStreamObserver.class));
        stream.start();
        WebRTCSession session = stack.createSession(USER, options, sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class), stream);
        waitFor("connected", () -> sessionCalls.names.contains("onSessionConnect"));

        SetTopBox box = backend.xmpp().box(boxId);
        waitFor("stream at the box", () -> !box.streams.isEmpty());
        assertEquals(1, box.streams.get(0).audioTracks.size());
        assertEquals(1, box.streams.get(0).videoTracks.size());
        assertEquals(WebRTCSession.State.active, session.getState());

        session.end();
        waitFor("box ends the call", () -> box.ended);
        assertTrue(sessionCalls.names.contains("onSessionEnd"));
    }
}
