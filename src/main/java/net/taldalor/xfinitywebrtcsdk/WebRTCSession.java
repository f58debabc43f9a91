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

/**
 * One call session. Signalling goes through a Channel when useChannel is set, through XMPP when
 * xmppEnable is set, and otherwise through the stack. Both flags are read from the stack in every
 * constructor.
 */
public class WebRTCSession implements XMPPTCPConnection.MyListener {

    /**
     * Ordered from worst (value 1) to best (value 5), so a higher value always means a better
     * network.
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

    private boolean isTargetJIDSet = false;
    private boolean isFocusJIDSet = false;
    private boolean isjoinedroom = false;

    private boolean isOccupantJoined = false;

    String xmppServer;
    String routingId;
    String mucId;
    String focusJID;
    String jid;


    XMPPTCPConnection connectionTCP;
    MultiUserChat muc;

    public static interface RoomEventListener {

        public void onCreateSuccessRoom(String tokenname);

        public void onXmppJoined(String tokenname);

        public void onDisconnectWebSocket();
    }

    RoomEventListener roomEventListener;

    static final String TAG = "WebRTCSession";
    private JSONObject offerMsg;
    private boolean sdkLogs = true; // Default logging enable, This will be updated from options while creating
    // session
    private boolean usebandwidthlimit = true; // Default bandwidth limit enable, This will be updated from options
    // while creating session
    private boolean useLoggingPreference = true; //default logging enable, This will be updated from options while
    // creating session

    private int MessageId;
    private PeerConnection.IceConnectionState lNewState = PeerConnection.IceConnectionState.NEW;
    /**
     * A one-element array keeps the field final while its content can still change, including from
     * anonymous inner classes.
     */
    private final Boolean[] quit = new Boolean[]{false};
    private boolean isVideoremoved = false;
    private Connection connection = null;
    private int statsTimeCounter = 10;
    JSONObject streamInfo_ = new JSONObject();
    public JSONObject timinginfo = new JSONObject();
    JSONObject turnIp_ = new JSONObject();
    private FileOutputStream fileOuputStream = null;
    private Channel sessionChannel;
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


    private static String turnAvailability;
    private String tmpPeerConnectionID;
    private DataChannel dataChannel;
    private PeerConnectionFactory factory;

    /**
     * Wraps one PeerConnection. Its state is always connecting when built, and its queue of remote
     * candidates starts empty.
     */
    private class Connection {
        public PeerConnection pc;
        public State state;

        public Connection(PeerConnection pc) {
            this.pc = pc;
            state = State.connecting;
            log.Info(TAG, "created connection ");
        }


        public  LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<>();
    }

    private int NETWORK_CHECK_VAL = 5;
    private int offsetTotalPacket = 0;
    private int offsetPacketLoss = 0;

    private PeerConnection peerConnection = null;

    private Timer sendPresenceMsgTimer = null;
    private boolean isSessionStarted = false;

    private Timer webSocketTimer = null;
    private boolean isWebsocketConnected = false;
    private boolean isReceivedPingResponse = false;
    private boolean isSendingPingPongMsg = false;
    private Timer checkPingResponseTime = null;

    private Timer iceDisconnectTimer = null;
    private boolean isICEConnectionFailed = false;
    private Boolean isOutgoing = true;

    private Map<String, Connection> pcs = new HashMap<>();

    private final MediaConstraints mediaConstraints = new MediaConstraints();
    private final MediaConstraints pcConstraints = new MediaConstraints();

    private NetworkQuality networkQualityLevel = NetworkQuality.WebRTCGoodNetwork;
    /**
     * Starts at WebRTCBadNetwork while networkQualityLevel starts at WebRTCGoodNetwork, so the old
     * and current levels differ until they are updated.
     */
    private NetworkQuality oldNetworkQualityLevel = NetworkQuality.WebRTCBadNetwork;

    private NetworkQuality currentRTTLevel = NetworkQuality.WebRTCGoodNetwork;
    private NetworkQuality currentPacketLossLevel = NetworkQuality.WebRTCGoodNetwork;
    private NetworkQuality currentBWLevel = NetworkQuality.WebRTCGoodNetwork;
    /**
     * Starts at WebRTCBadNetwork, unlike the three new per-metric levels below, which start at
     * WebRTCGoodNetwork.
     */
    private NetworkQuality newNetworkQualityLevel = NetworkQuality.WebRTCBadNetwork;

    private int networkQualityLevelUpdated = 0;

    private NetworkQuality newRTTLevel = NetworkQuality.WebRTCGoodNetwork;
    private NetworkQuality newPacketLossLevel = NetworkQuality.WebRTCGoodNetwork;
    private NetworkQuality newBWLevel = NetworkQuality.WebRTCGoodNetwork;

    /**
     * Each of these arrays holds five int entries, all 0 at creation.
     */
    private int[] rttArray = new int[5];
    private int[] packetLossArray = new int[5];
    private int[] BandwidthArray = new int[5];

    private String flag_answer_offer;

    private String pstnCallRefId;

    Boolean isCreateDataSession = false;
    Boolean isDataChannelOpened = false;
    Boolean keepSendingData = true;

    String receivedDataId = null;
    private XMPPJingleDataHandler xmppJingleDataHandler = new XMPPJingleDataHandler();
    boolean sentSessionInitiate = false;
    boolean sentAccept = false;
    SessionDescription sdp = null;
    private SdpObserver sdpObserver = null;


    Thread createAndJoinRoomThread = null;
    Thread joinRoomThread = null;
    Thread createRoomThread = null;
    Thread connectToServerThread = null;
    boolean websocketConnectedSuccess = false;
    boolean createOrjoinedRoomSuccess = false;


    private JSONObject answermsg = null;

    XMPPRayo xmppRayo = null;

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
    private State state;
    Timer timer_offer;
    /**
     * The WebRTCSessionObserver which is registered to watch this session
     */
    private WebRTCSessionObserver observer;
    /*
     * Video statistics
     */
    private String initialOfferSDP;
    private int arrayIndex = 0;
    private JSONObject generalStat, txAudioStat, txVideoStat, rxAudioStat, rxVideoStat;
    private StatArray statarray;
    private Boolean isInitiator;
    private String initialPeerConnectionId;
    private String peerConnectionIdGen;

    private String rtcgSessionId;

    private boolean xmppEnable;

    private boolean useChannel;

    private WebRTCStatReport webrtcStatReport;

    TimerTask capabiltyMsgTimer;

    TimerTask offerTimer;
    TimerTask qAction;

    LinkedList<PeerConnection.IceServer> updatedIceServers;

    /**
     * Creates a session that is not the initiator.
     *
     * @param sessionId The client session id
     * @param stack     The stack which will manage this session
     */
    public WebRTCSession(String sessionId, WebRTCStack stack) {
        // This constructor leaves target, options and the stat objects null. Code that reads them
        // needs one of the fuller constructors or setOptions first.
        isInitiator = false;
        this.clientSessionId = sessionId;
        this.stack = stack;
        this.state = State.inactive;

        this.useChannel = this.stack.getUseChannel();
        this.xmppEnable = this.stack.getXmppEnable();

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
        xmppEnable = stack.getXmppEnable();
        // The session initiates only when the stack is not set to receive calls. Otherwise it
        // takes the callee role.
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

        // options must be non-null here; a null value throws NullPointerException from this
        // constructor.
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
        // Always the callee role. rtcgSessId is the id start() passes when it opens the channel
        // for an incoming call.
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

    /**
     * A null stream keeps the current local stream, but the session is marked as not outgoing
     * either way.
     */
    public void attachStream(WebRTCStream stream) {
        if (stream != null) {
            lstream = stream;
        }
        isOutgoing = false;
    }


    /**
     * The count is stamped only when absent, so a message that already has one keeps its number.
     * If stamping fails, the message is dropped. sessionChannel must already have been created by
     * start().
     */
    public void sendToChannel(JSONObject msg) {
        try {
            if (!msg.has("count")) {
                msg.put("count", stack.getAndUpdateCount());
            }
        } catch (JSONException e) {
            log.Debug(TAG, "Message not sent");
            return;
        }

        sessionChannel.sendSessionMessage(msg);
    }

    /**
     * Fills in routing fields, then delivers the message. Without XMPP it goes to the stack; with
     * XMPP the route depends on the message type.
     */
    public void sendToStack(JSONObject answermsg) {
        try {
            if (!answermsg.has("count")) {
                answermsg.put("count", stack.getAndUpdateCount());
            }
            answermsg.put("clientSessionId", this.clientSessionId);
            // Addressing follows the role. As initiator, from is the own alias and to is the
            // target; as callee, the two are swapped.
            if (this.isInitiator) {
                answermsg.put("to", this.target);
                answermsg.put("from", stack.getAlias());
            } else {
                answermsg.put("from", this.target);
                answermsg.put("to", stack.getAlias());
            }
            // org.json removes a key when it is put with a null value. So when target is null on
            // the callee side, from is absent and uid is not set.
            if (answermsg.has("from")) {
                answermsg.put("uid", answermsg.get("from"));
            }
            answermsg.put("target", this.target);
        } catch (JSONException e) {
            log.Debug(TAG, "Message not sent");
            return;
        }

        if (xmppEnable == false) {

            stack.sendRTCMessage(answermsg);
        } else {
            String msgtype = null;
            try {

                if (answermsg.has("type")) {
                    msgtype = "" + answermsg.get("type");
                }

                // An answer is always stored in this.answermsg, but it is sent right away only
                // when the videobridge option is on. The answer and candidate types are matched
                // case-sensitively; the others ignore case.
                if(msgtype.equals("answer")) {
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
                    // A Bye message sends nothing. It only makes the session leave its multi-user
                    // chat room.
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
        String audiossrc = SdpJingleConverter.getAudioSsrc();
        String videossrc = SdpJingleConverter.getVideoSsrc();

        final StringBuilder presencemsg = new StringBuilder();
        // Broadcast on a sender gives sendonly, broadcast on a receiver gives recvonly, and
        // sendrecv applies otherwise. For example, broadcast with receive_call false gives
        // sendonly for both the audio and video sources.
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

        // The stanza returns the built text exactly as it is, so the presence markup has to be
        // complete and well-formed before sending.
        Stanza packet = new Stanza() {
            @Override
            public CharSequence toXML() {
                return presencemsg;
            }
        };

        log.Debug(TAG, "send presence for ice checks  audio video = " + presencemsg);
        sendClientRTCXMPPMessage(packet);
    }

    /**
     * A keepalive presence that carries only the capabilities element, with no media sources.
     */
    private void sendAlivePresence(String to) {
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
        log.Debug(TAG, "Setting observer...");
        this.observer = observer;
    }


    /**
     * Returns the options of this session.
     */
    public WebRTCSessionOptions getOptions() {
        return this.options;
    }

    /**
     * Requires options to be non-null.
     */
    public WebRTCSessionOptions getRemoteOptions() {
        return this.options.getReciprical();
    }

    /**
     * A null options argument keeps the current options. The observer is always replaced, even
     * with null.
     */
    public void answer(WebRTCSessionObserver observer, WebRTCSessionOptions options) {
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

    /**
     * Resets state to inactive and sets target to "temp" before the request goes out. The request
     * travels over the channel or the stack, according to useChannel.
     */
    public void pull(String activeId) {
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

    /**
     * There are three start paths: channel, XMPP, or plain signalling through the stack. config is
     * used only when it has exactly one element, and only on the XMPP path, where it becomes the
     * peer connection id.
     */
    public void start(final String... config) {

        if (useChannel) {

            channelHandler = new ChannelHandler() {
                @Override
                public void onOpened() {
                    stack.logToAnalytics("SDK_ChannelOpenNotification");
                    log.Info(TAG, "The channel has been opened farside has picked up");

                    log.Debug(TAG, "Sending capability info to farside");
                    sendCapability();

                    // Starts the session 500 ms after the capability message is sent.
                    // isSessionStarted makes sure startSession runs at most once, even if onOpened
                    // fires again. Each open creates its own Timer thread.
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
                    // Only an active session is ended here. A close in any other state is just
                    // logged.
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
                    // Records the rtcgSessionId for recurring stats. observer must be set before
                    // the ack arrives, or the callback below throws.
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
                        // Every message sent over the channel carries the app id from the session
                        // options and the display name from the stack options.
                        msg.put("appId", options.getAppID());
                        msg.put("fromDisplay", stack.getOptions().getDisplayName());
                    } catch (JSONException e) {
                        log.Debug(TAG, e.getMessage());
                    }
                    stack.sendRTCMessage(msg);
                }
            };

            log.Info(TAG, "Creating channel for new session");
            if (this.isInitiator) {
                // Outgoing call
                if (options.getUseChannelToken()) {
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
                // An incoming call opens the channel with the rtcgSessionId given at construction.
                sessionChannel = new Channel(this.clientSessionId, rtcgSessionId, options.getDeviceID(), getTo(),
                        getFrom(), channelHandler);
            }
        } else {

            if (xmppEnable) {
                // With the videobridge option, the room is created and joined before the peer
                // connection is started.
                if (stack.getOptions().isVideobridge()) {
                    createAndJoinRoom();
                }

                if (config.length == 1) {
                    this.tmpPeerConnectionID = config[0];
                }

                LinkedList<PeerConnection.IceServer> iceServers = null;
                iceServers = new LinkedList<>();
                iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302", "", ""));

                // Ice servers already received take precedence over the default single STUN
                // server.
                if (updatedIceServers != null) {
                    log.Debug(TAG, "Start Session For Outgoing Call with IceServers " + updatedIceServers.toString());
                    this.startSession(updatedIceServers, this.tmpPeerConnectionID);

                } else {
                    this.startSession(iceServers, this.tmpPeerConnectionID);
                }

            } else {

                // Ice servers are requested without waiting for the reply. The timer below checks
                // the result 1000 ms later.
                requestIceServers();

                // When the timer fires, the session starts with whatever ice servers have arrived,
                // or with the default STUN server if none have. The callee passes
                // initialPeerConnectionId; the initiator starts without an id.
                qAction = new TimerTask() {
                    public void run() {

                        qAction.cancel();

                        if (updatedIceServers != null) {

                            if (isInitiator) {

                                if (!useChannel) {
                                    LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
                                    iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302", "", ""));
                                    log.Debug(TAG, "iceservers value after updating::" + iceServers.toString());
                                    startSession(iceServers);
                                }
                                log.Debug(TAG, "inside updateiceservers else" + updatedIceServers.toString());
                                startSession(updatedIceServers);

                            } else {
                                startSession(updatedIceServers, initialPeerConnectionId);
                            }

                        } else {
                            log.Debug(TAG, "requestIceServers timedout; using defaults");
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
                // Runs once, 1000 ms after scheduling, on a new Timer thread.
                rTimer.schedule(qAction, 1000);
            }
        }
    }

}
