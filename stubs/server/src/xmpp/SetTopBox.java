/*
 * Stand-in for the TV set-top box at the far end of a cast or stream (a device, which can't be had):
 * a party on the XMPP stand-in that joins each room the session manager invites it to, answers a
 * Jingle session-initiate with a session-accept built from the offer and from the answer of its own
 * peer connection (the org.webrtc stand-in), trades candidates in transport-info, shows the stream
 * it is sent, keeps each photo that arrives over a data channel ({"action":"start"}, the chunks,
 * {"action":"stop"}) whole, and ends the call and leaves when its peer leaves the room. A box set silent
 * acknowledges offers but never answers them.
 */
package xmpp;

import static xmpp.XmppServer.child;
import static xmpp.XmppServer.esc;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Stanzas are handled one at a time on a single daemon thread named "set-top-box": deliver only
 * queues the stanza, and both the created answer and each local ICE candidate are queued on that
 * same executor before any stanza is built from the shared offer, peer and ICE credentials. The
 * offer's SDP is rebuilt from the Jingle elements and set as the remote description. The ufrag,
 * pwd and sha-256 fingerprint of the answer then go into the session-accept, and the ufrag and pwd
 * also go into each later transport-info. The public fields hold what the box received and the
 * state of its call.
 */
public final class SetTopBox implements XmppServer.Party, PeerConnection.Observer {

    private static final String JINGLE = "urn:xmpp:jingle:1";
    private static final String ICE = "urn:xmpp:jingle:transports:ice-udp:1";

    /** The photos received whole, the streams shown, the offers had, and whether a call is connected or has ended. */
    public final List<byte[]> photos = new CopyOnWriteArrayList<>();
    public final List<MediaStream> streams = new CopyOnWriteArrayList<>();
    public volatile int offers;
    public volatile boolean connected, ended, silent;

    private final XmppServer server;
    private final String id, jid;
    private final ExecutorService inbox = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "set-top-box");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger ids = new AtomicInteger();
    private PeerConnection pc;
    private Element offer;
    private String peer, ufrag, pwd;
    private ByteArrayOutputStream photo;
    private String photoId;

    SetTopBox(XmppServer server, String id, String jid) {
        this.server = server;
        this.id = id;
        this.jid = jid;
        server.register(this);
    }

    public String jid() {
        return jid;
    }

    /** Enters the room with its own JID as nick, as the box does once the session manager invites it. */
    void join(String room) {
        server.route(this, "<presence to='" + esc(room + "/" + jid) + "'><x xmlns='" + XmppServer.MUC
                + "'/><c xmlns='http://jabber.org/protocol/caps' hash='sha-1' node='set-top-box' ver='1'/></presence>");
    }

    public void deliver(String xml) {
        inbox.execute(() -> handle(XmppServer.parse(xml)));
    }

    private void send(String xml) {
        server.route(this, xml);
    }

    private void handle(Element stanza) {
        String from = stanza.getAttribute("from");
        if (stanza.getTagName().equals("presence")) {
            for (Element x : child(stanza, "x", XmppServer.MUC + "#user")) {
                for (Element item : child(x, "item", null)) {
                    if (stanza.getAttribute("type").equals("unavailable") && (from.equals(peer) || item.getAttribute("jid").equals(peer))) {
                        end(XmppServer.bare(from));
                    }
                }
            }
            return;
        }
        List<Element> jingle = child(stanza, "jingle", JINGLE);
        if (!stanza.getTagName().equals("iq") || !stanza.getAttribute("type").equals("set") || jingle.isEmpty()) {
            return;
        }
        send("<iq from='" + esc(jid) + "' to='" + esc(from) + "' id='" + esc(stanza.getAttribute("id")) + "' type='result'/>");
        String action = jingle.get(0).getAttribute("action");
        if (action.equals("session-initiate") && pc == null) {
            peer = from;
            offers++;
            if (!silent) {
                answer(jingle.get(0));
            }
        } else if (action.equals("transport-info") && pc != null) {
            for (Element content : child(jingle.get(0), "content", null)) {
                for (Element transport : child(content, "transport", ICE)) {
                    for (Element c : child(transport, "candidate", null)) {
                        pc.addIceCandidate(new IceCandidate(content.getAttribute("name"), 0, candidate(c)));
                    }
                }
            }
        }
    }

    /** The SDP of the Jingle offer: one m= section per content, its ICE credentials and candidates, its ssrc as a track. */
    private void answer(Element jingle) {
        offer = jingle;
        String sid = jingle.getAttribute("sid");
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (Element content : child(jingle, "content", null)) {
            List<Element> description = child(content, "description", null);
            String media = description.isEmpty() ? "application" : description.get(0).getAttribute("media");
            sdp.append("m=").append(media).append(media.equals("application") ? " 9 DTLS/SCTP 5000" : " 9 RTP/SAVPF 0")
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(content.getAttribute("name")).append("\r\n");
            String ssrc = description.isEmpty() ? "" : description.get(0).getAttribute("ssrc");
            if (!ssrc.isEmpty()) {
                sdp.append("a=ssrc:").append(ssrc).append(" msid:").append(sid).append(' ').append(media).append(ssrc).append("\r\n");
            }
            for (Element transport : child(content, "transport", ICE)) {
                sdp.append("a=ice-ufrag:").append(transport.getAttribute("ufrag")).append("\r\na=ice-pwd:")
                        .append(transport.getAttribute("pwd")).append("\r\n");
                for (Element c : child(transport, "candidate", null)) {
                    sdp.append("a=").append(candidate(c)).append("\r\n");
                }
            }
        }
        pc = new PeerConnectionFactory().createPeerConnection(new ArrayList<>(), new MediaConstraints(), this);
        pc.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        pc.createAnswer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription answer) {
                pc.setLocalDescription(new Sdp(), answer);
                inbox.execute(() -> accept(answer.description));
            }
        }, new MediaConstraints());
    }

    /** The session-accept: the offer's contents, each with the box's ICE credentials and DTLS fingerprint. */
    private void accept(String answer) {
        for (String line : answer.split("\r\n")) {
            ufrag = line.startsWith("a=ice-ufrag:") ? line.substring(12) : ufrag;
            pwd = line.startsWith("a=ice-pwd:") ? line.substring(10) : pwd;
        }
        String fingerprint = answer.replaceAll("(?s).*a=fingerprint:sha-256 ([^\r\n]*).*", "$1");
        StringBuilder xml = new StringBuilder(head("session-accept"));
        for (Element content : child(offer, "content", null)) {
            xml.append("<content creator='initiator' name='").append(esc(content.getAttribute("name"))).append("'>");
            for (Element description : child(content, "description", null)) {
                xml.append(XmppServer.xml(description));
            }
            xml.append(transport()).append("<fingerprint xmlns='urn:xmpp:jingle:apps:dtls:0' hash='sha-256' setup='active'>")
                    .append(fingerprint).append("</fingerprint>");
            for (Element transport : child(content, "transport", ICE)) {
                for (Element sctpmap : child(transport, "sctpmap", null)) {
                    xml.append(XmppServer.xml(sctpmap));
                }
            }
            xml.append("</transport></content>");
        }
        send(xml.append("</jingle></iq>").toString());
    }

    private String head(String action) {
        String initiator = offer.getAttribute("initiator");
        return "<iq from='" + esc(jid) + "' to='" + esc(peer) + "' id='" + id + "-" + ids.incrementAndGet()
                + "' type='set'><jingle xmlns='" + JINGLE + "' action='" + action + "'"
                + (initiator.isEmpty() ? "" : " initiator='" + esc(initiator) + "'") + " responder='" + esc(jid)
                + "' sid='" + esc(offer.getAttribute("sid")) + "'>";
    }

    private String transport() {
        return "<transport xmlns='" + ICE + "' ufrag='" + esc(ufrag) + "' pwd='" + esc(pwd) + "'>";
    }

    /** The "candidate:..." SDP line of a Jingle candidate. */
    private static String candidate(Element c) {
        return "candidate:" + c.getAttribute("foundation") + " " + c.getAttribute("component") + " " + c.getAttribute("protocol")
                + " " + c.getAttribute("priority") + " " + c.getAttribute("ip") + " " + c.getAttribute("port") + " typ "
                + c.getAttribute("type") + " generation " + c.getAttribute("generation");
    }

    /** Ends the call and leaves the room: its peer left. */
    private void end(String room) {
        if (pc != null) {
            pc.dispose();
            pc = null;
        }
        ended = true;
        send("<presence to='" + esc(room + "/" + jid) + "' type='unavailable'/>");
    }

    public void onIceCandidate(IceCandidate candidate) {
        String[] f = candidate.sdp.split(" ");
        inbox.execute(() -> send(head("transport-info") + "<content creator='responder' name='" + esc(candidate.sdpMid) + "'>"
                + transport() + "<candidate foundation='" + f[0].substring(10) + "' component='" + f[1] + "' protocol='" + f[2]
                + "' priority='" + f[3] + "' ip='" + f[4] + "' port='" + f[5] + "' type='" + f[7] + "' generation='"
                + f[f.length - 1] + "' id='" + id + "-c" + ids.incrementAndGet() + "' network='0'/></transport></content></jingle></iq>"));
    }

    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        connected = state == PeerConnection.IceConnectionState.CONNECTED;
    }

    public void onAddStream(MediaStream stream) {
        streams.add(stream);
    }

    public void onDataChannel(DataChannel channel) {
        channel.registerObserver(new DataChannel.Observer() {
            public void onStateChange() {
            }

            public void onMessage(DataChannel.Buffer buffer) {
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                JSONObject control = control(bytes);
                if (control != null && control.optString("action").equals("start")) {
                    photo = new ByteArrayOutputStream();
                    photoId = control.optString("dataId");
                } else if (control != null && control.optString("action").equals("stop") && photo != null
                        && control.optString("dataId").equals(photoId)) {
                    photos.add(photo.toByteArray());
                    photo = null;
                } else if (photo != null) {
                    photo.write(bytes, 0, bytes.length);
                }
            }
        });
    }

    /** A control message {"action":..,"dataId":..}, or null for a chunk of the photo. */
    private static JSONObject control(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            return json.has("action") && json.has("dataId") ? json : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    public void onRemoveStream(MediaStream stream) {
    }

    public void onRenegotiationNeeded() {
    }

    /** An SDP observer that needs no callback. */
    private static class Sdp implements SdpObserver {
        public void onCreateSuccess(SessionDescription sdp) {
        }

        public void onSetSuccess() {
        }

        public void onCreateFailure(String error) {
        }

        public void onSetFailure(String error) {
        }
    }
}
