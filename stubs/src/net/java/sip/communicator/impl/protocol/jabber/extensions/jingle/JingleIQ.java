package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Stand-in for the Jingle extensions' JingleIQ (members under their obfuscated names): a Smack IQ
 * holding <jingle xmlns='urn:xmpp:jingle:1'>. Fields: a action, b initiator, c responder, d sid,
 * f trace extension, g data-call flag, j contents.
 */
public class JingleIQ extends IQ {
    public m a;
    public String b;
    public String c;
    public String d;
    public n f;
    public boolean g;
    public List<f> j = new ArrayList<f>();

    public JingleIQ(String sid) {
        super("jingle", "urn:xmpp:jingle:1");
        d = sid;
    }

    /** The session id. */
    public String a() {
        return d;
    }

    public void a(String sid) {
        d = sid;
    }

    /** The initiator. */
    public String c() {
        return b;
    }

    public void c(String initiator) {
        b = initiator;
    }

    /** The responder. */
    public String b() {
        return c;
    }

    public void b(String responder) {
        c = responder;
    }

    /** The contents. */
    public List<f> d() {
        return j;
    }

    public void a(f content) {
        j.add(content);
    }

    public List<ContentPacketExtension> getContentList() {
        return Collections.<ContentPacketExtension>unmodifiableList(j);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("action", a == null ? null : a.toString());
        xml.optAttribute("initiator", b);
        xml.optAttribute("responder", c);
        xml.optAttribute("sid", d);
        xml.rightAngleBracket();
        for (f content : j) {
            xml.append(content.toXML());
        }
        if (f != null) {
            xml.append(f.toXML());
        }
        return xml;
    }
}
