package net.taldalor.xfinitywebrtcsdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import net.sourceforge.jsdp.SessionDescription;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public class WebRTCSession implements XMPPTCPConnection.MyListener {

    /** Permitted session states. */
    public static enum State {
        active,
        connecting,
        inactive,
        disconnected
    }

    private State state;
    private WebRTCStack stack;
    private WebRTCSessionOptions options;
    private WebRTCSessionObserver observer;
    private DataChannel dataChannel;
    private boolean useChannel;
    private boolean xmppEnable;
    private String peerConnectionIdGen;
    private Boolean isInitiator;
    private JSONObject answermsg = null;
    SessionDescription sdp = null;

    public static enum EventType {
        NetworkQualityIndicator
    }

    public static enum RTCEventTypes {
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

    public static enum NetworkQuality {
        WebRTCBadNetwork(1), WebRTCPoorNetwork(2), WebRTCFairNetwork(3), WebRTCGoodNetwork(4),
        WebRTCExcellentNetwork(5);

        public final int value;

        NetworkQuality(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }

    }

    private boolean isOccupantJoined = false;
    private JSONArray candidatesArray = null;
    private class PCObserver implements PeerConnection.Observer {
        String peerConnectionId;

        public PCObserver(String peerConnectionId) {
            this.peerConnectionId = peerConnectionId;
        }

        private String ICEGatheringTypeToString(PeerConnection.IceGatheringState iceGatheringState) {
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
            if (!(options.getStreamOptions().getBroadcast() && isInitiator)) {
                log.Debug("WebRTCSession","onRemoteStreamAdded(stream) called... **************");
                observer.onSessionRemoteVideoAvailable(mediaStream,null);
            }
            log.Debug("WebRTCSession","onRemoteStreamAdded(stream) called...");
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            dataChannel = dc;
            log.Debug("WebRTCSession","label of data channel in onDataChannel:::" + dataChannel.label());
            dataChannel.registerObserver(new DataChannelObserver());
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
            stack.logToAnalytics(ICEConnectionTypeToString(iceConnectionState));
            log.Debug("WebRTCSession","Ice Connection Change " + iceConnectionState.toString());
            if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                isICEConnectionFailed = true;
                log.Debug("WebRTCSession","Ice failed; end the session");
                stack.statsCollector.stopMetric(getSelf(), "mediaConnectionTime");
                JSONObject sessionStats = stack.statsCollector.getSessionStats(getSelf()).getAllStats();
                stack.sendSessionStats("sessions",sessionStats);
                end("connectivity problem",true,WebRTCError.ErrorCode.ERR_ICE_CONNECTION_ERROR,null);

            } else if(iceConnectionState == PeerConnection.IceConnectionState.CHECKING) {
                log.Debug("WebRTCSession","Ice Connection CHECKING. wait for 2 min");
                try {

                    checkIceConnection();

                } catch (InterruptedException e) {
                    log.Debug("WebRTCSession",e.getMessage());
                }
            } else if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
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
            log.Debug("WebRTCSession", "Checking Ice connection change");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(120000);
                        PeerConnection.IceConnectionState connectionState = lNewState;
                        if (lNewState != PeerConnection.IceConnectionState.CONNECTED) {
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
    private boolean isSendingPingPongMsg = false;
    private Timer iceDisconnectTimer = null;
    private boolean isICEConnectionFailed = false;
    private PeerConnection.IceConnectionState lNewState = PeerConnection.IceConnectionState.NEW;
    Boolean isDataChannelOpened = false;
    String receivedDataId = null;
    private FileOutputStream fileOuputStream;
    private class DataChannelObserver implements DataChannel.Observer {

        @Override
        public void onStateChange() {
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
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            try {
                // Short messages are JSON control messages; longer ones are image data
                if (bytes.length < 500) {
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
                    fileOuputStream.write(bytes);
                } else {
                    log.Debug("WebRTCSession", "DataChannelObserver: data received before start; ignoring");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class Connection {

        public Connection(PeerConnection pc) {
            this.pc = pc;
            this.state = State.connecting;
            log.Info("WebRTCSession","created connection ");
        }

        public State state;
        public PeerConnection pc;
        public LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<IceCandidate>();
    }

    public interface RoomEventListener{
        void onCreateSuccessRoom(String res);
        void onXmppJoined(String res);
        void onDisconnectWebSocket();
    }

    public interface WebRTCSessionObserver {

        void onSessionConnecting(WebRTCSession session);
        void onSessionConnect();
        void onSessionDataWithText(String message);
        void onSessionDataWithImage(String imagePath);
        void onSessionError(WebRTCError.ErrorCode error,JSONObject responseInfo);
        void onSessionRemoteVideoAvailable(MediaStream remoteStream, String peerConnectionId);
        void onSessionRemoteVideoUnavailable(MediaStream remoteStream, String peerConnectionId);
        void onSessionEnd();
        void onSessionAck(String peerConnectionId);
        void onSessionRenegotiation();
        void toastOnLowBandwidth(boolean on);
        void onConfigChangeReceived(JSONObject response);
        void toastOnLowBandwidth_remote(String peerConnectionId);
        void onReceiveStats(JSONObject statsObject);
        void onBandwidthDrop(boolean resetState,String peerConnectionId);
        void onDataChannelConnect();
        void onSessionEvent(EventType event,JSONObject eventObject);

    }

    public enum StatKeys {
        bytesSent,
        bandwidth,
        frameHeight,
        frameWidth,
        frameRate
    }
}
