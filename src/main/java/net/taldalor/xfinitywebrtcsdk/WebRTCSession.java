/*
 * Runs one call over a libwebrtc PeerConnection and reports its progress to a
 * WebRTCSessionObserver. start picks one of three signalling paths: a session Channel, plain JSON
 * through WebRTCStack, or XMPP Jingle in a chat room, whose stanzas are converted to and from the
 * same JSON messages. startSession builds the PeerConnection and, on the calling side, the offer;
 * incoming JSON is dispatched by onSessionSignalingMessage. The state field and the quit flag gate
 * candidate queuing, timers, stats polling and teardown in end. A ten-second stats poll feeds ring
 * buffers that checkNetworkState turns into NetworkQuality events.
 */
package net.taldalor.xfinitywebrtcsdk;

import com.quavito.signaling.jingle.SdpJingleConverter;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import net.sourceforge.jsdp.SessionDescription;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xrayo.XMPPRayo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.UUID;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import java.net.URL;
import java.util.EnumSet;
import org.webrtc.Logging;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.JingleIQ;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DataExtension;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.caps.EntityCapsManager;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import com.jingle.sdp.util.JingleExtensionUtils;
import java.util.Iterator;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.c;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.f;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import java.util.Arrays;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.ContentPacketExtension;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.n;
import net.sourceforge.jsdp.SDPFactory;
import net.sourceforge.jsdp.SDPParseException;

/**
 * Implements the listener that XMPPTCPConnection calls back on: onJingleMsg for each incoming
 * stanza text, onWebSocketConnected once the socket is up, and onSmackException for library
 * errors. connect registers the session that the stack returns for clientSessionId as that
 * listener.
 */
public class WebRTCSession implements XMPPTCPConnection.MyListener {

    /**
     * Levels are ordered by value, 1 worst to 5 best. checkNetworkState compares levels only
     * through getValue and combines metrics with Math.min, so the weakest metric decides the
     * overall level.
     */
    public enum NetworkQuality {
        WebRTCBadNetwork(1), WebRTCPoorNetwork(2), WebRTCFairNetwork(3), WebRTCGoodNetwork(4), WebRTCExcellentNetwork(5);

        public final int value;

        NetworkQuality(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Set once a remote participant's JID has been recorded, either by onJingleMsg parsing a
     * presence or by the participant-joined listener. Both skip their parsing once it is true, and
     * onJingleMsg needs it before it fires stack.onReady for a non-bridge receiver.
     */
    private boolean isTargetJIDSet = false;
    /**
     * Guards onJingleMsg so that the receiving side takes the focus JID from the first matching
     * presence only.
     */
    private boolean isFocusJIDSet = false;
    /**
     * Only read and written through Isjoinedroom and setIsjoinedroom.
     */
    private boolean isjoinedroom = false;

    /**
     * Turns true when another participant joins the room. Until then, on the XMPP path without a
     * videobridge, createOfferAndSend keeps the finished offer in offerMsg and onIceCandidate
     * stores local candidates in candidatesArray. The joined listener then sends both through
     * sendOfferandCandidates.
     */
    private boolean isOccupantJoined = false;

    /**
     * Server name passed to connect. startJoinRoomThread and startCreateRoomThread build the room
     * address from it, while the other room addresses use stack.getXmppServerURL().
     */
    String xmppServer;
    /**
     * Expected in user@service form. connect splits it at the first '@' into the login name and
     * the XMPP service name, so it must contain '@' before connect runs.
     */
    String routingId;
    String mucId;
    /**
     * Full focus JID. setFocusJID and onJingleMsg store it here and put only the part before '@'
     * into the stack options, which is what the Jingle builders read back.
     */
    String focusJID;
    /**
     * JID taken from the jid attribute of a participant presence in onJingleMsg. It is compared
     * with this client's own JID to decide whether the presence belongs to the far side.
     */
    String jid;


    /**
     * Created by connect on its own thread and cleared by disconnect. Every XMPP send and room
     * operation either checks it for null or relies on connect having already run.
     */
    XMPPTCPConnection connectionTCP;
    /**
     * Chat room handle set by the room threads. leaveRoom and disconnect leave it only after a
     * join has succeeded.
     */
    MultiUserChat muc;

    /**
     * Tells the app about chat-room milestones: room created, room joined, and socket
     * disconnection after a failed connect or login, or after an explicit disconnect.
     */
    public static interface RoomEventListener {

        public void onCreateSuccessRoom(String tokenname);

        public void onXmppJoined(String tokenname);

        public void onDisconnectWebSocket();
    }

    /**
     * Called without a null check from connect's failure path, onWebSocketConnected's failure
     * path, the room threads and disconnect, so setCreateRoomListener has to be called before
     * connect.
     */
    RoomEventListener roomEventListener;

    static final String TAG = "WebRTCSession";
    /**
     * The last offer built by createOfferAndSend. It is kept so that sendOfferandCandidates can
     * send it once a room occupant appears.
     */
    private JSONObject offerMsg;
    private boolean sdkLogs = true; // Default logging enable, This will be updated from options while creating
    // session
    private boolean usebandwidthlimit = true; // Default bandwidth limit enable, This will be updated from options
    // while creating session
    private boolean useLoggingPreference = true; //default logging enable, This will be updated from options while
    // creating session

    private int MessageId;
    /**
     * Only ever moved to CONNECTED, by onIceConnectionChange. The two-minute watchdog in
     * checkIceConnection reads it to decide whether ICE came up in time.
     */
    private PeerConnection.IceConnectionState lNewState = PeerConnection.IceConnectionState.NEW;
    /**
     * A one-element array, so it can serve as both the lock object and a mutable flag. end sets it
     * under the lock, the stats runnable checks it under the same lock before each poll, and
     * onJingleData drops stanzas once it is set.
     */
    private final Boolean[] quit = new Boolean[]{false};
    private boolean isVideoremoved = false;
    /**
     * Connection last looked up by onCandidateMessage. reOffer takes its PeerConnection from here,
     * so at least one remote candidate has to be handled before a re-offer.
     */
    private Connection connection = null;
    /**
     * Counts stats polls between setup reports. Starting at 10 makes the first poll report; that
     * poll resets it to 0 and then increments it to 1. The counter reaches 10 again on the
     * eleventh poll, so a report goes out every ten polls, about every 100 seconds.
     */
    private int statsTimeCounter = 10;
    /**
     * Collects per-call facts for streaminfostats: the channel session id, TURN IP, room and
     * routing ids, XMPP server and trace id, plus duration and times when asked.
     */
    JSONObject streamInfo_ = new JSONObject();
    public JSONObject timinginfo = new JSONObject();
    JSONObject turnIp_ = new JSONObject();
    /**
     * Open file for an image received over the data channel. A start control message opens it,
     * each data chunk is written to it, and the matching stop closes it.
     */
    private FileOutputStream fileOuputStream = null;
    /**
     * Signalling channel of the Channel path. It is created by start, by cbGetEligibilityToken
     * after a token response, or by onSignalingMessage on channelCreated. sendToChannel, sendBye
     * and sendReconnectRequest use it.
     */
    private Channel sessionChannel;
    /**
     * Handler built in start for the Channel path. It is kept so that cbGetEligibilityToken can
     * pass it to the Channel it creates later.
     */
    private ChannelHandler channelHandler;
    /**
     * Lifecycle state of a session.
     */
    public enum State {
        active, connecting, inactive, disconnected
    }

    /**
     * Receives callbacks about the session's state, media, data and statistics.
     */
    public interface WebRTCSessionObserver {
        void onSessionConnecting(WebRTCSession s);

        void onSessionConnect();

        void onDataChannelConnect();

        void onSessionError(WebRTCError.ErrorCode code, JSONObject data);

        void onSessionAck(String ackId);

        void onSessionDataWithText(String data);

        void onSessionDataWithImage(String data);

        void onSessionRemoteVideoAvailable(MediaStream stream, String tag);

        void onSessionRemoteVideoUnavailable(MediaStream stream, String tag);

        void onSessionEnd();

        void onSessionEvent(EventType type, JSONObject details);

        void onConfigChangeReceived(JSONObject body);

        void onSessionRenegotiation();

        void toastOnLowBandwidth(boolean alert);

        void toastOnLowBandwidth_remote(String remoteAlert);

        void onBandwidthDrop(boolean applyBW, String BW);

        void onReceiveStats(JSONObject stat);

    }


    /**
     * Static, so it holds the TURN flag from the most recent stats poll of any session in the
     * process.
     */
    private static String turnAvailability;
    /**
     * Peer connection id passed as the first argument to start on the XMPP path. Without one it
     * stays null, and startSession then reports ERR_GETRESOURCES_ERROR.
     */
    private String tmpPeerConnectionID;
    private DataChannel dataChannel;
    private PeerConnectionFactory factory;

    /**
     * Pairs a PeerConnection with its own state. Remote candidates that arrive while it is
     * connecting are queued, because they can only be applied after a remote description is set.
     * drainRemoteCandidates applies them and marks the connection active, after which
     * onCandidateMessage adds candidates directly.
     */
    private class Connection {
        public PeerConnection pc;
        public State state;

        public Connection(PeerConnection pc) {
            this.pc = pc;
            state = State.connecting;
            log.Info(TAG, "created connection ");
        }


        /**
         * Filled with push, which inserts at the head, so drainRemoteCandidates applies the newest
         * first: candidates that arrive as a, b, c are added as c, b, a.
         */
        public  LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<>();
    }

    /**
     * Window length of the quality ring buffers. With one sample per ten-second poll, five samples
     * cover about fifty seconds.
     */
    private int NETWORK_CHECK_VAL = 5;
    /**
     * Cumulative counters from the previous poll. Each poll subtracts them so that it measures the
     * packet loss of the last interval only.
     */
    private int offsetTotalPacket = 0;
    private int offsetPacketLoss = 0;

    /**
     * The most recently created PeerConnection. createDataChannel uses it, while end and the stats
     * lookups go through pcs.
     */
    private PeerConnection peerConnection = null;

    /**
     * Keep-alive presence timer started after joining a room and cancelled by end.
     */
    private Timer sendPresenceMsgTimer = null;
    /**
     * Guard shared by the capability fallback timer in start and onCapabilityMessage. Whichever
     * runs first calls startSession, and the other does not.
     */
    private boolean isSessionStarted = false;

    /**
     * One-shot socket timeout set by socketConnectionTimer and cancelled when the socket connects.
     */
    private Timer webSocketTimer = null;
    private boolean isWebsocketConnected = false;
    /**
     * Cleared by sendPingMessage and set by onPongMessage. The response check reports the peer as
     * unreachable if it is still false when the timeout expires.
     */
    private boolean isReceivedPingResponse = false;
    private boolean isSendingPingPongMsg = false;
    private Timer checkPingResponseTime = null;

    /**
     * Pending DISCONNECTED check. A later CONNECTED callback cancels it, so no unreachable error
     * is reported.
     */
    private Timer iceDisconnectTimer = null;
    /**
     * Set when ICE fails. end then removes the PeerConnection from pcs without disposing it.
     */
    private boolean isICEConnectionFailed = false;
    /**
     * Stays true until attachStream is called. end cancels the no-answer timer only while it is
     * true.
     */
    private Boolean isOutgoing = true;

    /**
     * PeerConnections keyed by peer connection id. startSession adds one under the generated id,
     * and onOfferMessage moves it to the id carried in the offer so that later answer and
     * candidate messages find it.
     */
    private Map<String, Connection> pcs = new HashMap<>();

    /**
     * Used for every createOffer and createAnswer call. reOffer adds an IceRestart entry that then
     * stays for all later offers and answers of this session.
     */
    private final MediaConstraints mediaConstraints = new MediaConstraints();
    /**
     * Constraints given to createPeerConnection. startSession appends its entries each time it
     * runs.
     */
    private final MediaConstraints pcConstraints = new MediaConstraints();

    private NetworkQuality networkQualityLevel = NetworkQuality.WebRTCGoodNetwork;
    /**
     * Last level reported to the observer. Because it starts at Bad, the first evaluation in the
     * active state counts as a change unless it is also Bad.
     */
    private NetworkQuality oldNetworkQualityLevel = NetworkQuality.WebRTCBadNetwork;

    /**
     * Held level per metric. A held level changes only when every sample in the window agrees on
     * the direction; see checkNetworkState.
     */
    private NetworkQuality currentRTTLevel = NetworkQuality.WebRTCGoodNetwork;
    private NetworkQuality currentPacketLossLevel = NetworkQuality.WebRTCGoodNetwork;
    private NetworkQuality currentBWLevel = NetworkQuality.WebRTCGoodNetwork;
    /**
     * Overall level from the latest evaluation.
     */
    private NetworkQuality newNetworkQualityLevel = NetworkQuality.WebRTCBadNetwork;

    /**
     * Counts evaluations made while active, stopping at 4. Once it has reached 4, a Bad result is
     * reported on every evaluation, even when it is unchanged.
     */
    private int networkQualityLevelUpdated = 0;

    /**
     * Scratch results of updateRTTLevel, updatePacketLossLevel and updateSendBWLevel. A value that
     * matches no threshold branch leaves the previous result in place.
     */
    private NetworkQuality newRTTLevel = NetworkQuality.WebRTCGoodNetwork;
    private NetworkQuality newPacketLossLevel = NetworkQuality.WebRTCGoodNetwork;
    private NetworkQuality newBWLevel = NetworkQuality.WebRTCGoodNetwork;

    /**
     * Ring buffers written at arrayIndex by the stats poll. They start filled with zeros, so until
     * five polls have run the zeros count as samples: a zero bandwidth is the lowest sample, and a
     * zero RTT or loss is the best one. RTT is written only on the caller.
     */
    private int[] rttArray = new int[NETWORK_CHECK_VAL];
    private int[] packetLossArray = new int[NETWORK_CHECK_VAL];
    private int[] BandwidthArray = new int[NETWORK_CHECK_VAL];

    /**
     * Either 'offer' or 'answer'. It is set by sendOfferMsg, sendAnswerMsg and sendCandidateMsg,
     * and with a videobridge sendCandidateMsg addresses transport-info by it.
     */
    private String flag_answer_offer;

    /**
     * Call reference cut out of a Rayo result stanza by onJingleData. The merge, hold and unhold
     * builders use it.
     */
    private String pstnCallRefId;

    /**
     * Marks a data-sharing session. startSession then creates a data channel before the offer, the
     * session type becomes 'sharecast', and the Jingle builders use their data variants.
     */
    Boolean isCreateDataSession = false;
    /**
     * Set when the data channel first reports OPEN and cleared on CLOSING. sendDataChannelMessage
     * sends nothing while it is false.
     */
    Boolean isDataChannelOpened = false;
    /**
     * Set before each image transfer and cleared when a send fails, which stops the chunk loop in
     * sendDataWithImage.
     */
    Boolean keepSendingData = true;

    /**
     * dataId from the last start control message. A stop message must carry the same id for the
     * image to be handed to the observer.
     */
    String receivedDataId = null;
    private XMPPJingleDataHandler xmppJingleDataHandler = new XMPPJingleDataHandler();
    /**
     * Set once a Jingle offer or accept has been handed to the connection.
     */
    boolean sentSessionInitiate = false;
    boolean sentAccept = false;
    /**
     * The last SDP parsed or converted on the XMPP path. processSessionInitiate,
     * processSessionAccept and sendOfferMsg share it.
     */
    SessionDescription sdp = null;
    /**
     * Keeps the observer of the latest setRemoteDescription call for an offer.
     */
    private SdpObserver sdpObserver = null;


    /**
     * Room and connect threads, kept so that leaveRoom and disconnect can interrupt any that are
     * still waiting.
     */
    Thread createAndJoinRoomThread = null;
    Thread joinRoomThread = null;
    Thread createRoomThread = null;
    Thread connectToServerThread = null;
    /**
     * Set when login succeeds. Until then, leaveRoom and disconnect interrupt the connect thread
     * instead.
     */
    boolean websocketConnectedSuccess = false;
    /**
     * Set by each room thread after a successful join or create. Until then, leaveRoom and
     * disconnect interrupt the room threads rather than leaving the room.
     */
    boolean createOrjoinedRoomSuccess = false;


    /**
     * Answer passed to sendToStack on the XMPP path. On a receiver without a videobridge, it is
     * sent as Jingle only when ICE gathering completes, from onIceGatheringChange.
     */
    private JSONObject answermsg = null;

    /**
     * Rayo helper; each PSTN builder creates a new one.
     */
    XMPPRayo xmppRayo = null;

    /**
     * Both onJingleMsg and startSession() check it for 0 and then increment it, so stack.onReady
     * fires at most once per session.
     */
    private int countOnReady = 0;

    //for ice candidates remote
    private JSONArray candidatesArray = null;


    /**
     * The client session id of this session
     */
    private String clientSessionId;
    /**
     * The farside this session talks to
     */
    private String target;
    /**
     * The WebRTCStack that created this session
     */
    private WebRTCStack stack;
    /**
     * The options with which this session was created
     */
    private WebRTCSessionOptions options;
    /**
     * The local stream of this session
     */
    private WebRTCStream lstream;
    /**
     * inactive until startSession runs, connecting until a remote description is set, active after
     * that, and disconnected after end, sendBye or a rejected call.
     */
    private State state;
    /**
     * No-answer timer of an outgoing call, armed by remoteNotAnswered.
     */
    Timer timer_offer;
    /**
     * The WebRTCSessionObserver which is registered to watch this session
     */
    private WebRTCSessionObserver observer;
    /*
     * Video statistics
     */
    private String initialOfferSDP;
    /**
     * Next write slot of the three ring buffers, wrapping from 4 back to 0.
     */
    private int arrayIndex = 0;
    /**
     * Stat accumulators handed to every WebRTCStatReport, so their values persist across polls.
     */
    private JSONObject generalStat, txAudioStat, txVideoStat, rxAudioStat, rxVideoStat;
    private StatArray statarray;
    /**
     * Decides who creates the offer on the plain path and how getTo and getFrom fill the
     * addressing fields.
     */
    private Boolean isInitiator;
    /**
     * Peer connection id from the incoming offer. The plain path starts its PeerConnection under
     * this id, and end() uses it to send a rejection for a call that never started.
     */
    private String initialPeerConnectionId;
    /**
     * Key of the current PeerConnection in pcs.
     */
    private String peerConnectionIdGen;

    /**
     * Channel session id. The incoming-call constructor receives it, and the incoming Channel is
     * opened with it.
     */
    private String rtcgSessionId;

    /**
     * Taken from the stack. It routes signalling through XMPP Jingle unless useChannel is also
     * true, because start checks useChannel first.
     */
    private boolean xmppEnable;

    private boolean useChannel;

    /**
     * Report from the last getStreamInformation call.
     */
    private WebRTCStatReport webrtcStatReport;

    /**
     * Capability fallback task; see start.
     */
    TimerTask capabiltyMsgTimer;

    TimerTask offerTimer;
    /**
     * Starts the plain-path session after one second, or earlier when onIceServers runs it. It
     * cancels itself first so that it can run only once.
     */
    TimerTask startWithIceServersTask;

    /**
     * ICE servers from the last iceservers message, or null if none has arrived. start and
     * onCapabilityMessage start the session with them.
     */
    LinkedList<PeerConnection.IceServer> updatedIceServers;

    /**
     * Creates a session that is not the initiator.
     *
     * @param sessionId The client session id
     * @param stack     The stack which will manage this session
     */
    public WebRTCSession(String sessionId, WebRTCStack stack) {
        // Constructor for an incoming session with no options or stream. It does not create the
        // stat accumulators, and options have to be supplied through answer or setOptions before
        // start.
        isInitiator = false;
        this.clientSessionId = sessionId;
        this.stack = stack;
        this.state = State.inactive;

        this.useChannel = this.stack.getUseChannel();
        this.xmppEnable = this.stack.getXmppEnable();

        // candidatesArray holds the local candidate messages that onIceCandidate held back;
        // sendOfferandCandidates or onAnswerMessage sends them later.
        candidatesArray = new JSONArray();
    }

    /**
     * Creates a session towards a farside; it is the initiator unless the stack is set to receive calls.
     *
     * @param sessionId The client session id
     * @param stack     The stack which contains the program level details
     * @param target    The alias of the farside
     * @param options   The set of options which was provided for the connection
     * @param lstream   The local stream
     */
    public WebRTCSession(String sessionId, WebRTCStack stack, String target, WebRTCSessionOptions options, WebRTCStream lstream) {
        // If the stack's receive_call option is set, even this constructor builds a receiving
        // session. Otherwise the session places the call and arms the no-answer timer in start.
        xmppEnable = stack.getXmppEnable();
        if (stack.getOptions().isReceive_call()) {
            isInitiator = false;
        } else {
            isInitiator = true;
        }

        this.clientSessionId = sessionId;
        this.stack = stack;
        this.state = State.inactive;

        this.target = target;
        this.options = options;
        this.lstream = lstream;

        this.useChannel = this.stack.getUseChannel();
        this.xmppEnable = this.stack.getXmppEnable();

        // The bandwidth-limit and log settings from the options replace the field defaults.
        usebandwidthlimit = options.getBandwidthLimit();

        sdkLogs = options.getSdkLogs();

        generalStat = new JSONObject();
        txAudioStat = new JSONObject();
        txVideoStat = new JSONObject();
        rxAudioStat = new JSONObject();
        rxVideoStat = new JSONObject();

        statarray = new StatArray();

        // Initialize JSONArray for candidate
        candidatesArray = new JSONArray();

    }

    /**
     * Creates a session that is not the initiator, bound to an existing client register session.
     *
     * @param sessionId  The client session id
     * @param stack      The stack which contains the program level details
     * @param target     The alias of the farside
     * @param options    The set of options which was provided for the connection
     * @param lstream    The local stream
     * @param rtcgSessId The client register session id
     */
    public WebRTCSession(String sessionId, WebRTCStack stack, String target, WebRTCSessionOptions options, WebRTCStream lstream,
                         String rtcgSessId) {
        // Incoming Channel call: rtcgSessId is the session that the Channel reopens in start.
        isInitiator = false;

        this.clientSessionId = sessionId;
        this.stack = stack;
        this.state = State.inactive;

        this.target = target;
        this.options = options;
        this.lstream = lstream;
        this.rtcgSessionId = rtcgSessId;

        this.useChannel = this.stack.getUseChannel();
        this.xmppEnable = this.stack.getXmppEnable();

        usebandwidthlimit = options.getBandwidthLimit();
        sdkLogs = options.getSdkLogs();

        generalStat = new JSONObject();
        txAudioStat = new JSONObject();
        txVideoStat = new JSONObject();
        rxAudioStat = new JSONObject();
        rxVideoStat = new JSONObject();

        statarray = new StatArray();

        // Initialize JSONArray for candidate
        candidatesArray = new JSONArray();

    }

    /**
     * Creates a session that is not the initiator, with a local stream.
     *
     * @param sessionId The client session id
     * @param stack     The stack which contains the program level details
     * @param lstream   The local stream
     */

    public WebRTCSession(String sessionId, WebRTCStack stack, WebRTCStream lstream) {

        // Incoming session with a local stream but no options. As with the two-argument form,
        // options have to be set before start.
        isInitiator = false;

        this.clientSessionId = sessionId;
        this.stack = stack;
        this.state = State.inactive;

        this.useChannel = this.stack.getUseChannel();
        this.xmppEnable = this.stack.getXmppEnable();

        this.lstream = lstream;

        // Initialize JSONArray for candidate
        candidatesArray = new JSONArray();
    }

    public State getState() {
        return this.state;
    }

    public String getClientSessionId() {
        return this.clientSessionId;
    }

    public void attachStream(WebRTCStream stream) {
        // A null stream keeps the current one. Marking the session as incoming stops end from
        // cancelling timer_offer.
        if (stream != null) {
            lstream = stream;
        }
        isOutgoing = false;
    }


    public void sendToChannel(JSONObject msg) {
        try {
            // Each outgoing message gets the stack's next sequence count unless it already has
            // one; sendSignalingReceipt on the far side echoes this count when a receipt is
            // requested. A JSON failure drops the message. sessionChannel must already exist,
            // because it is used without a check.
            if (!msg.has("count")) {
                msg.put("count", stack.getAndUpdateCount());
            }
        } catch (JSONException e) {
            log.Debug(TAG, "Message not sent");
            return;
        }

        sessionChannel.sendSessionMessage(msg);
    }

    public void sendToStack(JSONObject answermsg) {
        // Adds the same count as sendToChannel, then the addressing fields. On the calling side
        // 'to' is the target and 'from' is this alias; on the receiving side it is the reverse, so
        // from always names the caller. uid copies from, and target is always the far side's
        // alias.
        try {
            if (!answermsg.has("count")) {
                answermsg.put("count", stack.getAndUpdateCount());
            }
            answermsg.put("clientSessionId", this.clientSessionId);
            if (this.isInitiator) {
                answermsg.put("to", this.target);
                answermsg.put("from", stack.getAlias());
            } else {
                answermsg.put("from", this.target);
                answermsg.put("to", stack.getAlias());
            }
            if (answermsg.has("from")) {
                answermsg.put("uid", answermsg.get("from"));
            }
            answermsg.put("target", this.target);
        } catch (JSONException e) {
            log.Debug(TAG, "Message not sent");
            return;
        }

        // Without XMPP the message goes to the stack as JSON. With XMPP only five types are
        // translated: an answer is stored and sent at once only with a videobridge, an offer
        // becomes session-initiate, a candidate becomes transport-info, configselection becomes a
        // presence, and Bye leaves the room. Other types are not sent. A message with no type
        // fails the comparison and is caught by the last handler.
        if (xmppEnable == false) {

            stack.sendRTCMessage(answermsg);
        } else {
            String msgtype = null;
            try {

                if (answermsg.has("type")) {
                    msgtype = "" + answermsg.get("type");
                }

                if(msgtype.equals("answer")) {
                    // The answer is kept even without a videobridge, because onIceGatheringChange
                    // sends it later.
                    this.answermsg = answermsg;
                    if (stack.getOptions().isVideobridge()) {
                        sendAnswerMsg(answermsg, msgtype);
                    }
                }else if(msgtype.equalsIgnoreCase("offer")){

                    sendOfferMsg(answermsg, msgtype);
                } else if (msgtype.equals("candidate")){
                    sendCandidateMsg(answermsg);
                } else if(msgtype.equalsIgnoreCase("configselection")){
                    sendConfigSelectionPresenceMsg(answermsg);
                } else if(msgtype.equalsIgnoreCase("Bye")) {
                    log.Debug(TAG, "Received Bye Message, hence leaving Room " + mucId);
                    leaveRoom();
                }

            } catch (JSONException e) {
                log.Debug(TAG, "Json msg doesn't contain msg type" + answermsg.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void sendPresenceIceChecksAudioVideoInfo(String to) {
        // Builds the presence by hand. direction is sendonly for a broadcasting caller, recvonly
        // for a broadcasting receiver and sendrecv otherwise, and both sources carry the SSRCs
        // recorded by SdpJingleConverter. The anonymous Stanza only returns the prebuilt XML.
        String audiossrc = SdpJingleConverter.getAudioSsrc();
        String videossrc = SdpJingleConverter.getVideoSsrc();

        final StringBuilder presencemsg = new StringBuilder();
        String direction = "sendrecv";
        if (stack.getOptions().isBroadCast() && (stack.getOptions().isReceive_call() == false)) {
            direction = "sendonly";
        } else if (stack.getOptions().isBroadCast() && stack.getOptions().isReceive_call()) {
            direction = "recvonly";
        }
        presencemsg.append("<presence to=\"" + to + "\">")
                .append("<media xmlns= \"http://estos.de/ns/mjs\">")
                .append("<source type=\"audio\" ssrc=\"" + audiossrc + "\" direction=\"" + direction + "\"/>")
                .append("<source type=\"video\" ssrc=\"" + videossrc + "\" direction=\"" + direction + "\"/>")
                .append("</media><c xmlns=\"http://jabber.org/protocol/caps\" hash=\"sha-1\" node=\"http://www.igniterealtime.org/projects/smack\" ver=\"AGYk2QF9Q5lEsBbjt1IXWEJfjZM=\"/></presence>");

        Stanza packet = new Stanza() {
            @Override
            public CharSequence toXML() {
                return presencemsg;
            }
        };

        log.Debug(TAG, "send presence for ice checks  audio video = " + presencemsg);
        sendClientRTCXMPPMessage(packet);
    }

    private void sendAlivePresence(String to) {
        // Keep-alive presence to the given JID carrying only the caps element.
        // startKeepAlivePresenceTimer sends it to this client's own JID every thirty seconds while
        // connected.
        String audiossrc = SdpJingleConverter.getAudioSsrc();
        String videossrc = SdpJingleConverter.getVideoSsrc();
        StringBuilder presencemsg = new StringBuilder();
        String direction = "sendrecv";
        if (stack.getOptions().isBroadCast() && (stack.getOptions().isReceive_call() == false)) {
            direction = "sendonly";
        } else if (stack.getOptions().isBroadCast() && stack.getOptions().isReceive_call()) {
            direction = "recvonly";
        }
        presencemsg.append("<presence to=\"" + to + "\">")
                .append("<c xmlns=\"http://jabber.org/protocol/caps\" hash=\"sha-1\" node=\"http://www.igniterealtime.org/projects/smack\" ver=\"AGYk2QF9Q5lEsBbjt1IXWEJfjZM=\"/></presence>");

        Stanza packet = new Stanza() {
            @Override
            public CharSequence toXML() {
                return presencemsg;
            }
        };

        log.Debug(TAG, "sending keepalive message=  " + presencemsg);
        sendClientRTCXMPPMessage(packet);

    }


    public void on(WebRTCSessionObserver observer) {
        // Most callbacks call the observer without a null check, so it has to be set before start
        // or answer.
        log.Debug(TAG, "Setting observer...");
        this.observer = observer;
    }


    /**
     * Returns the options of this session.
     */
    public WebRTCSessionOptions getOptions() {
        return this.options;
    }

    public WebRTCSessionOptions getRemoteOptions() {
        return this.options.getReciprical();
    }

    public void answer(WebRTCSessionObserver observer, WebRTCSessionOptions options) {
        // A null options argument keeps the current options; start then runs as it does for any
        // other session.
        this.observer = observer;
        if (options != null) {
            this.options = options;
        }
        this.start();
    }

    public void answer() {
        this.start();
    }

    /**
     * Used by a client to answer an incoming call
     *
     * @param options Options to be used for the call
     */
    public void answer(WebRTCSessionOptions options) {
        log.Debug(TAG, "Answering call with options" + options);
        if (options != null) {
            this.options = options;
        }
        this.start();
    }

    /**
     * Replaces the options of this session.
     *
     * @param options The options to be used by the call
     */
    public void setOptions(WebRTCSessionOptions options) {
        this.options = options;
    }

    public void pull(String activeId) {
        // Resets the session to inactive and sends a pull request naming activeId, over the
        // Channel or through the stack. target becomes 'temp', which sendToStack copies into the
        // addressing fields.
        log.Debug(TAG, "Pulling call with ID " + activeId);
        this.state = State.inactive;
        this.target = "temp";
        try {
            JSONObject pullRequest = new JSONObject();
            pullRequest.put("type", "pull");
            pullRequest.put("activeId", activeId);
            if (useChannel) {
                sendToChannel(pullRequest);
            } else {
                sendToStack(pullRequest);
            }
        } catch (JSONException e) {
            log.Error(TAG, e.getMessage());
        }
    }

    public void start(final String... config) {
        // A caller arms the three-minute no-answer timer before any signalling starts.
        if (isInitiator) {
            remoteNotAnswered();
        }

        if (useChannel) {

            // Channel path: this handler turns channel events into session actions. sessionChannel
            // is created below or, when a channel token is used, later in cbGetEligibilityToken.
            channelHandler = new ChannelHandler() {
                @Override
                public void onOpened() {
                    // Once the far side opens the channel, capabilities are sent first. The
                    // session is then started either by the far side's capability, in
                    // onCapabilityMessage, or by the task below if none arrives within 500 ms.
                    stack.logToAnalytics("SDK_ChannelOpenNotification");
                    log.Info(TAG, "The channel has been opened farside has picked up");

                    log.Debug(TAG, "Sending capability info to farside");
                    sendCapability();

                    capabiltyMsgTimer = new TimerTask() {
                        @Override
                        public void run() {
                            capabiltyMsgTimer.cancel();
                            if (!isSessionStarted) {
                                //Checking whether isSessionStarted is true or not to avoid duplicate startSession
                                isSessionStarted = true;
                                startSession(updatedIceServers);
                            }
                        }
                    };
                    Timer cTimer = new Timer();
                    cTimer.schedule(capabiltyMsgTimer, 500);
                }

                @Override
                public void onClosed() {
                    log.Debug(TAG, "Channel Closed...");
                    stack.logToAnalytics("SDK_ChannelClosedAckReceived");
                    // A channel close ends only an active session, and no bye is sent back.
                    if (state.equals(State.active)) {
                        end("Farside Closed", false, WebRTCError.ErrorCode.OK_NO_ERROR, null);
                    } else {
                        log.Debug(TAG, "Session ended already");
                    }
                }

                @Override
                public void onChannelAck(String rtcgSessionId) {
                    stack.logToAnalytics("SDK_CreateChannelAck");
                    JSONObject arg = new JSONObject();
                    try {
                        arg.put("rtcgSessionId", rtcgSessionId);
                        streamInfo_.put("rtcgSessionId", rtcgSessionId);
                    } catch (JSONException e) {
                        log.Warning(TAG, e.getMessage());
                    }
                    // Stores the channel session id with the stats collector and in streamInfo_,
                    // then reports it to the observer.
                    stack.statsCollector.storeReaccuring(getSelf(), "rtcgSessionId", arg);
                    observer.onSessionAck(rtcgSessionId);
                }

                @Override
                public void onChannelMessage(JSONObject msg) {
                    onSessionSignalingMessage(msg);
                }

                @Override
                public void sendRTCMessage(JSONObject msg) {
                    try {
                        // Outgoing channel messages get the app id and display name before the
                        // stack sends them.
                        msg.put("appId", options.getAppID());
                        msg.put("fromDisplay", stack.getOptions().getDisplayName());
                    } catch (JSONException e) {
                        log.Debug(TAG, e.getMessage());
                    }
                    stack.sendRTCMessage(msg);
                }
            };

            log.Info(TAG, "Creating channel for new session");
            // Outgoing call: with useChannelToken, an eligibility token is requested first and
            // cbGetEligibilityToken creates the Channel from the response. Otherwise the Channel
            // is created at once.
            if (this.isInitiator) {
                // Outgoing call
                if (options.getUseChannelToken()) {
                    // The token URL carries the source and destination as the sourceUID and to
                    // query parameters.
                    String channelTokenUrl = stack.getOptions().getServerUrl() + "/channeltoken?sourceUID=" +
                            getFrom() + "&to=" + getTo();
                    RequestChannelResources resources = new RequestChannelResources(stack);
                    stack.logToAnalytics("SDK_ChannelTokenRequest");
                    resources.getEligibilityToken(channelTokenUrl, this, options.getCimaToken(), getTo(),
                            getFrom(), stack);
                } else {
                    stack.logToAnalytics("SDK_CreateChannelRequest");
                    sessionChannel = new Channel(this.clientSessionId, options.getDeviceID(), getTo(),
                            getFrom(), channelHandler, this.getSessionType(), this.getStbId());
                }
            } else {
                log.Info(TAG, "For Incoming Call");
                stack.logToAnalytics("SDK_OpenChannelRequest");
                // An incoming call reopens the Channel by its rtcgSessionId.
                sessionChannel = new Channel(this.clientSessionId, rtcgSessionId, options.getDeviceID(), getTo(),
                        getFrom(), channelHandler);
            }
        } else {

            if (xmppEnable) {
                // With a videobridge, the room work starts on its own thread while the
                // PeerConnection is created below without waiting for it.
                if (stack.getOptions().isVideobridge()) {
                    createAndJoinRoom();
                }

                if (config.length == 1) {
                    this.tmpPeerConnectionID = config[0];
                }

                LinkedList<PeerConnection.IceServer> iceServers = null;
                iceServers = new LinkedList<>();
                // Default ICE list: a single fixed STUN server with empty credentials, used when
                // no iceservers message has arrived.
                iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302", "", ""));

                if (updatedIceServers != null) {
                    log.Debug(TAG, "Start Session For Outgoing Call with IceServers " + updatedIceServers.toString());
                    this.startSession(updatedIceServers, this.tmpPeerConnectionID);

                } else {
                    this.startSession(iceServers, this.tmpPeerConnectionID);
                }

            } else {

                // Plain path: the ICE server request goes out, and the session starts one second
                // later, or earlier if onIceServers runs the task when the servers arrive.
                requestIceServers();

                startWithIceServersTask = new TimerTask() {
                    public void run() {

                        // Cancelling first makes a later cancel in onIceServers return false, so
                        // the task cannot run a second time.
                        startWithIceServersTask.cancel();

                        if (updatedIceServers != null) {

                            // The caller starts under a random UUID. A receiver starts under the
                            // id of the offer that onOfferMessage stored; if no offer has arrived,
                            // that id is null and startSession reports ERR_GETRESOURCES_ERROR.
                            if (isInitiator) {

                                if (!useChannel) {
                                    LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
                                    iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302", "", ""));
                                    log.Debug(TAG, "iceservers value after updating::" + updatedIceServers.toString());
                                    startSession(updatedIceServers);
                                } else {
                                log.Debug(TAG, "inside updateiceservers else" + updatedIceServers.toString());
                                startSession(updatedIceServers);
                                }

                            } else {
                                startSession(updatedIceServers, initialPeerConnectionId);
                            }

                        } else {
                            log.Debug(TAG, "requestIceServers timedout; using defaults");
                            // No servers arrived within one second, so the session starts with the
                            // single default STUN server.
                            LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
                            iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302",
                                        "", ""));
                            if (isInitiator) {
                                startSession(iceServers);
                            } else {
                                startSession(iceServers, initialPeerConnectionId);
                            }
                        }
                    }
                };
                Timer rTimer = new Timer();
                rTimer.schedule(startWithIceServersTask, 1000);
            }
        }
    }

    private void createChannelAndWait(Runnable runnable) {
    }

    private void requestIceServersAndWait(Runnable runnable) {
        // Posts the runnable to the stack thread with a one-second delay.
        stack.getStackThread().postDelayed(runnable, 1000);
    }

    private void requestIceServers() {
        // The reply comes back as an iceservers message, which onIceServers handles.
        JSONObject request = new JSONObject();
        try {
            request.put("type", "requestIceServers");
        } catch (JSONException e) {
            log.Warning("WebRTCSession", e.getMessage());
            return;
        }
        sendToStack(request);
    }

    private void sendCapability() {
        // Capability message sent when the channel opens: device metadata plus getCapabilityData.
        // Outside the Channel path it is built but not sent.
        JSONObject capability = new JSONObject();
        try {
            capability.put("type", "capability");
            JSONObject meta = new JSONObject();
            meta.put("deviceType", "android");
            meta.put("manufacturer", Build.MANUFACTURER);
            meta.put("version", "0.1.8");
            capability.put("meta", meta);
            capability.put("data", getCapabilityData());
        } catch (JSONException e) {
            log.Warning("WebRTCSession", e.getMessage());
        }
        if (useChannel) {
            sendToChannel(capability);
        }
    }

    private JSONObject getCapabilityData() {
        // minBlocks depends on the device model: one model gets 1.5 * 18 * 1024000 = 27648000,
        // every other model 1.5 * 3 * 1024000 = 4608000. maxBlocks is always 27648000, and
        // secureProtocol follows the stack's DTLS option. On the far side, onCapabilityMessage
        // maps these counts to a resolution.
        boolean is_nexus = Build.MODEL.equals("Nexus 5");
        int minBlocks = is_nexus ? (int)(1.5 * 18 * 1024000) : (int)(1.5 * 3 * 1024000);
        String secureProt = "none";
        if (stack.getOptions().getDtlsOn()) {
            secureProt = "srtpDtls";
        }
        JSONObject data = new JSONObject();
        try {

            data.put("minBlocks", minBlocks);
            data.put("maxBlocks", (int)(1.5 * 18 * 1024000));
            data.put("secureProtocol", secureProt);
            data.put("video", getOptions().getVideoAttribute());
            data.put("audio", getOptions().getAudioAttribute());
            data.put("data", getOptions().getDataAttribute());
            data.put("app", "PBApp");
            data.put("ipv6patch", "true");
        } catch (JSONException e) {
            log.Debug("WebRTCSession", e.getMessage());
        }
        return data;
    }

    private void startSession(LinkedList<PeerConnection.IceServer> iceServers) {
        // The one-argument form names the new PeerConnection with a random UUID.
        startSession(iceServers, UUID.randomUUID().toString());
    }

    private void createDataChannel()
    {
        // Created before createOfferAndSend, so the offer describes the data channel. Ordered
        // delivery keeps image chunks in the order they were sent.
        DataChannel.Init init = new DataChannel.Init();
        init.ordered = true;

        if(peerConnection != null)
        {
            dataChannel = peerConnection.createDataChannel("datachannel", init);
            if(dataChannel != null)
            {
                log.Info("WebRTCSession", "createDataChannel isOrder = ");
                dataChannel.registerObserver(new DataChannelObserver());
            }
        }
    }

    public void sendDataChannelMessage(ByteBuffer dataBuffer)
    {
        // Messages are dropped without notice until the channel is open. A failed send clears
        // keepSendingData, which stops any image transfer in progress, and reports ERR_DATA_SEND.
        if(isDataChannelOpened && dataChannel != null)
        {
            DataChannel.Buffer buffer =  new DataChannel.Buffer(dataBuffer, true);

            if(!dataChannel.send(buffer))
            {
                keepSendingData = false;

                observer.onSessionError(WebRTCError.ErrorCode.ERR_DATA_SEND, null);
            }
        }
    }

    public void sendDataWithImage(final String filePath)
    {
        class shareImageTask extends AsyncTask
        {

            @Override
            protected Object doInBackground(Object[] params) {

                // Runs on the AsyncTask thread pool. It reads the whole file into memory, then
                // sends a start control message with a new dataId, the bytes in chunks of
                // options.getDataChunkSize(), and a stop message with the same dataId. The
                // receiver treats messages under 500 bytes as control messages.
                log.Info("WebRTCSession", "sendDataWithImage");
                byte[] imageBytes = null;
                try (InputStream inputStream = new FileInputStream(new File(filePath)))
                {

                    //create a buffer
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                    //move the bytes from the input stream to the ByteArrayOutputStream
                    byte[] buffer = new byte[16384];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1)
                    {
                        byteBuffer.write(buffer, 0, bytesRead);
                    }

                    imageBytes = byteBuffer.toByteArray();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // A missing or unreadable file sends nothing at all.
                if (imageBytes == null) {
                    return null;
                }
                log.Info("WebRTCSession", "sendDataWithImage :: Image size is = "+imageBytes.length);
                keepSendingData = true;

                JSONObject startData = new JSONObject();
                String dataId = UUID.randomUUID().toString();
                try {
                    startData.put("action", "start");
                    startData.put("dataId", dataId);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                ByteBuffer startBuffer = ByteBuffer.wrap(startData.toString().getBytes());
                sendDataChannelMessage(startBuffer);
                startBuffer.clear();

                // Worked example: a 10000-byte image with a 4096-byte chunk size goes out as 4096,
                // 4096 and 1808 bytes. Because the loop is do-while, an empty file still sends one
                // zero-length chunk.
                int dataChunkSize = options.getDataChunkSize();
                int sendDataOffset = 0;
                do {
                    int dataSize;
                    if (imageBytes.length - sendDataOffset > dataChunkSize)
                        dataSize = dataChunkSize;
                    else
                        dataSize = imageBytes.length - sendDataOffset;

                    byte[] slice = new byte[dataSize];
                    System.arraycopy(imageBytes, sendDataOffset, slice, 0, slice.length);
                    sendDataOffset += slice.length;

                    ByteBuffer dataBuffer = ByteBuffer.wrap(slice);
                    sendDataChannelMessage(dataBuffer);
                    dataBuffer.clear();

                    log.Info("WebRTCSession", "sendDataWithImage:: Sending data in chunk size = " + dataSize);
                }
                while ((sendDataOffset < imageBytes.length) && keepSendingData);

                // The stop message is sent even when a failed send ended the loop early.
                JSONObject stopData = new JSONObject();
                try {
                    stopData.put("action", "stop");
                    stopData.put("dataId", dataId);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                ByteBuffer stopBuffer = ByteBuffer.wrap(stopData.toString().getBytes());
                sendDataChannelMessage(stopBuffer);
                stopBuffer.clear();

                return null;
            }
        }

        new shareImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
    }

    private void startSession(LinkedList<PeerConnection.IceServer> iceServers, String peerConnectionIdGen) {

        // The session counts as connecting from here until a remote description is set.
        state= State.connecting;
        log.Info("WebRTCSession", "Starting webrtc session peerConnectionIdGen = "+peerConnectionIdGen);
        this.peerConnectionIdGen = peerConnectionIdGen;

        factory = WebRTCFactory.getPeerConnectionFactory();
        log.Debug("WebRTCSession", "Peer connection factory created ");

        //Determine the peerconnection constraints
        log.Debug("WebRTCSession", "dtls value::"+ stack.getOptions().getDtlsOn().toString());
        // DTLS-SRTP follows the stack option. CPU overuse detection with its two thresholds, the b
        // entry, echo cancellation and noise suppression are always requested.
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement",stack.getOptions().getDtlsOn().toString()));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googCpuOveruseDetection", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googCpuUnderuseThreshold", "75"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googCpuOveruseThreshold", "150"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("b", "AS:4096"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        Context context = stack.getContext();
        String networkType= stack.getNetworkType(context);
        // Start bitrate by network type: 1500 on Wi-Fi, 800 on 4G cellular and 500 on anything
        // else.
        if(networkType.equalsIgnoreCase(WebRTCStack.NetworkType.Wifi.toString()))
        {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googHighStartBitrate", "1500"));

        }
        else if(networkType.equalsIgnoreCase(WebRTCStack.NetworkType.cellular4g.toString()))
        {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googHighStartBitrate", "800"));

        }
        else
        {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googHighStartBitrate", "500"));
            log.Debug("WebRTCSession", "initialbitrate"+getOptions().getStreamOptions().getVideoInitialBitrate());
            log.Debug("WebRTCSession", "maxbitrate"+getOptions().getStreamOptions().getVideoMaxBitrate());

        }
        if (usebandwidthlimit)
        {
            log.Debug("WebRTCSession", "Adding constraint for Bandwidth Limit");
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googSuspendBelowMinBitrate", "true"));
        }

        if (options.getIPv6())
        {
            log.Debug("WebRTCSession", "Adding constraint for IPv6");
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googIPv6", "true"));
        }

        //Create peer connection
        //If the resources are not available

        if (iceServers==null || peerConnectionIdGen == null) {
            // If the ICE servers or the id are missing, the observer gets ERR_GETRESOURCES_ERROR
            // and no PeerConnection is created.
            observer.onSessionError(WebRTCError.ErrorCode.ERR_GETRESOURCES_ERROR, null);
        } else {

            try {
                // Each PeerConnection gets its own PCObserver carrying its id, which goes into the
                // candidate messages it produces.
                peerConnection = factory.createPeerConnection(iceServers, pcConstraints, new PCObserver(peerConnectionIdGen));
                log.Info("WebRTCSession", "PeerConnection created ");
                log.Debug("WebRTCSession", peerConnection.toString());

            // Registered under the id before any offer, so onOfferMessage and onAnswerMessage can
            // find it. The local stream is then attached so that the offer includes its tracks.
            pcs.put(peerConnectionIdGen, new Connection(peerConnection));

            //Set the stream info to peer connection
            setLocalStream(peerConnection);

            // Plain and Channel paths: only the caller creates an offer, after the optional data
            // channel.
            if (isInitiator && !xmppEnable) {
                if(isCreateDataSession)
                {
                    createDataChannel();
                }
                createOfferAndSend(peerConnection, peerConnectionIdGen);
            }

            //If xmpp is enabled, and local SDK neither receives calls nor uses the videobridge
            if (xmppEnable && !stack.getOptions().isReceive_call() && !stack.getOptions().isVideobridge()) {
                if(isCreateDataSession)
                {
                    createDataChannel();
                }
                createOfferAndSend(peerConnection, peerConnectionIdGen);
            }

            // Plain signalling answers the offer stored by onOfferMessage once the session starts
            if (!isInitiator && !xmppEnable && !useChannel && initialOfferSDP != null) {
                setOffer(peerConnection, peerConnectionIdGen, initialOfferSDP);
                createAnswerAndSend(peerConnection, peerConnectionIdGen);
            }

            //If I am the initiator
            if (isInitiator) {
                log.Debug("WebRTCSession", "Firing onSessionConnecting");
                observer.onSessionConnecting(this);
            }

            // Captured for the stats runnable, which keeps polling the connection it was created
            // for.
            final PeerConnection finalPC = peerConnection;
            // Polls the stats every 10 seconds until the session quits
            Runnable getStatsRunnable = new Runnable() {
                WebRTCStatReport lastSr = null;

                @Override
                public void run() {
                    // Checked under the same lock that end uses, so no new poll starts after end.
                    // A poll already in flight still schedules one more run, which then returns
                    // here.
                    synchronized (quit) {
                        if (quit[0])
                            return;
                        final Runnable runnableThis = this;
                        finalPC.getStats(new StatsObserver() {
                            @Override
                            public void onComplete(StatsReport[] statsReports) {
                                // Each poll builds a fresh report over the shared accumulators, so
                                // values persist between polls.
                                WebRTCStatReport sr = new WebRTCStatReport(generalStat,txAudioStat,txVideoStat,rxAudioStat,rxVideoStat,statarray);

                                sr.parseReport(statsReports);

                                try {
                                    JSONObject webRTCStat = new JSONObject();
                                    log.Debug("WebRTCSession", "Turn ip *******" + sr.getTurnServerIP());
                                    webRTCStat.put("turnIP", sr.getTurnServerIP());
                                    streamInfo_.put("turnIP",sr.getTurnServerIP());
                                    stack.statsCollector.storeReaccuring(getSelf(),"turnIP", webRTCStat);
                                    webRTCStat.put("turnUsed",WebRTCStatReport.isTurnIPAvailable());
                                    turnAvailability=WebRTCStatReport.isTurnIPAvailable();
                                    stack.statsCollector.storeReaccuring(getSelf(),"turnUsed", webRTCStat);
                                } catch (JSONException e) {
                                    log.Debug("WebRTCSession", e.getMessage());
                                }
                                try {
                                    streamInfo_.put("roomId",mucId);
                                    streamInfo_.put("routingId",routingId);
                                    streamInfo_.put("XMPPServer",stack.getXmppServerURL());
                                    streamInfo_.put("traceId",stack.getOptions().getTraceId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // On every tenth poll, the full report goes to the collector, the
                                // send bandwidth is copied into the options, and the setup stats
                                // are sent.
                                if(statsTimeCounter == 10) {
                                    log.Debug("WebRTCSession", "Complete stats = " + sr.toString());
                                    stack.statsCollector.storeReaccuring("streamInfo", sr.toJSON());
                                    try {
                                        options.setBandwidth(sr.getSendBandwidth());
                                    }
                                    catch (NullPointerException e)
                                    {
                                        log.Debug("WebRTCSession", e.getMessage());

                                    }

                                    JSONObject data = stack.statsCollector.getStats("setup");
                                    stack.sendSessionStats("setup", data);
                                    statsTimeCounter = 0;
                                }
                                statsTimeCounter++;
                                // The next poll is scheduled only from inside onComplete, ten
                                // seconds after these stats arrive, so a getStats call that never
                                // completes ends the polling.
                                stack.getStackThread().postDelayed(runnableThis, 10000);

                                JSONObject netStats = sr.getAllStatValues();
                                observer.onReceiveStats(netStats);

                                int totalPktLoss;
                                int totalPacketReceived;
                                int bandwidth;
                                // The receiver judges quality from received packets and bandwidth.
                                // The caller judges it from sent packets and bandwidth plus RTT,
                                // which only the caller records.
                                if(!isInitiator) {
                                    totalPktLoss = sr.getPacketLossForReceived();
                                    totalPacketReceived = sr.getTotalPacketReceived();
                                    bandwidth = sr.getReceivedBandwidth();
                                }
                                else
                                {

                                    totalPktLoss = sr.getPacketLoss();
                                    totalPacketReceived = sr.getTotalPacketSent();
                                    bandwidth = sr.getSendBandwidth();

                                    rttArray[arrayIndex]= sr.getRtt();
                                }

                                // Bandwidth is divided by 1024 before it is stored, and the
                                // send-bandwidth thresholds are compared with this scaled value.
                                int bw = bandwidth/1024;
                                BandwidthArray[arrayIndex] = bw;

                                int packetLoss_temp = 0;
                                try {
                                    // Loss percentage of the last interval, computed from the
                                    // differences to the previous poll: going from 100 lost of
                                    // 5000 to 130 lost of 6000 gives (30 * 100) / 1000 = 3. With
                                    // no new packets the divisor is 0, so the ArithmeticException
                                    // is logged and the slot keeps its old value.
                                    packetLoss_temp = ((totalPktLoss - offsetPacketLoss) * 100) / (totalPacketReceived - offsetTotalPacket);
                                    packetLossArray[arrayIndex] = packetLoss_temp;

                                }catch (ArithmeticException e)
                                {
                                    log.Debug("WebRTCSession", e.getMessage());
                                }

                                arrayIndex ++;
                                if(arrayIndex == NETWORK_CHECK_VAL)
                                {
                                    arrayIndex = 0;
                                }

                                // The offsets move forward even when the division failed, so the
                                // next interval starts from these totals.
                                offsetPacketLoss = totalPktLoss;
                                offsetTotalPacket = totalPacketReceived;
                                checkNetworkState();
                            }
                        }, null);
                    }
                }
            };
                // The first poll runs ten seconds after the PeerConnection is created.
                stack.getStackThread().postDelayed(getStatsRunnable, 10000);


            }
            catch(Exception e)
            {
                // Any failure while creating or wiring up the PeerConnection is only logged and
                // sent to analytics; the observer is not told.
                stack.logToAnalytics("SDK_ERROR");
                log.Error("WebRTCSession", "Problem creating peerconnection factory");
            }
        }
    }

	public static enum EventType { NetworkQualityIndicator }

	private void checkNetworkState(){		

		// Hysteresis per metric. The worst sample in the window is mapped first: if even the worst
		// gives a better level than the held one, the metric moves up to it. Otherwise the best
		// sample is mapped, and the held level drops only if even the best is worse. Example: held
		// Good, four samples Excellent and one Fair; the worst gives Fair and the best gives
		// Excellent, so Good stays.
		if (isInitiator){
			updateRTTLevel(getMaxValue(rttArray));
			if (newRTTLevel.getValue() <= currentRTTLevel.getValue()){
				updateRTTLevel(getMinValue(rttArray));
				if (newRTTLevel.getValue() < currentRTTLevel.getValue()){
					currentRTTLevel = newRTTLevel;
				}
			}else{
				currentRTTLevel= newRTTLevel;
			}
			log.Debug("WebRTCSession"," _currentRTTLevel = " + newRTTLevel);
		}

		updatePacketLossLevel(getMaxValue(packetLossArray));
		if (newPacketLossLevel.getValue() <=  currentPacketLossLevel.getValue()){
			updatePacketLossLevel(getMinValue(packetLossArray));
			if (newPacketLossLevel.getValue() < currentPacketLossLevel.getValue()){
				currentPacketLossLevel = newPacketLossLevel;
			}
		}else{
			currentPacketLossLevel= newPacketLossLevel;
		}
		log.Debug("WebRTCSession"," _currentPacketLossLevel = " + currentPacketLossLevel);

		// For bandwidth a low value is worse, so the minimum is the worst sample and the maximum
		// the best.
		updateSendBWLevel(getMinValue(BandwidthArray));
		if (newBWLevel.getValue() <= currentBWLevel.getValue()){
			updateSendBWLevel(getMaxValue(BandwidthArray));
			if (newBWLevel.getValue() < currentBWLevel.getValue()){
				currentBWLevel = newBWLevel;
			}
		}else{
			currentBWLevel = newBWLevel;
		}
		log.Debug("WebRTCSession"," _currentSendBWLevel = " + currentBWLevel);

		JSONObject eventInfo = new JSONObject();
		// The overall level is the weakest held metric; the receiver leaves RTT out.
		if (isInitiator)
			newNetworkQualityLevel = getNetworkQualityLevel(Math.min(currentBWLevel.getValue(), Math.min(currentPacketLossLevel.getValue(), currentRTTLevel.getValue())));
		else
			newNetworkQualityLevel = getNetworkQualityLevel(Math.min(currentBWLevel.getValue(), currentPacketLossLevel.getValue()));
		// Events are produced only while the session is active; otherwise the evaluation just
		// updates the held levels.
		if(state.equals(State.active))
		{
		// Same or better: the reason text says the quality improved or is unchanged.
		if (newNetworkQualityLevel.getValue() >= oldNetworkQualityLevel.getValue()){
			try {
				if(newNetworkQualityLevel.getValue() > oldNetworkQualityLevel.getValue())
					eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality got improved !!!");
				else
					eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality hasn't changed !!!");
				eventInfo.put("WebRTCNetworkQualityLevelKey", newNetworkQualityLevel);

				// Fires on any change. After four evaluations it also fires on every Bad result,
				// so a persistently bad network keeps being reported.
				if ((networkQualityLevelUpdated == 4 && newNetworkQualityLevel == NetworkQuality.WebRTCBadNetwork) ||
						newNetworkQualityLevel.getValue() != oldNetworkQualityLevel.getValue())
					observer.onSessionEvent(EventType.NetworkQualityIndicator, eventInfo);

				if (networkQualityLevelUpdated <= 3)
					networkQualityLevelUpdated++;

				oldNetworkQualityLevel = newNetworkQualityLevel;
			} catch (JSONException e) {
				log.Debug("WebRTCSession",e.getMessage());
			}
		}else{
			// Worse: the reason names the weakest metric. Ties go to bandwidth over packet loss
			// and RTT, and to packet loss over RTT. The reported level is that metric's held
			// level.
			if (currentBWLevel.getValue() <= currentPacketLossLevel.getValue()){
				if (isInitiator){
					if (currentBWLevel.getValue() <= currentRTTLevel.getValue()){
						try {
							eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to low bandwidth");
							newNetworkQualityLevel = currentBWLevel;
						} catch (JSONException e) {
							log.Debug("WebRTCSession",e.getMessage());
						}
					}else{
						try {
							eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to high RTT");
							newNetworkQualityLevel = currentRTTLevel;
						} catch (JSONException e) {
							log.Debug("WebRTCSession",e.getMessage());
						}
					}
				}else
				{
					try {
						eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to low bandwidth");
						newNetworkQualityLevel = currentBWLevel;
					} catch (JSONException e) {
						log.Debug("WebRTCSession",e.getMessage());
					}
				}

			}else{
				if (isInitiator){
					if(currentPacketLossLevel.getValue() <= currentRTTLevel.getValue()){
						try {
							eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to packet loss");
							newNetworkQualityLevel = currentPacketLossLevel;
						} catch (JSONException e) {
							log.Debug("WebRTCSession",e.getMessage());
						}
					}else{
						try {
							eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to high RTT");
							newNetworkQualityLevel = currentRTTLevel;
						} catch (JSONException e) {
							log.Debug("WebRTCSession",e.getMessage());
						}
					}
				}else{
					try {
						eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to packet loss");
						newNetworkQualityLevel = currentPacketLossLevel;
					} catch (JSONException e) {
						log.Debug("WebRTCSession",e.getMessage());
					}
				}
			}
			try {
				eventInfo.put("WebRTCNetworkQualityLevelKey", newNetworkQualityLevel);
				if ((networkQualityLevelUpdated == 4 && newNetworkQualityLevel == NetworkQuality.WebRTCBadNetwork) ||
						newNetworkQualityLevel.getValue() != oldNetworkQualityLevel.getValue())
					observer.onSessionEvent(EventType.NetworkQualityIndicator, eventInfo);

				if (networkQualityLevelUpdated <= 3)
					networkQualityLevelUpdated++;
				oldNetworkQualityLevel = newNetworkQualityLevel;
			} catch (JSONException e) {
				log.Debug("WebRTCSession",e.getMessage());
			}
		}
}}

	private NetworkQuality getNetworkQualityLevel(int  quality){
		// Maps 1 to 5 onto the levels; any other value maps to Bad.
		NetworkQuality level = NetworkQuality.WebRTCBadNetwork;

		switch (quality) 
		{
		case 1: 
			level = NetworkQuality.WebRTCBadNetwork;
			break;
		case 2:
			level = NetworkQuality.WebRTCPoorNetwork;
			break;
		case 3:
			level = NetworkQuality.WebRTCFairNetwork;
			break;
		case 4:
			level = NetworkQuality.WebRTCGoodNetwork;
			break;	
		case 5:
			level = NetworkQuality.WebRTCExcellentNetwork;
			break;
		default:
			level = NetworkQuality.WebRTCBadNetwork;
			break;
		}
		return level;
	}

	private void updatePacketLossLevel(int packetLoss){
		try{
			// Thresholds come from a static JSON object keyed by level name and act as upper
			// bounds. With thresholds of 2, 5, 10 and 20, a loss of 7 gives Fair. A value exactly
			// equal to a threshold, or a missing key, leaves newPacketLossLevel unchanged.
			if(packetLoss < WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCExcellentNetwork;
				log.Debug("WebRTCSession", "excellent packet" + newPacketLossLevel);
			}else if ((packetLoss > WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")) && packetLoss < WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCFairNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCGoodNetwork;
				log.Debug("WebRTCSession", "good packet" + newPacketLossLevel);
			}else if ((packetLoss > WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCFairNetworkQualityKey")) && packetLoss < WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCFairNetwork;	
			}else if ((packetLoss > WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")) && packetLoss < WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCPoorNetwork;
			}else if (packetLoss > WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCBadNetwork;
			}
		}catch(JSONException e){
			log.Debug("WebRTCSession", e.getMessage());
		}

	}

	private void updateSendBWLevel(int bandwidth){
		try{
			// The reverse of the loss mapping, since higher bandwidth is better: above the Good
			// threshold is Excellent, between Fair and Good is Good, and so on. A value equal to a
			// threshold, or a missing key, leaves newBWLevel unchanged.
			if( bandwidth > WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCExcellentNetwork;
				log.Debug("WebRTCSession", "excellent bw" + newPacketLossLevel);
			}
			else if (( bandwidth < WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")) && bandwidth > WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCFairNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCGoodNetwork;
				log.Debug("WebRTCSession", "good bw" + newPacketLossLevel);
			}
			else if (( bandwidth < WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCFairNetworkQualityKey")) && bandwidth > WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCFairNetwork;			
			}
			else if (( bandwidth < WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")) && bandwidth > WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCPoorNetwork;			
			}
			else if( bandwidth < WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCBadNetwork;			
			}
		}catch(JSONException e){
			log.Debug("WebRTCSession",e.getMessage());
		}

	}

	private void updateRTTLevel(int rtt){
		try{
			// Same bands as for packet loss, but with the RTT thresholds. On the receiver the RTT
			// buffer stays at zero, but checkNetworkState skips RTT there.
			if(rtt < WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCExcellentNetwork;
			}else if ((rtt > WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")) && rtt < WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCFairNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCGoodNetwork;
			}else if ((rtt > WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCFairNetworkQualityKey")) && rtt < WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCFairNetwork;			
			}else if ((rtt > WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")) && rtt < WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCPoorNetwork;			
			}else if (rtt > WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCBadNetwork;			
			}
		}catch(JSONException e){
			log.Debug("WebRTCSession",e.getMessage());}

	}

	public static int getMinValue(int[] array){
		// The array must have at least one element; the ring buffers always have five.
		int minValue = array[0];
		for(int i=1;i<array.length;i++){
			if(array[i] < minValue){
				minValue = array[i];
			}
		}
		return minValue;
	}

	public static int getMaxValue(int[] array){
		int maxValue = array[0];
		for(int i=1;i<array.length;i++){
			if(array[i] > maxValue){
				maxValue = array[i];
			}
		}
		return maxValue;
	}

	public void getStreamInformation(){
		log.Debug("WebRTCSession", "getStreamInformation");
		// With no PeerConnection it returns at once. Otherwise the report is parsed in the stats
		// callback, kept for getWebrtcStatReport and passed to onReceiveStats.
		if(pcs.isEmpty())
		{
			log.Info("WebRTCSession", "No peerconnection found");
			return;
		}
		// The entry under peerConnectionIdGen must exist, because its pc is read without a null
		// check.
		PeerConnection currentPc = pcs.get(peerConnectionIdGen).pc;
		if(currentPc==null)
		{
			log.Info("WebRTCSession", "Peerconnection not yet created for this session");
			return;
		}
		boolean success = currentPc.getStats(new StatsObserver() {
			public void onComplete(StatsReport[] reports) {
				webrtcStatReport = new WebRTCStatReport(generalStat, txAudioStat, txVideoStat, rxAudioStat, rxVideoStat, statarray);
				webrtcStatReport.parseReport(reports);
				observer.onReceiveStats(webrtcStatReport.toJSON());
			}
		}, null);
		if(!success){
			log.Debug("WebRTCSession", "Getting stats from webRTC is unsuccessful");
		}
	}

	public void getStats(StatsObserver observer){
		// Passes the caller's observer straight to the current PeerConnection; if there is none,
		// nothing is called back.
		if(pcs != null){

			if(pcs.get(peerConnectionIdGen)!=null){
				PeerConnection currentPc = pcs.get(peerConnectionIdGen).pc;
				if(currentPc != null){
					log.Info("WebRTCSession", "WebRTC Session ::: getStats ");
					currentPc.getStats(observer, null);
				}
			}
		}

	}

	public WebRTCStatReport getWebrtcStatReport() {
		return webrtcStatReport;
	}

	private void checkBandwidth()
	{
		// Video is muted when bandwidth falls to the minimum or below, and unmuted only once it
		// reaches the maximum after a drop, so values between the two keep the current state. A
		// bandwidth of 0 is treated as no reading.
		int bandwidth = options.getBandwidth();
		if ( bandwidth >= options.getMaxBandwidth() && isVideoremoved)
		{
			log.Debug("WebRTCSession", "Bandwidth is in acceptable range");
			lstream.unmuteLocalVideo();
			isVideoremoved = false;
			observer.onBandwidthDrop(false,"Bandwidth regained to "+bandwidth);

		}
		if(bandwidth!=0 && bandwidth <= options.getMinBandwidth())
		{
			log.Debug("WebRTCSession", "Poor bandwidth; dropping video");
			lstream.muteLocalVideo();
			isVideoremoved = true;
			observer.onBandwidthDrop(true,"Bandwidth "+bandwidth+"; dropped below "+options.getMinBandwidth());
		}
	}

	private void setLocalStream(PeerConnection pc){
		log.Debug("WebRTCSession", "Creating local stream and setting it as the localDescription");
		WebRTCSessionOptions.getMediaConstraints(options);
		log.Debug("WebRTCSession", options.getResolution().toString());
		try{
			// Adds the local stream only if one was attached. A null pointer while reading the
			// stream is logged, and the connection goes on without local media.
			if(lstream != null){
				pc.addStream(lstream.getMediaStream());
			}
		}
		catch (NullPointerException e)
		{
			log.Debug("WebRTCSession",e.getMessage());
		}
	}

	public WebRTCError.ErrorCode flipCamera(){
		PeerConnection pc=null;
		// Every PeerConnection drops the local stream before the camera switch. The new stream is
		// then added back to the connection the loop visited last, including when capture reported
		// ERR_VIDEO_CAPTURE.
		for (String key : pcs.keySet()) {
			Connection connection = pcs.get(key);
			pc = connection.pc;
			if(pc!=null){
				pc.removeStream(lstream.getMediaStream());
			}
		}
		log.Info("WebRTCSession","Remove stream from pc" );
		log.Info("WebRTCSession", "current camera type :: "+options.getCameraType().toString());
		WebRTCError.ErrorCode err = lstream.flipCamera();
		if(err == WebRTCError.ErrorCode.OK_NO_ERROR || err == WebRTCError.ErrorCode.ERR_VIDEO_CAPTURE)
		{
			if(pc!=null){
				pc.addStream(lstream.getMediaStream());
				log.Info("WebRTCSession","Adding new stream to pc" );
			}
		} 
		else
		{
			log.Debug("WebRTCSession", "Error flipping the camera");
		}
		return err;
	}

	public WebRTCError.ErrorCode resetForCapability(){
		PeerConnection pc=null;
		// The same remove, change and re-add cycle as flipCamera, run after onCapabilityMessage
		// has changed the resolution; the stream goes back only on success.
		for (String key : pcs.keySet()) {
			Connection connection = pcs.get(key);
			pc = connection.pc;
			if(pc!=null){
				pc.removeStream(lstream.getMediaStream());
			}
		}
		log.Debug("WebRTCSession","Remove stream from pc" );
		WebRTCError.ErrorCode err = lstream.resetCaps();

		if(err == WebRTCError.ErrorCode.OK_NO_ERROR)
		{
			if(pc!=null){
				pc.addStream(lstream.getMediaStream());
				log.Debug("WebRTCSession","Adding new stream to pc" );
			}
		} 
		else
		{
			log.Debug("WebRTCSession", "Error Changing the configs after capability exchange");
		}
		return err;
	}

	private String modifySDPwithSessionOptions(String sdp) {
		// set SendOnly
		if (options.getStreamOptions().getBroadcast() && isInitiator) {
			log.Debug("WebRTCSession","Setting SDP To sendOnly");
			sdp = SDP.setSendOnly(sdp);
		}
		else {
			log.Debug("WebRTCSession","should already be recvonly");
		}
		log.Debug("WebRTCSession","Setting audio prefer bitrate and initial bitrates");
		log.Debug("WebRTCSession", "Modifying SDP new:\n" + sdp);
		return sdp;
	}

	public void setIceServers(JSONObject iceServerStr)
	{
		try{
			// Wraps the object under iceServers so that onIceServers can parse it as if it had
			// come from signalling.
			JSONObject iceServerJson = new JSONObject();
			iceServerJson.put("iceServers", iceServerStr);
			onIceServers(iceServerJson);
		}catch(JSONException e){
			log.Warning("WebRTCSession",e.getMessage());
		}
	}

    private void createOfferAndSend(final PeerConnection pc, final String peerConnectionId) {
        class OfferSdpObserver implements SdpObserver {
            @Override
            public void onCreateSuccess(org.webrtc.SessionDescription description) {
                // The SDP is rewritten before setLocalDescription, and the same text is placed in
                // offerMsg, so what is sent matches the local description. offerMsg is a field so
                // that sendOfferandCandidates can send it later.
                offerMsg = new JSONObject();
                org.webrtc.SessionDescription sdpRaw = description;

                try {
                    offerMsg.put("type", description.type.canonicalForm());
                    offerMsg.put("target", target);
                    offerMsg.put("from", stack.getAlias());
                    sdpRaw = new org.webrtc.SessionDescription(description.type, modifySDPwithSessionOptions(description.description));
                    offerMsg.put("sdp",sdpRaw.description);
                    offerMsg.put("peerConnectionId", peerConnectionId);
                    offerMsg.put("streamOptions", options.getJSONStreamOptions());
                    offerMsg.put("streamTypes", options.getJSONStreamtypes());
                } catch (JSONException e) {
                    log.Debug("WebRTCSession", e.getMessage());
                }
                // onSetSuccess below decides when and where offerMsg is sent.
                pc.setLocalDescription(this, sdpRaw);
            }

            @Override
            public void onSetSuccess() {
                log.Debug("WebRTCSession", "Local Description for offer set");
                // The offer goes out only after the local description is set. Over XMPP without a
                // videobridge it is sent only once an occupant has joined; over the socket, at once.
                if (useChannel)
                    sendToChannel(offerMsg);
                else if (stack.getOptions().isVideobridge()) {
                    sendToStack(offerMsg);
                    stack.logToAnalytics("SDK_OfferSent");
                } else if (isOccupantJoined || !xmppEnable) {
                    sendToStack(offerMsg);
                    stack.logToAnalytics("SDK_OfferSent");
                }
            }

            @Override
            public void onCreateFailure(String s) {
                // A failed offer ends the session with ERR_INVALID_SDP and sends a bye.
                end("Problem Creating SDP", true, WebRTCError.ErrorCode.ERR_INVALID_SDP, null);
            }

            @Override
            public void onSetFailure(String s) {
                end("Problem Setting SDP", true, WebRTCError.ErrorCode.ERR_INVALID_SDP, null);
            }
        }
        pc.createOffer(new OfferSdpObserver(), mediaConstraints);
    }

    private void remoteNotAnswered() {
        // Fires once after 180000 ms, which is three minutes. It ends the call if it is still
        // connecting, or, on the Channel path, if the session is still inactive because the
        // channel never opened. An answered call is active and is left alone.
        offerTimer = new TimerTask() {
            @Override
            public void run() {
                offerTimer.cancel();
                if (state.equals(State.connecting)) {
                    log.Debug("WebRTCSession", "Remote not responded for \"OFFER\"");
                    end("Remote Not Replied", true, WebRTCError.ErrorCode.ERR_TARGET_NO_REPLY, null);
                } else if (state.equals(State.inactive) && useChannel) {
                    log.Debug("WebRTCSession", "Channel server: Remote not responded for \"OFFER \"");
                    end("Remote Not Replied", true, WebRTCError.ErrorCode.ERR_TARGET_NO_REPLY, null);
                }
            }
        };
        timer_offer = new Timer();
        timer_offer.schedule(offerTimer, 180000);
    }

    private void createAnswerAndSend(final PeerConnection pc, final String peerConnectionId) {
        class AnswerSdpObserver implements SdpObserver {
            JSONObject answerMsg;

            @Override
            public void onCreateSuccess(org.webrtc.SessionDescription description) {
                org.webrtc.SessionDescription sdpRaw = description;
                // No from field is set here. sendToStack adds the addressing fields and, on the
                // XMPP path, stores this answer for later.
                answerMsg = new JSONObject();
                try {
                    answerMsg.put("type", description.type.canonicalForm());
                    answerMsg.put("target", target);
                    sdpRaw = new org.webrtc.SessionDescription(description.type, modifySDPwithSessionOptions(description.description));
                    answerMsg.put("sdp", sdpRaw.description);
                    answerMsg.put("peerConnectionId", peerConnectionId);
                    answerMsg.put("streamOptions", options.getJSONStreamOptions());
                    answerMsg.put("streamTypes", options.getJSONStreamtypes());
                } catch (JSONException e) {
                    log.Debug("WebRTCSession", e.getMessage());
                }
                pc.setLocalDescription(this, sdpRaw);
            }

            @Override
            public void onSetSuccess() {
                log.Debug("WebRTCSession", "Local Description for answer set");
                stack.logToAnalytics("SDK_AnswerSent");
                if (useChannel)
                    sendToChannel(answerMsg);
                else
                    sendToStack(answerMsg);
            }

            @Override
            public void onCreateFailure(String s) {
                end("Problem Creating SDP", true, WebRTCError.ErrorCode.ERR_INVALID_SDP, null);
            }

            @Override
            public void onSetFailure(String s) {
                end("Problem Setting SDP", true, WebRTCError.ErrorCode.ERR_INVALID_SDP, null);
            }
        }
        pc.createAnswer(new AnswerSdpObserver(), mediaConstraints);
    }

    private void setAnswer(final PeerConnection pc, final String peerConnectionId, String sdpRaw) {
        log.Debug("WebRTCSession", "WebRTCSession::setAnswer");
        // The speaker audio mode is set before the remote answer is applied.
        stack.setAudioMode(WebRTCStack.WebRTCAudioMode.WebRTCAudModeSpeaker);
        log.Debug("WebRTCSession", "setRemoteDescription sdp = " + sdpRaw);

        // The remote answer passes through modifySDPwithSessionOptions, just like local
        // descriptions.
        org.webrtc.SessionDescription sdp = new org.webrtc.SessionDescription(
                org.webrtc.SessionDescription.Type.ANSWER, modifySDPwithSessionOptions(sdpRaw));

        class RemoteAnswerSdpObserver implements SdpObserver {
            @Override
            public void onCreateSuccess(org.webrtc.SessionDescription description) { }

            @Override
            public void onSetSuccess() {
                // Moves the follow-up work onto the stack thread: the session becomes active,
                // queued candidates are applied, and the media-connection and call-duration
                // metrics start.
                stack.getStackThread().post(new Runnable() {
                    @Override
                    public void run() {
                        state = State.active;
                        drainRemoteCandidates(peerConnectionId);
                        stack.statsCollector.startMetric(getSelf(), "mediaConnectionTime");
                        stack.statsCollector.startMetric(getSelf(), "CallDuration");
                    }
                });
            }

            @Override
            public void onCreateFailure(String s) {
                end("Problem Setting SDP", true, WebRTCError.ErrorCode.ERR_INVALID_SDP, null);
            }

            @Override
            public void onSetFailure(String s) {
                end("Problem Setting SDP", true, WebRTCError.ErrorCode.ERR_INVALID_SDP, null);
            }
        }
        pc.setRemoteDescription(new RemoteAnswerSdpObserver(), sdp);
    }

    void setOffer(final PeerConnection pc, final String peerConnectionId, String sdpRaw) {
        stack.setAudioMode(WebRTCStack.WebRTCAudioMode.WebRTCAudModeSpeaker);
        // Without XMPP, onSessionConnect fires as soon as the offer is applied; with XMPP it waits
        // for ICE to reach CONNECTED.
        if (!xmppEnable)
            observer.onSessionConnect();

        org.webrtc.SessionDescription sdp = new org.webrtc.SessionDescription(org.webrtc.SessionDescription.Type.OFFER, sdpRaw);
        log.Debug("WebRTCSession", "Set remote description for video call sdpRaw ");

        class RemoteOfferSdpObserver implements SdpObserver {
            @Override
            public void onCreateSuccess(org.webrtc.SessionDescription description) { }

            @Override
            public void onSetSuccess() {
                // As for an answer: the session becomes active, queued candidates are drained and
                // the metrics start, all on the stack thread.
                stack.getStackThread().post(new Runnable() {
                    @Override
                    public void run() {
                        state = State.active;
                        log.Debug("WebRTCSession", "Inside onSetSuccess :: offer set done");
                        drainRemoteCandidates(peerConnectionId);
                        stack.statsCollector.startMetric(getSelf(), "mediaConnectionTime");
                        stack.statsCollector.startMetric(getSelf(), "CallDuration");
                    }

                });

            }

            @Override
            public void onCreateFailure(String s) {
                end("Problem Setting SDP", true, WebRTCError.ErrorCode.ERR_INVALID_SDP, null);
            }

            @Override
            public void onSetFailure(String s) {
                end("Problem Setting SDP", true, WebRTCError.ErrorCode.ERR_INVALID_SDP, null);
            }
        }
        sdpObserver = new RemoteOfferSdpObserver();
        pc.setRemoteDescription(sdpObserver, sdp);
    }

    public void addIceCandidate(PeerConnection pc, IceCandidate candidate) {
        log.Debug("WebRTCSession", "addIceCandidate = " + candidate.sdp);
        pc.addIceCandidate(candidate);
    }

    public void drainRemoteCandidates(String peerConnectionId) {
        log.Info("WebRTCSession", "Draining remote candidates");
        // A connection must exist under the id. After draining, it is marked active so that
        // onCandidateMessage adds later candidates directly, and the queue is emptied.
        Connection connection = pcs.get(peerConnectionId);
        PeerConnection pc = connection.pc;
        for (IceCandidate candidate : connection.queuedRemoteCandidates) {
            log.Info("WebRTCSession", "Adding candidates inside drainRemoteCandidates");
            addIceCandidate(pc, candidate);
        }
        connection.state = State.active;
        connection.queuedRemoteCandidates.clear();
    }

    public void end() {
        log.Info("WebRTCSession", "STATE in session.end() = "+ state.toString());
        // If already disconnected, only the cleanup below runs. If started, the session ends with
        // OK and the peer is notified. If still inactive, meaning an incoming call was never
        // answered, only a bye with the offer's peer connection id and the reason 'call Rejected'
        // is sent. The static stat array and the keep-alive timer are cleared in every case.
        if (state.equals(State.disconnected))
            log.Info("WebRTCSession", "Session Already destroyed");
        else if (state != State.inactive) {
            log.Info("WebRTCSession", "Session end called from user");
            end("user initiated", true, WebRTCError.ErrorCode.OK_NO_ERROR, null);
        } else
            sendBye(initialPeerConnectionId, "call Rejected");
        WebRTCStatReport.clearStatArray();
        if (sendPresenceMsgTimer != null) {
            sendPresenceMsgTimer.cancel();
            sendPresenceMsgTimer = null;
        }
    }

    private void end(String reason, Boolean notifyPeer, WebRTCError.ErrorCode error, JSONObject details) {
        // Stats for an active call are closed and sent before the state changes.
        if (state.equals(State.active)) {
            if (sendPresenceMsgTimer != null) {
                sendPresenceMsgTimer.cancel();
                sendPresenceMsgTimer = null;
            }
            stack.statsCollector.stopMetric(getSelf(), "CallDuration");
            JSONObject object = stack.statsCollector.getSessionStats(getSelf()).getAllStats();
            stack.sendSessionStats("sessions", object);
        }
        // An inactive session keeps its state, which the Channel check below relies on.
        if (state != State.inactive)
            state = State.disconnected;
        // Only outgoing sessions cancel the no-answer timer.
        if (isOutgoing && timer_offer != null)
            timer_offer.cancel();
        synchronized (quit) {
            // Setting quit stops the stats polling and the Jingle handling.
            quit[0] = true;
        }
        // Before the Channel opens there is no PeerConnection to close, so only a bye with an
        // empty peer connection id is sent.
        if (useChannel && state.equals(State.inactive) && notifyPeer) {
            log.Debug("WebRTCSession", "session end called before channel opened - " + reason);
            sendBye("", reason);
        } else {
            log.Debug("WebRTCSession", "session end called. " + reason);
            // Otherwise each PeerConnection gets a bye if notifyPeer is set, is removed from pcs,
            // and is disposed unless ICE had failed.
            for (String peerConnectionId : pcs.keySet()) {
                if (notifyPeer) {
                    log.Debug("WebRTCSession", "Initiating bye message");
                    sendBye(peerConnectionId, reason);
                }
                PeerConnection peerConnection = pcs.get(peerConnectionId).pc;
                log.Info("WebRTCSession", "Ending peerConnection " + peerConnectionId);
                if (peerConnection != null) {
                    pcs.remove(peerConnectionId);
                    if (!isICEConnectionFailed) {
                        peerConnection.dispose();
                    }
                    log.Info("WebRTCSession", "Ended peerConnection " + peerConnectionId);

                }
            }
        }
        // Any code other than OK_NO_ERROR goes to onSessionError; OK_NO_ERROR goes to
        // onSessionEnd.
        if(error!=WebRTCError.ErrorCode.OK_NO_ERROR)
        {
            log.Debug("WebRTCSession","Firing onSessionError");
            observer.onSessionError(error, details);
        } else {
            log.Debug("WebRTCSession","Firing onSessionEnd "+reason);
            observer.onSessionEnd();
        }
    }

    private void sendBye(String peerConnectionId, String reason) {
        // On the Channel path with no channel yet, nothing is sent and the state is left as it is.
        // Otherwise the bye goes out, the Channel path also closes the channel, and the session
        // becomes disconnected. A JSON failure returns before any of that.
        if (sessionChannel == null && useChannel) {
            log.Debug("WebRTCSession", "Channel hasn't been created yet..aborting send message");
        } else {
            JSONObject byeMsg = new JSONObject();
            try {
                byeMsg.put("reason", reason);
                byeMsg.put("type", "bye");
                byeMsg.put("peerConnectionId", peerConnectionId);
            } catch (JSONException e) {
                log.Warning("WebRTCSession", e.getMessage());
                return;
            }
            stack.logToAnalytics("SDK_SendingByeMessage");
            if (useChannel) {
                sendToChannel(byeMsg);
                log.Debug("WebRTCSession", "Send 'Close Channel'");
                stack.logToAnalytics("SDK_CloseChannelRequest");
                sessionChannel.sendChannelClose();
            } else {
                sendToStack(byeMsg);
            }
            state = State.disconnected;
        }
    }

    public void sendDTMFTone(DTMF.Tone tone) {
        // Session messages are sent only while active. The tone travels as a dtmf object inside a
        // sessionMessage envelope, over the Channel or through the stack.
        if (state != State.active) {
            log.Debug("WebRTCSession", "Cannot send DTMF tone while not in a session");
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", "sessionMessage");
            JSONObject msgObj = new JSONObject();
            msgObj.put("type", "dtmf");
            msgObj.put("tone", tone.getName());
            msg.put("sessionMessage", msgObj);
        } catch (JSONException e) {
            log.Debug("WebRTCSession", "Could not send DTMF tone");
            return;
        }
        if (useChannel)
            sendToChannel(msg);
        else
            sendToStack(msg);
        log.Debug("WebRTCSession", "Sent DTMF tone " + tone.getName());
    }

    public void sendChat(String text) {
        // Uses the same envelope as DTMF, carrying a chat object with the text.
        if (state != State.active) {
            log.Debug("WebRTCSession", "Cannot send chat not in a session");
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", "sessionMessage");
            JSONObject msgObj = new JSONObject();
            msgObj.put("type", "chat");
            msgObj.put("msg", text);
            msg.put("sessionMessage", msgObj);
        } catch (JSONException e) {
            log.Debug("WebRTCSession", "Could not send DTMF tone");
            return;
        }
        if (useChannel)
            sendToChannel(msg);
        else
            sendToStack(msg);
        log.Debug("WebRTCSession", "Sent chat message " + text);
    }

    public void sendPhoto(URL url) {
        // Uses the same envelope, carrying a photo object with the URL's external form.
        if (state != State.active) {
            log.Debug("WebRTCSession", "Cannot send photo url while not in a session");
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", "sessionMessage");
            JSONObject msgObj = new JSONObject();
            msgObj.put("type", "photo");
            msgObj.put("url", url.toExternalForm());
            msg.put("sessionMessage", msgObj);
        } catch (JSONException e) {
            log.Debug("WebRTCSession", "Could not send DTMF tone");
            return;
        }
        if (useChannel)
            sendToChannel(msg);
        else
            sendToStack(msg);
        log.Debug("WebRTCSession", "Sent photo url " + url.toExternalForm());
    }

    public void sendReconnectRequest() {
        // Needs a Channel; the request goes out through sessionChannel.
        sessionChannel.sendReconnect();
        log.Debug("WebRTCSession", "Reconnect requested");
    }

    public void onSignalingMessage(JSONObject msg) {
        // An error response with hasErrors set to true ends the session with ERR_RTCGERROR and
        // passes along the whole message. If the error fields cannot be parsed, the message is
        // processed normally.
        if (msg.has("hasErrors")) {
            try {
                Boolean error = msg.getBoolean("hasErrors");
                JSONArray jsonArray = msg.getJSONArray("messages");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String message = jsonObject.getString("message");
                JSONObject details = new JSONObject();
                details.put("message", message);
                if (error) {
                    end("RTCG Error", false, WebRTCError.ErrorCode.ERR_RTCGERROR, msg);
                    return;
                }
            } catch (JSONException e) {
                log.Debug("WebRTCSession", e.getMessage());
            }
        }
        // On the Channel path, channelCreated builds the Channel for an incoming call. Every other
        // message goes to the existing Channel, whose handler passes session messages on to
        // onSessionSignalingMessage.
        if (useChannel) {
            try {
                String type = msg.getString("type");
                if (type.equals("channelCreated")) {
                    // This handler differs from the one in start: it does not start the session on
                    // open, and it numbers outgoing messages with an increasing messageId instead
                    // of adding the app id and display name.
                    sessionChannel = new Channel(clientSessionId, rtcgSessionId, options.getDeviceID(), getTo(), getFrom(), new ChannelHandler() {
                        @Override
                        public void onOpened() {
                            log.Debug("WebRTCSession", "The channel has been opened, farside offer");
                            log.Debug("WebRTCSession", "Sending capability to farside");
                            sendCapability();
                        }

                        @Override
                        public void onClosed() {
                            log.Debug("WebRTCSession", "Channel Closed...");
                            stack.logToAnalytics("SDK_ChannelClosedAckReceived");
                            if (state.equals(State.active)) {
                                end("Farside Closed", false, WebRTCError.ErrorCode.OK_NO_ERROR, null);
                            } else {
                                log.Debug("WebRTCSession", "Session ended already");
                            }
                        }

                        @Override
                        public void onChannelAck(String rtcgSessionId) {
                            JSONObject rtcgSessionIdObj = new JSONObject();
                            try {
                                rtcgSessionIdObj.put("rtcgSessionId", rtcgSessionId);
                            } catch (JSONException e) {
                                log.Debug("WebRTCSession",e.getMessage());
                            }
                            stack.statsCollector.storeReaccuring(getSelf(),"rtcgSessionId",rtcgSessionIdObj);

                            observer.onSessionAck(rtcgSessionId);
                        }

                        @Override
                        public void onChannelMessage(JSONObject msg) {
                            log.Debug("WebRTCSession", "OnChannelMessage:: \n" + msg.toString());
                            onSessionSignalingMessage(msg);
                        }

                        @Override
                        public void sendRTCMessage(JSONObject msg) {
                            MessageId += 1;
                            try {
                                msg.put("messageId", MessageId);
                            } catch (JSONException e) {
                                log.Debug("WebRTCSession",e.getMessage());
                            }
                            stack.sendRTCMessage(msg);
                        }
                    });
                } else {
                    sessionChannel.handleChannelEvent(msg);
                }
            } catch (JSONException e) {
                log.Debug("WebRTCSession", e.getMessage());
            }
        } else {
            // Without a Channel, messages go straight to the type dispatcher.
            onSessionSignalingMessage(msg);
        }
    }

    /**
     * Message types that onSessionSignalingMessage accepts after lowercasing. message, end, start,
     * requestnewoffer and sessionmessage have no case there and go to onUnsupportedMessage; pong
     * is accepted and ignored.
     */
    public enum RTCEventTypes{
        offer,
        answer,
        reoffer,
        reanswer,
        candidate,
        candidates,
        message,
        bye,
        cancel,
        notification,
        ping,
        pong,
        end,
        start,
        requestnewoffer,
        sessionmessage,
        iceservers,
        configselection,
        capability
    }

    private void onSessionSignalingMessage(JSONObject json) {
        String type = null;
        Boolean ask4receipt = false;
        try {
            // A message without a type is dropped silently. A receipt is sent after handling when
            // receipt is true.
            type = json.getString("type");
            if (json.has("receipt")) {
                ask4receipt = json.getBoolean("receipt");
            }
        } catch (JSONException e) {
            return;
        }

        RTCEventTypes rtceventtype;
        try {

            // An unknown type is logged and dropped before any receipt is sent, so the sender gets
            // no receipt for it.
            rtceventtype = RTCEventTypes.valueOf(type.toLowerCase());
        }
        catch (IllegalArgumentException e){
            log.Debug("WebRTCSession"," Unsupported RTCSessionType "+type);
            return;
        }

        switch (rtceventtype) {
            case offer:
                onOfferMessage(json);
                break;
            case answer:
                onAnswerMessage(json);
                break;
            case reoffer:
                onReOfferMessage(json);
                break;
            case reanswer:
                onReAnswerMessage(json);
                break;
            case candidate:
                onCandidateMessage(json);
                break;
            case candidates:
                onCandidatesMessage(json);
                break;
            case bye:
                onByeMessage(json);
                break;
            case cancel:
                onCancelMessage(json);
                break;
            case notification:
                onNotificationMessage(json);
                break;
            case ping:
                onPingMessage(json);
                break;
            case pong:
                break;
            case iceservers:
                onIceServers(json);
                break;
            case capability:
                onCapabilityMessage(json);
                break;
            case configselection:
                getBandwidthInfo(json);
                break;
            default:
                onUnsupportedMessage(json);
                break;
        }
        if (ask4receipt){
            sendSignalingReceipt(json);
        }
    }

    private void getBandwidthInfo(JSONObject json) {
        try {
            // Passes the far side's configselection reason to toastOnLowBandwidth_remote.
            String reason = json.getString("reason");
            observer.toastOnLowBandwidth_remote(reason);
        } catch (JSONException ex) {
            log.Debug("WebRTCSession", "Error in getting reason for incoming message - configselection");
        }
    }

    private void sendSignalingReceipt(JSONObject json) {
        try {
            // Echoes the incoming count in a receipt message; a message without a count gets no
            // receipt.
            Integer count = json.getInt("count");
            JSONObject msg = new JSONObject();
            msg.put("type","receipt");
            msg.put("count",count);
            if(useChannel){
                sendToChannel(msg);
            }else {
                sendToStack(msg);
            }
        }catch (JSONException e) {
            log.Error("WebRTCSession", e.getMessage());
        }
    }

    public JSONObject getRemotePartyInfo(){
        JSONObject json =new JSONObject();
        try{
            json.put("alias" , this.target);
        }
        catch (JSONException e) {
            log.Debug("WebRTCSession", e.getMessage());
        }
        return json;
    }

    public void setTarget(String alias)
    {
        this.target = alias;
    }

    public String getRemotePartyAlias()
    {
        return this.target;
    }

    private void onOfferMessage(JSONObject json) {
        // Records the sender, the offer's peer connection id and its SDP, then moves the pcs entry
        // from the generated id to the offer's id. The Channel and XMPP paths answer at once, so
        // their PeerConnection must already exist. The plain path only stores the offer, and
        // startSession answers it later.
        log.Debug("WebRTCSession","Got an offer message ");
        stack.logToAnalytics("SDK_OfferReceived");
                try {
                    if(json.has("from")){
                        target=json.getString("from");
                    }
                    initialPeerConnectionId = json.getString("peerConnectionId");
                    initialOfferSDP = json.getString("sdp");
                    Connection conn = pcs.remove(peerConnectionIdGen);
                    pcs.put(initialPeerConnectionId, conn);
                    peerConnectionIdGen = initialPeerConnectionId;
                } catch (JSONException e) {
                    log.Debug("WebRTCSession", e.getMessage());
                    return;
                }
                if (useChannel) {
                    PeerConnection pc = pcs.get(peerConnectionIdGen).pc;  // get peerconnection using peerConnnId in the pcs.
                    setOffer(pc, peerConnectionIdGen, initialOfferSDP);
                    createAnswerAndSend(pc, peerConnectionIdGen);
                } else if (xmppEnable) {
                    PeerConnection pc = pcs.get(peerConnectionIdGen).pc;
                    setOffer(pc, peerConnectionIdGen, initialOfferSDP);
                    createAnswerAndSend(pc, peerConnectionIdGen);
                }
            }

    private void onAnswerMessage(JSONObject json) {
        log.Debug("WebRTCSession", "Got an answer message " + json);
        stack.logToAnalytics("SDK_AnswerReceived");
        String sdp = null;
        String peerConnectionId = null;
        try {
            // The answer must carry sdp and peerConnectionId, and a PeerConnection must exist
            // under that id.
            sdp = json.getString("sdp");
            peerConnectionId = json.getString("peerConnectionId");
        } catch (JSONException e) {
            log.Debug("WebRTCSession", "Signaling doesn't have a peerConnectionId... dropping");
            return;
        }
        setAnswer(pcs.get(peerConnectionId).pc, peerConnectionId, sdp);

        if (useChannel) {
            sessionChannel.setCallAnswered();
        }

        // Candidates held back because of delaySendingCandidates go out only after the answer has
        // been applied.
        if (options.isDelaySendingCandidates()) {
            try {
                log.Debug("WebRTCSession", "sendOfferandCandidates::candidatesArray.length() = " + candidatesArray.length());
                for (int i = 0; i < candidatesArray.length(); i++) {
                    sendToStack(candidatesArray.getJSONObject(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onReOfferMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got an reoffer message ");
        log.Debug("WebRTCSession", json.toString());
    }

    private void onReAnswerMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got an reanswer message ");
        log.Debug("WebRTCSession", json.toString());
    }

    private void onCandidateMessage(JSONObject json) {
        log.Debug("WebRTCSession", "Got a candidate message " + json.toString());
        String sdp = null;
        String id = null;
        String reason =null;
        String peerConnectionId = null;
        Integer label = null;
        boolean lastCandidate= false;
        try {
            // A message whose last field is present and not null is the end-of-candidates marker
            // and adds nothing. Any other message must carry candidate, id, label and
            // peerConnectionId.
            if(json.isNull("last")) {
                sdp = json.getString("candidate");
                id = json.getString("id");
                label = json.getInt("label");
                peerConnectionId = json.getString("peerConnectionId");

            }else {
                lastCandidate = true;
                reason = json.getString("reason");
                peerConnectionId = json.getString("peerConnectionId");

            }
        } catch (JSONException e) {
            log.Debug("WebRTCSession", "Signaling doesn't have a peerConnectionId... dropping\n"+e.getMessage());
            return;
        }
        if(lastCandidate){
            log.Debug("WebRTCSession","Last candidate signaled");
        }
        else if(options.isForceRelay()==true && (!sdp.contains("relay"))) {
            // With forceRelay, only candidates whose SDP text contains 'relay' are used.
            log.Debug("WebRTCSession", "Not a relay candidate, so ignoring it");
        }else{
            IceCandidate candidate = new IceCandidate(id, label, sdp);
            // Looked up under peerConnectionIdGen, not the message's id, and stored in the
            // connection field that reOffer reads. While connecting, the candidate is queued until
            // a remote description is set; while active, it is applied at once; otherwise it is
            // dropped.
            connection = pcs.get(peerConnectionIdGen);
            if(connection==null) {log.Debug("WebRTCSession", "Could not find connection object"); return; }
            connection = pcs.get(peerConnectionIdGen);
            if(connection.state.equals(State.active)) {
                log.Info("WebRTCSession","Got remote candidate, adding it");
                addIceCandidate(connection.pc, candidate);
            }
            else if(connection.state.equals(State.connecting)) {
                connection.queuedRemoteCandidates.push(candidate);
                log.Info("WebRTCSession","Pushed remote candidate to queue");
            }
            else {
                log.Debug("WebRTCSession", "Dropping ice candidate because we are in an inactive state");
            }
        }
    }

    private void onCandidatesMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got candidates message ");
    }

    private void onByeMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got a bye message ");
        stack.logToAnalytics("SDK_ReceivedByeMessage");
        String endReason = null;
        // A bye before the call is active counts as a rejection or failure and always ends with
        // ERR_RTCGERROR. failure set to true gives 'RTCG Error'; otherwise the reason is used, or
        // 'User Rejected'. During a call, 'user initiated' or a missing reason ends normally, and
        // any other reason ends with ERR_RTCGERROR. No bye is sent back in either case.
        if (this.state != State.active) {
            this.state = State.disconnected;
            try {
                if (json.has("failure")) {
                    if (json.getBoolean("failure")) {
                        log.Debug("WebRTCSession", "Failure received as true in bye message: ");
                        endReason = "RTCG Error";
                    } else {
                        endReason = json.getString("reason");
                    }
                } else if (json.has("reason")) {
                    endReason = json.getString("reason");
                } else {
                    endReason = "User Rejected";
                }
            } catch (JSONException e) {
                log.Debug("WebRTCSession", "Exception:: Failure key not found in bye message: ");
            }
            end(endReason,
                    false,
                    WebRTCError.ErrorCode.ERR_RTCGERROR,
                    json);
        } else {
            try {
                if (json.has("reason")) {
                    endReason = json.getString("reason");
                    if (endReason.equals("user initiated")) {
                        end(endReason,
                                false, WebRTCError.ErrorCode.OK_NO_ERROR, null);
                    } else {
                        end(endReason, false, WebRTCError.ErrorCode.ERR_RTCGERROR, json);
                    }
                } else {
                    end("farside bye", false, WebRTCError.ErrorCode.OK_NO_ERROR, null);
                }
            } catch (JSONException e) {
                log.Debug("WebRTCSession", "Error parsing BYE message");
            }
        }
    }

    private void onCancelMessage(JSONObject json) {
        // cancel ends the session with ERR_TARGET_NO_REPLY, without sending a bye back.
        end("Target not replied", false, WebRTCError.ErrorCode.ERR_TARGET_NO_REPLY, null);
    }

    private void onNotificationMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got a notification message ");
        log.Debug("WebRTCSession", json.toString());
    }

    private void onPingMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got ping message ");
        // Answers ping with pong on the Channel and plain paths; on XMPP nothing is sent.
        JSONObject message=new JSONObject();
        try {
            message.put("type", "pong");
        } catch (JSONException e) {
            log.Debug("WebRTCSession", e.getMessage());
            return;
        }
        if (useChannel) {
            sendToChannel(message);
        } else {
            if (xmppEnable) {
                return;
            } else {
                sendToStack(message);
            }
        }
    }

    private void onPongMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got ping response ");
        // Cancels the response check and, while isSendingPingPongMsg is set, schedules the next
        // ping after options.getPingInterval().
        isReceivedPingResponse =true;
        checkPingResponseTime.cancel();

        if(this.isSendingPingPongMsg) {
            Timer timerReceivePingMsgAfterInterval=new Timer();
            TimerTask timerSendPingMsgIntimerTask=new TimerTask() {
                @Override
                public void run() {
                    sendPingMessage();
                }
            };

            timerReceivePingMsgAfterInterval.schedule(timerSendPingMsgIntimerTask,options.getPingInterval());
        }
    }

    private void sendPingMessage() {
        log.Debug("WebRTCSession","Got ping response ");
        // Clears the response flag, sends a ping and arms a check that reports
        // ERR_REMOTE_UNREACHABLE if no pong arrives within options.getPingResponseTimeout(). On
        // XMPP it returns before sending, so no check is armed.
        isReceivedPingResponse =false;
        JSONObject message=new JSONObject();
        try {
            message.put("type", "ping");
        } catch (JSONException e) {
            log.Debug("WebRTCSession", e.getMessage());
            return;
        }
        if (useChannel) {
            sendToChannel(message);
        } else {
            if (xmppEnable) {
                return;
            } else {
                sendToStack(message);
            }
        }
            TimerTask pingResponseCheck = new TimerTask() {
                @Override
                public void run() {
                     log.Debug("WebRTCSession","Failed to get ping response");
                    if (isReceivedPingResponse ==false) {
                        observer.onSessionError(WebRTCError.ErrorCode.ERR_REMOTE_UNREACHABLE,null);
                    }
                }
            };
        checkPingResponseTime = new Timer();
        checkPingResponseTime.schedule(pingResponseCheck, options.getPingResponseTimeout());
    }

    public void onUserConfigSelection(JSONObject json) {
        try {
            // Marks the app's message as configselection; on XMPP, sendToStack turns it into a
            // mute presence.
            json.put("type","configselection");
        } catch (JSONException e) {
            log.Debug("WebRTCSession", e.getMessage());
        }
        if(useChannel)
        {
            sendToChannel(json);
        }else
        {
            sendToStack(json);
        }
    }

    /**
     * push inserts at the head, so the list ends up with the URIs reversed and the fixed STUN
     * entry last; for uris [a, b] it is [b, a, stun]. A parse error leaves either the previous
     * list or a partial one. startWithIceServersTask still runs on the non-channel path unless it has already run.
     */
    private void onIceServers(JSONObject json) {
        try {
            // Expects {iceServers: {username, credential, uris: [...]}}. The credentials go with
            // every URI but not with the default STUN entry.
            JSONObject iceServers_obj = json.getJSONObject("iceServers");
            String username = iceServers_obj.getString("username");
            String password = iceServers_obj.getString("credential");
            JSONArray uris_obj = iceServers_obj.getJSONArray("uris");
            updatedIceServers = new LinkedList<PeerConnection.IceServer>();
            /*Adding manual stun uri*/
            updatedIceServers.push(new PeerConnection.IceServer("stun:stun.l.google.com:19302", "", ""));
            for (int i = 0; i < uris_obj.length(); i++) {
                updatedIceServers.push(new PeerConnection.IceServer(uris_obj.getString(i), username, password));
            }
        } catch (JSONException e) {
            log.Debug("WebRTCSession", e.getMessage());
        }
        if(!useChannel) {

            /* run the startWithIceServersTask once it received ice servers */
            if(startWithIceServersTask != null && startWithIceServersTask.cancel())
            startWithIceServersTask.run();
        }
    }

    private void onCapabilityMessage(JSONObject json){
        String secureProtocol=null;
        int minBlocks=0;
        int maxBlocks=0;
        // The first capability with data that arrives before the session has started only applies
        // the ipv6patch flag, cancels the 500 ms fallback and starts the session, then returns;
        // its stream types, DTLS and resolution are not applied. If neither onIceServers nor
        // setIceServers has set updatedIceServers, startSession reports ERR_GETRESOURCES_ERROR.
        if(!isSessionStarted) {
            try {
                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("ipv6patch")) {
                        Boolean ipv6patch = data.getString("ipv6patch").equals("true");
                        if (ipv6patch) {
                            stack.enableIPv6Patch(true);
                        }
                    }
                    if (capabiltyMsgTimer != null) {
                        capabiltyMsgTimer.cancel();
                    }

                    isSessionStarted = true;
                    log.Debug("WebRTCSession", "Starting session after receiving capability message");
                    startSession(updatedIceServers);
                    return;
                }
            } catch (JSONException e) {
                log.Debug("WebRTCSession", e.getMessage());
            }
        }

        // Later capabilities are applied only with useCapability: stream types become the
        // reciprocal of the far side's, DTLS follows secureProtocol, and the resolution follows
        // the block counts.
        if(!options.isUseCapability()) {
            log.Debug("WebRTCSession", "Capability received from remote end. But ignoring it");
        }else {
            try {
                log.Debug("WebRTCSession", "onCapabilityMessage :: ");
                if(json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    if(data.has("minBlocks")) {
                        minBlocks = data.getInt("minBlocks");
                    }else{
                        minBlocks = 0;
                    }
                    if(data.has("maxBlocks")){
                        maxBlocks = data.getInt("maxBlocks");
                    }else{
                        maxBlocks = 0;
                    }
                    if(data.has("secureProtocol")){
                        secureProtocol = data.getString("secureProtocol");
                    }
                    if(data.has("video")){
                        String bandwidth = data.getString("video");
                        getOptions().getStreamTypes().setVideo(StreamTypes.getRecipricalType(bandwidth));
                    }
                    if(data.has("audio")){
                        String bandwidth = data.getString("audio");
                        getOptions().getStreamTypes().setAudio(StreamTypes.getRecipricalType(bandwidth));
                    }
                    if(data.has("data")){
                        String bandwidth = data.getString("data");
                        getOptions().getStreamTypes().setData(StreamTypes.getRecipricalType(bandwidth));
                    }
                }
            } catch (JSONException e) {
                log.Debug("WebRTCSession", e.getMessage());
            }

            // 'srtpDtls' turns DTLS on and 'none' turns it off; a missing or different value
            // leaves the stack option unchanged.
            if("srtpDtls".equals(secureProtocol)){
                stack.getOptions().setDtlsOn(true);
            }else if ("none".equals(secureProtocol)){
                stack.getOptions().setDtlsOn(false);
            }
            // Either count can select a band, checked in the order low, mid, high. Most devices
            // send 4608000 and 27648000, which match mid first through minBlocks. The other model
            // sends 27648000 for both and lands on high. Anything else gives resolution_default.
            // resetForCapability then re-adds the stream.
            if(minBlocks  == 1152000 ||
                    maxBlocks == 2304000){
                getOptions().getStreamOptions().setResolution(StreamOptions.Resolution.resolution_low);
            }else if(minBlocks  == 4608000 ||
                    maxBlocks == 9216000){
                getOptions().getStreamOptions().setResolution(StreamOptions.Resolution.resolution_mid);
            }else if(minBlocks  == 13824000 ||
                    maxBlocks == 27648000){
                getOptions().getStreamOptions().setResolution(StreamOptions.Resolution.resolution_high);
            }

            else {
                getOptions().getStreamOptions().setResolution(StreamOptions.Resolution.resolution_default);
            }
            resetForCapability();
        }
    }

    private void onUnsupportedMessage(JSONObject json){
        log.Debug("WebRTCSession","Got a unsupported message ");
        log.Debug("WebRTCSession", json.toString());
    }

    private WebRTCSession getSelf(){
        // Gives the inner classes the outer instance, which the stats collector uses as a key.
        return this;
    }

    private String getTo(){
        // For the caller, 'to' is the target and 'from' is this alias; for the receiver it is the
        // reverse.
        return  this.isInitiator ? this.target : this.stack.getAlias();
    }

    private String getFrom() {
        return this.isInitiator ? this.stack.getAlias() : this.target;
    }

    public void cbGetEligibilityToken(String jsonres) {
        // Status 200 without errors creates the Channel with the returned token. Any other
        // response reports the first messages entry as ERR_RTCGERROR and, when an observer is set,
        // marks the session disconnected. A null or unparsable response is only logged, and the
        // session stays inactive until the no-answer timer ends it.
        try {
            if (jsonres == null) {
                log.Debug("WebRTCSession", "URLResponse is null");
            } else {
                JSONObject jsonResponse = new JSONObject(jsonres);
                int status = jsonResponse.getInt("status");
                if (status == 200 && jsonResponse.getBoolean("hasErrors") == false) {
                    stack.logToAnalytics("SDK_ChannelTokenResponse");
                    JSONObject channelToken = jsonResponse.getJSONObject("channelToken");
                    stack.logToAnalytics("SDK_CreateChannelRequest");
                    sessionChannel = new Channel(clientSessionId, options.getDeviceID(), getTo(), getFrom(), channelHandler, channelToken, getSessionType(), getStbId());
                }
                else {
                    JSONArray messageArray = jsonResponse.getJSONArray("messages");
                    JSONObject messages = messageArray.getJSONObject(0);
                    log.Debug("WebRTCSession", "GET Resources returned status " + status + " with Error: " + messages.toString());
                    if (observer != null) {
                        this.state = State.disconnected;
                        observer.onSessionError(WebRTCError.ErrorCode.ERR_RTCGERROR, messages);
                    }
                    else {
                        log.Debug("WebRTCSession", "Session Observer is null");
                    }
                }
            }
        } catch (JSONException e) {
            log.Debug("WebRTCSession","Session Err @ Get Eligibility Token failed: " + WebRTCError.ErrorCode.ERR_RTCGERROR.getValue());
        }

    }

    public static void setLogSeverity(Logging.TraceLevel level,Logging.Severity severity)
    {
        // Static: sends native WebRTC tracing at the given level and severity to logcat.
        Logging.enableTracing("logcat:", EnumSet.of(level), severity);
    }

    public void reOffer(){
        // Turns this side into the offerer and requests an ICE restart. The IceRestart entry stays
        // in mediaConstraints for later offers and answers. Needs the connection set by
        // onCandidateMessage.
        log.Debug("WebRTCSession", "Creating re-offer for new candidates");
        isInitiator = true;
        isOutgoing = true;
        PeerConnection pc = connection.pc;
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        createOfferAndSend(pc, peerConnectionIdGen);
    }

    public void sendMessage(String type,JSONObject message)
    {
        // The type argument is ignored; the message is always sent as configselection.
        this.onUserConfigSelection(message);
    }

    public JSONObject timeseriesstats()
    {
        return WebRTCStatReport.stats();
    }

    public JSONObject streaminfostats()
    {
        try {
            // Stops the call-duration metric and fills in the duration and the start and stop
            // times. A duration of 00:00:00 forces turnUsed to 'false'. The returned object is the
            // session's own streamInfo_.
            stack.statsCollector.stopMetric(getSelf(), "CallDuration");
            timinginfo = stack.statsCollector.timeInfo(getSelf());
            streamInfo_.put("duration", timinginfo.getString("callDuration"));
            if (timinginfo.getString("callDuration").equals("00:00:00")) {
                streamInfo_.put("turnUsed", "false");
            } else{
                streamInfo_.put("turnUsed", WebRTCStatReport.isTurnIPAvailable());
            }
            streamInfo_.put("startTime", timinginfo.getString("startTime"));
            streamInfo_.put("stopTime", timinginfo.getString("stopTime"));
        }
        catch (JSONException e) {
            log.Debug("WebRTCSession", e.getMessage());
        }
        return streamInfo_;
    }

    public String getSessionType(){
        // Data sessions are 'sharecast' and pass options.getStbId(); all others are 'livestream'
        // with an empty id. Both values are given to the Channel when it is created.
        return isCreateDataSession == true ? "sharecast" : "livestream";
    }

    public String getStbId(){
        return isCreateDataSession == true ? this.options.getStbId() : "";
    }

    public void checkIPv6Capabilty(){
        if(isCreateDataSession){
            this.options.getStbId();
        }

    }

    public void onJingleData(String jingleData){
        // Stanzas are classified by substring in this order, so a stanza that matches several
        // rules takes the first: errors, session-initiate, transport-info, session-accept, a Rayo
        // result, an unavailable presence while active, then mute presences. Nothing is handled
        // after end has set quit.
        log.Debug("WebRTCSession","onjingle datA in session class" + jingleData);
            synchronized (quit) {
                if (quit[0]) {
                    log.Debug("WebRTCSession","Session Ended already, hence not processing the Jingle data ");
                    return;
                }
            }
            // Error stanzas map to ERR_XMPP_ERROR, and the 403 and 409 presence codes add a
            // joinedAlreadyError detail. An unrecognised error is only logged.
            if (jingleData.toString().contains("type='error'")) {
                if (jingleData.toString().contains("<item-not-found")) {
                    log.Error("WebRTCSession","iq error:The JID of the specified target entity does not exist");
                    observer.onSessionError(WebRTCError.ErrorCode.ERR_XMPP_ERROR,null);
                }
                else if (jingleData.toString().contains("<service-unavailable")) {
                    log.Error("WebRTCSession","The target entity does not support this protocol");
                    observer.onSessionError(WebRTCError.ErrorCode.ERR_XMPP_ERROR,null);
                }
                else if (jingleData.toString().contains("<not-allowed")) {
                    log.Error("WebRTCSession","IQ processing not allowed");
                    observer.onSessionError(WebRTCError.ErrorCode.ERR_XMPP_ERROR,null);
                } else if (jingleData.toString().contains("<presence") && jingleData.toString().contains("code='403'") ) {
                    log.Error("WebRTCSession","Required participants has already joined, So not allowed to join the room");

                    try {
                        JSONObject errorObject = new JSONObject();
                        errorObject.put("joinedAlreadyError", "Required participants has already joined, So not allowed to join the room");
                        observer.onSessionError(WebRTCError.ErrorCode.ERR_XMPP_ERROR, errorObject);
                    }catch(JSONException e) {

                    }
                }
                else if (jingleData.toString().contains("<presence") && jingleData.toString().contains("code='409'") ) {
                    log.Error("WebRTCSession","Room has already created, So not allowed to create the room");

                    try {
                        JSONObject errorObject = new JSONObject();
                        errorObject.put("joinedAlreadyError", "Room has already created, So not allowed to create the room");
                        observer.onSessionError(WebRTCError.ErrorCode.ERR_XMPP_ERROR, errorObject);
                    }catch(JSONException e) {

                    }
                }
                else {
                    log.Error("WebRTCSession","WebRTCSession::Error in IQ message");
                }
            } else if (jingleData.contains("session-initiate")) {
                processSessionInitiate(jingleData);
            } else if (jingleData.contains("transport-info")) {
                processTransportInfo(jingleData);
            } else if (jingleData.contains("session-accept")) {
                processSessionAccept(jingleData);
            } else if (jingleData.contains("xmpp:") && jingleData.contains("type='result'") && jingleData.contains("urn:xmpp:rayo:1")) {
                // The call reference is the text between the first 'xmpp:' and the next '@'.
                log.Debug("WebRTCSession","isnide pstn substring");
                setPstnCallRefId(jingleData.split("xmpp:")[1].split("@")[0]);
            } else if (jingleData.toString().contains("<presence") && state.equals(State.active) && jingleData.toString().contains("type='unavailable'")) {
                // The far side leaving the room ends an active call normally, without sending a
                // bye back.
                log.Debug("WebRTCSession","Call got disconnected");
                end("farside bye", false, WebRTCError.ErrorCode.OK_NO_ERROR,null);
            } else if (jingleData.toString().contains("<presence") && !jingleData.toString().contains("code='110'") && (jingleData.toString().contains("<videomuted") || jingleData.toString().contains("<audiomuted"))) {
                //process in remote video mute/unmute, mic mute/unmute
                processConfigSelectionMsg(jingleData);
            }

        }

    private void addTransportInfo(JingleIQ jingleIQ, String sdp) {
        try {
            // Pulls every a=candidate line out of the SDP produced from a session-initiate and
            // feeds each one to the stack as a candidate message, so candidates carried inside the
            // offer are applied like signalled ones.
            String[] sdpArray = sdp.split("\n");
            List<String> candidate = new ArrayList<>();
            for (int i = 0; i < sdpArray.length; i++) {
                if (sdpArray[i].contains("a=candidate")) {
                    candidate.add(sdpArray[i]);
                }
            }

            for (int i = 0; i < candidate.size(); i++) {
                log.Debug("WebRTCSession","Value of candidate msgs  :-- " + candidate.get(i));
                final org.json.JSONObject msg = new org.json.JSONObject();
                String targetBareJid = "";
                String fromJid = "";
                String fromDomainAndResource = "";
                String resource = "";
                // The value of jingleIQ.c() has to contain '@' followed later by '/'. The sender
                // is rebuilt as focus@domain/resource with a videobridge, and as resource@domain
                // otherwise.
                if (jingleIQ.c() != null) {
                    fromDomainAndResource = jingleIQ.c().split("@")[1];
                    fromJid = fromDomainAndResource.split("/")[0] ;
                    resource = fromDomainAndResource.split("/")[1] ;
                }
                    if (stack.getOptions().isVideobridge()) {
                        fromJid = stack.getOptions().getFocusJID() + "@" + fromJid + "/" + resource;
                        log.Debug("WebRTCSession","addTransportInfo From Value: " + fromJid);
                    } else {
                        fromJid = resource + "@" + fromJid;
                    }
                if (jingleIQ.getTo() != null) {
                    targetBareJid = jingleIQ.getTo().split("/")[0];
                }
                msg.put("appId", "PBA");
                msg.put("applicationContext", "default");
                msg.put("candidate", candidate.get(i));
                msg.put("clientSessionId", clientSessionId);
                msg.put("from", fromJid);
                msg.put("fromDisplay", "Jordan");

                // the first four candidates belong to audio, the rest to video
                if (i < 4) {
                    log.Debug("WebRTCSession","audio *********** ");
                    msg.put("label", "0");
                    msg.put("id", "audio");
                } else {
                    log.Debug("WebRTCSession","video *********** ");
                    msg.put("label", "1");
                    msg.put("id", "video");
                }

                msg.put("target", targetBareJid);
                msg.put("type", "candidate");
                msg.put("uid", fromJid);
                msg.put("peerConnectionId", stack.getPeerConnectionId());
                msg.put("to", jingleIQ.getFrom());

                // Each candidate is posted separately to the stack thread, after the offer that
                // processSessionInitiate posted.
                stack.getStackThread().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stack.onRTCServerMessage(msg);
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendConfigChangePresence(String configName, boolean configValue, String bodyMsg) {
        log.Debug("WebRTCSession","Config Change Value " + configName);
        // The room address is mucId@server with every 'xmpp' replaced by 'conference'. Mute and
        // unmute names produce the same element carrying the boolean value; any other name sends a
        // presence with only the message and caps.
        String to = mucId +"@" + stack.getXmppServerURL();

        to = to.replace("xmpp","conference");
        final StringBuilder presencemsg = new StringBuilder();
        String body = "<message>" + bodyMsg + "</message>";
        // <videomuted xmlns= "http://jitsi.org/jitmeet/video">true</videomuted>
        String config = "";

        if(configName.equalsIgnoreCase("VideoShutter")) {
            config = "<videomuted xmlns= \"http://jitsi.org/jitmeet/video\">" + configValue + "</videomuted>";
        }else if(configName.equalsIgnoreCase("AudioMute")) {
            config = "<audiomuted xmlns= \"http://jitsi.org/jitmeet/audio\">" + configValue + "</audiomuted>";
        }else if(configName.equalsIgnoreCase("VideoUnShutter")) {
            config = "<videomuted xmlns= \"http://jitsi.org/jitmeet/video\">" + configValue + "</videomuted>";
        }else if(configName.equalsIgnoreCase("AudioUnMute")) {
            config = "<audiomuted xmlns= \"http://jitsi.org/jitmeet/audio\">" + configValue + "</audiomuted>";
        }

        presencemsg.append("<presence to=\""+ to +  "\">" )
                .append(config).append(body)
                .append("<c xmlns=\"http://jabber.org/protocol/caps\" hash=\"sha-1\" node=\"http://www.igniterealtime.org/projects/smack\" ver=\"cvjWXufsg4xT62Ec2mlATkFZ9lk=\"/></presence>");

        Stanza stanza = new Stanza() {
            @Override
            public CharSequence toXML() {
                return presencemsg;
            }
        };

        log.Debug("WebRTCSession","sendConfigChangePresence " + presencemsg);

        sendClientRTCXMPPMessage(stanza);

    }

    public void setRoutingId(String routingId) {
        // Also set statically on XMPPTCPConnection, so it applies to every connection; connect
        // reads routingId for its login.
        this.routingId = routingId;
        XMPPTCPConnection.setRoutingId(routingId);
    }

    public void setTraceId(String traceId) {
        XMPPTCPConnection.setTraceId(traceId);
    }

    public void setMucId(String mucId) {
        this.mucId = mucId;
        // mucId is kept here for room addresses and also set statically on XMPPTCPConnection.
        XMPPTCPConnection.setMucId(mucId);
    }

    public void setTimestamp(String timestamp) {
        XMPPTCPConnection.setTimestamp(timestamp);
    }

    public void setToken(String token) {
        XMPPTCPConnection.setToken(token);
    }

    public void setCreateRoomListener(RoomEventListener listener) {
        roomEventListener = listener;
    }

    public void connect(final WebRTCStack stack, String xmppserver, String type) {

        log.Debug("WebRTCSession","Connecting to xmpp signaling server" + xmppserver);
        // Everything below runs on connectToServerThread, so the caller does not block. Login
        // happens later, in onWebSocketConnected.
        this.xmppServer = xmppserver;

        connectToServerThread = new Thread(new Runnable() {

            @Override
            public void run() {

                XMPPTCPConnectionConfiguration.Builder connectionConfigurationBuilder = XMPPTCPConnectionConfiguration.builder();
                connectionConfigurationBuilder.setHost(stack.getXmppServerURL());

                String auth = routingId;
                // A routingId of u1@svc gives the username u1 and the service svc; the password is
                // empty.
                String username = auth.substring(0, auth.indexOf("@"));
                String serviceName = auth.substring(auth.indexOf("@") + 1, auth.length());

                connectionConfigurationBuilder.setServiceName(serviceName);
                connectionConfigurationBuilder.setUsernameAndPassword(username, "");
                connectionConfigurationBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
                connectionConfigurationBuilder.setResource(null);

                SASLAuthentication.registerSASLMechanism(new SASLDigestMD5Mechanism());

                connectionTCP = new XMPPTCPConnection(connectionConfigurationBuilder.build());
                DataExtension dataExtension = new DataExtension();
                dataExtension.setTraceId(stack.getOptions().getTraceId());
                dataExtension.setHost(stack.getXmppServerURL());
                // The data extension sets the maximum number of participants to 2 and marks the
                // caller as the room creator.
                dataExtension.setMaxparticipants("2");
                if(isInitiator){
                    dataExtension.setIsXMPPRoomCreator(true);
                }else{
                    dataExtension.setIsXMPPRoomCreator(false);
                }

                connectionTCP.addDataExtension(dataExtension);
                connectionTCP.addListener(stack.getSession(clientSessionId));
                try {
                    connectionTCP.setPacketReplyTimeout(stack.getOptions().getXmppServerTimeOut());
                    ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connectionTCP);
                    EntityCapsManager ecm = EntityCapsManager.getInstanceFor(connectionTCP);
                    ecm.enableEntityCaps();

                    // Features advertised for service discovery: caps, Jingle RTP audio and video,
                    // the ICE-UDP transport, the Rayo client, and the two RFC feature URNs.
                    sdm.addFeature("http://jabber.org/protocol/disco#info");
                    sdm.addFeature("http://jabber.org/protocol/caps");
                    sdm.addFeature("urn:xmpp:jingle:apps:rtp:1");
                    sdm.addFeature("urn:ietf:rfc:5761");
                    sdm.addFeature("urn:ietf:rfc:5888");
                    sdm.addFeature("urn:xmpp:jingle:1");
                    sdm.addFeature("urn:xmpp:jingle:apps:rtp:audio");
                    sdm.addFeature("urn:xmpp:jingle:apps:rtp:video");
                    sdm.addFeature("urn:xmpp:jingle:transports:ice-udp:1");
                    sdm.addFeature("urn:xmpp:rayo:client:1");

                    // The socket timeout is armed before connect, so a connect that hangs is still
                    // reported.
                    socketConnectionTimer();
                    connectionTCP.connect();
                } catch (SmackException.NoResponseException e) {
                    // On no response, only the error is reported. Any other failure also
                    // disconnects and tells the room listener.
                    Log.e("WebRTCSession", " Exception while connection  " + e.getMessage());
                    e.printStackTrace();
                    stack.onXMPPError(e.getMessage(), WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED,null);
                } catch (Exception e) {
                    Log.e("WebRTCSession", " Exception while connection  " + e.getMessage());
                    e.printStackTrace();
                    connectionTCP.disconnect();
                    roomEventListener.onDisconnectWebSocket();
                    stack.onXMPPError(e.getMessage(), WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED,null);
                }
            }
        });
        connectToServerThread.start();
    }

    @Override
    public void onJingleMsg(String jingleMsg) {
        // Runs for every stanza. In order, it may record the target JID, fire stack.onReady once,
        // record the focus JID and log media presences; it then either treats a conference result
        // as a focus allocation or passes the stanza to onJingleData.
        log.Debug("WebRTCSession"," Jingle msg : " + jingleMsg);

        // Target JID: taken from a presence with an item that mentions this routing user, does not
        // contain the focus marker and is not unavailable. The from value is the text between
        // 'from=' and '><c', then between the quotes.
        if(!isTargetJIDSet && jingleMsg.toString().contains("<presence") && jingleMsg.toString().contains("<item") && jingleMsg.contains(stack.getOptions().getRoutingId().split("@")[0]) && !jingleMsg.toString().contains("xrtc_sp00f_f0cus") && !jingleMsg.toString().contains("type='unavailable'")) {
            if(jingleMsg.toString().contains("from")){
                log.Debug("TAG","Parsing Target JID");
                String from = jingleMsg.substring(jingleMsg.indexOf("from="), jingleMsg.indexOf("><c"));
                from = from.split("from=")[1];
                from = from.split("'")[1];

                log.Debug("WebRTCSession","Morgan::JID From Presence  " + from);

                stack.getOptions().setTargetJid(from);
            }
            // The jid attribute, between 'jid=' and 'affiliation', decides whether the presence
            // belongs to the far side. When the username equals the first participant entry, any
            // jid other than this client's own counts; otherwise any jid that does not contain the
            // routing user counts.
            if(jingleMsg.toString().contains("jid")){
                log.Debug("TAG","Parsing Target JID");
                String from = jingleMsg.substring(jingleMsg.indexOf("jid="), jingleMsg.indexOf("affiliation"));
                from = from.split("'")[1];
                jid = from;
                log.Debug("WebRTCSession","JID From Presence  " + jid );

                if( stack.getOptions().getUsername().equalsIgnoreCase(stack.getOptions().getParticipantInfo()[0])) {
                    if(!connectionTCP.getMyJID().equalsIgnoreCase(jid)){
                        log.Debug("WebRTCSession"," Sender Called to Home: Target JID Value " + jid);
                        isTargetJIDSet = true;
                    }
                }
                else if (!jid.contains(stack.getOptions().getRoutingId().split("@")[0])){
                    log.Debug("WebRTCSession"," Sender and Receiver are different : Target JID Value " + jid);
                    isTargetJIDSet = true;
                }
            }
            else if(jingleMsg.toString().contains("role='moderator'") && jingleMsg.toString().contains("affiliation='owner'")){
                // Without a jid attribute, a presence with the moderator role and owner
                // affiliation is accepted as the target.
                String from = jingleMsg.substring(jingleMsg.indexOf("from="), jingleMsg.indexOf("><c"));
                log.Debug("WebRTCSession"," Parsing Moderator JID 1" + from);
                String substr = from.substring(from.indexOf(from.split("/")[1]), from.lastIndexOf("'"));
                log.Debug("WebRTCSession"," Parsing Moderator JID 2" + substr);
                log.Debug("WebRTCSession"," Setting Moderator JID to" + substr);
                isTargetJIDSet = true;

            }
        } if(!stack.getOptions().isVideobridge() && isTargetJIDSet &&  countOnReady == 0 && stack.getOptions().isReceive_call()) {

            // A non-bridge receiver is ready once the target is known; countOnReady limits this to
            // one call.
            stack.onReady();
            countOnReady++;

        }
        // Receiver side: the focus JID comes from the first presence that mentions this username
        // and contains an 'xrtc_' occupant. Only the part before '@' goes into the options.
        if(!isFocusJIDSet && stack.getOptions().isReceive_call() && jingleMsg.toString().contains("<presence") && jingleMsg.toString().contains("<item") && jingleMsg.contains(stack.getOptions().getUsername().split("@")[0]) && jingleMsg.toString().contains("xrtc_") && !jingleMsg.toString().contains("type='unavailable'")) {
            if(jingleMsg.toString().contains("jid")){
                log.Debug("TAG","Parsing Focus JID on receiver side");
                String from = jingleMsg.substring(jingleMsg.indexOf("jid="), jingleMsg.indexOf("affiliation"));
                from = from.split("'")[1];
                focusJID = from;
                stack.getOptions().setFocusJID(focusJID.split("@")[0]);
                log.Debug("WebRTCSession","setting Focus JID to " + focusJID.split("@")[0] );

                isFocusJIDSet = true;
            }
        }
        if(jingleMsg.toString().contains("<media")) {
            stack.logToAnalytics("SDK_XMPPOccupantHasStreams");
        }
        // A result with a conference element answers allocateConferenceIQ: the focus JID is stored
        // and the room is created on its own thread.
        if(jingleMsg.toString().contains("result") && (jingleMsg.toString().contains("<conference"))){
            setFocusJID(jingleMsg.toString());
            stack.logToAnalytics("SDK_XMPPFocusJoined");
            startCreateRoomThread();
        }else {
            onJingleData(jingleMsg);
        }
    }

    @Override
    public void onWebSocketConnected() {

        // Cancels the socket timeout and logs in. Only when the connection is both connected and
        // authenticated does it store this client's JID and call stack.onConnected. A login
        // failure disconnects, tells the room listener and reports ERR_XMPP_CONNECTION_FAILED.
        isWebsocketConnected = true;
        stack.logToAnalytics("SDK_XMPPServerConnected");
        if (webSocketTimer != null) {
            webSocketTimer.cancel();
        }
        try {
            connectionTCP.login();
            stack.logToAnalytics("SDK_XMPPAuthenticated");
            if(!connectionTCP.isAuthenticated()){
                stack.logToAnalytics("SDK_XMPPAuthenticationFailed");
            }
            if(connectionTCP.isConnected() && connectionTCP.isAuthenticated()) {
                websocketConnectedSuccess = true;

                if (connectionTCP.getMyJID() != null) {
                    log.Debug("WebRTCSession","Set My Stream JID -- " + connectionTCP.getMyJID());
                    stack.getOptions().setJid(connectionTCP.getMyJID());
                }
                stack.onConnected();
            }
        } catch (Exception e) {
            Log.e("WebRTCSession", " Exception while connection  " + e.getMessage());
            e.printStackTrace();
            connectionTCP.disconnect();
            roomEventListener.onDisconnectWebSocket();
            stack.onXMPPError(e.getMessage(), WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED,null);
        }
    }

    @Override
    public void onSmackException(Exception e) {
        // Library errors after connect are reported as ERR_XMPP_ERROR.
        e.printStackTrace();
        log.Debug("WebRTCSession","Received Smack Exception " + e.getMessage());
        stack.onXMPPError(e.getMessage(), WebRTCError.ErrorCode.ERR_XMPP_ERROR,null);
    }

    private void socketConnectionTimer(){

        // One-shot check after the socket timeout: if the socket has not connected,
        // ERR_CONNECTION_TIMEDOUT is reported. Nothing is torn down here.
        log.Debug("WebRTCSession","Timer is set to " + stack.getOptions().getSocketTimeout() + " milliseconds");
        final TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (!isWebsocketConnected) {
                    log.Debug("WebRTCSession","Socket Connection timed out; exiting socket request");
                    stack.onXMPPError("Socket Connection timed out", WebRTCError.ErrorCode.ERR_CONNECTION_TIMEDOUT,null);
                }
            }
        };

        webSocketTimer = new Timer();
        webSocketTimer.schedule(timeoutTask, stack.getOptions().getSocketTimeout());

    }

    private boolean Isjoinedroom() {
        return isjoinedroom;
    }

    private void setIsjoinedroom(boolean isjoinedroom) {
        this.isjoinedroom = isjoinedroom;
    }

    // Extracts the focus JID from the focusjid attribute of a <conference> result
    private void setFocusJID(String jingleMsg) {
        // Example: "... focusjid='f1@h' x='y'>" is cut at the first '>'. The first space-separated
        // token is focusjid='f1@h', the text between its quotes is f1@h, and f1 goes into the
        // options. Any parse failure is logged and leaves the focus JID unchanged.
        try {
            String focusJidText = jingleMsg.substring(jingleMsg.indexOf("focusjid"));
            focusJidText = focusJidText.substring(0, focusJidText.indexOf(">"));
            String focusAttribute = focusJidText.split(" ")[0];
            focusJID = focusAttribute.split("'")[1];
            stack.getOptions().setFocusJID(focusJID.split("@")[0]);
            log.Debug("WebRTCSession","setting Focus JID to " + focusJID.split("@")[0] );

        } catch (Exception e) {
            e.printStackTrace();
            log.Debug("WebRTCSession","Exception in setFocusJID" + e.getMessage());
        }
    }

    private void addParticipantStatusListner() {
        // Each call registers a new listener on the current muc.
        muc.addParticipantStatusListener(new DefaultParticipantStatusListener() {
            @Override
            public void joined(String s) {
                if (s.endsWith("/" + connectionTCP.getMyJID())) {
                    return; // this client's own entry, which Smack 4.1 can report while its join completes
                }
                log.Debug("WebRTCSession","Participant Joined the Room " + s);
                log.Debug("WebRTCSession","Morgan::TargetJID::" + stack.getOptions().getTargetJid());
                log.Debug("WebRTCSession","Morgan::SourceJid::" + connectionTCP.getMyJID());
                // A participant string of the form room@server/a/b sets the target JID to a/b,
                // unless a target is already known.
                if (!isTargetJIDSet) {
                    final String[] jidParts = s.split("/");
                    if (jidParts.length == 3) {

                        log.Debug("WebRTCSession","Setting the Target Jid TO " + jidParts[1] + "/" + jidParts[2]);

                        stack.getOptions().setTargetJid(jidParts[1] + "/" + jidParts[2]);
                        isTargetJIDSet = true;
                    }
                }
                // Marks the occupant as present, which releases the offers and candidates held
                // back, and tells the app. A non-bridge caller then sends the stored offer and
                // candidates.
                isOccupantJoined = true;

                stack.notifyParticipantStatusToApp("joined", s);


                if(!stack.getOptions().isVideobridge()) {
                    if(!stack.getOptions().isReceive_call()) {
                        sendOfferandCandidates();
                    }
                }
            }

            @Override
            public void left(String s) {
                log.Debug("WebRTCSession","Participant Left the Room " + s);
                stack.notifyParticipantStatusToApp("left", s);

            }

            @Override
            public void kicked(String s, String s1, String s2) {
                log.Debug("WebRTCSession","Participant Kicked outside the Room " + s);
                stack.notifyParticipantStatusToApp("kicked", s);


            }
        });

    }

	private void sendOfferandCandidates() {
		// Sends the stored offerMsg. The queued candidates follow unless delaySendingCandidates is
		// set, in which case onAnswerMessage sends them.
		sendToStack(offerMsg);
		
		stack.logToAnalytics("SDK_OfferSent");
		
		if (!options.isDelaySendingCandidates()) {
			try {
				log.Debug("WebRTCSession", "sendOfferandCandidates::candidatesArray.length() = "
						+ candidatesArray.length());

				for (int i = 0; i < candidatesArray.length(); i++) {
					sendToStack(candidatesArray.getJSONObject(i));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void createAndJoinRoom() {
		log.Debug("WebRTCSession", "createAndJoinRoom start-----");
		// Runs on its own thread and does nothing before connect has created the connection. A
		// bridge caller asks for a conference, and onJingleMsg creates the room when the result
		// arrives. A bridge receiver joins on startJoinRoomThread. A non-bridge receiver joins and
		// starts keep-alives. A non-bridge caller creates or joins, signals onReady and starts
		// keep-alives.
		createAndJoinRoomThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (connectionTCP != null) {
					MultiUserChatManager chatManager = MultiUserChatManager
							.getInstanceFor(connectionTCP);

					if (!stack.getOptions().isVideobridge()) {
						if (chatManager != null) {
							// Non-bridge room name: mucId@ the stack's server, with 'xmpp'
							// replaced by 'conference'.
							muc = chatManager.getMultiUserChat(mucId
									+ "@"
									+ stack.getXmppServerURL().replace("xmpp","conference"));
						}
					}
					try {

						if (stack.getOptions().isVideobridge()) {
							if (!stack.getOptions().isReceive_call()) {
								stack.allocateConferenceIQ();
							} else {
								startJoinRoomThread();
							}
						} else {
							if (stack.getOptions().isReceive_call()) {

								addParticipantStatusListner();
								log.Debug("WebRTCSession" ,"JOINING ROOM with NickName :::::::"+connectionTCP.getMyJID());
								muc.join(connectionTCP.getMyJID());
								createOrjoinedRoomSuccess = true;
								log.Debug("WebRTCSession","Joined Room Succesfully ");
								stack.logToAnalytics("SDK_XMPPJoined");
								roomEventListener.onXmppJoined(mucId);
								startKeepAlivePresenceTimer();
							}
							else
							{
								addParticipantStatusListner();
								log.Debug("WebRTCSession","Creating and Joining Room with NickName :::::::"+connectionTCP.getMyJID());
								muc.createOrJoin(connectionTCP.getMyJID());
								createOrjoinedRoomSuccess = true;
								log.Debug("WebRTCSession","Created Room Succesfully ");
								stack.logToAnalytics("SDK_XMPPJoined");
								roomEventListener.onCreateSuccessRoom(mucId);
								if(!stack.getOptions().isReceive_call() && !stack.getOptions().isVideobridge()) {
									startSession();
								}
								
									startKeepAlivePresenceTimer();
							
							}
								
						}
						
					} catch (SmackException.NoResponseException e) {
						// No response is reported; any other failure is only printed.
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (Exception m) {
						m.printStackTrace();
					}
				}
			}
		});
		createAndJoinRoomThread.start();

	}

	private void startKeepAlivePresenceTimer() {
		// Fixed-rate presence to this client's own JID, first after one second and then every
		// thirty seconds, skipped while not connected; end cancels it.
		TimerTask timerTask = new TimerTask() {	
			@Override
			public void run() {
				if (connectionTCP != null && connectionTCP.isConnected()) {
					sendAlivePresence(connectionTCP.getMyJID());
				}
			}
		};
		
		sendPresenceMsgTimer = new Timer();
		
		sendPresenceMsgTimer.scheduleAtFixedRate(timerTask, 1000, 1000*30); // Send presence for every 30 sec
		
	}

	public void startSession()
	{
		
		// Unrelated to the PeerConnection startSession overloads: it only fires stack.onReady once
		// for a non-bridge session.
		if (!stack.getOptions().isVideobridge()) {
			if (countOnReady == 0) {
				//send onReady once after room joining is successful. 
				stack.onReady();
				countOnReady++;
			}
		}
	}

	// Leaves the chat room, or stops the pending connect and join threads if the room was not joined yet
	public void leaveRoom() {
		// Before login, the connect thread is interrupted. Before a join, the connection is told
		// to stop waiting and the room threads are interrupted, each only when muc is set. After a
		// join, the room is left.
		try {

			if (!websocketConnectedSuccess) {
				log.Debug("WebRTCSession", "Interrupting the connectToServerThread -- leaveRoom");
				if (connectToServerThread != null && !connectToServerThread.isInterrupted()) {
					connectToServerThread.interrupt();
					connectToServerThread = null;
				}
			}

			if (!createOrjoinedRoomSuccess) {
				log.Debug("WebRTCSession", "Set flag to notify Muc to exit from waiting -- leaveRoom");

				if (connectionTCP != null)
					connectionTCP.setDisconnectBeforeRoomJoining(true);

				if (joinRoomThread != null && muc != null && !joinRoomThread.isInterrupted()) {
					log.Debug("WebRTCSession", "Interrupting the joinRoomThread -- leaveRoom");
					joinRoomThread.interrupt();
					joinRoomThread = null;
				}

				if (createRoomThread != null && muc != null && !createRoomThread.isInterrupted()) {
					log.Debug("WebRTCSession", "Interrupting the createRoomThread -- leaveRoom");
					createRoomThread.interrupt();
					createRoomThread = null;
				}

				if (createAndJoinRoomThread != null && muc != null && !createAndJoinRoomThread.isInterrupted()) {
					log.Debug("WebRTCSession", "Interrupting the createAndJoinRoomThread -- leaveRoom");
					createAndJoinRoomThread.interrupt();
					createAndJoinRoomThread = null;
				}

			} else {
				if (muc != null) {
					muc.leave();
				}
			}
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (Exception m) {
			m.printStackTrace();
		}
	}

	public void disconnect() {
		log.Debug("WebRTCSession", "disconnect called from stack");
		// Acts only on XMPP. A connect in progress is interrupted. Then, if connected, either the
		// pending room threads are stopped or the joined room is left; the connection is closed
		// and cleared, and the room listener is told.
		if (xmppEnable) {

			if (!websocketConnectedSuccess) {
				log.Debug("WebRTCSession", "Interrupting the connectToServerThread -- disconnect");
				if (connectToServerThread != null && !connectToServerThread.isInterrupted()) {
					connectToServerThread.interrupt();
					connectToServerThread = null;
				}
			}
			if (connectionTCP != null && connectionTCP.isConnected()) {
				if (!createOrjoinedRoomSuccess) {
					log.Debug("WebRTCSession", "Set flag to notify Muc to exit from waiting");
					connectionTCP.setDisconnectBeforeRoomJoining(true);
					try {

						if (joinRoomThread != null && muc != null
								&& !joinRoomThread.isInterrupted()) {
							log.Debug("WebRTCSession", "Interrupting the joinRoomThread");
							joinRoomThread.interrupt();
							joinRoomThread = null;
						}

						if (createRoomThread != null && muc != null
								&& !createRoomThread.isInterrupted()) {
							log.Debug("WebRTCSession", "Interrupting the createRoomThread");
							createRoomThread.interrupt();
							createRoomThread = null;
						}

						
						if (createAndJoinRoomThread != null && muc != null
								&& !createAndJoinRoomThread.isInterrupted()) {
							log.Debug("WebRTCSession", "Interrupting the createAndJoinRoomThread");
							createAndJoinRoomThread.interrupt();
							createAndJoinRoomThread = null;
						}

					} catch (Exception e) {
						log.Debug("WebRTCSession", "Exception in interrupting joinRoomThread");
					}
				} else {
					if (muc != null) {
						try {
							muc.leave();
						} catch (SmackException.NotConnectedException e) {							
							e.printStackTrace();
						}
					}
				}

				stack.logToAnalytics("SDK_XMPPServerDisconnected");
				
				connectionTCP.disconnect();
				connectionTCP = null;

				roomEventListener.onDisconnectWebSocket();
			}

		}
	}

	public void sendClientRTCXMPPMessage(Stanza stanza) {

		// Without a connection the stanza is dropped silently; send failures are only logged.
		try {

			log.Debug("WebRTCSession", "Sending Stanza " + stanza);

		if (connectionTCP != null) {
			connectionTCP.sendStanza(stanza);
			}

		} catch (Exception e) {

			e.printStackTrace();
			Log.e("WebRTCSession", "Error while sending the messages" + e.getMessage());
		}
	}

	public void sendClientRTCXMPPMessage(JingleIQ jingleMsg) {

		try {

			log.Debug("WebRTCSession", "sending JingleIQ Message ");

		if (connectionTCP != null) {
			connectionTCP.sendStanza(jingleMsg);
		}

		} catch (Exception e) {

			e.printStackTrace();
			Log.e("WebRTCSession", "Error while sending the messages" + e.getMessage());
		}
	}

	public void setPstnCallRefId(String pstnCallRefId) {
		this.pstnCallRefId = pstnCallRefId;
	}

	public Stanza allocatePstnIQ(String toPhone, String callerId) {
		Stanza stanza;
		// Builds a Rayo dial stanza for the caller to send. The target is the source phone number
		// with a '+1' prefix, and the room id and server URL come from the stack options.
		xmppRayo = new XMPPRayo();

		//producing target uri
		String targetJid = "+1"+ stack.getOptions().getSourcePhoneNum();

		stanza = xmppRayo.dial(toPhone, callerId, targetJid, stack.getOptions().getRoomId(),
				"", stack.getOptions().getServerUrl());
		return stanza;
	}

	public Stanza mergePSTNCall(String callId) {

		Stanza stanza;  
		// Merge, hold and unhold pass the reference stored by setPstnCallRefId, which stays null
		// until onJingleData has seen a Rayo result.
		xmppRayo = new XMPPRayo();

		log.Debug("WebRTCSession", "Merge PSTN Call");

		stanza = xmppRayo.merge(callId, stack.getOptions().getUsername(), pstnCallRefId, "",
				stack.getXmppServerURL());
		return stanza;
	}

	public Stanza holdPSTNCall(String callId) {

		Stanza stanza;
		xmppRayo = new XMPPRayo();

		log.Debug("WebRTCSession", " Hold PSTN Call  ");

		stanza = xmppRayo.hold(callId, stack.getOptions().getUsername(), pstnCallRefId, "",
				stack.getXmppServerURL());
		return stanza;
	}

	public Stanza unholdPSTNCall(String callId) {

		Stanza stanza;
		xmppRayo = new XMPPRayo();

		stanza = xmppRayo.unhold(callId, stack.getOptions().getUsername(), pstnCallRefId, "",
				stack.getXmppServerURL());
		return stanza;
	}

	public void endPSTNCall(String callId) {

		xmppRayo = new XMPPRayo();

		log.Debug("WebRTCSession", "Ending the PSTN Call");

		xmppRayo.hangup(callId);
	}

	private void startJoinRoomThread() 
	{
		// Join for a bridge receiver. The room address uses the server passed to connect, and
		// onXmppJoined gets the full room address rather than mucId. Every failure is reported as
		// ERR_XMPP_CONNECTION_FAILED.
		joinRoomThread = new Thread(new Runnable() {
			@Override
			public void run() {

				if (connectionTCP != null) 
				{
					MultiUserChatManager chatManager = MultiUserChatManager
							.getInstanceFor(connectionTCP);

					log.Debug("WebRTCSession", "--------roomId------------------"+ mucId);

					String roomName = mucId+"@"+xmppServer;
					log.Debug("WebRTCSession", "roomName = " + roomName);
					//removing xmpp and replacing with conference
					roomName = roomName.replace("xmpp","conference");

					muc =  chatManager.getMultiUserChat(roomName);
					addParticipantStatusListner();
					
					log.Debug("WebRTCSession", "JOINING ROOM with nickname "
							+ connectionTCP.getMyJID());

					try {
						muc.join(connectionTCP.getMyJID());
						log.Debug("WebRTCSession", "Joined ROOM Successfully");
						stack.logToAnalytics("SDK_XMPPRoomCreated");
						createOrjoinedRoomSuccess = true;
						roomEventListener.onXmppJoined(roomName);
						
					} catch (SmackException.NoResponseException
							| SmackException.NotConnectedException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (XMPPException.XMPPErrorException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (Exception m) {
						m.printStackTrace();
						stack.onXMPPError(m.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					}
				}
			}
		});
		joinRoomThread.start();

	}

	private void startCreateRoomThread() 
	{
		// Creates or joins the room once the conference result has arrived. Failures are reported
		// in the same way, and onCreateSuccessRoom gets mucId.
		createRoomThread = new Thread(new Runnable() {

			@Override
			public void run() {

				if (connectionTCP != null) {
					try {
						MultiUserChatManager chatManager = MultiUserChatManager
								.getInstanceFor(connectionTCP);

						String roomName = mucId+"@"+xmppServer;
						log.Debug("WebRTCSession", "roomName = " + roomName);
						//removing xmpp and replacing with conference
						roomName = roomName.replace("xmpp","conference");

						muc =  chatManager.getMultiUserChat(roomName);


						addParticipantStatusListner();
						
						log.Debug("WebRTCSession", "CREATING & JOINING ROOM with NickName "
								 + connectionTCP.getMyJID());
						
						muc.createOrJoin(connectionTCP.getMyJID());
						createOrjoinedRoomSuccess = true;
						
						log.Debug("WebRTCSession", "CREATED ROOM Successfully");
						stack.logToAnalytics("SDK_XMPPJoined");
						roomEventListener.onCreateSuccessRoom(mucId);
					} catch (SmackException.NoResponseException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (XMPPException.XMPPErrorException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (SmackException e) {
						e.printStackTrace();
						stack.onXMPPError(e.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					} catch (Exception m) {
						m.printStackTrace();
						stack.onXMPPError(m.getMessage(),
								WebRTCError.ErrorCode.ERR_XMPP_CONNECTION_FAILED, null);
					}
				}
			}
		});
		createRoomThread.start();
	}

	private void processSessionInitiate(String sessionInitiate) {

		// The IQ id is the text from the first "id='" to the first "' type", minus the prefix, so
		// <iq id='abc' type='set'> gives abc. The Jingle offer becomes SDP, using the data-call
		// converter for data-channel sessions.
		try {

			stack.logToAnalytics("SDK_XMPPJingleSessionInitiateReceived");

			int startIndex = sessionInitiate.indexOf("id='");
			int endIndex = sessionInitiate.indexOf("' type");
			String subStr = sessionInitiate.substring(startIndex, endIndex);
			String sessionInitiateID = subStr.split("id='")[1];

			log.Debug("WebRTCSession","Received session-initiate IQ message and processing it");
			JingleIQ jingleIQ = xmppJingleDataHandler.createJingleMsg(sessionInitiate);

			if (stack.getOptions().isDataChannel()){
				sdp = xmppJingleDataHandler.convertJingleToSDPForDataCall(jingleIQ);
			}
			else{
				sdp = xmppJingleDataHandler.convertJingleToSDP(jingleIQ, stack.getOptions().isReceive_call(), stack.getOptions().isBroadCast(), stack.getOptions().isVideobridge());

			}


			log.Debug("WebRTCSession"," SDP  :::: " + sdp.toString());

			JSONObject msg = new JSONObject();

			// The sender is rebuilt from jingleIQ.c() as focus@domain/resource with a videobridge,
			// or as resource@domain otherwise.
			String fromSub = jingleIQ.c();

			String fromAddress = "";
			String resource = "";
			if (fromSub != null) {

				fromAddress = fromSub.split("@")[1];
				fromAddress = fromAddress.split("/")[0];
				resource = fromSub.split("@")[1].split("/")[1];
			}

			if (stack.getOptions().isVideobridge()) {
				resource = stack.getOptions().getFocusJID() + "@"+fromAddress+"/"+resource;

			}
			else
			{
				resource = resource+"@"+fromAddress;
			}
			
			msg.put("from",resource);
			msg.put("type", "offer");
			
			log.Debug("WebRTCSession", "Client SID Val - "+jingleIQ.a());
			
			// The session takes its client session id from the Jingle message.
			clientSessionId = jingleIQ.a();
			
			msg.put("clientSessionId", jingleIQ.a());
			msg.put("sdp", sdp.toString());
			msg.put("peerConnectionId", stack.getPeerConnectionId());
			
			// The offer is handed to the stack on its thread. The IQ result goes back to the focus
			// in the room with a videobridge, and to the rebuilt sender otherwise. The SDP's own
			// candidates are then fed in through addTransportInfo.
			stack.getStackThread().post( new Runnable() {
				public void run(){
					try {
						stack.onRTCServerMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});


			//if videobridge, send to the focus jid in the conference room
			if (stack.getOptions().isVideobridge()) {
				resource = this.mucId + "@" + stack.getXmppServerURL() + "/" + stack.getOptions().getFocusJID();
				resource = resource.replace("xmpp","conference");
			}

			sendClientRTCXMPPMessage(xmppJingleDataHandler.createJingleIQResult(sessionInitiateID, resource));
			addTransportInfo(jingleIQ, sdp.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processTransportInfo(String transportInfo) {
		log.Debug("WebRTCSession","Recevied Transport Info message and processing it");

		stack.logToAnalytics("SDK_XMPPJingleTransportInfoReceived");
		           
		try {

		         // One object is reused for every candidate in the message, so each candidate
		         // overwrites the same keys; a copy is kept per candidate and the single post after
		         // the loops delivers all of them.
		         JSONObject candidateJSON = new JSONObject();
		         final List<JSONObject> candidateList = new ArrayList<>();
				 // The IQ id is parsed as in processSessionInitiate.
				 int startIndex = transportInfo.indexOf("id='");
				 int endIndex = transportInfo.indexOf("' type");
				 String subStr = transportInfo.substring(startIndex, endIndex);
				 String transportInfoID = subStr.split("id='")[1];

				 JingleIQ jingleIQ = xmppJingleDataHandler.createJingleMsg(transportInfo);
			
				 // For each content and each of its transports and candidates, the candidate is
				 // turned into an a=candidate line. id is the content name, and label is 0 for
				 // audio and data and 1 for video; any other name keeps the label set for the
				 // previous candidate.
				 for (f content : jingleIQ.d()) {
					 Iterator transportIterator = JingleExtensionUtils.filterByType(
								content.a(k.class), k.class).iterator();

						while (transportIterator.hasNext()) {
								k transport = (k) transportIterator.next();
								Iterator candidateIterator = transport
										.a(c.class).iterator();

								while (candidateIterator.hasNext()) {
									c candidate = (c) candidateIterator.next();

									String candidateLine = "a=candidate:"
											+ SdpJingleConverter
													.candidateToSdpLine(candidate);
									
									candidateJSON.put("appId", "PBA");
									candidateJSON.put("applicationContext", "default");
									candidateJSON.put("candidate", candidateLine);
									candidateJSON.put("clientSessionId", jingleIQ.a());
									candidateJSON.put("fromDisplay", "Demo User");
									candidateJSON.put("id", content.c());
									
									 if (content.c().equals("audio")) {
										 candidateJSON.put("label", "0");

									 }else if (content.c().equals("video")) {
										 candidateJSON.put("label", "1");
									
									 } else if (content.c().equals("data")) {
										 candidateJSON.put("label", "0");

									 }
									
									candidateJSON.put("type", "candidate");
									candidateJSON.put("peerConnectionId", stack.getPeerConnectionId());
									
									if(jingleIQ.getFrom() != null)
									{
									candidateJSON.put("to", jingleIQ.getFrom());
									}

									log.Debug("WebRTCSession","jingleIQ_candidate    *************** "+jingleIQ.toString());
									// An IQ result to the target JID is sent once per candidate,
									// not once per message.
									sendClientRTCXMPPMessage(xmppJingleDataHandler.createJingleIQResult(transportInfoID, stack.getOptions().getTargetJid()));
									candidateList.add(new JSONObject(candidateJSON.toString()));
									
								}

							}
						
					}
					
					// All candidates are delivered in a single post, in the order they appeared.
					stack.getStackThread().post( new Runnable() {	 
					
						public void run()
						{
							try {
								for (JSONObject candidateMsg : candidateList) {
									stack.onRTCServerMessage(candidateMsg);
								}
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
						}
					});
			
		} catch (Exception e) {
		e.printStackTrace();
	}

   }

    private void processSessionAccept(String stanzaXml) {
        log.Debug("WebRTCSession", "Recevied Session Accept and processing it");
        stack.logToAnalytics("SDK_XMPPJingleSessionAcceptReceived");

        // The IQ id is parsed as in processSessionInitiate.
        String messageID = stanzaXml.substring(stanzaXml.indexOf("id='"), stanzaXml.indexOf("' type")).split("id='")[1];

        JingleIQ jid = xmppJingleDataHandler.createJingleMsg(stanzaXml);

        if(stack.getOptions().isDataChannel()){
            sdp = xmppJingleDataHandler.convertJingleToSDPForDataCall(jid);
        }else{
            sdp = xmppJingleDataHandler.convertJingleToSDP(jid,stack.getOptions().isReceive_call(),
                    stack.getOptions().isBroadCast(),
                    stack.getOptions().isVideobridge());
        }

        try {
            final JSONObject msg = new JSONObject();
            // The answer's from field is jid.b() up to the first '/'; the result IQ is addressed
            // with jid.c().
            msg.put("from",jid.b().split("/")[0]);
            msg.put("type","answer");
            msg.put("clientSessionId",jid.a());
            msg.put("sdp",sdp.toString());
            msg.put("peerConnectionId", stack.getPeerConnectionId());
            stack.getStackThread().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        stack.onRTCServerMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            //has to send result for message accept here
            sendClientRTCXMPPMessage(xmppJingleDataHandler.createJingleIQResult(messageID,jid.c()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processConfigSelectionMsg(String stanzaXml) {
        log.Debug("WebRTCSession", "Got ConfigSelection presence Msg");
        try {
            final JSONObject msg = new JSONObject();
            // The reason is the text between the last '<message>' and the first '</message>', so
            // <message>low bw</message> gives 'low bw'.
            String reason = stanzaXml.toString().substring(stanzaXml.lastIndexOf("<message>"), stanzaXml.indexOf("</message>"));
            msg.put("type", "configselection");
            msg.put("clientSessionId", clientSessionId);
            msg.put("reason", reason.split("<message>")[1]);
            stack.getStackThread().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        stack.onRTCServerMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            log.Debug("WebRTCSession", "Exception in processing Config Selection Presence Msg");
        }
    }

    private void sendAnswerMsg(JSONObject message, String msgType) {
        try {
            // Both forms set the flag to 'answer' for sendCandidateMsg. With a videobridge, the
            // Jingle answer goes to the focus in the room. Otherwise it goes to the target JID,
            // using the data converter for data sessions, and sentAccept is set. Parse and JSON
            // errors are only printed.
            if (stack.getOptions().isVideobridge()) {
                this.flag_answer_offer = "answer";
                String sdpString = "" + message.get("sdp");
                if (sdpString != null) {
                    SessionDescription description = SDPFactory.parseSessionDescription(sdpString);
                    String focusJid = (this.mucId + "@" + this.stack.getXmppServerURL() + "/" + this.stack.getOptions().getFocusJID()).replace("xmpp", "conference");
                    String jid = this.stack.getOptions().getJid();
                    boolean initiator = !this.stack.getOptions().isReceive_call();
                    n traceInfo = new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid());
                    JingleIQ jingleIQ = SdpJingleConverter.jingleFromSdp(description, msgType, focusJid, jid, this.stack.getOptions().isVideobridge(), this.stack.getOptions().isBroadCast(), initiator, traceInfo,this.connectionTCP.getMyJID());
                    jingleIQ.a(this.clientSessionId);
                    log.Debug("WebRTCSession", "Sending Answer msg - " + jingleIQ.toString());
                    sendClientRTCXMPPMessage(jingleIQ);
                }
            } else {
                this.flag_answer_offer = "answer";
                String sdpString = "" + message.get("sdp");
                if (sdpString != null) {
                    SessionDescription sessionDescription = SDPFactory.parseSessionDescription(sdpString);
                    String targetJid = this.stack.getOptions().getTargetJid();
                    JingleIQ jingleIqfromSdp = null;
                    Log.e("WebRTCSession", "ANSWER SessionID:::::::::" + targetJid);


                    boolean initiator = !this.stack.getOptions().isReceive_call();
                    if (targetJid != null) {
                        n traceInfo2 = new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid());
                        if (this.isCreateDataSession) {
                            jingleIqfromSdp = SdpJingleConverter.dataJingleFromSdp(sessionDescription, msgType, targetJid, targetJid, traceInfo2);
                        } else {
                            jingleIqfromSdp = SdpJingleConverter.jingleFromSdp(sessionDescription, msgType, targetJid, targetJid, this.stack.getOptions().isVideobridge(), this.stack.getOptions().isBroadCast(), initiator, traceInfo2, this.connectionTCP.getMyJID());
                        }
                        jingleIqfromSdp.a(this.clientSessionId);
                        log.Debug("WebRTCSession", "JingleIQ From Answer SDP " + jingleIqfromSdp.toString());
                    }
                    log.Debug("WebRTCSession", "Sending Answer msg - " + jingleIqfromSdp.toString());
                    sendClientRTCXMPPMessage(jingleIqfromSdp);
                    this.sentAccept = true;
                }
            }
            this.stack.logToAnalytics("SDK_XMPPJingleSessionAcceptSent");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SDPParseException e2) {
            e2.printStackTrace();
        }
    }

    private void sendOfferMsg(JSONObject message, String msgType) {
        JingleIQ jingleIQ = null;
        // Builds a Jingle session-initiate from the offer SDP, addressed inside the room as
        // mucId@conference server/ the part of the message's to before '@'. For media calls, the
        // second address uses the target JID. The IQ goes to the target JID and carries
        // clientSessionId.
        flag_answer_offer= "offer";
        try {
            sdp = SDPFactory.parseSessionDescription(message.get("sdp").toString());
            JingleIQ jingleFromSdp = null;
            n traceInfo = new n(stack.getOptions().getEvent(), stack.getOptions().getTraceId(), stack.getOptions().getNodeid(), stack.getOptions().getCnodeid(), stack.getOptions().getUnodeid());

            if (isCreateDataSession) {
                jingleFromSdp = SdpJingleConverter.dataJingleFromSdp(sdp, msgType, this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + message.getString("to").split("@")[0], this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + message.getString("to").split("@")[0], traceInfo);
            }else {

                boolean initiator = !this.stack.getOptions().isReceive_call();
                log.Debug("WebRTCSession", "Robin::Initiator = " + this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + this.stack.getOptions().getTargetJid().split("/")[0]);

                jingleFromSdp = SdpJingleConverter.jingleFromSdp(sdp, msgType, this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + message.getString("to").split("@")[0], this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + this.stack.getOptions().getTargetJid().split("/")[0], this.stack.getOptions().isVideobridge(), this.stack.getOptions().isBroadCast(), initiator, traceInfo,this.connectionTCP.getMyJID());
            }

            jingleIQ = jingleFromSdp;
            jingleIQ.setTo(stack.getOptions().getTargetJid());
            jingleIQ.a(clientSessionId);
            log.Debug("WebRTCSession", "Sending Offer Msg " + jingleIQ.toString());
            sendClientRTCXMPPMessage(jingleIQ);
            sentSessionInitiate = true;
        } catch (SDPParseException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    private void sendCandidateMsg(JSONObject message) {
        JingleIQ candidatesToJingleIQ;
        try {
            String candidate;
            String sdpMid;
            String focusJid;
            String targetJid;
            // Each candidate becomes a one-candidate transport-info. With a videobridge, the
            // addressing follows the flag left by the last offer or answer: after an answer it
            // goes to the focus in the room; after an offer, the receiver uses the room name and
            // the incoming session id, and the caller uses the target JID.
            if (stack.getOptions().isVideobridge()) {
                candidate = message.getString("candidate");
                sdpMid = message.getString("id");
                List asList = Arrays.asList(new String[]{candidate});
                if (stack.getOptions().isReceive_call()) {
                    candidatesToJingleIQ = SdpJingleConverter.candidatesToJingleIQ(asList, this.clientSessionId, sdpMid, new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid()));
                    log.Debug("WebRTCSession", " JingleIQ From SDP " + candidatesToJingleIQ.toString());
                    focusJid = (this.mucId + "@" + this.stack.getXmppServerURL() + "/" + this.stack.getOptions().getFocusJID()).replace("xmpp", "conference");
                    // part of the focus JID before its last "@"
                    String roomName = focusJid.substring(0, focusJid.lastIndexOf("@"));
                    if (this.flag_answer_offer.equals("answer")) {
                        candidatesToJingleIQ.setTo(focusJid);
                        candidatesToJingleIQ.c(focusJid);
                    } else if (this.flag_answer_offer.equals("offer")) {
                        candidatesToJingleIQ.c(roomName);
                        candidatesToJingleIQ.setFrom(roomName);
                        candidatesToJingleIQ.a(this.stack.getIncomingSessionID());
                    }
                } else {
                    candidatesToJingleIQ = SdpJingleConverter.candidatesToJingleIQ(asList, this.clientSessionId, sdpMid, new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid()));
                    log.Debug("WebRTCSession", " JingleIQ From SDP " + candidatesToJingleIQ.toString());
                    focusJid = (this.mucId + "@" + this.stack.getXmppServerURL() + "/" + this.stack.getOptions().getFocusJID()).replace("xmpp", "conference");
                    if (this.flag_answer_offer.equals("answer")) {
                        candidatesToJingleIQ.setTo(focusJid);
                        candidatesToJingleIQ.c(focusJid);
                    } else if (this.flag_answer_offer.equals("offer")) {
                        candidatesToJingleIQ.setTo(this.stack.getOptions().getTargetJid());
                        candidatesToJingleIQ.c(focusJid);
                    }
                }
                log.Debug("WebRTCSession", "Sending Transport Info msg with flag flag_answer_offer " + candidatesToJingleIQ.toString() + " " + this.flag_answer_offer);
                sendClientRTCXMPPMessage(candidatesToJingleIQ);
            } else {
                candidate = message.getString("candidate");
                sdpMid = message.getString("id");
                List asList2 = Arrays.asList(new String[]{candidate});
                if (stack.getOptions().isReceive_call()) {
                    candidatesToJingleIQ = SdpJingleConverter.candidatesToJingleIQ(asList2, this.stack.getIncomingSessionID(), sdpMid, new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid()));
                    log.Debug("WebRTCSession", " JingleIQ From SDP " + candidatesToJingleIQ.toString());
                    String myJID = connectionTCP.getMyJID();
                    log.Debug("WebRTCSession", "Candidate Incoming Call Receiver " + myJID);
                    targetJid = stack.getOptions().getTargetJid();
                    // Without a videobridge the flag is set just before it is tested, so a
                    // receiver always takes the answer addressing and a caller always takes the
                    // offer addressing; the receiver uses the incoming session id.
                    flag_answer_offer= "answer";
                    if (this.flag_answer_offer.equals("answer")) {
                        candidatesToJingleIQ.setTo(targetJid);
                        candidatesToJingleIQ.c(myJID);
                        candidatesToJingleIQ.setFrom(myJID);
                    } else if (this.flag_answer_offer.equals("offer")) {
                        candidatesToJingleIQ.setTo(targetJid);
                        candidatesToJingleIQ.c(myJID);
                        candidatesToJingleIQ.setFrom(myJID);
                        candidatesToJingleIQ.a(stack.getIncomingSessionID());
                    }
                } else {
                    candidatesToJingleIQ = SdpJingleConverter.candidatesToJingleIQ(asList2, this.clientSessionId, sdpMid, new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid()));
                    String jid = stack.getOptions().getJid();

                    log.Debug("WebRTCSession", "Candidate Outgoing Call Receiver " + jid);
                    targetJid = this.stack.getOptions().getTargetJid();
                    this.flag_answer_offer = "offer";
                    if (this.flag_answer_offer.equals("answer")) {
                        candidatesToJingleIQ.setTo(targetJid);
                        candidatesToJingleIQ.b(jid);
                        candidatesToJingleIQ.setFrom(jid);
                        for (ContentPacketExtension jingleContent : candidatesToJingleIQ.getContentList()) {
                            jingleContent.setCreator(ContentPacketExtension.CreatorEnum.responder);
                        }
                    } else if (this.flag_answer_offer.equals("offer")) {
                        candidatesToJingleIQ.setTo(this.stack.getOptions().getTargetJid());
                        candidatesToJingleIQ.c(this.stack.getOptions().getTargetJid());
                        candidatesToJingleIQ.b(jid);
                        candidatesToJingleIQ.setFrom(jid);
                    }
                }
                log.Debug("WebRTCSession", "Sending Transport Info msg with flag flag_answer_offer " + candidatesToJingleIQ.toString() + " " + this.flag_answer_offer);
                sendClientRTCXMPPMessage(candidatesToJingleIQ);
            }
            stack.logToAnalytics("SDK_XMPPJingleTransportInfoSent");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void sendConfigSelectionPresenceMsg(JSONObject message) {
        // Missing mute flags count as false, so a media value of audio without audiomute sends
        // AudioUnMute. A media value other than audio or video sends nothing.
        try {
            String reason;
            String media;
            if (message.has("reason")) {
                reason = message.getString("reason");
            } else {
                reason = "";
            }
            if (message.has("media")) {
                media = message.getString("media");
            } else {
                media = "";
            }
            boolean audioMute = false;
            boolean videoMute = message.has("videomute") ? message.getBoolean("videomute") : false;
            if (message.has("audiomute")) {
                audioMute = message.getBoolean("audiomute");
            }
            if (media.equalsIgnoreCase("audio") && audioMute) {
                sendConfigChangePresence("AudioMute", audioMute, reason);
            } else if (media.equalsIgnoreCase("video") && videoMute) {
                sendConfigChangePresence("VideoShutter", videoMute, reason);
            } else if (media.equalsIgnoreCase("audio") && !audioMute) {
                sendConfigChangePresence("AudioUnMute", audioMute, reason);
            } else if (media.equalsIgnoreCase("video") && !videoMute) {
                sendConfigChangePresence("VideoUnShutter", videoMute, reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private class PCObserver implements PeerConnection.Observer {
        /**
         * Candidate messages from this observer carry the id it was created with.
         */
        String peerConnectionId;

        public PCObserver(String peerConnectionId) {
            this.peerConnectionId = peerConnectionId;
        }

        private String ICEGatheringTypeToString(PeerConnection.IceGatheringState iceGatheringState) {
            // Maps gathering states to analytics event names; any other state gives the unknown
            // name.
            String iceType = "SDK_UnknownICEGatheringState";
            switch (iceGatheringState) {
                case NEW:
                    iceType = "SDK_ICEGatheringNew";
                    break;
                case GATHERING:
                    iceType = "SDK_ICEGatheringGathering";
                    break;
                case COMPLETE:
                    iceType = "SDK_ICEGatheringComplete";
                    break;
            }
            return iceType;
        }

        private String ICEConnectionTypeToString(PeerConnection.IceConnectionState connectionType) {
            String iceType = "SDK_UnknownICEConnectionState";
            switch (connectionType) {
                case NEW:
                    iceType = "SDK_ICEConnectionNew";
                    break;
                case CHECKING:
                    iceType = "SDK_ICEConnectionChecking";
                    break;
                case CONNECTED:
                    iceType = "SDK_ICEConnectionConnected";
                    break;
                case COMPLETED:
                    iceType = "SDK_ICEConnectionCompleted";
                    break;
                case FAILED:
                    iceType = "SDK_ICEConnectionFailed";
                    break;
                case DISCONNECTED:
                    iceType = "SDK_ICEConnectionDisconnected";
                    break;
                case CLOSED:
                    iceType = "SDK_ICEConnectionClosed";
                    break;
            }
            return iceType;
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Relay filtering checks for the substring 'relay' in the candidate SDP. The message's
            // label carries the m-line index and its id carries the mid.
            if (options.isForceRelay() && !candidate.sdp.contains("relay")) {
                log.Debug("WebRTCSession","Not a relay candidate, so ignoring it");
                return;
            } else {
                JSONObject jmessage;
                try {
                    jmessage = new JSONObject();
                    jmessage.put("type", RTCEventTypes.candidate.toString());
                    jmessage.put("label", candidate.sdpMLineIndex);
                    jmessage.put("id", candidate.sdpMid);
                    jmessage.put("candidate", candidate.sdp);
                    jmessage.put("peerConnectionId", this.peerConnectionId);
                } catch (JSONException e) {
                    log.Debug("WebRTCSession",e.getMessage());
                    return;
                }
                if (useChannel)
                    sendToChannel(jmessage);
                else {
                    // Hold candidates back until an occupant has joined or while delaying is requested
                    if ((!isOccupantJoined && !stack.getOptions().isVideobridge())
                            || options.isDelaySendingCandidates()) {
                        // Held candidates are sent by sendOfferandCandidates when an occupant
                        // joins, or by onAnswerMessage when delaying is on.
                        candidatesArray.put(jmessage);
                    } else {
                        sendToStack(jmessage);
                    }
                }
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState arg0) {
            log.Debug("WebRTCSession","Signaling state Change ");
            log.Debug("WebRTCSession",arg0.toString());
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            log.Debug("WebRTCSession","onRemoteStreamAdded(stream) called... ##########");
            // A broadcasting caller only sends, so the remote stream is not reported to it.
            if (!(options.getStreamOptions().getBroadcast() && isInitiator)) {
                log.Debug("WebRTCSession","onRemoteStreamAdded(stream) called... **************");
                observer.onSessionRemoteVideoAvailable(mediaStream,null);
            }
            log.Debug("WebRTCSession","onRemoteStreamAdded(stream) called...");
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            // A channel opened by the far side replaces the field, and the same observer type
            // handles it.
            dataChannel = dc;
            log.Debug("WebRTCSession","label of data channel in onDataChannel:::" + dataChannel.label());
            dataChannel.registerObserver(new DataChannelObserver());
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
            stack.logToAnalytics(ICEConnectionTypeToString(iceConnectionState));
            log.Debug("WebRTCSession","Ice Connection Change " + iceConnectionState.toString());
            // ICE failure: the flag is set first so that end skips dispose, the metric and stats
            // are sent, and the session ends with ERR_ICE_CONNECTION_ERROR and a bye.
            if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                isICEConnectionFailed = true;
                log.Debug("WebRTCSession","Ice failed; end the session");
                stack.statsCollector.stopMetric(getSelf(), "mediaConnectionTime");
                JSONObject sessionStats = stack.statsCollector.getSessionStats(getSelf()).getAllStats();
                stack.sendSessionStats("sessions",sessionStats);
                end("connectivity problem",true,WebRTCError.ErrorCode.ERR_ICE_CONNECTION_ERROR,null);

            } else if(iceConnectionState == PeerConnection.IceConnectionState.CHECKING) {
                // Each CHECKING callback starts another two-minute watchdog thread.
                log.Debug("WebRTCSession","Ice Connection CHECKING. wait for 2 min");
                try {

                    checkIceConnection();

                } catch (InterruptedException e) {
                    log.Debug("WebRTCSession",e.getMessage());
                }
            } else if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                // CONNECTED records the state for the watchdog, sends stats, cancels any pending
                // disconnect check and, on XMPP, reports onSessionConnect on the stack thread.
                log.Debug("WebRTCSession","ICE Connection got connected");
                isSendingPingPongMsg = false;
                lNewState = iceConnectionState;
                stack.statsCollector.stopMetric(getSelf(), "mediaConnectionTime");
                JSONObject sessionStats = stack.statsCollector.getSessionStats(getSelf()).getAllStats();
                stack.sendSessionStats("sessions",sessionStats);
                WebRTCStatReport.setTurnIPAvailabilityStatus(false);
                if (iceDisconnectTimer != null) {
                    log.Debug("WebRTCSession","ICE connection connected, so canceling iceDisconnectTimer");
                    iceDisconnectTimer.cancel();
                    iceDisconnectTimer = null;
                }
                if (xmppEnable) {
                    stack.getStackThread().post(new Runnable() {
                        public void run() {
                            observer.onSessionConnect();
                            log.Debug("WebRTCSession"," onSessionConnect onIceConnectionChange ---");
                        }
                    });
                }

            } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                // DISCONNECTED waits for options.getPingResponseTimeout(). The task compares the
                // captured state, which is DISCONNECTED, so whether it reports
                // ERR_REMOTE_UNREACHABLE depends on a later CONNECTED callback cancelling
                // iceDisconnectTimer first.
                log.Debug("WebRTCSession","ICE Connection got disconnected");
                TimerTask iceDisconnectTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        log.Debug("WebRTCSession","iceDisconnectTimerTask");
                        if (iceConnectionState != PeerConnection.IceConnectionState.CONNECTED) {
                            observer.onSessionError(WebRTCError.ErrorCode.ERR_REMOTE_UNREACHABLE,null);
                        } else {
                            iceDisconnectTimer.cancel();
                            iceDisconnectTimer = null;
                        }
                    }
                };
                iceDisconnectTimer = new Timer();
                iceDisconnectTimer.schedule(iceDisconnectTimerTask, options.getPingResponseTimeout());
            }
        }

        // Ends the session if ICE is not connected within two minutes
        private void checkIceConnection() throws InterruptedException {
            // Sleeps 120000 ms on a new thread, then ends the session with
            // ERR_ICE_CONNECTION_TIMEOUT unless lNewState has become CONNECTED, the session has
            // quit, or it is already disconnected.
            log.Debug("WebRTCSession", "Checking Ice connection change");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(120000);
                        PeerConnection.IceConnectionState connectionState = lNewState;
                        if (lNewState != PeerConnection.IceConnectionState.CONNECTED && !quit[0]
                                && !state.equals(State.disconnected)) {
                            end("Ice connection change", true, WebRTCError.ErrorCode.ERR_ICE_CONNECTION_TIMEOUT, null);
                        }
                    }catch (InterruptedException e){
                        stack.logToAnalytics("SDK_ERROR");
                        log.Debug("WebRTCSession", "ERROR in checking connection time out");
                    }
                }
            }).start();
        }

        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState iceGatheringState) {
            log.Info("WebRTCSession","Ice Gathering Change ");
            log.Debug("WebRTCSession",iceGatheringState.toString());
            stack.logToAnalytics(ICEGatheringTypeToString(iceGatheringState));
            // On COMPLETE an end-of-candidates marker is built and sent on the Channel and plain
            // paths. On XMPP it is not sent; a non-bridge receiver sends its stored Jingle answer
            // at this point instead.
            if (iceGatheringState.equals(PeerConnection.IceGatheringState.COMPLETE)) {
                JSONObject lmessage;
                try {
                    lmessage = new JSONObject();
                    lmessage.put("type", RTCEventTypes.candidate.toString());
                    lmessage.put("last", true);
                    lmessage.put("reason", "candidatesExhausted");
                    lmessage.put("peerConnectionId", peerConnectionIdGen);
                } catch (JSONException e) {
                    log.Debug("WebRTCSession",e.getMessage());
                    return;
                }
                if(useChannel){
                    log.Info("WebRTCSession","Last candidate; using channel");
                    log.Debug("WebRTCSession",lmessage.toString());
                    stack.logToAnalytics("SDK_SendingAllCandidate");
                    sendToChannel(lmessage);
                }
                else if(xmppEnable) {
                    if (stack.getOptions().isReceive_call() && !stack.getOptions().isVideobridge()) {
                        log.Debug("WebRTCSession", "ICE Gathering Completed, Sending Answer Message");
                        sendAnswerMsg(answermsg, "answer");
                    }
                }else {
                    sendToStack(lmessage);
                }
            }
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            log.Debug("WebRTCSession", "Removed remote stream");
            observer.onSessionRemoteVideoUnavailable(stream,null);
        }
    }

    private class DataChannelObserver implements DataChannel.Observer {

        @Override
        public void onStateChange() {
            // Reports OPEN to the observer only once per open; CLOSING clears the flag, so a later
            // OPEN is reported again.
            log.Info("WebRTCSession","onStateChange 2 " + dataChannel.state());
            if (dataChannel.state() == DataChannel.State.OPEN &&
                    !isDataChannelOpened) {
                isDataChannelOpened = true;
                observer.onDataChannelConnect();
            } else if (dataChannel.state() == DataChannel.State.CLOSING) {
                isDataChannelOpened = false;
            }
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            log.Info("WebRTCSession", "DataChannelObserver: onMessage");
            ByteBuffer data = buffer.data;
            // Copies the payload out of the buffer.
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            try {
                // Short messages are JSON control messages or the tail of image data; longer ones are image data
                if (bytes.length < 500) {
                    // Messages under 500 bytes are tried as JSON control messages. start opens
                    // /sdcard/datachannel.jpg, replacing earlier content and closing any previous
                    // stream. stop with the remembered dataId closes the file and gives its path
                    // to the observer; a different id reports ERR_DATA_RECEIVED.
                    String message = new String(bytes, "UTF-8");
                    JSONObject dataMsg = new JSONObject(message);
                    String action = dataMsg.getString("action");
                    if (action != null) {
                        if (action.equals("start")) {
                            log.Info("WebRTCSession", "DataChannelObserver: start");
                            receivedDataId = dataMsg.getString("dataId");
                            File imgFile = new File("/sdcard/" + "datachannel.jpg");
                            if (!imgFile.exists()) {
                                imgFile.createNewFile();
                            }
                            if (fileOuputStream != null) {
                                fileOuputStream.close();
                            }
                            fileOuputStream = new FileOutputStream("/sdcard/" + "datachannel.jpg");
                        } else if (action.equals("stop")) {
                            log.Info("WebRTCSession", "DataChannelObserver: stop");
                            String dataIdRec = dataMsg.getString("dataId");
                            if (dataIdRec.equals(receivedDataId)) {
                                fileOuputStream.close();
                                observer.onSessionDataWithImage("/sdcard/" + "datachannel.jpg");
                            } else {
                                observer.onSessionError(WebRTCError.ErrorCode.ERR_DATA_RECEIVED,null);
                            }
                        }
                    }
                } else if (fileOuputStream != null) {
                    // Longer messages are image chunks and are appended to the open file; they are
                    // ignored if no start has been received.
                    fileOuputStream.write(bytes);
                } else {
                    log.Debug("WebRTCSession", "DataChannelObserver: data received before start; ignoring");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                // A short message that is not JSON, such as a final image chunk under 500 bytes,
                // is also appended when a file is open.
                if (fileOuputStream != null) {
                    try {
                        fileOuputStream.write(bytes);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    public enum StatKeys {
        bytesSent,
        bandwidth,
        frameHeight,
        frameWidth,
        frameRate
    }
}
