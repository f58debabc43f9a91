package net.taldalor.xfinitywebrtcsdk;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;

/**
 * One call session. Incoming signaling is dispatched by its "type", and peer connections are kept
 * in pcs keyed by peer connection id; peerConnectionIdGen is the key of the current one.
 */
public class WebRTCSession implements XMPPTCPConnection.MyListener {

    private final MediaConstraints mediaConstraints = new MediaConstraints();
    Boolean isCreateDataSession = false;
    TimerTask capabiltyMsgTimer;
    private WebRTCStack stack;
    private boolean useChannel;
    private boolean xmppEnable;
    private State state;
    private String target;
    private Boolean isOutgoing = true;
    private Boolean isInitiator;
    private String clientSessionId;
    private Channel sessionChannel;
    private ChannelHandler channelHandler;
    private WebRTCSessionOptions options;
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

    public enum State {
        active, connecting, inactive , disconnected
    }

    private WebRTCSessionObserver observer;
    private Connection connection = null;
    private Map<String, Connection> pcs = new HashMap<>();
    /**
     * A connection starts in connecting. push adds at the head, so queued candidates are held
     * newest first.
     */
    private class Connection {
        public PeerConnection pc = null;
        public State state = null;
        public LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<>();
        public Connection(PeerConnection pc) {
            this.pc = pc;
            this.state = State.connecting;
            log.Info("WebRTCSession","created connection ");
        }
    }

    /**
     * Messages with no "type" or a non-boolean "receipt" are dropped silently. Unknown types are
     * logged and dropped without a receipt. Known types without their own case fall to the default
     * handler.
     */
    private void onSessionSignalingMessage(JSONObject json) {
        String type = null;
        Boolean ask4receipt = false;
        try {
            type = json.getString("type");
            if (json.has("receipt")) {
                ask4receipt = json.getBoolean("receipt");
            }
        } catch (JSONException e) {
            return;
        }

        RTCEventTypes rtceventtype;
        try {

            // Every enum constant is lowercase, so "Offer" and "OFFER" both select offer.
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
        // The receipt goes out only after the handler returns normally.
        if (ask4receipt){
            sendSignalingReceipt(json);
        }
    }

    private void getBandwidthInfo(JSONObject json) {
        try {
            String reason = json.getString("reason");
            observer.toastOnLowBandwidth_remote(reason);
        } catch (JSONException ex) {
            log.Debug("WebRTCSession", "Error in getting reason for incoming message - configselection");
        }
    }

    /**
     * The receipt echoes the sender's "count"; without it no receipt is sent.
     */
    private void sendSignalingReceipt(JSONObject json) {
        try {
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

    private String peerConnectionIdGen = null;
    private String  initialPeerConnectionId=null;
    private String initialOfferSDP= null;
    /**
     * With org.json, putting a null target stores no "alias" key.
     */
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


    /**
     * Re-keys the connection stored under the generated id to the id chosen by the offerer, so
     * later lookups through peerConnectionIdGen find it. The order is remove, then put: when both
     * ids are equal, the entry is restored. "from" is read first, so an offer missing
     * "peerConnectionId" or "sdp" still updates target.
     */
    private void onOfferMessage(JSONObject json) {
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
                // The channel and XMPP paths answer the same way; when neither is enabled the
                // offer is stored but no answer is sent.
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


    private JSONArray candidatesArray = null;

    private void onAnswerMessage(JSONObject json) {
        log.Debug("WebRTCSession", "Got an answer message " + json);
        stack.logToAnalytics("SDK_AnswerReceived");
        String sdp = null;
        String peerConnectionId = null;
        try {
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

        // Held-back local candidates are flushed only after the remote answer is applied, and
        // always through the stack, even when a channel is in use.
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

    /**
     * A message with a non-null "last" only marks the end of remote candidates. Other candidates
     * go to the current connection: added at once when active, queued while connecting, dropped
     * otherwise. The connection is found by peerConnectionIdGen; the message's own
     * "peerConnectionId" only has to be present.
     */
    private void onCandidateMessage(JSONObject json) {
        log.Debug("WebRTCSession", "Got a candidate message " + json.toString());
        String sdp = null;
        String id = null;
        String reason =null;
        String peerConnectionId = null;
        Integer label = null;
        boolean lastCandidate= false;
        try {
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
            log.Debug("WebRTCSession", "Not a relay candidate, so ignoring it");
        }else{
            IceCandidate candidate = new IceCandidate(id, label, sdp);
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

    /**
     * A bye before the session is active marks it disconnected and always ends with ERR_RTCGERROR.
     * Its reason is "RTCG Error" when failure is true, the "reason" field when failure is false or
     * absent, and "User Rejected" when neither key exists. If parsing throws, end still runs with
     * a null reason.
     */
    private void onByeMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got a bye message ");
        stack.logToAnalytics("SDK_ReceivedByeMessage");
        String endReason = null;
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
            // During an active session only the reason "user initiated" or no reason ends without
            // error. If parsing throws here, end is not called.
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
        end("Target not replied", false, WebRTCError.ErrorCode.ERR_TARGET_NO_REPLY, null);
    }

    private void onNotificationMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got a notification message ");
        log.Debug("WebRTCSession", json.toString());
    }

    private boolean isSessionStarted=false;

    private boolean isReceivedPingResponse =false;

    /**
     * The pong goes back on whichever path the session uses; on XMPP no pong is sent.
     */
    private void onPingMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got ping message ");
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



    private boolean isSendingPingPongMsg =false;

    /**
     * Cancels the pending timeout and, when keepalive is on, schedules the next ping after the
     * ping interval on a new Timer.
     */
    private void onPongMessage(JSONObject json) {
        log.Debug("WebRTCSession","Got ping response ");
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

    private Timer checkPingResponseTime=null;
    /**
     * The response flag is cleared before the ping is sent, and the timeout is armed after it. If
     * no pong arrives within the timeout, the observer gets ERR_REMOTE_UNREACHABLE. On the XMPP
     * path the method returns before arming the timeout.
     */
    private void sendPingMessage() {
        log.Debug("WebRTCSession","Got ping response ");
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

    /**
     * Overwrites "type" in the caller's object before sending it.
     */
    public void onUserConfigSelection(JSONObject json) {
        try {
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
    LinkedList<PeerConnection.IceServer> updatedIceServers;
    /**
     * push inserts at the head, so the list ends up with the URIs reversed and the fixed STUN
     * entry last; for uris [a, b] it is [b, a, stun]. A parse error leaves either the previous
     * list or a partial one. qAction still runs on the non-channel path.
     */
    private void onIceServers(JSONObject json) {
        try {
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

            /* run the qAction once it received ice servers */
            if(qAction != null)
            qAction.run();
        }
    }


    TimerTask  qAction;
    /**
     * The first capability message that carries "data" before the session has started applies the
     * IPv6 flag, cancels the capability timer and starts the session with the ICE servers received
     * so far, then returns without applying any capability values. A message without "data" falls
     * through to the capability handling below.
     */
    private void onCapabilityMessage(JSONObject json){
        String secureProtocol=null;
        int minBlocks=0;
        int maxBlocks=0;
        if(!isSessionStarted) {
            try {
                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("ipv6patch")) {
                        // The flag is read as a string and compared to "true", so only that exact
                        // text enables the patch; nothing here ever disables it.
                        Boolean ipv6patch = data.getString("ipv6patch").equals("true");
                        if (ipv6patch) {
                            stack.enableIPv6Patch(true);
                        }
                    }
                    capabiltyMsgTimer.cancel();

                    isSessionStarted = true;
                    log.Debug("WebRTCSession", "Starting session after receiving capability message");
                    startSession(updatedIceServers);
                    return;
                }
            } catch (JSONException e) {
                log.Debug("WebRTCSession", e.getMessage());
            }
        }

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

            // DTLS is switched on only for "srtpDtls" and off only for "none"; any other value, or
            // none at all, leaves the stack setting unchanged.
            if("srtpDtls".equals(secureProtocol)){
                stack.getOptions().setDtlsOn(true);
            }else if ("none".equals(secureProtocol)){
                stack.getOptions().setDtlsOn(false);
            }
            // Either value alone selects a tier. Checks run low to high, so a message whose
            // minBlocks matches low and whose maxBlocks matches high gets low. Missing keys leave
            // both at 0, which selects the default.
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
        return this;
    }

    /**
     * Depends on isInitiator being set. An initiator addresses the target; otherwise To is the
     * local alias. getFrom is the mirror image.
     */
    private String getTo(){
        return  this.isInitiator ? this.target : this.stack.getAlias();
    }

    private String getFrom() {
        return this.isInitiator ? this.stack.getAlias() : this.target;
    }




    /**
     * Success needs status 200 and hasErrors false, and then creates the signaling channel.
     * Otherwise the first entry of "messages" is reported, and the state is set to disconnected
     * only when an observer exists. A null response or a JSON error is only logged.
     */
    public void cbGetEligibilityToken(String jsonres) {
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

    /**
     * Traces to logcat for the single given trace level.
     */
    public static void setLogSeverity(Logging.TraceLevel level,Logging.Severity severity)
    {
        Logging.enableTracing("logcat:", EnumSet.of(level), severity);
    }

    /**
     * Makes this side the initiator, which swaps getTo and getFrom. IceRestart is added to the
     * shared constraints and stays for later offers; each call adds another entry. Uses the
     * connection last looked up while handling candidates.
     */
    public void reOffer(){
        log.Debug("WebRTCSession", "Creating re-offer for new candidates");
        isInitiator = true;
        isOutgoing = true;
        PeerConnection pc = connection.pc;
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        createOfferAndSend(pc, peerConnectionIdGen);
    }

    /**
     * type is not used; every message is sent as a configselection.
     */
    public void sendMessage(String type,JSONObject message)
    {
        this.onUserConfigSelection(message);
    }

    public JSONObject timeseriesstats()
    {
        return WebRTCStatReport.stats();
    }

    public JSONObject timinginfo=new JSONObject();
    JSONObject streamInfo_=new JSONObject();
    /**
     * Stops the CallDuration metric on every call. turnUsed is forced to "false" when the duration
     * is "00:00:00". The same streamInfo_ object is updated and returned each time.
     */
    public JSONObject streaminfostats()
    {
        try {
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
}
