package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' custom trace extension (obfuscated name n): <trace> with the call's trace ids. */
public class n extends a {
    public n(String event, String traceId, String nodeId, String cnodeId, String unodeId) {
        super("trace", "urn:xmpp:jingle:trace:0");
        a("event", event);
        a("traceid", traceId);
        a("nodeid", nodeId);
        a("cnodeid", cnodeId);
        a("unodeid", unodeId);
    }

    /** The XML text. */
    public String a() {
        return toXML().toString();
    }
}
