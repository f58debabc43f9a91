package net.taldalor.xfinitywebrtcsdk;

import java.net.URL;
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
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;

public class WebRTCSession implements XMPPTCPConnection.MyListener {

    public enum State {
        active,
        connecting,
        inactive,
        disconnected
    }
    /**
     * One peer connection of the session. It starts as connecting and holds remote candidates
     * until its remote description is set.
     */
    private class Connection {
        public PeerConnection pc;
        public State state;
        public LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<IceCandidate>();
        public Connection(PeerConnection peerConnection) {
            pc = peerConnection;
            state = State.connecting;
            log.Info("WebRTCSession", "created connection ");
        }
    }

    private String initialPeerConnectionId;
    private WebRTCStack stack;
    private WebRTCSessionObserver observer;
    /**
     * The flag is a one-element final array so that inner and anonymous classes can set it. end()
     * sets it to true.
     */
    private final Boolean[] quit = {false};
    private Channel sessionChannel;
    private boolean useChannel;
    private State state;
    private WebRTCSessionOptions options;
    private String clientSessionId;
    private String rtcgSessionId;
    private Timer sendPresenceMsgTimer = null;
    private boolean xmppEnable;
    private boolean isICEConnectionFailed = false;
    private Boolean isOutgoing = true;
    private String peerConnectionIdGen;
    private JSONObject offerMsg;

    /**
     * Peer connections keyed by peerConnectionId. drainRemoteCandidates and end() look them up by
     * that key.
     */
    private Map<String, Connection> pcs = new HashMap<String, Connection>();
    private final MediaConstraints mediaConstraints = new MediaConstraints();
    private SdpObserver sdpObserver = null;
    private boolean isOccupantJoined = false;
    private String target;
    private int MessageId;

    TimerTask offerTimer;
    Timer timer_offer;

    private void createOfferAndSend(final PeerConnection pc, final String peerConnectionId) {
        class OfferSdpObserver implements SdpObserver {
            @Override
            public void onCreateSuccess(org.webrtc.SessionDescription description) {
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
                // The local description uses the same SDP, already changed by the session options,
                // as the text placed in the message.
                pc.setLocalDescription(this, sdpRaw);
            }

            @Override
            public void onSetSuccess() {
                log.Debug("WebRTCSession", "Local Description for offer set");
                // The offer goes out only after the local description is set. Over XMPP without a
                // videobridge it is sent only once an occupant has joined, and otherwise it is not
                // sent from here.
                if (useChannel)
                    sendToChannel(offerMsg);
                else if (stack.getOptions().isVideobridge()) {
                    sendToStack(offerMsg);
                    stack.logToAnalytics("SDK_OfferSent");
                } else if (isOccupantJoined) {
                    sendToStack(offerMsg);
                    stack.logToAnalytics("SDK_OfferSent");
                }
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
        pc.createOffer(new OfferSdpObserver(), mediaConstraints);
    }

    private void remoteNotAnswered() {
        offerTimer = new TimerTask() {
            @Override
            public void run() {
                // This is a one-shot check. The task cancels itself before deciding whether to end
                // the session.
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
        // The wait is 180000 ms, which is 3 minutes. The session ends only if by then it is still
        // connecting, or still inactive on a channel.
        timer_offer.schedule(offerTimer, 180000);
    }

    private void createAnswerAndSend(final PeerConnection pc, final String peerConnectionId) {
        class AnswerSdpObserver implements SdpObserver {
            JSONObject answerMsg;

            @Override
            public void onCreateSuccess(org.webrtc.SessionDescription description) {
                org.webrtc.SessionDescription sdpRaw = description;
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
        stack.setAudioMode(WebRTCStack.WebRTCAudioMode.WebRTCAudModeSpeaker);
        log.Debug("WebRTCSession", "setRemoteDescription sdp = " + sdpRaw);

        // The remote answer is changed by the session options before it is applied. The remote
        // offer in setOffer is applied as received.
        org.webrtc.SessionDescription sdp = new org.webrtc.SessionDescription(
                org.webrtc.SessionDescription.Type.ANSWER, modifySDPwithSessionOptions(sdpRaw));

        class RemoteAnswerSdpObserver implements SdpObserver {
            @Override
            public void onCreateSuccess(org.webrtc.SessionDescription description) { }

            @Override
            public void onSetSuccess() {
                // SDP observer callbacks are handed to the stack thread, so the state change, the
                // candidate drain and the metric start all run there in that order.
                stack.getStackThread().post(new Runnable() {
                    @Override
                    public void run() {
                        state = State.active;
                        // Candidates that arrived before the remote description was applied are
                        // held in the queue, because WebRTC accepts candidates only once a remote
                        // description is set.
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
        // Without XMPP the observer is told the session is connected as soon as a remote offer
        // arrives.
        if (!xmppEnable)
            observer.onSessionConnect();

        org.webrtc.SessionDescription sdp = new org.webrtc.SessionDescription(org.webrtc.SessionDescription.Type.OFFER, sdpRaw);
        log.Debug("WebRTCSession", "Set remote description for video call sdpRaw ");

        class RemoteOfferSdpObserver implements SdpObserver {
            @Override
            public void onCreateSuccess(org.webrtc.SessionDescription description) { }

            @Override
            public void onSetSuccess() {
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
        Connection connection = pcs.get(peerConnectionId);
        // A Connection must already be stored under this id. A missing entry gives a null here.
        PeerConnection pc = connection.pc;
        for (IceCandidate candidate : connection.queuedRemoteCandidates) {
            log.Info("WebRTCSession", "Adding candidates inside drainRemoteCandidates");
            addIceCandidate(pc, candidate);
        }
        connection.state = State.active;
        // The queue is cleared after its candidates are added, so a second drain adds nothing
        // twice.
        connection.queuedRemoteCandidates.clear();
    }
    /**
     * An already disconnected session only logs. A session that never became active ends with no
     * error. An inactive one only sends a bye for the initial peer connection.
     */
    public void end() {
        log.Info("WebRTCSession", "STATE in session.end() = "+ state.toString());
        if (state.equals(State.disconnected))
            log.Info("WebRTCSession", "Session Already destroyed");
        else if (state != State.inactive) {
            log.Info("WebRTCSession", "Session end called from user");
            end("user initiated", true, WebRTCError.ErrorCode.OK_NO_ERROR, null);
        } else
            sendBye(initialPeerConnectionId, "call Rejected");
        // Stats and the presence timer are cleared on every path, including the
        // already-disconnected one.
        WebRTCStatReport.clearStatArray();
        if (sendPresenceMsgTimer != null) {
            sendPresenceMsgTimer.cancel();
            sendPresenceMsgTimer = null;
        }
    }
    private void end(String reason, Boolean notifyPeer, WebRTCError.ErrorCode error, JSONObject details) {
        // Stats are gathered and sent only when the call was active, and this must happen before
        // the state is moved to disconnected below.
        if (state.equals(State.active)) {
            if (sendPresenceMsgTimer != null) {
                sendPresenceMsgTimer.cancel();
                sendPresenceMsgTimer = null;
            }
            stack.statsCollector.stopMetric(getSelf(), "CallDuration");
            JSONObject object = stack.statsCollector.getSessionStats(getSelf()).getAllStats();
            stack.sendSessionStats("sessions", object);
        }
        // An inactive session keeps its state here, so the check below can tell that it was ended
        // before the channel opened.
        if (state != State.inactive)
            state = State.disconnected;
        // Only outgoing sessions start the offer timer, so only they cancel it.
        if (isOutgoing && timer_offer != null)
            timer_offer.cancel();
        quit[0] = true;
        // Before the channel opens there are no peer connections to tear down, so a single bye
        // with an empty id is sent instead.
        if (useChannel && state.equals(State.inactive) && notifyPeer) {
            log.Debug("WebRTCSession", "session end called before channel opened - " + reason);
            sendBye("", reason);
        } else {
            log.Debug("WebRTCSession", "session end called. " + reason);
            for (String peerConnectionId : pcs.keySet()) {
                if (notifyPeer) {
                    log.Debug("WebRTCSession", "Initiating bye message");
                    sendBye(peerConnectionId, reason);
                }
                PeerConnection peerConnection = pcs.get(peerConnectionId).pc;
                log.Info("WebRTCSession", "Ending peerConnection " + peerConnectionId);
                if (peerConnection != null) {
                    pcs.remove(peerConnectionId);
                    // The peer connection is removed from the map in every case, but it is
                    // disposed only when ICE has not failed.
                    if (!isICEConnectionFailed) {
                        peerConnection.dispose();
                    }
                    log.Info("WebRTCSession", "Ended peerConnection " + peerConnectionId);

                }
            }
        }
        // OK_NO_ERROR reports a normal end to the observer. Any other code reports an error with
        // the given details.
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
        // In channel mode with no channel yet, nothing is sent and the state is left unchanged.
        if (sessionChannel == null && useChannel) {
            log.Debug("WebRTCSession", "Channel hasn't been created yet..aborting send message");
        } else {
            JSONObject byeMsg = new JSONObject();
            try {
                byeMsg.put("reason", reason);
                byeMsg.put("type", "bye");
                byeMsg.put("peerConnectionId", peerConnectionIdGen);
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
            // Once a bye is sent the session counts as disconnected, whichever path sent it.
            state = State.disconnected;
        }
    }
    /**
     * Session messages are sent only while active and are wrapped in a "sessionMessage" envelope.
     */
    public void sendDTMFTone(DTMF.Tone tone) {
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
        // This needs the channel to exist, which happens only after "channelCreated" in channel
        // mode.
        sessionChannel.sendReconnect();
        log.Debug("WebRTCSession", "Reconnect requested");
    }

    public void onSignalingMessage(JSONObject msg) {
        // Only the first entry of "messages" is read. If hasErrors is false, or the fields are
        // missing, processing falls through to normal handling.
        if (msg.has("hasErrors")) {
            try {
                Boolean error = msg.getBoolean("hasErrors");
                JSONArray jsonArray = msg.getJSONArray("messages");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String message = jsonObject.getString("message");
                JSONObject details = new JSONObject();
                details.put("message", message);
                if (error) {
                    observer.onSessionError(WebRTCError.ErrorCode.ERR_RTCGERROR, details);
                    // notifyPeer is false here, so no bye is sent back in answer to the error.
                    end("RTCG Error", false, WebRTCError.ErrorCode.ERR_RTCGERROR, msg);
                    return;
                }
            } catch (JSONException e) {
                log.Debug("WebRTCSession", e.getMessage());
            }
        }
        if (useChannel) {
            try {
                String type = msg.getString("type");
                // The first "channelCreated" message builds the channel. Every other message type
                // is passed to that channel.
                if (type.equals("channelCreated")) {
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
                            // A close is acted on only while active, and the far side is not
                            // notified because it closed first.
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
                            // The rtcg session id is stored with the session stats before the
                            // observer is told of the ack.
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
                            // Each message sent through the channel gets the next id, so the first
                            // one is 1.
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
            onSessionSignalingMessage(msg);
        }
    }

}
