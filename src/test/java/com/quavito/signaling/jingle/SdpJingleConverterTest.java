/*
 * Round-trips SDP through SdpJingleConverter. A fixed offer and a data-channel answer are parsed
 * with jsdp, turned into Jingle stanzas, written as XML, parsed back, and turned into SDP again.
 * The XML is checked with a DOM parser; the returned SDP is checked line by line for presence
 * only, so extra lines or reordered lines still pass. The converter keeps SSRC lines in static
 * lists, which the @Before method empties so that no test sees lines left by another.
 */
package com.quavito.signaling.jingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.JingleIQ;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.c;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.k;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.n;
import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.q;
import net.sourceforge.jsdp.SDPFactory;
import net.sourceforge.jsdp.SessionDescription;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SDP of the shape the app's peer connections produce, sent as Jingle over XMPP and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdpJingleConverterTest {
    /**
     * A room address ending in a slash; each test appends a participant name to form the from and
     * to addresses.
     */
    private static final String ROOM = "room1@conference.example.org/";
    private static final String HOST = "1467250027 1 udp 2122260223 192.168.0.196 46243 typ host generation 0";
    private static final String SRFLX = "1853887674 1 udp 1845501695 46.2.2.2 36768 typ srflx raddr 192.168.0.196 rport 46243 generation 0";
    private static final String FINGERPRINT = "sha-256 49:66:12:17:0D:1C:91:AE:57:4C:C6:36:DD:D5:97:D2:7D:62:C9:9A:7F:B9:A3:F4:70:03:E7:43:91:73:23:5E";
    /**
     * The same transport block goes into every media section, so each one carries two candidates,
     * the ICE credentials and the fingerprint. The data answer swaps setup from actpass to active.
     */
    private static final String TRANSPORT = "c=IN IP4 0.0.0.0\r\na=candidate:" + HOST + "\r\na=candidate:" + SRFLX
            + "\r\na=ice-ufrag:Oyef7uvBlwafI3hT\r\na=ice-pwd:T0teqPLNQQOf+5W+ls+P2p16\r\na=fingerprint:" + FINGERPRINT
            + "\r\na=setup:actpass\r\n";
    private static final String SESSION = "v=0\r\no=- 7614219274584779017 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
    /**
     * The offer's counts feed the assertions below: 3 audio plus 2 video payload types, 3 rtcp-fb
     * lines on video, and four attributes (cname, msid, mslabel, label) for each of the two SSRCs.
     */
    private static final String OFFER = SESSION + "a=group:BUNDLE audio video\r\n"
            + "m=audio 9 RTP/SAVPF 111 103 0\r\n" + TRANSPORT + "a=mid:audio\r\n"
            + "a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level\r\na=sendrecv\r\na=rtcp-mux\r\n"
            + "a=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10; useinbandfec=1\r\n"
            + "a=rtpmap:103 ISAC/16000\r\na=rtpmap:0 PCMU/8000\r\n"
            + "a=ssrc:3735928559 cname:o/i14u9pJrxRKAsu\r\na=ssrc:3735928559 msid:ARDAMS ARDAMSa0\r\n"
            + "a=ssrc:3735928559 mslabel:ARDAMS\r\na=ssrc:3735928559 label:ARDAMSa0\r\n"
            + "m=video 9 RTP/SAVPF 100 116\r\n" + TRANSPORT + "a=mid:video\r\na=sendrecv\r\na=rtcp-mux\r\n"
            + "a=rtpmap:100 VP8/90000\r\na=rtcp-fb:100 ccm fir\r\na=rtcp-fb:100 nack\r\na=rtcp-fb:100 nack pli\r\n"
            + "a=rtpmap:116 red/90000\r\n"
            + "a=ssrc:2864434397 cname:o/i14u9pJrxRKAsu\r\na=ssrc:2864434397 msid:ARDAMS ARDAMSv0\r\n"
            + "a=ssrc:2864434397 mslabel:ARDAMS\r\na=ssrc:2864434397 label:ARDAMSv0\r\n";
    /**
     * A bundled answer with a single SCTP data section and no RTP media.
     */
    private static final String DATA_ANSWER = SESSION + "a=group:BUNDLE data\r\n"
            + "m=application 9 DTLS/SCTP 5000\r\n" + TRANSPORT.replace("actpass", "active")
            + "a=mid:data\r\na=sctpmap:5000 webrtc-datachannel 1024\r\n";

    @Before
    public void clearSsrcLines() {
        // Both lists are static, so they would otherwise carry entries from one test into the
        // next.
        SdpJingleConverter.audioSsrcLines.clear();
        SdpJingleConverter.videoSsrcLines.clear();
    }

    private static n trace() {
        return new n("call", "trace-1", "node", "cnode", "unode");
    }

    private static JingleIQ offerIQ() throws Exception {
        return SdpJingleConverter.jingleFromSdp(SDPFactory.parseSessionDescription(OFFER), "offer",
                ROOM + "alice", ROOM + "bob", false, false, true, trace(), "alice@example.org/phone");
    }

    /** Reads the stanza back the way the SDK does with each XMPP message it receives. */
    private static JingleIQ receive(JingleIQ sent) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(sent.toXML().toString()));
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        return q.a(parser);
    }

    private static void assertHasLines(String sdp, String expectedLines) {
        // Each expected line must appear followed by CRLF, so a prefix of a longer line does not
        // count; order is not checked.
        for (String line : expectedLines.split("\r\n")) {
            assertTrue(line + " missing from\n" + sdp, sdp.contains(line + "\r\n"));
        }
    }

    @Test
    public void offerSdpBecomesJingleXml() throws Exception {
        String xml = offerIQ().toXML().toString();

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Element jingle = (Element) doc.getElementsByTagName("jingle").item(0);
        assertEquals("urn:xmpp:jingle:1", jingle.getAttribute("xmlns"));
        assertEquals("session-initiate", jingle.getAttribute("action"));
        // The session id comes from the o= line of the SDP.
        assertEquals("7614219274584779017", jingle.getAttribute("sid"));
        assertEquals(2, doc.getElementsByTagName("content").getLength());
        assertEquals("audio", ((Element) doc.getElementsByTagName("content").item(0)).getAttribute("name"));
        // 5 payload types, 3 from audio and 2 from video.
        assertEquals(5, doc.getElementsByTagName("payload-type").getLength());
        // 4 candidates, two in each of the two contents.
        assertEquals(4, doc.getElementsByTagName("candidate").getLength());
        assertEquals(3, doc.getElementsByTagName("rtcp-fb").getLength());
        Element fingerprint = (Element) doc.getElementsByTagName("fingerprint").item(0);
        // The fingerprint is split into a hash attribute and text content; joined with a space,
        // they match the SDP value.
        assertEquals(FINGERPRINT, fingerprint.getAttribute("hash") + " " + fingerprint.getTextContent());
        // The second source is the video SSRC; its four parameters match the four a=ssrc
        // attributes in the offer.
        Element source = (Element) doc.getElementsByTagName("source").item(1);
        assertEquals("2864434397", source.getAttribute("ssrc"));
        assertEquals(4, source.getElementsByTagName("parameter").getLength());
        assertEquals("trace-1", ((Element) doc.getElementsByTagName("trace").item(0)).getAttribute("traceid"));
    }

    @Test
    public void receivedJingleBecomesTheSameSdp() throws Exception {
        JingleIQ received = receive(offerIQ());
        // This runs before jingleToSdp; the expected sections checked below include the a=ssrc
        // lines.
        SdpJingleConverter.jingleToSdpWithSsrc(received);
        String sdp = SdpJingleConverter.jingleToSdp(received, true, false, false).toString();

        assertEquals("7614219274584779017", received.a());
        // Only the session id is pinned in the origin line, because the username and the rest of
        // that line differ from the input.
        assertTrue(sdp, sdp.startsWith("v=0\r\no=ProfessorFarnsworth 7614219274584779017 "));
        assertHasLines(sdp, "a=group:BUNDLE audio video\r\nm=audio 123456789 RTP/SAVPF 111 103 0\r\n"
                + "m=video 123456789 RTP/SAVPF 100 116");
        // Splitting at m=video puts the session header and audio in sections[0] and the video in
        // sections[1], so each expectation is checked within its own section.
        String[] sections = sdp.split("m=video");
        // The expected audio lines run from c= up to m=video. The combined fmtp line is split in
        // two, because each fmtp parameter comes back on its own line.
        String audioLines = OFFER.substring(OFFER.indexOf("c=IN"), OFFER.indexOf("m=video"))
                .replace("a=fmtp:111 minptime=10; useinbandfec=1", "a=fmtp:111 minptime=10\r\na=fmtp:111 useinbandfec=1");
        assertHasLines(sections[0], audioLines);
        assertHasLines(sections[1], OFFER.substring(OFFER.lastIndexOf("c=IN")));
    }

    @Test
    public void fmtpParametersWithoutSpaceSurviveJingle() throws Exception {
        // Removes the space after the semicolon; the parameters must still come back as two
        // separate fmtp lines.
        String offer = OFFER.replace("minptime=10; useinbandfec=1", "minptime=10;useinbandfec=1");
        JingleIQ received = receive(SdpJingleConverter.jingleFromSdp(SDPFactory.parseSessionDescription(offer), "offer",
                ROOM + "alice", ROOM + "bob", false, false, true, trace(), "alice@example.org/phone"));
        String sdp = SdpJingleConverter.jingleToSdp(received, true, false, false).toString();

        assertHasLines(sdp, "a=fmtp:111 minptime=10\r\na=fmtp:111 useinbandfec=1");
    }

    @Test
    public void dataChannelAnswerSurvivesJingle() throws Exception {
        SessionDescription answer = SDPFactory.parseSessionDescription(DATA_ANSWER);
        JingleIQ sent = SdpJingleConverter.dataJingleFromSdp(answer, "answer", ROOM + "stb", ROOM + "phone", trace());
        String sdp = SdpJingleConverter.jingleDataToSdp(receive(sent)).toString();

        // An answer is sent with the session-accept action; the serialized XML quotes attributes
        // with single quotes.
        assertTrue(sent.toXML().toString().contains("action='session-accept'"));
        // These lines show the answer's setup:active role, ICE credentials and sctpmap surviving
        // the round trip.
        assertHasLines(sdp, "a=group:BUNDLE data\r\nm=application 9 DTLS/SCTP 5000\r\nc=IN IP4 0.0.0.0\r\n"
                + "a=ice-ufrag:Oyef7uvBlwafI3hT\r\na=ice-pwd:T0teqPLNQQOf+5W+ls+P2p16\r\na=mid:data\r\n"
                + "a=fingerprint:" + FINGERPRINT + "\r\na=setup:active\r\na=sctpmap:5000 webrtc-datachannel 1024");
    }

    @Test
    public void trickledCandidatesSurviveTransportInfo() throws Exception {
        List<String> lines = Arrays.asList("a=candidate:" + HOST, "a=candidate:" + SRFLX);
        // Sends only the two candidate lines, under session id sid-9 and content name video, as
        // happens when candidates trickle in.
        JingleIQ received = receive(SdpJingleConverter.candidatesToJingleIQ(lines, "sid-9", "video", trace()));

        assertEquals("transport-info", received.a.toString());
        assertEquals("sid-9", received.a());
        assertEquals("video", received.d().get(0).c());
        List<c> candidates = received.d().get(0).a(k.class).get(0).a(c.class);
        assertEquals(2, candidates.size());
        // candidateToSdpLine returns the text after "a=candidate:", so the two candidates must
        // match HOST and SRFLX exactly and in order.
        assertEquals(HOST, SdpJingleConverter.candidateToSdpLine(candidates.get(0)));
        assertEquals(SRFLX, SdpJingleConverter.candidateToSdpLine(candidates.get(1)));
    }
}
