/*
 * Runs the SDK in XMPP mode against a BackendServer started fresh for each test. It serves
 * sign-in, entitlement, share-resource and session-manager HTTP endpoints, plus an XMPP service
 * whose SetTopBox objects record offers, streams, photos and hang-ups. setUp signs the user in and
 * reads the first listed device's id. stack builds WebRTCStackOptions the way the app's cast and
 * stream screens do, and stream and cast open sessions on such a stack. Tests then wait, through
 * the shared waitFor, on calls recorded in Calls and on box state.
 */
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

/**
 * The SDK in XMPP mode (webrtcOptions use-xmpp), as the app's cast and stream screens call it, against the
 * backend stand-in's session manager and the XMPP stand-in with its set-top box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppSessionTest {

    static final String USER = "alice@example.com", CALLER = "bob@example.com";

    BackendServer backend;
    /**
     * base is the backend's local URL on the port it reports. boxId is the first device that
     * /sas/share/stbs lists for USER.
     */
    String base, boxId;
    final WebRTCStackTest.Calls stackCalls = new WebRTCStackTest.Calls();
    final WebRTCStackTest.Calls sessionCalls = new WebRTCStackTest.Calls();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        base = "http://127.0.0.1:" + backend.port();
        boxId = new JSONObject(http("GET", "/sas/share/stbs", signIn(USER)[0], null)).getJSONArray("devices")
                .getJSONObject(0).getString("deviceID");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Sends an optional bearer token and writes a UTF-8 body only when one is given.
     * HttpURLConnection's getInputStream throws on an error status, so a failed backend call fails
     * the test rather than returning an error page.
     */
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

    /** The user's access token and routing id (from the entitlement), as the app keeps them after sign-in. */
    private String[] signIn(String user) throws Exception {
        // A password-grant form post yields the access token. The routing id is the mappedRid that
        // /sas/services returns for that token.
        String token = new JSONObject(http("POST", "/cima/token", null, "grant_type=password&username=" + user + "&password=pw"))
                .getString("access_token");
        return new String[]{token, new JSONObject(http("GET", "/sas/services", token, null)).getString("mappedRid")};
    }

    /**
     * A stack in XMPP mode with the options Cast2TVService (a cast to the box), VideoStreamFragment (a stream
     * to participant) or, given the caller's room, IncomingStreamFragment (a stream from participant) gives it.
     */
    private WebRTCStack stack(String user, String participant, boolean cast, String callersRoom,
                              WebRTCStackTest.Calls calls) throws Exception {
        // Returns token and routing id in that order. A room is joined rather than created when
        // callersRoom is given, which also sets receive_call. Only a cast sets the box id and the
        // data channel, and only a cast uses "sharecast" rather than "livestream" in the payload.
        String[] signedIn = signIn(user);
        WebRTCStackOptions options = new WebRTCStackOptions(base + "/rtcg/sm", base + "/sas/share/resources", user,
                new JSONObject().put("token", signedIn[0]), 80, "", callersRoom);
        options.setReceive_call(callersRoom != null);
        options.setBroadCast(!cast);
        options.setDtlsOn(true);
        options.setXmppEnable(true);
        options.setHttpConnectionTimeout(5);
        options.setSocketTimeOut(5);
        options.setStbId(cast ? boxId : null);
        options.setDataChannel(cast);
        options.setDisplayName(user);
        options.setHeaders("req-1", "rtcg", "Android", "mobile", "device-1", "Android/phone", "share", "v1", "guid", "trace-1");
        options.setPayloadOptions("true", "video", "device-1", "Android", "", "", cast ? "sharecast" : "livestream", "", false);
        options.setParticipantInfo(new String[]{participant});
        options.setRoutingId(signedIn[1]);
        return new WebRTCStack(options, calls.as(WebRTCStack.WebRTCStackObserver.class), RuntimeEnvironment.getApplication());
    }

    private WebRTCSession stream(WebRTCStack stack, String to, WebRTCStackTest.Calls calls) {
        // The stream is a broadcast and is started before the session is created, so the session
        // carries its media. Each stream gets its own observer, which nothing reads.
        StreamOptions streamOptions = new StreamOptions();
        streamOptions.setBroadcast(true);
        WebRTCSessionOptions options = new WebRTCSessionOptions(new StreamTypes(), streamOptions);
        WebRTCStream stream = stack.createStream(options, new WebRTCStackTest.Calls().as(WebRTCStream.WebRTCStreamObserver.class));
        stream.start();
        return stack.createSession(to, options, calls.as(WebRTCSession.WebRTCSessionObserver.class), stream);
    }

    private WebRTCSession cast(WebRTCStackTest.Calls stackObserver) throws Exception {
        // A cast is USER's stack with USER as participant and the box as target. The session
        // options also carry boxId before the data session is made.
        WebRTCStack stack = stack(USER, USER, true, null, stackObserver);
        WebRTCSessionOptions options = new WebRTCSessionOptions(new StreamTypes(), new StreamOptions());
        options.setStbId(boxId);
        return stack.createDataSession(USER, options, sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class));
    }

    @Test
    public void castSendsAPhotoThatTheBoxKeepsWhole() throws Exception {
        WebRTCSession session = cast(stackCalls);
        waitFor("data channel", () -> sessionCalls.names.contains("onDataChannelConnect"));

        // For a chunk size N the photo spans two full chunks and a last chunk of 321 bytes. The
        // box must keep exactly one photo, equal to the bytes sent.
        byte[] photo = new byte[session.getOptions().getDataChunkSize() * 2 + 321];
        new Random(3).nextBytes(photo);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        session.sendDataWithImage(file.getPath());

        SetTopBox box = backend.xmpp().box(boxId);
        waitFor("photo at the box", () -> box.photos.size() == 1);
        assertArrayEquals(photo, box.photos.get(0));
        // The session manager's room-creation success must be reported before the room-creation
        // success.
        assertTrue(stackCalls.names.indexOf("onSMCreateRoomReqSuccess") < stackCalls.names.indexOf("onCreateRoomSuccess"));
    }

    @Test
    public void castEndsWithNoReplyWhenTheBoxDoesNotAnswer() throws Exception {
        SetTopBox box = backend.xmpp().box(boxId);
        // A silent box records the offer but never answers, so the session's no-reply path is the
        // only way it can end.
        box.silent = true;
        WebRTCSession session = cast(stackCalls);
        waitFor("offer at the box", () -> box.offers == 1);

        // Running the timer's task directly stands for the wait running out. The session must
        // report ERR_TARGET_NO_REPLY, and the box must see the phone end the call.
        session.offerTimer.run(); // the three minutes the session waits for an answer are up
        waitFor("no reply", () -> sessionCalls.names.contains("onSessionError"));
        assertEquals(WebRTCError.ErrorCode.ERR_TARGET_NO_REPLY, sessionCalls.first("onSessionError")[0]);
        waitFor("the phone leaves the room", () -> box.ended);
    }

    @Test
    public void streamToHomeIsAnsweredByTheBoxAndEnds() throws Exception {
        // Streams from USER to USER's own home, so the box answers. It must receive one audio
        // track and one video track. end must reach the box and also produce onSessionEnd.
        WebRTCSession session = stream(stack(USER, USER, false, null, stackCalls), USER, sessionCalls);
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

    /** The caller streams to this user; this user's stack joins the caller's room. */
    private WebRTCSession joinCallersStream(WebRTCStackTest.Calls callerSession) throws Exception {
        // The caller streams to USER, and the room id is the first argument of the caller's
        // onCreateRoomSuccess. USER's stack is built with that room and opens an incoming session
        // with no local stream. It must report onXmppJoined for the same room.
        WebRTCStackTest.Calls callerStack = new WebRTCStackTest.Calls();
        stream(stack(CALLER, USER, false, null, callerStack), USER, callerSession);
        waitFor("caller's room", () -> callerStack.names.contains("onCreateRoomSuccess"));
        String room = (String) callerStack.first("onCreateRoomSuccess")[0];
        WebRTCSession session = stack(USER, CALLER, false, room, stackCalls).createIncomingSession(CALLER,
                new WebRTCSessionOptions(new StreamTypes(), new StreamOptions()), sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class), null, room);
        waitFor("room joined", () -> stackCalls.names.contains("onXmppJoined"));
        assertEquals(room, stackCalls.first("onXmppJoined")[0]);
        return session;
    }

    @Test
    public void incomingStreamJoinsTheCallersRoomAndShowsTheStream() throws Exception {
        WebRTCStackTest.Calls callerSession = new WebRTCStackTest.Calls();
        WebRTCSession session = joinCallersStream(callerSession);
        // The session manager's join must succeed before the XMPP connection is reported. The
        // caller's video must then be shown here and the caller's session connected.
        assertTrue(stackCalls.names.indexOf("onSMJoinRoomReqSuccess") < stackCalls.names.indexOf("onXmppConnect"));

        waitFor("the caller's stream shown", () -> sessionCalls.names.contains("onSessionRemoteVideoAvailable"));
        waitFor("the caller connected", () -> callerSession.names.contains("onSessionConnect"));
        assertEquals(WebRTCSession.State.active, session.getState());
    }

    @Test
    public void lostXmppConnectionIsReportedToTheApp() throws Exception {
        joinCallersStream(new WebRTCStackTest.Calls());
        // Stopping the XMPP service after the room is joined must surface onError with
        // ERR_XMPP_ERROR as its second argument.
        backend.xmpp().stop();
        waitFor("error", () -> stackCalls.names.contains("onError"));
        assertEquals(WebRTCError.ErrorCode.ERR_XMPP_ERROR, stackCalls.first("onError")[1]);
    }
}
