package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;
import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the Jingle extensions' JingleIQ provider (obfuscated name q): reads an <iq> stanza
 * holding <jingle> back into a JingleIQ. Elements it does not know are skipped with their children.
 */
public class q {

    /** Parses from the parser's position to the end of the document; null if no jingle element came. */
    public static JingleIQ a(XmlPullParser parser) throws XmlPullParserException, IOException {
        JingleIQ iq = null;
        String to = null, from = null, id = null, type = null;
        List<a> open = new ArrayList<a>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (iq == null && name.equals("iq")) {
                    to = parser.getAttributeValue(null, "to");
                    from = parser.getAttributeValue(null, "from");
                    id = parser.getAttributeValue(null, "id");
                    type = parser.getAttributeValue(null, "type");
                } else if (iq == null && name.equals("jingle")) {
                    iq = jingle(parser, to, from, id, type);
                } else if (iq != null) {
                    a parent = open.isEmpty() ? null : open.get(open.size() - 1);
                    a element = open.isEmpty() || parent != null ? element(name) : null;
                    if (element != null) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (!parser.getAttributeName(i).startsWith("xmlns")) {
                                element.a(parser.getAttributeName(i), parser.getAttributeValue(i));
                            }
                        }
                        if (parent != null) {
                            parent.a(element);
                        } else if (element instanceof f) {
                            iq.a((f) element);
                        } else if (element instanceof n) {
                            iq.f = (n) element;
                        }
                    }
                    open.add(element);
                }
            } else if (event == XmlPullParser.TEXT && !open.isEmpty() && open.get(open.size() - 1) != null
                    && !parser.getText().trim().isEmpty()) {
                open.get(open.size() - 1).c = parser.getText().trim();
            } else if (event == XmlPullParser.END_TAG && !open.isEmpty()) {
                open.remove(open.size() - 1);
            }
        }
        return iq;
    }

    private static JingleIQ jingle(XmlPullParser parser, String to, String from, String id, String type) {
        JingleIQ iq = new JingleIQ(parser.getAttributeValue(null, "sid"));
        iq.setTo(to);
        iq.setFrom(from);
        iq.setStanzaId(id);
        if (type != null) {
            iq.setType(IQ.Type.fromString(type));
        }
        String action = parser.getAttributeValue(null, "action");
        try {
            iq.a = action == null ? null : m.a(action);
        } catch (IllegalArgumentException e) {
            iq.a = null; // an action this stand-in has no constant for
        }
        iq.b = parser.getAttributeValue(null, "initiator");
        iq.c = parser.getAttributeValue(null, "responder");
        return iq;
    }

    private static a element(String name) {
        switch (name) {
            case "content": return new f();
            case "description": return new ab();
            case "payload-type": return new s();
            case "parameter": return new r();
            case "rtcp-fb": return new z();
            case "encryption": return new i();
            case "crypto": return new g();
            case "rtp-hdrext": return new t();
            case "rtcp-mux": return new aa();
            case "source": return new ag();
            case "ssrc-info": return new ah();
            case "bundle": return new b();
            case "transport": return new k();
            case "candidate": return new c();
            case "fingerprint": return new h();
            case "sctpmap": return new ad();
            case "trace": return new n(null, null, null, null, null);
            // Elements missing from this table, such as the reason element that the library's
            // provider reads, are dropped along with all their children instead of being parsed.
            default: return null;
        }
    }
}
