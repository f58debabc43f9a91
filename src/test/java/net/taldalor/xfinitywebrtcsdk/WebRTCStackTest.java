/*
 * Drives WebRTCStack and WebRTCSession end to end under Robolectric against a local
 * SignallingServer. Each test builds a stack, waits for observer callbacks that a Calls proxy
 * records, and plays the gateway by emitting rtc_server_message events and reading what the SDK
 * sent. Peer wraps a second PeerConnection from the SDK's own factory; it answers or offers SDP
 * and collects the streams and data-channel bytes it receives, so media and data are checked on
 * the far side. waitFor polls a condition while draining the main looper, because SDK callbacks
 * posted there would otherwise never run. A new server is made before each test and stopped after
 * it, and some tests replace it partway through.
 */
package net.taldalor.xfinitywebrtcsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** The SDK's jobs through WebRTCStack and WebRTCSession as the app calls them, in socket and channel mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebRTCStackTest {

    /** Records the calls made on an observer interface. */
    public static class Calls implements InvocationHandler {
        /**
         * names and args are parallel lists that invoke appends to together, so index i of one
         * matches index i of the other. Copy-on-write lists let SDK threads append while the test
         * thread reads and iterates.
         */
        public final List<String> names = new CopyOnWriteArrayList<>();
        final List<Object[]> args = new CopyOnWriteArrayList<>();

        /**
         * Object's own methods are answered here without being recorded, so the proxy can be
         * compared or hashed without adding calls: equals is identity, hashCode is 0 and toString
         * gives "observer". Every other call is recorded by name and arguments and returns null.
         */
        public Object invoke(Object proxy, Method m, Object[] a) {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : "observer";
            }
            names.add(m.getName());
            args.add(a);
            return null;
        }

        @SuppressWarnings("unchecked")
        public <T> T as(Class<T> type) {
            // Makes a proxy for the one given interface with this handler. Proxies of different
            // interfaces can share one Calls and record into the same lists.
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
        }

        /**
         * Returns the arguments of the earliest call with this name, or null if no such call was
         * made. It looks up the name's index in names and reads the same index in args.
         */
        public Object[] first(String name) {
            int i = names.indexOf(name);
            return i < 0 ? null : args.get(i);
        }
    }

    /** The far end of a session: a peer connection of the stand-in, as a set-top box would hold. */
    static class Peer implements PeerConnection.Observer {
        /**
         * received collects data-channel payload bytes, controls keeps the JSON control messages,
         * connected latches once ICE reaches CONNECTED, and created holds the SDP that the latest
         * create call produced.
         */
        final PeerConnection pc;
        final List<MediaStream> streams = new CopyOnWriteArrayList<>();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final List<String> controls = new CopyOnWriteArrayList<>();
        volatile boolean connected;
        volatile SessionDescription created;

        /**
         * With an empty ICE server list the peer gathers only its own host candidates. The stream
         * is added before any offer or answer is made, so it appears in the SDP.
         */
        Peer(PeerConnectionFactory factory, MediaStream stream) {
            pc = factory.createPeerConnection(new java.util.LinkedList<PeerConnection.IceServer>(), new MediaConstraints(), this);
            if (stream != null) pc.addStream(stream);
        }

        String offer() throws Exception {
            return describe(true, null);
        }

        String answer(String offer) throws Exception {
            return describe(false, offer);
        }

        void accept(String answer) throws Exception {
            pc.setRemoteDescription(sdpObserver(), new SessionDescription(SessionDescription.Type.ANSWER, answer));
        }

        /**
         * When answering, the remote offer is set first, because an answer can only be created
         * against it. describe then polls created for up to 5 s, sets it as the local description
         * and returns its text. created is never cleared, so a second call on the same Peer would
         * return the earlier SDP; each Peer here makes only one offer or one answer.
         */
        private String describe(boolean offer, String remote) throws Exception {
            if (remote != null) pc.setRemoteDescription(sdpObserver(), new SessionDescription(SessionDescription.Type.OFFER, remote));
            if (offer) pc.createOffer(sdpObserver(), new MediaConstraints());
            else pc.createAnswer(sdpObserver(), new MediaConstraints());
            long end = System.currentTimeMillis() + 5000;
            while (created == null && System.currentTimeMillis() < end) Thread.sleep(10);
            pc.setLocalDescription(sdpObserver(), created);
            return created.description;
        }

        /**
         * A new observer is made for each call, and only onCreateSuccess does anything. A failed
         * create or set is ignored, so it shows up only when the 5 s wait in describe runs out.
         */
        private SdpObserver sdpObserver() {
            return new SdpObserver() {
                public void onCreateSuccess(SessionDescription sdp) {
                    created = sdp;
                }

                public void onSetSuccess() {
                }

                public void onCreateFailure(String error) {
                }

                public void onSetFailure(String error) {
                }
            };
        }

        public void onSignalingChange(PeerConnection.SignalingState s) {
        }

        public void onIceConnectionChange(PeerConnection.IceConnectionState s) {
            // |= latches the flag, so a later state such as DISCONNECTED does not clear it once
            // CONNECTED has been seen.
            connected |= s == PeerConnection.IceConnectionState.CONNECTED;
        }

        public void onIceGatheringChange(PeerConnection.IceGatheringState s) {
        }

        public void onIceCandidate(IceCandidate c) {
        }

        public void onAddStream(MediaStream s) {
            streams.add(s);
        }

        public void onRemoveStream(MediaStream s) {
        }

        public void onRenegotiationNeeded() {
        }

        public void onDataChannel(final DataChannel dc) {
            dc.registerObserver(new DataChannel.Observer() {
                public void onStateChange() {
                }

                // Copies the buffer's remaining bytes. Text starting with {"action" or {"dataId"
                // is treated as a control message and kept apart, so received holds only file
                // bytes and can be compared byte for byte with the sent photo.
                public void onMessage(DataChannel.Buffer buffer) {
                    byte[] bytes = new byte[buffer.data.remaining()];
                    buffer.data.get(bytes);
                    String text = new String(bytes);
                    if (text.startsWith("{\"action\"") || text.startsWith("{\"dataId\"")) controls.add(text);
                    else received.write(bytes, 0, bytes.length);
                }
            });
        }
    }

    /**
     * Some tests stop this server and assign a new one, so tearDown stops whichever server is
     * current.
     */
    SignallingServer server;
    final Calls stackCalls = new Calls();
    final Calls sessionCalls = new Calls();

    @Before
    public void setUp() throws Exception {
        server = new SignallingServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to 15 s. Each round drains the main looper so callbacks posted there run, then
     * sleeps 20 ms so the SDK's worker threads can progress. fail throws, which ends the loop. The
     * method is static so XmppSessionTest can reuse it.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A stack in direct socket mode (no channel, no XMPP) that has reported onReady. */
    private WebRTCStack readySocketStack() throws Exception {
        // The test server's root URL is the socket endpoint, and no credentials are given.
        WebRTCStackOptions options = new WebRTCStackOptions(server.url("/"), "alice@example.com", new JSONObject());
        options.setGetResourceRequestFlag(true);
        WebRTCStack stack = new WebRTCStack(options, stackCalls.as(WebRTCStack.WebRTCStackObserver.class), RuntimeEnvironment.getApplication());
        // Sessions and streams are created only after onReady has been recorded.
        waitFor("onReady", () -> stackCalls.names.contains("onReady"));
        return stack;
    }

    /** Answers the session's requestIceServers as the gateway does. */
    private void answerIceServers() throws Exception {
        // The session asks for ICE servers before it offers. The reply echoes the request's
        // clientSessionId so the SDK routes it to that session. Its TURN URI is under the reserved
        // .invalid domain, which never resolves, so connections rely on host candidates.
        waitFor("requestIceServers", () -> !server.sent("requestIceServers").isEmpty());
        JSONObject request = server.sent("requestIceServers").get(0);
        server.emit("rtc_server_message", new JSONObject().put("type", "iceServers")
                .put("clientSessionId", request.getString("clientSessionId"))
                .put("iceServers", new JSONObject().put("username", "u").put("credential", "c")
                        .put("uris", new org.json.JSONArray().put("turn:turn.invalid:3478"))));
    }

    /** Answers the session's offer from a stand-in peer; returns the peer once ICE is connected. */
    private Peer answerOffer(MediaStream peerStream) throws Exception {
        // Takes the first offer the SDK sent, answers it from a new Peer, and emits the answer
        // with the offer's peerConnectionId and clientSessionId so the SDK matches it to the same
        // connection. Returns only after the peer's ICE is connected.
        waitFor("offer", () -> !server.sent("offer").isEmpty());
        JSONObject offer = server.sent("offer").get(0);
        Peer peer = new Peer(WebRTCFactory.getPeerConnectionFactory(), peerStream);
        server.emit("rtc_server_message", new JSONObject().put("type", "answer")
                .put("sdp", peer.answer(offer.getString("sdp")))
                .put("peerConnectionId", offer.getString("peerConnectionId"))
                .put("clientSessionId", offer.getString("clientSessionId")));
        waitFor("ICE connected", () -> peer.connected);
        return peer;
    }

    @Test
    public void stackStartsInDirectSocketModeAndInChannelMode() throws Exception {
        // The first half checks socket mode, where onLocalPreview must also have been reported.
        // The second half uses a new server that answers /rtcg/resources with ICE servers and a
        // webSocket entry pointing back at itself, carrying a username and credential.
        readySocketStack();
        assertTrue(stackCalls.names.contains("onLocalPreview"));

        // Clearing the record means the onReady checked below can only come from the channel-mode
        // stack. The first stack stays alive, but its server is stopped.
        stackCalls.names.clear();
        server.stop();
        server = new SignallingServer();
        server.answer("/rtcg/resources", 200, new JSONObject().put("hasErrors", false).put("status", 200).put("rtcgCode", "")
                .put("iceServers", new JSONObject().put("username", "u").put("credential", "c")
                        .put("uris", new org.json.JSONArray().put("turn:turn.invalid:3478")))
                .put("webSocket", new JSONObject().put("uris", new org.json.JSONArray().put(server.url("/")))
                        .put("username", "wsuser").put("credential", "wspass")).toString());
        WebRTCStackOptions options = new WebRTCStackOptions(server.url("/rtcg/resources"), "bob@example.com",
                new JSONObject().put("token", "tok"));
        options.setUseChannel(true);
        options.setGetResourceRequestFlag(true);
        new WebRTCStack(options, stackCalls.as(WebRTCStack.WebRTCStackObserver.class), RuntimeEnvironment.getApplication());
        waitFor("onReady in channel mode", () -> stackCalls.names.contains("onReady"));
        assertTrue(stackCalls.names.contains("onReceiveResources"));
        // requests.get(0) is the first request the new server received: the resource fetch,
        // carrying the user as sourceUID. At least one socket.io handshake must then carry the
        // username and credential from the resource reply.
        assertTrue(server.requests.get(0).startsWith("GET /rtcg/resources?sourceUID=bob@example.com"));
        boolean handshakeWithCredentials = false;
        for (String r : server.requests) handshakeWithCredentials |= r.startsWith("GET /socket.io/1/?") && r.contains("username=wsuser") && r.contains("credential=wspass");
        assertTrue(handshakeWithCredentials);
    }

    @Test
    public void channelModeReportsAResourceServerThatCannotBeReached() throws Exception {
        // The URL is kept, then its server is stopped, so the resource fetch goes to a server that
        // is no longer running. onError's second argument must be the HTTP connection failure
        // code.
        String resources = server.url("/rtcg/resources");
        server.stop();
        server = new SignallingServer();
        WebRTCStackOptions options = new WebRTCStackOptions(resources, "bob@example.com", new JSONObject().put("token", "tok"));
        options.setUseChannel(true);
        options.setGetResourceRequestFlag(true);
        new WebRTCStack(options, stackCalls.as(WebRTCStack.WebRTCStackObserver.class), RuntimeEnvironment.getApplication());
        waitFor("onError", () -> stackCalls.names.contains("onError"));
        assertEquals(WebRTCError.ErrorCode.ERR_HTTP_CONNECTION_FAILED, stackCalls.first("onError")[1]);
    }

    @Test
    public void networkBackWithinThreeSecondsOfALossGivesNoNetworkError() throws Exception {
        WebRTCStackOptions options = new WebRTCStackOptions(server.url("/"), "alice@example.com", new JSONObject());
        options.setGetResourceRequestFlag(true);
        options.setNwSwitchFlag(true);
        new WebRTCStack(options, stackCalls.as(WebRTCStack.WebRTCStackObserver.class), RuntimeEnvironment.getApplication());
        waitFor("onReady", () -> stackCalls.names.contains("onReady"));

        // Simulates a short loss: first no active network and a connectivity broadcast, then a
        // connected mobile network and a second broadcast. The looper is drained after each so the
        // SDK's receiver handles them in order.
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // Sleeping 3.5 s, past the three seconds in the test's name, and draining again lets any
        // delayed check run before the test asserts. The assertion message lists every recorded
        // call for diagnosis.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stackCalls.names.toString(), !stackCalls.names.contains("onError"));
    }

    @Test
    public void aHighResolutionStreamKeepsItsSizesWhenLowResolutionOptionsAreMadeAfterIt() {
        // The low-resolution options are built only for their effect during construction. The
        // mandatory constraints of high must still read 1280x720 at 15 to 30 fps, which shows that
        // building them did not change high's sizes.
        WebRTCSessionOptions high = new WebRTCSessionOptions(new StreamOptions(StreamOptions.Resolution.resolution_high));
        new WebRTCSessionOptions(new StreamOptions(StreamOptions.Resolution.resolution_low));

        assertEquals("[minFrameRate: 15, maxFrameRate: 30, minHeight: 720, minWidth: 1280, maxHeight: 720, maxWidth: 1280]",
                WebRTCSessionOptions.getMediaConstraints(high).mandatory.toString());
    }

    @Test
    public void outgoingSessionSendsOneOfferWithTheLocalStreamAndBecomesActive() throws Exception {
        // The local stream is started before the session, so the offer carries its tracks. Exactly
        // one offer must reach bob, and the far peer must receive a stream labelled ARDAMS with
        // one audio track and one video track.
        WebRTCStack stack = readySocketStack();
        WebRTCSessionOptions options = new WebRTCSessionOptions(new StreamTypes(), new StreamOptions());
        WebRTCStream stream = stack.createStream(options, new Calls().as(WebRTCStream.WebRTCStreamObserver.class));
        assertEquals(WebRTCError.ErrorCode.OK_NO_ERROR, stream.start());
        WebRTCSession session = stack.createSession("bob@example.com", options, sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class), stream);
        answerIceServers();
        Peer peer = answerOffer(null);

        waitFor("active", () -> session.getState() == WebRTCSession.State.active);
        assertEquals(1, server.sent("offer").size());
        assertEquals("bob@example.com", server.sent("offer").get(0).getString("to"));
        waitFor("remote stream", () -> !peer.streams.isEmpty());
        assertEquals("ARDAMS", peer.streams.get(0).label());
        assertEquals(1, peer.streams.get(0).audioTracks.size());
        assertEquals(1, peer.streams.get(0).videoTracks.size());
        assertTrue(sessionCalls.names.contains("onSessionConnecting"));
    }

    @Test
    public void incomingSessionIsAnsweredAndShowsTheRemoteStream() throws Exception {
        readySocketStack();
        // The caller's stream has a single video track from the generator capturer, so the
        // answering side can identify it by its id, BOXv0.
        PeerConnectionFactory factory = WebRTCFactory.getPeerConnectionFactory();
        MediaStream remote = factory.createLocalMediaStream("BOXSTREAM");
        remote.addTrack(factory.createVideoTrack("BOXv0", factory.createVideoSource(org.webrtc.VideoCapturer.create("YuvFramesGenerator"), new MediaConstraints())));
        Peer caller = new Peer(factory, remote);
        // The offer arrives as a gateway message carrying ids, the sender and the default stream
        // options and types. The test later checks that the SDK's answer echoes these ids.
        server.emit("rtc_server_message", new JSONObject().put("type", "offer").put("sdp", caller.offer())
                .put("peerConnectionId", "pc-1").put("clientSessionId", "cs-1").put("from", "bob@example.com")
                .put("streamOptions", new WebRTCSessionOptions().getJSONStreamOptions()).put("streamTypes", new WebRTCSessionOptions().getJSONStreamtypes()));
        waitFor("onSession", () -> stackCalls.names.contains("onSession"));

        // onSession passes the new session as its first argument. The observer is attached with on
        // before answer is called, so no session callback is missed.
        WebRTCSession session = (WebRTCSession) stackCalls.first("onSession")[0];
        session.on(sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class));
        session.answer();
        waitFor("answer", () -> !server.sent("answer").isEmpty());
        JSONObject answer = server.sent("answer").get(0);
        assertEquals("pc-1", answer.getString("peerConnectionId"));
        assertEquals("cs-1", answer.getString("clientSessionId"));
        // The answer must mark its media a=recvonly, and the caller applies it so that ICE can
        // complete.
        assertTrue(answer.getString("sdp").contains("a=recvonly"));
        caller.accept(answer.getString("sdp"));

        waitFor("ICE connected", () -> caller.connected);
        waitFor("remote video", () -> sessionCalls.names.contains("onSessionRemoteVideoAvailable"));
        MediaStream shown = (MediaStream) sessionCalls.first("onSessionRemoteVideoAvailable")[0];
        assertEquals("BOXv0", shown.videoTracks.get(0).id());
        assertEquals(WebRTCSession.State.active, session.getState());
    }

    @Test
    public void dataSessionSendsAPhotoThatArrivesWhole() throws Exception {
        // A data session needs no local stream. onDataChannelConnect must be recorded before any
        // data is sent.
        WebRTCStack stack = readySocketStack();
        WebRTCSessionOptions options = new WebRTCSessionOptions(new StreamTypes(), new StreamOptions());
        WebRTCSession session = stack.createDataSession("stb-1", options, sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class));
        answerIceServers();
        Peer box = answerOffer(null);
        waitFor("data channel", () -> sessionCalls.names.contains("onDataChannelConnect"));

        // For a chunk size N the photo has 2N + 321 bytes, so it is sent as two full chunks and a
        // last chunk of 321 bytes. The fixed seed keeps the bytes the same on every run.
        byte[] photo = new byte[options.getDataChunkSize() * 2 + 321];
        new Random(7).nextBytes(photo);
        File file = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(photo);
        out.close();
        session.sendDataWithImage(file.getPath());

        // The box must see exactly two control messages, start and then stop, around the chunks.
        // The received bytes must equal the photo in full.
        waitFor("stop message", () -> box.controls.size() == 2);
        assertTrue(box.controls.get(0).contains("\"start\""));
        assertTrue(box.controls.get(1).contains("\"stop\""));
        assertArrayEquals(photo, box.received.toByteArray());
    }

    @Test
    public void gatewayErrorEndsTheSessionWithOneErrorCarryingTheServerMessages() throws Exception {
        WebRTCStack stack = readySocketStack();
        WebRTCSessionOptions options = new WebRTCSessionOptions(new StreamTypes(), new StreamOptions());
        stack.createDataSession("stb-1", options, sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class));
        answerIceServers();
        // The error reply carries the clientSessionId of the ICE server request, so the SDK
        // applies it to this session.
        String clientSessionId = server.sent("requestIceServers").get(0).getString("clientSessionId");
        server.emit("rtc_server_message", new JSONObject().put("clientSessionId", clientSessionId).put("hasErrors", true)
                .put("messages", new org.json.JSONArray().put(new JSONObject().put("code", "RTCG-4001").put("message", "Target not allowed"))));

        waitFor("error", () -> sessionCalls.names.contains("onSessionError"));
        // The error must be reported exactly once, with ERR_RTCGERROR as the code and the server's
        // JSON, including its messages array, as the details.
        assertEquals(1, java.util.Collections.frequency(sessionCalls.names, "onSessionError"));
        assertEquals(WebRTCError.ErrorCode.ERR_RTCGERROR, sessionCalls.first("onSessionError")[0]);
        assertTrue(((JSONObject) sessionCalls.first("onSessionError")[1]).has("messages"));
    }

    @Test
    public void statsOfAConnectedSessionGiveANetworkQualityEvent() throws Exception {
        WebRTCStack stack = readySocketStack();
        WebRTCSessionOptions options = new WebRTCSessionOptions(new StreamTypes(), new StreamOptions());
        WebRTCSession session = stack.createDataSession("stb-1", options, sessionCalls.as(WebRTCSession.WebRTCSessionObserver.class));
        answerIceServers();
        answerOffer(null);
        waitFor("active", () -> session.getState() == WebRTCSession.State.active);

        // Each round moves the main looper's clock on by 10 s so the scheduled stats poll fires,
        // then waits until onReceiveStats has been recorded at least as many times as the rounds
        // so far: 1, then 2. The quality event is checked only after two polls.
        for (int poll = 0; poll < 2; poll++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            final int polls = poll + 1;
            waitFor("stats poll " + polls, () -> java.util.Collections.frequency(sessionCalls.names, "onReceiveStats") >= polls);
        }
        Object[] event = sessionCalls.first("onSessionEvent");
        assertEquals(WebRTCSession.EventType.NetworkQualityIndicator, event[0]);
        assertEquals(WebRTCSession.NetworkQuality.WebRTCGoodNetwork, ((JSONObject) event[1]).get("WebRTCNetworkQualityLevelKey"));
    }

    @Test
    public void recordingIsMuxedAndReportedReadyBeforeTheNextCanStart() throws Exception {
        WebRTCStack stack = readySocketStack();
        StreamOptions streamOptions = new StreamOptions();
        // The recording path is set on the stream options before the stream is created.
        File file = File.createTempFile("recording", ".mp4");
        streamOptions.setRecordedFilePath(file.getPath());
        Calls streamCalls = new Calls();
        WebRTCStream stream = stack.createStream(new WebRTCSessionOptions(new StreamTypes(), streamOptions),
                streamCalls.as(WebRTCStream.WebRTCStreamObserver.class));
        stream.start();
        // A second start while recording returns ERR_INCORRECT_STATE. Stopping then asks for
        // muxing in a service.
        assertEquals(WebRTCError.ErrorCode.OK_NO_ERROR, stream.startRecording());
        assertEquals(WebRTCError.ErrorCode.ERR_INCORRECT_STATE, stream.startRecording());
        stream.stopRecording();

        // Robolectric does not run started services, so the test reads the queued intent, checks
        // that it targets AVMuxerIntentService, and runs the service's handler itself.
        android.content.Intent muxing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AVMuxerIntentService.class.getName(), muxing.getComponent().getClassName());
        org.robolectric.Robolectric.buildIntentService(AVMuxerIntentService.class, muxing).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // The muxed file must contain both the video and the audio sections, and the .video and
        // .audio side files must be gone. A new startRecording must then succeed.
        String muxed = new String(java.nio.file.Files.readAllBytes(file.toPath()));
        assertTrue(muxed.contains("video quality=") && muxed.contains("audio start="));
        assertTrue(!new File(file.getPath() + ".video").exists() && !new File(file.getPath() + ".audio").exists());
        assertEquals(WebRTCError.ErrorCode.OK_NO_ERROR, stream.startRecording());
    }
}
