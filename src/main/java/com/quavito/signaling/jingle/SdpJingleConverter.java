/*
 * Converts between Jingle IQ stanzas and SDP session descriptions in both directions: audio/video
 * media through jingleToSdp and jingleFromSdp, the data channel through jingleDataToSdp and
 * dataJingleFromSdp, and trickled ICE candidates through candidatesToJingleIQ and
 * candidateToSdpLine. All methods are static, and several share class-level state. jingleFromSdp
 * and dataJingleFromSdp record the last ICE ufrag, password and DTLS fingerprint they saw, and
 * createTransportInfoIQ later copies these into transport-info IQs. jingleToSdpWithSsrc fills the
 * public ssrc line lists, which jingleToSdp then writes out. So candidate IQs only carry
 * credentials after an SDP has been converted, and jingleToSdp only emits ssrc lines after
 * jingleToSdpWithSsrc has run. Attribute text is parsed by splitting on spaces, slashes, colons
 * and semicolons, so a malformed line can surface as an unchecked exception from that splitting or
 * from number parsing.
 */
package com.quavito.signaling.jingle;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.taldalor.xfinitywebrtcsdk.log;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.JingleIQ;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.aa;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.ab;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.ad;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.ag;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.ah;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.ai;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.c;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.d;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.f;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.g;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.h;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.m;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.t;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.u;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.z;
import net.sourceforge.jsdp.SessionDescription;
import net.sourceforge.jsdp.a_2;
import net.sourceforge.jsdp.i;
import net.sourceforge.jsdp.j;
import net.sourceforge.jsdp.k;
import net.sourceforge.jsdp.n;
import net.sourceforge.jsdp.o;
import net.sourceforge.jsdp.p;
import net.sourceforge.jsdp.s;

import org.jivesoftware.smack.packet.IQ;

/**
 * Utility class that converts between Jingle IQs and SDP session descriptions.
 */
public class SdpJingleConverter {
    private static final String TAG = SdpJingleConverter.class.getSimpleName();

    private static int nextId = 1;
    /**
     * Last ICE username fragment read by jingleFromSdp or dataJingleFromSdp; createTransportInfoIQ
     * reads it for every transport-info IQ. It is overwritten for each media description
     * converted, even with null when that media line lacks the attribute, so with several media
     * lines it holds the last one's value.
     */
    private static a_2 iceUfrag = null;
    /**
     * Password counterpart of iceUfrag, written and read at the same points; while it is null,
     * createTransport leaves the transport password unset.
     */
    private static a_2 icePwd = null;
    /**
     * Fingerprint element built from the last fingerprint attribute seen by an SDP-to-Jingle
     * conversion and attached by createTransportInfoIQ to each transport it builds. It is only
     * replaced when a new fingerprint attribute is found, so a media line without one leaves the
     * earlier value in place.
     */
    private static h dtlsFingerprint = null;
    /**
     * Written only by dataJingleFromSdp from the last sctpmap attribute it parsed; the element is
     * also attached to that call's transport.
     */
    private static ad sctpMap = null;
    /**
     * Set by jingleFromSdp, finally to the last ssrc key of the audio media line, or to null when
     * that line has no ssrc attributes; exposed through getAudioSsrc.
     */
    private static String audioSsrc = null;
    /**
     * Video counterpart of audioSsrc, set at the same points from the video media line.
     */
    private static String videoSsrc = null;

    /**
     * Text of the ssrc attributes that jingleToSdpWithSsrc collected for audio content, replayed
     * by jingleToSdp into the audio media line. Entries are only appended; nothing in this class
     * clears them, so repeated calls accumulate lines.
     */
    public static List<String> audioSsrcLines = new ArrayList<String>();
    /**
     * Video counterpart of audioSsrcLines, filled and read the same way for content named video.
     */
    public static List<String> videoSsrcLines = new ArrayList<String>();

    /**
     * Returns whatever the most recent jingleFromSdp call stored for audio, or null before any
     * call or when the audio line had no ssrc attributes.
     */
    public static String getAudioSsrc() {
        return audioSsrc;
    }

    /**
     * Returns whatever the most recent jingleFromSdp call stored for video, with the same null
     * cases as getAudioSsrc.
     */
    public static String getVideoSsrc() {
        return videoSsrc;
    }

    /**
     * Creates an empty {@link net.sourceforge.jsdp.SessionDescription} for the given session name.
     *
     * @return an empty {@link net.sourceforge.jsdp.SessionDescription}.
     */
    private static SessionDescription newSessionDescription(String sessionName) throws k, UnknownHostException {
        s ver = null;
        ver = s.a("v=0");

        //o-line
        j origin;

        long sessId = o.a(new Date());

        origin = new j("ProfessorFarnsworth", sessionName,
                sessId, "0.0.0.0");

        n connection = new n();

        p timing = new p();

        SessionDescription sdpDescription
                = new net.sourceforge.jsdp.SessionDescription(ver, origin, connection, timing);

        return sdpDescription;
    }

    /**
     * Creates an instance of {@link net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k} argumented with data from
     * <tt>candidateAttributes</tt>.
     *
     * @param candidateAttributes an array of SDP attribute lines containing candidates.
     * @return {@link net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k} argumented with data from
     * <tt>candidateAttributes</tt>.
     */
    private static net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k createTransport(a_2[] candidateAttributes, a_2 iceUfrag, a_2 icePwd) {
        // Builds one transport element holding a candidate for every attribute given. Ufrag and
        // password are only set when non-null, so a candidate IQ built before any SDP conversion
        // carries no credentials.
        net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k transport
                = new net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k();

        if (iceUfrag != null)
            transport.e(iceUfrag.b());
        if (icePwd != null)
            transport.d(icePwd.b());

        for (a_2 attribute : candidateAttributes) {
            String[] fields = attribute.b().split("[ ]");
            c cand = new c();

            cand.d(fields[0]);
            cand.a(Integer.parseInt(fields[1]));
            cand.g(fields[2]);
            cand.a(Long.parseLong(fields[3]));
            cand.f(fields[4]);
            cand.c(Integer.parseInt(fields[5]));

            //fields[6] == "typ"

            d type = d.valueOf(fields[7]);
            cand.a(type);
            cand.e();
            // A fresh random UUID is passed to e(String) for each candidate, so converting the
            // same line twice yields two different values.
            cand.e(UUID.randomUUID().toString());

            // Host candidates only search for a trailing "generation N" pair. The bound
            // fields.length - 1 keeps fields[idx + 1] in range, so a final "generation" with no
            // value is ignored; in the example above idx 8 matches and fields[9]="0" is parsed.
            if (type == d.host) {
                for (int idx = 8; idx < fields.length - 1; idx++) {
                    if (fields[idx].equals("generation"))
                        cand.b(Integer.parseInt(fields[idx + 1]));
                }
            } else {
                cand.f(fields[4]);
                cand.c(Integer.parseInt(fields[5]));

                cand.h(fields[9]);
                cand.d(Integer.parseInt(fields[11]));
                cand.b(Integer.parseInt(fields[13]));
            }
            //now add it to our transport
            synchronized (transport.d) {
                transport.d.add(cand);
            }
            transport.a(cand);
        }
        return transport;
    }

    /**
     * Creates a transport-info IQ carrying the candidates of the given description.
     *
     * @param description description holding the candidate attributes
     * @param contentName name of the content
     * @return the transport-info IQ, or null if the action could not be set
     */
    private static JingleIQ createTransportInfoIQ(SessionDescription description,
                                                  String contentName, net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.n miscElement) {
        // Builds a set-type transport-info IQ with one content, named contentName with creator
        // fixed to responder, whose transport holds every candidate attribute of description. The
        // ICE credentials and fingerprint come from the static fields, not from description.
        JingleIQ transportIQ
                = new JingleIQ("");
        transportIQ.setType(IQ.Type.set);
        transportIQ.d = description.c().a;

        f content
                = new f();
        content.a("name", contentName);
        content.a("creator", "responder");

        // Any IllegalArgumentException from the action lookup or from createTransport is caught
        // and makes the result null, so callers must check for null. This includes
        // NumberFormatException, a subclass, from a bad number in a candidate. Other exceptions,
        // such as an index error from a short candidate line, propagate.
        try {
            //set action
            transportIQ.a
                    = m.a(m.TRANSPORT_INFO.toString());

            // transport
            net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k transport = createTransport(
                    description.a("candidate"), iceUfrag, icePwd);

            // The fingerprint left by the last jingleFromSdp or dataJingleFromSdp call is reused
            // here; before any such call it is null and is skipped.
            if (dtlsFingerprint != null)
                transport.a(dtlsFingerprint);
            content.a(transport);

            transportIQ.a(content);

            if (miscElement != null) {
                transportIQ.f = miscElement;
            }

        } catch (IllegalArgumentException e) {
            // tough luck
            e.printStackTrace();
            transportIQ = null;
        }

        return transportIQ;
    }

    /**
     * Builds the SDP for every Jingle content except the one named data: a BUNDLE group, then one
     * media description per content. Each carries ICE credentials and candidates, direction, mid,
     * rtpmap/fmtp/rtcp-fb, crypto, fingerprint/setup, rtcp-mux, the cached ssrc lines and extmap.
     * Only the checked exceptions k and UnknownHostException are caught, and they yield null. A
     * content without payload types, without an rtp description or without a transport throws out
     * of the method.
     */
    public static SessionDescription jingleToSdp(JingleIQ jingleIQ, boolean isReceiveCall, boolean isBroadCast, boolean isVideobridge) {
        SessionDescription sessionDescription = null;
        try {
            sessionDescription = newSessionDescription(jingleIQ.d);
            List<f> contents = jingleIQ.j;

            // For example, contents audio, video and data give "BUNDLE audio video"; with only a
            // data content the value is just "BUNDLE".
            StringBuilder bundleString = new StringBuilder("BUNDLE");
            for (f content : contents) {
                if (!content.b("name").equals("data")) {
                    bundleString.append(" ").append(content.b("name"));
                }
            }
            sessionDescription.a(new a_2("group", bundleString.toString()));

            for (f content : contents) {
                if (!content.b("name").equals("data")) {
                    String contentName = content.b("name");
                    log.Debug(TAG, "-------  "+ contentName);
                    ab mediaD = content.a(ab.class).get(0);
                    List<net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.s> payloadTypes = mediaD.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.s.class);
                    if (payloadTypes.size() <= 0) {
                        throw new RuntimeException("No media format");
                    }
                    // The media line uses the content name as media type with RTP/SAVPF and lists
                    // payload ids in Jingle order. The first id goes into the constructor and the
                    // loop appends the rest, so ids 111, 103 and 0 give the format list "111 103
                    // 0".
                    net.sourceforge.jsdp.h mediaH = new net.sourceforge.jsdp.h(contentName, 123456789, "RTP/SAVPF", Integer.toString(payloadTypes.get(0).a("id", -1)));
                    int numCodec = payloadTypes.size();
                    for (int j = 1; j < numCodec; j++)
                        mediaH.b(Integer.toString(payloadTypes.get(j).a("id", -1)));

                    i mediaD1 = new i(mediaH);
                    // fails when the content carries no transport
                    content.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k.class).get(0);

                    mediaD1.a(new net.sourceforge.jsdp.c("0.0.0.0"));
                    mediaD1.a(new a_2("rtcp", "1 IN IP4 0.0.0.0"));
                    //create transport-level attributes
                    for (net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k transport2 : ExtensionFilter.filter(
                            content.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k.class),
                            net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k.class)) {
                        // Each transport element adds ice-ufrag and ice-pwd plus one candidate
                        // attribute per candidate, rendered by candidateToSdpLine, so several
                        // transports would repeat the credential attributes.
                        mediaD1.a(new a_2("ice-ufrag", transport2.d()));
                        mediaD1.a(new a_2("ice-pwd", transport2.c()));


                        for (net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.c jingleCandidate : transport2.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.c.class)) {
                            //ice candidates
                            String candidateSDPLine = SdpJingleConverter.candidateToSdpLine(jingleCandidate);
                            mediaD1.a(new a_2("candidate", candidateSDPLine));
                        }
                    }

                    // Check if we find the peer is sendonly ,or recvonly.
                    Object senders = content.a("senders");
                    // When the senders attribute is absent, contentSenders stays null, which falls
                    // through to sendrecv in the videobridge branch below.
                    f.b contentSenders = null;
                    if (senders != null) {
                        contentSenders = f.b.valueOf(senders.toString());
                    }

                    // With a videobridge the peer's senders value decides: responder gives
                    // recvonly, initiator gives sendonly, and both or absent gives sendrecv.
                    // Otherwise only broadcast calls are one-way: an outgoing broadcast
                    // (isReceiveCall false) becomes recvonly, a received one sendonly, and every
                    // non-broadcast call sendrecv.
                    if (isVideobridge) {
                        if (contentSenders == f.b.responder) {
                            mediaD1.a(new a_2("recvonly"));
                        } else if (contentSenders == f.b.initiator) {
                            mediaD1.a(new a_2("sendonly"));
                        } else
                            mediaD1.a(new a_2("sendrecv"));
                    } else {
                        if (!isReceiveCall && isBroadCast) {
                            mediaD1.a(new a_2("recvonly"));
                        } else if (isReceiveCall && isBroadCast) {
                            mediaD1.a(new a_2("sendonly"));
                        } else {
                            mediaD1.a(new a_2("sendrecv"));
                        }
                    }

                    mediaD1.a(new a_2("mid", contentName));

                    String rtpmap = null;

                    //create rtpmap and fmtp attributes
                    for (net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.s payloadType : mediaD.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.s.class)) {
                        if (payloadType.b("name").equalsIgnoreCase("opus")) {
                            rtpmap = payloadType.a("id", -1) + " " + payloadType.b("name") + "/" + payloadType.b("clockrate") + "/" + payloadType.a("channels", 1);

                            for (r param : payloadType.c())
                                mediaD1.a(new a_2("fmtp", payloadType.a("id", -1)
                                        + " " + param.c() + "=" + param.d()));
                        } else if(payloadType.b("name").equalsIgnoreCase("VP8")){
                            rtpmap = payloadType.a("id", -1) + " " + payloadType.b("name") + "/" + payloadType.b("clockrate");
                            for (z param : payloadType.a(z.class)) {
                                if (param.b("subtype") != null)
                                    mediaD1.a(new a_2("rtcp-fb", payloadType.a("id", -1) + " " + param.b("type") + " " + param.b("subtype")));
                                else
                                    mediaD1.a(new a_2("rtcp-fb", payloadType.a("id", -1) + " " + param.b("type")));
                            }
                        }else if(payloadType.b("name").equalsIgnoreCase("rtx")){
                            log.Debug(TAG, " Devon::Ignoring rtx codec");
                            rtpmap = payloadType.a("id", -1) + " " + payloadType.b("name") + "/" + payloadType.b("clockrate");
                        }
                        else {
                            rtpmap = payloadType.a("id", -1) + " " + payloadType.b("name") + "/" + payloadType.b("clockrate");
                        }
                        mediaD1.a(new a_2("rtpmap", rtpmap));
                    }
                    //encryption
                    List<net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.i> encryptionElements = mediaD.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.i.class);
                    // Only the first encryption element's crypto children are used, each written
                    // as "tag crypto-suite key-params".
                    if (encryptionElements.size() > 0)
                        for (g cryptoElement : encryptionElements.get(0).d)
                            mediaD1.a(new a_2("crypto", cryptoElement.b("tag")
                                    + " " + cryptoElement.b("crypto-suite") + " "
                                    + cryptoElement.b("key-params")));

                    // Writes one "hash value" fingerprint attribute per fingerprint element of
                    // every transport, followed by a setup attribute only when that element
                    // carries one.
                    for (net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k t : content.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k.class)) {
                        for (h w : t.a(h.class)) {
                            mediaD1.a(new a_2("fingerprint", w.b("hash") + " " + w.c));
                            if (w.b("setup") != null)
                                mediaD1.a(new a_2("setup", w.b("setup")));
                        }
                    }

                    // rtcp-mux is added unconditionally, whatever the Jingle content says.
                    mediaD1.a(new a_2("rtcp-mux"));

                    // These ssrc attributes come from the static lists that jingleToSdpWithSsrc
                    // filled, not from this IQ. Each stored line is cut at "ssrc:", and the text
                    // after it (up to any second "ssrc:") becomes the value, so a stored line
                    // without "ssrc:" throws; empty lists add no ssrc attributes.
                    if (contentName.equals("audio")) {
                        if (!audioSsrcLines.isEmpty()) {
                            for(String audioSsrcLine : audioSsrcLines){
                                mediaD1.a(new a_2("ssrc", (audioSsrcLine.split("ssrc:"))[1] ));
                            }
                        }
                    }

                    if (contentName.equals("video")) {
                        if (!videoSsrcLines.isEmpty()) {
                            for(String videoSsrcLine : videoSsrcLines){
                                mediaD1.a(new a_2("ssrc",(videoSsrcLine.split("ssrc:"))[1] ));
                            }
                        }

                    }
                    //extensions url plain text
                    List<t> extensions = mediaD.a(t.class);
                    // Each extmap value is "id uri", e.g. id 1 and a URI give "1 " followed by
                    // that URI.
                    if (!extensions.isEmpty()) {
                        for (t extension : extensions) {
                            String extensionVal = extension.b("id") + " " +  extension.c("uri") ;
                            mediaD1.a(new a_2("extmap", extensionVal));
                        }
                    }

                    sessionDescription.a(mediaD1);
                }

            }
            // The misc extension is only logged here; nothing from it goes into the SDP.
            if (jingleIQ.f != null) {
                net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.n traceExtension = jingleIQ.f;
                log.Debug(TAG, " -- miscPacketExtensio.toXML() --" + traceExtension.a());
            }
        } catch (k k) {
            k.printStackTrace();
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
        return sessionDescription;
    }

    /**
     * Builds a session-initiate IQ for an offer or a session-accept IQ for an answer, with one
     * content per media description; any other sdpType sets neither recipient nor action. Each
     * content gets creator and senders from the call role and an rtp description with payload
     * types, crypto, ssrc groups, rtcp-mux and extmap. When ice-ufrag and ice-pwd both exist, it
     * also gets an ICE transport with candidates and a DTLS fingerprint. As side effects, the
     * static ICE and fingerprint fields and audioSsrc/videoSsrc are overwritten.
     */
    public static JingleIQ jingleFromSdp(SessionDescription sessionDescription, String sdpType, String from, String mto, boolean isVideobridge, boolean isBroadCast, boolean isInitiator, net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.n miscPacketExtension, String myJid) {
        JingleIQ jingleIQ = new JingleIQ("");
        jingleIQ.setType(IQ.Type.set);

        //1: to
        if (sdpType.equalsIgnoreCase("answer")) {
            //for answer
            jingleIQ.setTo(from);
            // For an answer the IQ is addressed back to from; field b is set to from only for a
            // videobridge, while c is always mto.
            if (isVideobridge) {
                jingleIQ.b = from;
            }

            jingleIQ.c = mto;
            //set action
            jingleIQ.a
                    = m.SESSION_ACCEPT;
        } else if (sdpType.equalsIgnoreCase("offer")) {
            //if offer
            log.Debug(TAG, "Devon:SDPToJinge:jingleFromSdp: offer "+ from.split("/")[0]);
            log.Debug(TAG, "Devon:SDPToJinge:jingleFromSdp: offer "+ from.split("/")[1]);
            // from must contain "/", or indexing [1] throws ArrayIndexOutOfBoundsException.
            // buddyJid joins the two parts with no separator ("room@conf/nick" gives
            // "room@confnick") and is only logged.
            String buddyJid = from.split("/")[0] + from.split("/")[1];
            log.Debug(TAG, "Devon:SDPToJinge:jingleFromSdp: offer "+buddyJid);
            // For an offer the IQ is addressed to mto, with b set to mto and c to the caller's own
            // JID.
            jingleIQ.setTo(mto);
            jingleIQ.b = mto;
            jingleIQ.c = myJid;
            jingleIQ.a
                    = m.SESSION_INITIATE;
        }
        // Field d is taken from the description; jingleToSdp passes that same field back to
        // newSessionDescription as the session name.
        jingleIQ.d = sessionDescription.c().a;

        List<net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r> ssrcList = new ArrayList<net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r>();
        a_2[] attributes = sessionDescription.a();

        for (int i = 0; i < attributes.length; i++) {
            log.Debug(TAG, "SDPToJinge:jingleFromSdp: attribute " + attributes[i]);
        }

        //i : media description (audio, video)
        for (i docMediaDescription : sessionDescription.b()) {
            //create a f for each session
            f docStreamContent = new f();

            //get c
            net.sourceforge.jsdp.c mediaDC = docMediaDescription.a();
            // Only connection type "IN" is accepted; any other type aborts the whole conversion
            // with a RuntimeException, leaving no partial IQ.
            String mediaDGrpType = mediaDC.b();
            if (!mediaDGrpType.equals("IN")) {
                throw new RuntimeException(
                        "Unsupported mediaDescription connection type '" + mediaDGrpType + "'");
            }

            // Creator and f.b value by role. A non-broadcast answer gives initiator/both with a
            // videobridge and responder/responder without one; a non-broadcast offer gives
            // initiator/both. A broadcast answer gives responder/initiator when isInitiator and
            // responder/responder otherwise, whatever isVideobridge is. A broadcast offer gives
            // responder/initiator. Any other sdpType leaves both unset.
            if (!isBroadCast) {
                if (sdpType.equalsIgnoreCase("answer")) {
                    if (isVideobridge) {

                        log.Debug(TAG, " Moderator  videobrige answer video call");
                        docStreamContent.a("creator", f.a.initiator);
                        docStreamContent.a(f.b.both);
                    } else {
                        log.Debug(TAG, " participant  videobrige answer video call");
                        docStreamContent.a("creator", f.a.responder);
                        docStreamContent.a(f.b.responder);
                    }
                } else {
                    if (sdpType.equalsIgnoreCase("offer")) {
                        log.Debug(TAG, "3333 participant  videobrige answer video call");
                        docStreamContent.a("creator", f.a.initiator);
                        docStreamContent.a(f.b.both);
                    }
                }
            } else {
                if (sdpType.equalsIgnoreCase("answer")) {
                    if (isVideobridge) {
                        if (isInitiator) {
                            log.Debug(TAG, "  Moderator  videobrige answer broadcast");
                            docStreamContent.a("creator", f.a.responder);
                            docStreamContent.a(f.b.initiator);
                        } else {
                            log.Debug(TAG, "  Participant  videobrige answer broadcast");
                            docStreamContent.a("creator", f.a.responder);
                            docStreamContent.a(f.b.responder);
                        }
                    } else {
                        if (isInitiator) {
                            log.Debug(TAG, "  1Moderator  videobrige answer broadcast");
                            docStreamContent.a("creator", f.a.responder);
                            docStreamContent.a(f.b.initiator);
                        } else { //not boradcasting
                            log.Debug(TAG, "  Participant  videobrige answer broadcast");
                            docStreamContent.a("creator", f.a.responder);
                            docStreamContent.a(f.b.responder);
                        }
                    }
                } else {
                    if (sdpType.equalsIgnoreCase("offer")) {
                        log.Debug(TAG, "  Participant  videobrige answer broadcast");
                        docStreamContent.a("creator", f.a.responder);
                        docStreamContent.a(f.b.initiator);
                    }
                }
            }

            // The content name is the SDP media type, e.g. audio or video, which jingleToSdp later
            // uses as mid and as its media type.
            net.sourceforge.jsdp.h media = docMediaDescription.b();
            //name
            docStreamContent.a("name", media.a());

            // transport
            net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.b docTransport
                    = new net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.b();
            // docTransport is added to every content, ahead of the ICE transport that is added at
            // the end when credentials exist.
            docStreamContent.a(docTransport);

            //rtp description
            ab rtpDescPE
                    = new ab();
            rtpDescPE.d(media.a());
            // The audioSsrc/videoSsrc value stored here is overwritten after ssrc processing by
            // the last ssrc key, which is null when the media line has no ssrc attributes.
            if (media.a().equals("audio")) {
                rtpDescPE.e(media.f);
                audioSsrc = media.f;
            } else if (media.a().equals("video")) {
                rtpDescPE.e(media.g);
                videoSsrc = media.g;
            }
            docStreamContent.a(rtpDescPE);

            //add payload types (codecs)
            a_2[] rtpmaps = docMediaDescription.b("rtpmap");
            for (a_2 rtpmap : rtpmaps) {
                net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.s ptPE
                        = new net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.s();

                // Splitting on space or slash, "111 opus/48000/2" gives ["111","opus","48000","2"]
                // and "100 VP8/90000" gives ["100","VP8","90000"]; the id must parse as an int.
                String[] rtpmapEls = rtpmap.b().split("[ /]");

                ptPE.b(Integer.parseInt(rtpmapEls[0]));
                ptPE.a("name", rtpmapEls[1]);

                // For VP8 and H264, an rtcp-fb line applies when its first token equals this
                // payload id or is "*". For example, "100 nack pli" gives type nack and subtype
                // pli, and "* ccm fir" applies to every video payload. Lines with a third token
                // set subtype; lines with more than three tokens set only type.
                if (rtpmapEls[1].equalsIgnoreCase("VP8") || rtpmapEls[1].equalsIgnoreCase("H264")) {
                    a_2[] feedbacks = docMediaDescription.b("rtcp-fb");
                    for (a_2 feedback : feedbacks) {
                        z pe = new z();
                        String[] values = feedback.b().split(" ");
                        if (!values[0].equals(rtpmapEls[0]) && !values[0].equals("*"))
                            continue;
                        pe.a("type", values[1]);
                        if (values.length == 3) {
                            pe.a("subtype", values[2]);
                        }
                        ptPE.a(pe);
                    }
                } else if (rtpmapEls[1].equalsIgnoreCase("OPUS") || !rtpmapEls[1].equalsIgnoreCase("rtx")) {
                    // every codec except rtx takes its fmtp parameters
                    a_2[] fmtps = docMediaDescription.b("fmtp");
                    for (a_2 fmtp : fmtps) {
                        String payloadId = null;
                        String[] fmtps_param;

                        // With semicolons, "111 minptime=10;useinbandfec=1" gives payloadId 111
                        // and params ["minptime=10","useinbandfec=1"]. Without them, "111
                        // minptime=10" is split on spaces into payloadId 111 and ["minptime=10"].
                        if (fmtp.b().contains(";")) {
                            String[] fmtpParts = fmtp.b().split(";");

                            fmtps_param = new String[fmtpParts.length];

                            for (int i = 0; i < fmtpParts.length; i++) {
                                if (i == 0) {
                                    payloadId = fmtpParts[i].split(" ")[0];
                                }
                                fmtps_param[i] = (i == 0) ? fmtpParts[i].split(" ")[1] : fmtpParts[i].trim();
                            }

                        } else {
                            String[] fmtpParts = fmtp.b().split(" ");

                            fmtps_param = new String[fmtpParts.length - 1];

                            for (int i = 0; i < fmtpParts.length; i++) {
                                if (i == 0) {
                                    payloadId = fmtpParts[i];
                                } else {
                                    fmtps_param[i - 1] = fmtpParts[i];
                                }
                            }
                        }
                        // Parameters attach only to the payload whose id equals the fmtp id.
                        // payloadId must be numeric and each parameter must contain "=", or
                        // parsing throws.
                        if (ptPE.a("id", -1) == Integer.parseInt(payloadId)) {

                            for (int i = 0; i < fmtps_param.length; i++) {
                                r param = new r();
                                param.d(fmtps_param[i].split("=")[0]);
                                param.e(fmtps_param[i].split("=")[1]);
                                ptPE.a(param);
                            }
                        }
                    }

                }

                // Clockrate is the third token; channels come from a fourth token when present,
                // otherwise 1, so "100 VP8/90000" gets 1 channel.
                ptPE.d(new StringBuilder(rtpmapEls[2]).toString());

                if (rtpmapEls.length == 4) {
                    ptPE.a(Integer.parseInt(rtpmapEls[3]));
                } else {
                    ptPE.a(1);
                }

                //we're done with the codecs
                rtpDescPE.a(ptPE);
            }

            a_2[] cryptos = docMediaDescription.b("crypto");
            net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.i encryptionPE = null;
            // The encryption element is created only when crypto lines exist, which is also the
            // only case in which the loop below has items.
            if (cryptos != null && cryptos.length > 0) {
                encryptionPE = new net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.i();
                encryptionPE.c();
                rtpDescPE.a(encryptionPE);
            }
            for (a_2 crypto : cryptos) {
                // Each crypto line needs at least three space-separated tokens, e.g. a tag, a
                // suite name and an inline key parameter.
                String[] values = crypto.b().split(" ");

                g cryptoPE
                        = new g();

                cryptoPE.f(values[0]);
                cryptoPE.d(values[1]);
                cryptoPE.e(values[2]);

                encryptionPE.a(cryptoPE);
            }

            // Each ssrc line has the form "<ssrc> <name>:<value>". The lines become an ssrc group
            // of name/value parameters, plus ssrcInfo entries for lines outside the first ssrc.
            a_2[] ssrcAtrs = docMediaDescription.b("ssrc");
            log.Debug(TAG, "Devon::ssrcAttrs.length = "+ssrcAtrs.length);
            ag ssrcGroupBundle = new ag();
            ag ssrcGroupUnBundle = new ag();
            ah ssrcInfo = new ah();
            String key = null;
            boolean mixedMediaExits = false;

            if (ssrcAtrs.length > 0) {
                String local = "";
                boolean firstGroup = false;
                for (a_2 ssrcAtr : ssrcAtrs) {
                    // key is the ssrc number before the first space, and the last one seen is what
                    // audioSsrc/videoSsrc receive below.
                    key = ssrcAtr.b().split(" ")[0];

                    // with more than four ssrc lines, the lines of the first ssrc form one group and the rest another
                    if (ssrcAtrs.length > 4) {
                        // With more than four lines, the first line's ssrc becomes local. Later
                        // lines whose text contains it, as a substring anywhere, go to the bundle
                        // group, and all others go to the unbundled group and ssrcInfo.
                        if (firstGroup == false) {
                            firstGroup = true;
                            local = key;
                        }
                        if (ssrcAtr.b().contains(local)) {
                            mixedMediaExits = true;
                            ssrcGroupBundle.a("ssrc", key);
                            rtpDescPE.e(key);
                            net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r bp = new net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r();
                            // The name is the text before the first colon of the second token, and
                            // the value is the text between the first and second colon of
                            // everything after the first space. So "1234 msid:stream track" gives
                            // name "msid" and value "stream track", keeping the space because of
                            // the limit 2.
                            bp.d(ssrcAtr.b().split(" ")[1].split(":")[0]);
                            bp.e(ssrcAtr.b().split(" ", 2)[1].split(":")[1]);
                            ssrcGroupBundle.a(bp);
                        } else {
                            ssrcGroupUnBundle.a("ssrc", key);
                            rtpDescPE.e(key);
                            net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r bp = new net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r();
                            bp.d(ssrcAtr.b().split(" ")[1].split(":")[0]);
                            bp.e(ssrcAtr.b().split(" ", 2)[1].split(":")[1]);
                            ssrcGroupUnBundle.a(bp);
                            ssrcInfo.a(ssrcAtr.b().split(" ")[1].split(":")[0], ssrcAtr.b().split(" ", 2)[1].split(":")[1]);
                            mixedMediaExits = true;
                        }
                    } else {
                        ssrcGroupUnBundle.a("ssrc", key);
                        rtpDescPE.e(key);
                        net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r bp = new net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r();
                        bp.d(ssrcAtr.b().split(" ")[1].split(":")[0]);
                        bp.e(ssrcAtr.b().split(" ", 2)[1].split(":")[1]);
                        ssrcGroupUnBundle.a(bp);
                        ssrcInfo.a(ssrcAtr.b().split(" ")[1].split(":")[0], ssrcAtr.b().split(" ", 2)[1].split(":")[1]);
                    }
                }

                //if mixed media bundling exits
                if (mixedMediaExits)
                    rtpDescPE.a(ssrcGroupBundle);
                // mixedMediaExits ends true exactly when there are more than four lines, so the
                // bundle group is added then; the unbundled group is added whenever at least one
                // ssrc line exists.
                rtpDescPE.a(ssrcGroupUnBundle);
            }

            // ssrcInfo receives the last key even when it is null because there were no lines, and
            // it is always added to the description below.
            ssrcInfo.a("ssrc", key);

            if (media.a().equals("audio"))
                audioSsrc = key;
            else if (media.a().equals("video"))
                videoSsrc = key;
            rtpDescPE.a(ssrcInfo);


            // rtcp-mux
            a_2[] rtcpmuxAtr = docMediaDescription.b("rtcp-mux");
            // The presence of rtcp-mux alone adds an empty element; its value is not read.
            if (rtcpmuxAtr.length > 0) {
                aa mux = new aa();
                rtpDescPE.a(mux);
            }

            //extensions
            a_2[] extmapsAtr = docMediaDescription.b("extmap");
            if (extmapsAtr.length > 0) {
                for (a_2 extmapatr : extmapsAtr) {
                    t extensionElement
                            = new t();
                    // "1 urn:x" gives id "1" and uri "urn:x", with senders always both. A
                    // direction suffix stays inside the id, e.g. "1/sendonly urn:x" gives id
                    // "1/sendonly".
                    extensionElement.a("uri", extmapatr.b().split(" ")[1].toString());
                    extensionElement.a("id", extmapatr.b().split(" ")[0]);
                    extensionElement.a("senders", f.b.both);
                    rtpDescPE.a(extensionElement);
                }
            }

            //identify the paramater value for ssrc attribute
            Map<String, Map<String, String>> ssrcMap = new HashMap<String, Map<String, String>>();
            for (a_2 ssrcAtr : ssrcAtrs) {
                String[] values = ssrcAtr.b().split(" ");

                Map<String, String> ssrcMapi = ssrcMap.get(values[0]);
                if (ssrcMapi == null) {
                    ssrcMapi = new HashMap<String, String>();
                    ssrcMap.put(values[0], ssrcMapi);
                }

                String[] ssrcParts = values[1].split(":");
                ssrcMapi.put(ssrcParts[0], ssrcParts[1]);
            }

            //general media ssrc
            for (Map.Entry<String, Map<String, String>> ssrcPairs : ssrcMap.entrySet()) {
                ai ssrcParam = new ai();
                for (Map.Entry<String, String> pairs : ssrcPairs.getValue().entrySet()) {
                    ssrcParam.a(pairs.getKey(), pairs.getValue());
                }

                net.java.sip.communicator.impl.protocol.jabber.extensions.a ssrcPE = new ah();
                ssrcPE.c = ssrcPairs.getKey();

                ssrcParam.a(ssrcPE);
            }
            u rtp = new u();

            net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.c rtcp = new net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.c();
            rtcp.f(mediaDC.a());
            rtcp.c(media.b());
            rtcp.b(0);
            rtp.a(rtcp);

            a_2[] candidateAttrs = docMediaDescription.b("candidate");

            // Both statics are overwritten for each media description, so createTransportInfoIQ
            // later uses the last media line's values.
            iceUfrag = docMediaDescription.a("ice-ufrag");
            icePwd = docMediaDescription.a("ice-pwd");

            // A transport is built only when both credentials exist. Exceptions that
            // createTransport raises from candidate lines are not caught here and leave this
            // method.
            if (iceUfrag != null && icePwd != null) {
                net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k transport = createTransport(candidateAttrs, iceUfrag, icePwd);

                a_2 setupAttr = docMediaDescription.a("setup");
                a_2 fingerprintAttr = docMediaDescription.a("fingerprint");
                if (fingerprintAttr != null) {
                    dtlsFingerprint = new h();
                    // "sha-256 AB:CD:EF" gives hash "sha-256" and value "AB:CD:EF". A fingerprint
                    // line requires a setup line, because setupAttr.b() is called without a null
                    // check.
                    dtlsFingerprint.c = fingerprintAttr.b().split(" ")[1];
                    dtlsFingerprint.a("hash", fingerprintAttr.b().split(" ")[0]);
                    dtlsFingerprint.a("setup", setupAttr.b());
                    transport.a(dtlsFingerprint);
                }
                docStreamContent.a(transport);
            }

            // Contents are appended in media-line order; the same misc extension is set on each
            // pass.
            jingleIQ.f = miscPacketExtension;
            jingleIQ.a(docStreamContent);
        }
        return jingleIQ;
    }

    /**
     * Creates the transport info iq for the list of candidates
     *
     * @param lines candidate lines, each containing "candidate:"
     * @param sid session id
     * @param contentName name of the content
     * @return the transport info iq, or null if no session description could be created
     */
    public static JingleIQ candidatesToJingleIQ(List<String> lines, String sid, String contentName, net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.n miscPacketExtension) {
        SessionDescription sdpDescription = null;
        try {
            sdpDescription = newSessionDescription(sid);

            //parse all candidate lines
            for (String candidate : lines) {
                String[] parts = candidate.split("candidate:");
                sdpDescription.a(new a_2("candidate", parts[1].trim()));
            }
        } catch (k k) {
            k.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        // sdpDescription is null only when newSessionDescription threw. Otherwise every line ends
        // up in one transport of one content, with the null-on-failure behaviour of
        // createTransportInfoIQ.
        if (sdpDescription != null) {
            return createTransportInfoIQ(sdpDescription, contentName, miscPacketExtension);
        } else {
            return null;
        }
    }

    /**
     * Writes fields in the positions createTransport reads: component at index 1, priority at 3,
     * port at 5, literal typ at 6 and type at 7. The optional raddr/rport pairs come next and
     * generation is last, e.g. a host candidate on port 54321 with generation 0 ends "54321 typ
     * host generation 0".
     */
    public static String candidateToSdpLine(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.c candidate) {
        StringBuilder candidateSDP = new StringBuilder();
        candidateSDP.append(candidate.c() + " ");
        candidateSDP.append(candidate.a("component", -1) + " ");
        candidateSDP.append(candidate.f() + " ");
        candidateSDP.append(candidate.a("priority", -1) + " ");
        candidateSDP.append(candidate.d() + " ");
        candidateSDP.append(candidate.a("port", -1) + " typ ");
        candidateSDP.append(candidate.h() + " ");

        // Only non-host candidates get raddr and rport, matching the fixed offsets 9 and 11 that
        // createTransport expects for them.
        if (candidate.h() != d.host) {
            candidateSDP.append("raddr " + candidate.g() + " ");
            candidateSDP.append("rport " + candidate.a("rel-port", -1) + " ");
        }
        candidateSDP.append("generation " + candidate.a("generation", -1));
        return candidateSDP.toString();
    }


    /**
     * Creates a data channel Jingle IQ from the given session description.
     *
     * @param sessionDescription description of the data channel
     * @return the data channel Jingle IQ
     */
    public static JingleIQ dataJingleFromSdp(SessionDescription sessionDescription, String sdpType, String from, String mto, net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.n miscPacketExtension) {
        // Data-channel counterpart of jingleFromSdp: one content per media line, named data for
        // application and otherwise by media type. Each content gets a bare rtp description and,
        // when ice-ufrag and ice-pwd both exist, an ICE transport with candidates, optional
        // sctpmap and optional fingerprint. It overwrites the static ICE, fingerprint and sctp
        // fields.
        JingleIQ jingleIQ = new JingleIQ("");
        jingleIQ.setType(IQ.Type.set);

        jingleIQ.g = true;
        //1: to
        if (sdpType.equalsIgnoreCase("answer")) {
            //for answer
            jingleIQ.setTo(from);
            // For an answer the IQ is addressed back to from, c is mto and the action is
            // session-accept.
            jingleIQ.c = mto;
            //set action
            jingleIQ.a
                    = m.SESSION_ACCEPT;
        } else if (sdpType.equalsIgnoreCase("offer")) {
            //if offer
            jingleIQ.setTo(from);
            // For an offer the IQ is also addressed to from, unlike jingleFromSdp, which uses mto;
            // b is mto and c is not set.
            jingleIQ.b = mto;
            jingleIQ.a
                    = m.SESSION_INITIATE;

        }
        jingleIQ.d = sessionDescription.c().a;


        List<net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r> ssrcList = new ArrayList<net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r>();
        a_2[] attributes = sessionDescription.a();
        log.Debug(TAG, "attribute ----- 1111 " + attributes);
        for (int i = 0; i < attributes.length; i++) {
            log.Debug(TAG, "attribute " + attributes[i]);
        }

        //i : media description
        for (i docMediaDescription : sessionDescription.b()) {
            //create a f for each session

            f docStreamContent = new f();
            // Naming application media "data" is what makes jingleToSdp skip this content and
            // jingleDataToSdp bundle it.
            net.sourceforge.jsdp.h media = docMediaDescription.b();
            //name (mid)

            if (media.a().equalsIgnoreCase("application"))
                docStreamContent.a("name", "data");
            else
                docStreamContent.a("name", media.a());

            ab rtpDescPE
                    = new ab();
            rtpDescPE.d(media.a());
            docStreamContent.a(rtpDescPE);

            // candidates
            a_2[] candidateAttrs = docMediaDescription.b("candidate");

            // check iceufrag icepwd exists.
            iceUfrag = docMediaDescription.a("ice-ufrag");
            icePwd = docMediaDescription.a("ice-pwd");

            if (iceUfrag != null && icePwd != null) {
                net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k transport = createTransport(candidateAttrs, iceUfrag, icePwd);

                a_2 sctpmapAttr = docMediaDescription.a("sctpmap");
                if (sctpmapAttr != null) {
                    sctpMap = new ad();
                    // "5000 webrtc-datachannel 1024" gives port 5000 and number 5000, both from
                    // the first token, protocol "webrtc-datachannel" and streams 1024; fewer than
                    // three tokens or non-numeric numbers throw.
                    sctpMap.a("port", Integer.valueOf(Integer.parseInt(sctpmapAttr.b().split(" ")[0])));
                    sctpMap.a("number", Integer.valueOf(Integer.parseInt(sctpmapAttr.b().split(" ")[0])));
                    sctpMap.a("protocol", sctpmapAttr.b().split(" ")[1]);
                    sctpMap.a("streams", Integer.valueOf(Integer.parseInt(sctpmapAttr.b().split(" ")[2])));

                    transport.a(sctpMap);
                }

                a_2 setupAttr = docMediaDescription.a("setup");
                a_2 fingerprintAttr = docMediaDescription.a("fingerprint");
                // Same fingerprint parsing as jingleFromSdp, including the need for a setup line
                // whenever a fingerprint line exists.
                if (fingerprintAttr != null) {
                    dtlsFingerprint = new h();
                    dtlsFingerprint.c = fingerprintAttr.b().split(" ")[1];
                    dtlsFingerprint.a("hash", fingerprintAttr.b().split(" ")[0]);
                    dtlsFingerprint.a("setup", setupAttr.b());
                    transport.a(dtlsFingerprint);
                }
                docStreamContent.a(transport);
            }

            jingleIQ.f = miscPacketExtension;
            jingleIQ.a(docStreamContent);

        }

        log.Debug(TAG, "RES::::::: Jingle DATA IQ " + jingleIQ);
        return jingleIQ;
    }

    /**
     * Creates a data channel session description from the given Jingle IQ.
     *
     * @param jiq the data channel Jingle IQ
     * @return the session description, or null if it could not be created
     */
    public static SessionDescription jingleDataToSdp(JingleIQ jiq) {
        // Builds one DTLS/SCTP application media line per content, whatever the content is named.
        // Each line carries ICE credentials, fixed sendrecv, mid, an rtcp placeholder, crypto,
        // fingerprint/setup and sctpmap; candidates are not copied. Returns null only on the two
        // checked exceptions, and a content without an rtp description or transport throws.
        log.Debug(TAG, ":::: sdpFromJingleForDataChannel :::: " + jiq);
        SessionDescription sessionDescription = null;
        try {
            sessionDescription = newSessionDescription(jiq.d);
            List<f> contents = jiq.j;

            // Only contents named data are bundled, e.g. a single data content gives "BUNDLE
            // data". Contents with other names still become media lines below, but they are left
            // out of the group.
            StringBuilder bundleString = new StringBuilder("BUNDLE");
            for (f content : contents) {
                if (content.b("name").equals("data")) {
                    bundleString.append(" ").append(content.b("name"));
                }
            }
            sessionDescription.a(new a_2("group", bundleString.toString()));

            for (f content : contents) {
                String contentName = content.b("name");

                ab mediaD = content.a(ab.class).get(0);
                List<net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.s> payloadTypes = mediaD.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.s.class);

                // The media line values are fixed, so payload types in the Jingle description have
                // no effect on the output.
                net.sourceforge.jsdp.h mediaH = new net.sourceforge.jsdp.h("application", 9, "DTLS/SCTP", "5000");
                i mediaD1 = new i(mediaH);
                // fails when the content carries no transport
                content.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k.class).get(0);

                mediaD1.a(new net.sourceforge.jsdp.c("0.0.0.0"));

                //create transport-level attributes
                for (net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k transport2 : ExtensionFilter.filter(
                        content.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k.class),
                        net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k.class)) {
                    mediaD1.a(new a_2("ice-ufrag", transport2.d()));
                    mediaD1.a(new a_2("ice-pwd", transport2.c()));
                }

                mediaD1.a(new a_2("sendrecv"));
                mediaD1.a(new a_2("mid", contentName));
                mediaD1.a(new a_2("rtcp", "1 IN IP4 0.0.0.0"));

                //encryption
                List<net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.i> encryptionElements = mediaD.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.i.class);
                if (encryptionElements.size() > 0)
                    for (g cryptoElement : encryptionElements.get(0).d)
                        mediaD1.a(new a_2("crypto", cryptoElement.b("tag")
                                + " " + cryptoElement.b("crypto-suite") + " "
                                + cryptoElement.b("key-params")));

                for (net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k t : content.a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k.class)) {
                    for (h w : t.a(h.class)) {
                        mediaD1.a(new a_2("fingerprint", w.b("hash") + " " + w.c));
                        if (w.b("setup") != null)
                            mediaD1.a(new a_2("setup", w.b("setup")));
                    }

                    // Writes "port protocol streams", e.g. "5000 webrtc-datachannel 1024",
                    // reversing the parse in dataJingleFromSdp; the number attribute is not
                    // written.
                    for (ad json : t.a(ad.class)) {
                        String sepJson = json.a("port", -1) + " "
                                + json.b("protocol") + " "
                                + json.a("streams", -1);
                        mediaD1.a(new a_2("sctpmap", sepJson));
                    }
                }

                sessionDescription.a(mediaD1);
            }

            if (jiq.f != null) {
                net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.n traceExtension = jiq.f;
                log.Debug(TAG, " -- miscPacketExtensio.toXML() --" + traceExtension.a());
            }

            log.Debug(TAG, "sdpFromJingleForDataChannel ---- :: " + sessionDescription);
        } catch (k k) {
            k.printStackTrace();
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
        return sessionDescription;
    }

    /**
     * Creates a session description holding the ssrc lines of the given Jingle IQ
     * and records those lines in {@link #audioSsrcLines} and {@link #videoSsrcLines}.
     *
     * @param jingleIQ the Jingle IQ to read
     * @return the session description, or null if it could not be created
     */
    public static SessionDescription jingleToSdpWithSsrc(JingleIQ jingleIQ) {
        // Builds a description whose media lines carry only ssrc attributes, taken from the first
        // ssrc group of each content. Each attribute's text is also appended to audioSsrcLines or
        // videoSsrcLines by content name, for jingleToSdp to replay later. Content named neither
        // audio nor video still gets its media line but adds nothing to either list.
        SessionDescription sessionDescription = null;
        try {
            sessionDescription = newSessionDescription(jingleIQ.d);
            List<f> contents = jingleIQ.j;

            //i : media description (audio, video)
            for (f content : contents) {

                String contentName = content.b("name");

                // Every content must have an rtp description, or get(0) throws
                // IndexOutOfBoundsException.
                ab mediaD = content.a(ab.class).get(0);

                net.sourceforge.jsdp.h mediaH = new net.sourceforge.jsdp.h(contentName, 9, "DTLS/SCTP", "5000");
                i mediaD1 = new i(mediaH);

                List<ag> ssrcatr = mediaD.a(ag.class);

                if (!ssrcatr.isEmpty()) {
                    List<net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r> parms = ssrcatr.get(0).a(net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r.class);
                    // When the group has no ssrc attribute, concatenating with "" makes value the
                    // text "null" rather than failing.
                    String value = "" + ssrcatr.get(0).a("ssrc");
                    for (net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.r param : parms) {
                        if (param != null) {
                            // Each parameter becomes "ssrc name:value", e.g. ssrc 1234 with cname
                            // abc gives "1234 cname:abc". That is the form whose text after
                            // "ssrc:" jingleToSdp later extracts.
                            a_2 ssrcAtr = new a_2("ssrc", value + " " + param.c() + ":" + param.d());

                            if (contentName.equals("audio"))
                                audioSsrcLines.add(ssrcAtr.toString());
                            else if (contentName.equals("video"))
                                videoSsrcLines.add(ssrcAtr.toString());

                            mediaD1.a(ssrcAtr);
                        }
                    }
                }
                sessionDescription.a(mediaD1);
            }
            log.Debug(TAG, "ssrcaudio_list ::" + audioSsrcLines);
            log.Debug(TAG, "ssrcvideo_list ::" + videoSsrcLines);

        } catch (k k) {
            k.printStackTrace();
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }

        return sessionDescription;
    }
}
