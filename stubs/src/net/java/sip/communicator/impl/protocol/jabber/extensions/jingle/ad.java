package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' SCTP map extension (obfuscated name ad): the <sctpmap> element. */
public class ad extends a {
    public ad() {
        super("sctpmap", "urn:xmpp:jingle:transports:dtls-sctp:1");
    }
}
