package net.taldalor.xfinitywebrtcsdk;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.JingleIQ;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DataExtension;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.caps.EntityCapsManager;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class WebRTCSession implements XMPPTCPConnection.MyListener {

    public interface RoomEventListener {
        void onCreateSuccessRoom(String msg);
        void onDisconnectWebSocket();
        void onXmppJoined(String msg);
    }

    private WebRTCSessionObserver observer;
    public enum State {
        active,
        connecting,
        inactive,
        disconnected
    }

    private State state;
    private String clientSessionId;
    XMPPTCPConnection connectionTCP;
    RoomEventListener roomEventListener;
    private final Boolean[] quit = { false };
    String jid;
    String focusJID;
    String xmppServer;
    String routingId;
    String mucId;

    private Timer webSocketTimer = null;
    private boolean isWebsocketConnected = false;
    Thread connectToServerThread = null;
    private WebRTCStack stack;


    boolean websocketConnectedSuccess = false;
    MultiUserChat muc;

    private boolean isTargetJIDSet = false;
    private boolean isFocusJIDSet = false;
    private boolean isjoinedroom = false;
    private int countOnReady = 0;
    private Boolean isInitiator;
    private boolean isOccupantJoined = false;

    public void onJingleData(String jingleData){
        log.Debug("WebRTCSession","onjingle datA in session class" + jingleData);
            synchronized (quit[0]) {
                if (quit[0]) {
                    log.Debug("WebRTCSession","Session Ended already, hence not processing the Jingle data ");
                    return;
                }
            }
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
                        observer.onSessionError(WebRTCError.ErrorCode.ERR_XMPP_ERROR, (JSONObject) errorObject);
                    }catch(JSONException e) {

                    }
                }
                else if (jingleData.toString().contains("<presence") && jingleData.toString().contains("code='409'") ) {
                    log.Error("WebRTCSession","Room has already created, So not allowed to create the room");

                    try {
                        JSONObject errorObject = new JSONObject();
                        errorObject.put("joinedAlreadyError", "Room has already created, So not allowed to create the room");
                        observer.onSessionError(WebRTCError.ErrorCode.ERR_XMPP_ERROR, (JSONObject) errorObject);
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
                log.Debug("WebRTCSession","isnide pstn substring");
                setPstnCallRefId(jingleData.split("xmpp:")[1].split("@")[0]);
            } else if (jingleData.toString().contains("<presence") && state.equals(State.active) && jingleData.toString().contains("type='unavailable'")) {
                log.Debug("WebRTCSession","Call got disconnected");
                end("farside bye", false, WebRTCError.ErrorCode.OK_NO_ERROR,null);
            } else if (jingleData.toString().contains("<presence") && !jingleData.toString().contains("code='110'") && (jingleData.toString().contains("<videomuted") || jingleData.toString().contains("<audiomuted"))) {
                //process in remote video mute/unmute, mic mute/unmute
                processConfigSelectionMsg(jingleData);
            }

        }
    private void addTransportInfo(JingleIQ jingleIQ, String sdp) {
        try {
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
                String tragetxiD = "";
                String fromToxiD = "";
                String semiFromJID = "";
                String resource = "";
                if (jingleIQ.c() != null) {
                    semiFromJID = jingleIQ.c().split("@")[1];
                    fromToxiD = semiFromJID.split("/")[0] ;
                    resource = semiFromJID.split("/")[1] ;
                }
                    if (stack.getOptions().isVideobridge()) {
                        fromToxiD = stack.getOptions().getFocusJID() + "@" + fromToxiD + "/" + resource;
                        log.Debug("WebRTCSession","addTransportInfo From Value: " + fromToxiD);
                    } else {
                        fromToxiD = resource + "@" + fromToxiD;
                    }
                if (jingleIQ.getTo() != null) {
                    tragetxiD = jingleIQ.getTo().split("/")[0];
                }
                msg.put("appId", "PBA");
                msg.put("applicationContext", "default");
                msg.put("candidate", candidate.get(i));
                msg.put("clientSessionId", clientSessionId);
                msg.put("from", fromToxiD);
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

                msg.put("target", tragetxiD);
                msg.put("type", "candidate");
                msg.put("uid", fromToxiD);
                msg.put("peerConnectionId", stack.getPeerConnectionId());
                msg.put("to", jingleIQ.getFrom());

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
        this.routingId = routingId;
        XMPPTCPConnection.setRoutingId(routingId);
    }

    public void setTraceId(String traceId) {
        XMPPTCPConnection.setTraceId(traceId);
    }

    public void setMucId(String mucId) {
        this.mucId = mucId;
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
        this.xmppServer = xmppserver;

        connectToServerThread = new Thread(new Runnable() {

            @Override
            public void run() {

                XMPPTCPConnectionConfiguration.Builder connectionConfigurationBuilder = XMPPTCPConnectionConfiguration.builder();
                connectionConfigurationBuilder.setHost(stack.getXmppServerURL());

                String auth = routingId;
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

                    socketConnectionTimer();
                    connectionTCP.connect();
                } catch (SmackException.NoResponseException e) {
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
        log.Debug("WebRTCSession"," Jingle msg : " + jingleMsg);

        if(!isTargetJIDSet && jingleMsg.toString().contains("<presence") && jingleMsg.toString().contains("<item") && jingleMsg.contains(stack.getOptions().getRoutingId().split("@")[0]) && !jingleMsg.toString().contains("xrtc_sp00f_f0cus") && !jingleMsg.toString().contains("type='unavailable'")) {
            if(jingleMsg.toString().contains("from")){
                log.Debug("TAG","Parsing Target JID");
                String from = jingleMsg.substring(jingleMsg.indexOf("from="), jingleMsg.indexOf("><c"));
                from = from.split("from=")[1];
                from = from.split("'")[1];

                log.Debug("WebRTCSession","Morgan::JID From Presence  " + from);

                stack.getOptions().setTargetJid(from);
            }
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
                String from = jingleMsg.substring(jingleMsg.indexOf("from="), jingleMsg.indexOf("><c"));
                log.Debug("WebRTCSession"," Parsing Moderator JID 1" + from);
                String substr = from.substring(from.indexOf(from.split("/")[1]), from.lastIndexOf("'"));
                log.Debug("WebRTCSession"," Parsing Moderator JID 2" + substr);
                log.Debug("WebRTCSession"," Setting Moderator JID to" + substr);
                isTargetJIDSet = true;

            }
        } if(!stack.getOptions().isVideobridge() && isTargetJIDSet &&  countOnReady == 0 && stack.getOptions().isReceive_call()) {

            stack.onReady();
            countOnReady++;

        }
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
        e.printStackTrace();
        log.Debug("WebRTCSession","Received Smack Exception " + e.getMessage());
        stack.onXMPPError(e.getMessage(), WebRTCError.ErrorCode.ERR_XMPP_ERROR,null);
    }

    private void socketConnectionTimer(){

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
        try {
            String subJIngle = jingleMsg.substring(jingleMsg.indexOf("focusjid"));
            subJIngle = subJIngle.substring(0, subJIngle.indexOf(">"));
            String focusAttribute = subJIngle.split(" ")[0];
            subJIngle.split(" ");
            focusJID = focusAttribute.split("'")[1];
            stack.getOptions().setFocusJID(focusJID.split("@")[0]);
            log.Debug("WebRTCSession","setting Focus JID to " + focusJID.split("@")[0] );

        } catch (Exception e) {
            e.printStackTrace();
            log.Debug("WebRTCSession","Exception in setFocusJID" + e.getMessage());
        }
    }

    private void addParticipantStatusListner() {
        muc.addParticipantStatusListener(new DefaultParticipantStatusListener() {
            @Override
            public void joined(String s) {
                log.Debug("WebRTCSession","Participant Joined the Room " + s);
                log.Debug("WebRTCSession","Morgan::TargetJID::" + stack.getOptions().getTargetJid());
                log.Debug("WebRTCSession","Morgan::SourceJid::" + connectionTCP.getMyJID());
                if (!isTargetJIDSet) {
                    final String[] toxiArray = s.split("/");
                    if (toxiArray.length == 3) {

                        log.Debug("WebRTCSession","Setting the Target Jid TO " + toxiArray[1] + "/" + toxiArray[2]);

                        stack.getOptions().setTargetJid(toxiArray[1] + "/" + toxiArray[2]);
                        isTargetJIDSet = true;
                    }
                }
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


}
