package net.taldalor.xfinitywebrtcsdk;
import android.util.Log;

import com.quavito.signaling.jingle.SdpJingleConverter;
import java.util.Arrays;
import java.util.List;

import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.ContentPacketExtension;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.JingleIQ;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.n;
import net.sourceforge.jsdp.SDPFactory;
import net.sourceforge.jsdp.SDPParseException;
import net.sourceforge.jsdp.SessionDescription;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Handles the XMPP Jingle and config messages: turns session accept, offer,
 * answer, candidate and config selection data into Jingle stanzas or JSON
 * messages and sends them on.
 */
public class WebRTCSession implements XMPPTCPConnection.MyListener {

    private WebRTCStack stack;

    String mucId;
    String jid;

    boolean sentSessionInitiate = false;
    boolean sentAccept = false;

    SessionDescription sdp = null;
    XMPPTCPConnection connectionTCP;
    private String clientSessionId;

    private XMPPJingleDataHandler xmppJingleDataHandler = new XMPPJingleDataHandler();
    /**
     * Holds "answer" or "offer" once an answer or offer has been sent. sendCandidateMsg reads it
     * to pick candidate addresses.
     */
    private String flag_answer_offer;

    /**
     * When true, offers and direct-call answers are built with dataJingleFromSdp.
     */
    Boolean isCreateDataSession = false;

    private void processSessionAccept(String str) {
        log.Debug("WebRTCSession", "Recevied Session Accept and processing it");
        stack.logToAnalytics("SDK_XMPPJingleSessionAcceptReceived");

        // Takes the text between "id='" and "' type", then drops the "id='" prefix: "<iq id='a1'
        // type='set'>" gives "id='a1" and then "a1". The id attribute must come before type. If
        // either marker is missing, substring throws here, outside the try below.
        String messageID = str.substring(str.indexOf("id='"), str.indexOf("' type")).split("id='")[1];

        // This local shadows the jid field. The calls below read the parsed IQ.
        JingleIQ jid = xmppJingleDataHandler.createJingleMsg(str);

        // Data-channel sessions use a separate conversion that ignores the receive, broadcast and
        // videobridge options.
        if(stack.getOptions().isDataChannel()){
            sdp = xmppJingleDataHandler.convertJingleToSDPForDataCall(jid);
        }else{
            sdp = xmppJingleDataHandler.convertJingleToSDP(jid,stack.getOptions().isReceive_call(),
                    stack.getOptions().isBroadCast(),
                    stack.getOptions().isVideobridge());
        }

        try {
            final JSONObject msg = new JSONObject();
            // Bare JID of the sender: "alice@host/res" gives "alice@host".
            msg.put("from",jid.b().split("/")[0]);
            msg.put("type","answer");
            msg.put("clientSessionId",jid.a());
            msg.put("sdp",sdp.toString());
            msg.put("peerConnectionId", stack.getPeerConnectionId());
            // The answer is handed to the stack's thread through post rather than handled on this
            // one.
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

    private void processConfigSelectionMsg(String str) {
        log.Debug("WebRTCSession", "Got ConfigSelection presence Msg");
        try {
            final JSONObject msg = new JSONObject();
            // Takes the text from the last "<message>" to the first "</message>", and the split
            // below strips the opening tag: "<message>muted</message>" gives "muted". Missing or
            // misordered tags throw and are only logged, so no config selection message is posted.
            String reason = str.toString().substring(str.lastIndexOf("<message>"), str.indexOf("</message>"));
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


    private void sendAnswerMsg(JSONObject jSONObject, String str) {
        try {
            if (stack.getOptions().isVideobridge()) {
                this.flag_answer_offer = "answer";
                // If "sdp" is absent, get throws JSONException. It is caught below, and nothing is
                // sent or flagged.
                String sdpString = "" + jSONObject.get("sdp");
                if (sdpString != null) {
                    SessionDescription description = SDPFactory.parseSessionDescription(sdpString);
                    String replace = (this.mucId + "@" + this.stack.getXmppServerURL() + "/" + this.stack.getOptions().getFocusJID()).replace("xmpp", "conference");
                    String jid = this.stack.getOptions().getJid();
                    // This side initiates only when it is not receiving a call.
                    boolean initiator = !this.stack.getOptions().isReceive_call();
                    n traceInfo = new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid());
                    JingleIQ jingleIQ = SdpJingleConverter.jingleFromSdp(description, str, replace, jid, this.stack.getOptions().isVideobridge(), this.stack.getOptions().isBroadCast(), initiator, traceInfo,this.connectionTCP.getMyJID());
                    jingleIQ.a(this.clientSessionId);
                    log.Debug("WebRTCSession", "Sending Answer msg - " + jingleIQ.toString());
                    sendClientRTCXMPPMessage(jingleIQ);
                    replace = (this.mucId + "@" + this.stack.getXmppServerURL()).replace("xmpp", "conference");
                }
            } else {
                this.flag_answer_offer = "answer";
                String sdpString = "" + jSONObject.get("sdp");
                if (sdpString != null) {
                    SessionDescription parsedDescription = SDPFactory.parseSessionDescription(sdpString);
                    String targetJid = this.stack.getOptions().getTargetJid();
                    String targetJid2 = this.stack.getOptions().getTargetJid();
                    JingleIQ jingleIqfromSdp = null;
                    SessionDescription sessionDescription;
                    Log.e("WebRTCSession", "ANSWER SessionID:::::::::" + targetJid);
                    sessionDescription = parsedDescription;


                    boolean initiator = !this.stack.getOptions().isReceive_call();
                    if (targetJid2 != null) {
                        n traceInfo2 = new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid());
                        if (this.isCreateDataSession) {
                            jingleIqfromSdp = SdpJingleConverter.dataJingleFromSdp(sessionDescription, str, targetJid2, targetJid, traceInfo2);
                        } else {
                            jingleIqfromSdp = SdpJingleConverter.jingleFromSdp(sessionDescription, str, targetJid2, targetJid, this.stack.getOptions().isVideobridge(), this.stack.getOptions().isBroadCast(), initiator, traceInfo2, this.connectionTCP.getMyJID());
                        }
                        jingleIqfromSdp.a(this.clientSessionId);
                        log.Debug("WebRTCSession", "JingleIQ From Answer SDP " + jingleIqfromSdp.toString());
                    }
                    log.Debug("WebRTCSession", "Sending Answer msg - " + jingleIqfromSdp.toString());
                    sendClientRTCXMPPMessage(jingleIqfromSdp);
                    this.sentAccept = true;
                }
            }
            // Logged after either branch, and only when nothing above threw.
            this.stack.logToAnalytics("SDK_XMPPJingleSessionAcceptSent");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SDPParseException e2) {
            e2.printStackTrace();
        }
    }

    private void sendOfferMsg(JSONObject jSONObject, String str) {
        JingleIQ jingleIQ = null;
        flag_answer_offer= "offer";
        try {
            // sdp now holds the offer being sent. processSessionAccept also writes this field with
            // the received answer.
            sdp = SDPFactory.parseSessionDescription(jSONObject.get("sdp").toString());
            JingleIQ jingleFromSdp = null;
            n traceInfo = new n(stack.getOptions().getEvent(), stack.getOptions().getTraceId(), stack.getOptions().getNodeid(), stack.getOptions().getCnodeid(), stack.getOptions().getUnodeid());

            if (isCreateDataSession) {
                jingleFromSdp = SdpJingleConverter.dataJingleFromSdp(sdp, str, this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + jSONObject.getString("to").split("@")[0], this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + jSONObject.getString("to").split("@")[0], traceInfo);
            }else {

                boolean initiator = !this.stack.getOptions().isReceive_call();
                log.Debug("WebRTCSession", "Robin::Initiator = " + this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + this.stack.getOptions().getTargetJid().split("/")[0]);

                jingleFromSdp = SdpJingleConverter.jingleFromSdp(sdp, str, this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + jSONObject.getString("to").split("@")[0], this.mucId + "@" + this.stack.getXmppServerURL().replace("xmpp", "conference") + "/" + this.stack.getOptions().getTargetJid().split("/")[0], this.stack.getOptions().isVideobridge(), this.stack.getOptions().isBroadCast(), initiator, traceInfo,this.connectionTCP.getMyJID());
            }

            jingleIQ = jingleFromSdp;
            // The offer is addressed to the target JID after conversion.
            jingleIQ.setTo(stack.getOptions().getTargetJid());
            jingleIQ.a(clientSessionId);
            log.Debug("WebRTCSession", "Sending Offer Msg " + jingleIQ.toString());
            sendClientRTCXMPPMessage(jingleIQ);
            // Set only after the send returns without throwing.
            sentSessionInitiate = true;

            String replace = (this.mucId + "@" + this.stack.getXmppServerURL()).replace("xmpp", "conference");
        } catch (SDPParseException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    private void sendCandidateMsg(JSONObject jSONObject) {
        JingleIQ candidatesToJingleIQ;
        try {
            String candidate;
            String candidateId;
            String focusJid;
            String targetJid;
            // flag_answer_offer is set only by sendAnswerMsg or sendOfferMsg. On a videobridge
            // call before either has run it is null, so the equals checks throw and the outer
            // catch logs the error. No candidate is sent in that case.
            if (stack.getOptions().isVideobridge()) {
                candidate = jSONObject.getString("candidate");
                candidateId = jSONObject.getString("id");
                // Each call carries a single candidate, so one transport-info IQ is sent per
                // candidate.
                List asList = Arrays.asList(new String[]{candidate});
                if (stack.getOptions().isReceive_call()) {
                    candidatesToJingleIQ = SdpJingleConverter.candidatesToJingleIQ(asList, this.clientSessionId, candidateId, new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid()));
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
                    candidatesToJingleIQ = SdpJingleConverter.candidatesToJingleIQ(asList, this.clientSessionId, candidateId, new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid()));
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
                candidate = jSONObject.getString("candidate");
                candidateId = jSONObject.getString("id");
                List asList2 = Arrays.asList(new String[]{candidate});
                if (stack.getOptions().isReceive_call()) {
                    // An incoming direct call tags candidates with the stack's incoming session
                    // ID. Every other case uses clientSessionId.
                    candidatesToJingleIQ = SdpJingleConverter.candidatesToJingleIQ(asList2, this.stack.getIncomingSessionID(), candidateId, new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid()));
                    log.Debug("WebRTCSession", " JingleIQ From SDP " + candidatesToJingleIQ.toString());
                    String myJID = connectionTCP.getMyJID();
                    log.Debug("WebRTCSession", "Candidate Incoming Call Receiver " + myJID);
                    targetJid = stack.getOptions().getTargetJid();
                    // The flag is set to "answer" just before the check, so an incoming direct
                    // call always addresses candidates from its own JID to the target JID.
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
                    candidatesToJingleIQ = SdpJingleConverter.candidatesToJingleIQ(asList2, this.clientSessionId, candidateId, new n(this.stack.getOptions().getEvent(), this.stack.getOptions().getTraceId(), this.stack.getOptions().getNodeid(), this.stack.getOptions().getCnodeid(), this.stack.getOptions().getUnodeid()));
                    String jid = stack.getOptions().getJid();

                    log.Debug("WebRTCSession", "Candidate Outgoing Call Receiver " + jid);
                    targetJid = this.stack.getOptions().getTargetJid();
                    // The flag is set to "offer" just before the check, so an outgoing direct call
                    // sends candidates to the target JID from the configured jid.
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

    private void sendConfigSelectionPresenceMsg(JSONObject jSONObject) {
        try {
            String str;
            String str2;
            String str3 = "";
            // An absent reason or media defaults to an empty string, and an absent mute flag
            // defaults to false.
            if (jSONObject.has("reason")) {
                str = jSONObject.getString("reason");
            } else {
                str = str3;
            }
            if (jSONObject.has("media")) {
                str2 = jSONObject.getString("media");
            } else {
                str2 = str3;
            }
            boolean z = false;
            boolean z2 = jSONObject.has("videomute") ? jSONObject.getBoolean("videomute") : false;
            if (jSONObject.has("audiomute")) {
                z = jSONObject.getBoolean("audiomute");
            }
            // Maps media and mute state to a presence change. Audio without "audiomute" counts as
            // unmuted and sends AudioUnMute. Media other than audio or video sends nothing.
            if (str2.equalsIgnoreCase("audio") && z) {
                sendConfigChangePresence("AudioMute", z, str);
            } else if (str2.equalsIgnoreCase("video") && z2) {
                sendConfigChangePresence("VideoShutter", z2, str);
            } else if (str2.equalsIgnoreCase("audio") && !z) {
                sendConfigChangePresence("AudioUnMute", z, str);
            } else if (str2.equalsIgnoreCase("video") && !z2) {
                sendConfigChangePresence("VideoUnShutter", z2, str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
