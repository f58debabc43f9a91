package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' ssrc source extension (ssrc attribute, parameter children) (obfuscated name ag): the <source> element. */
public class ag extends a {
    public ag() {
        super("source", "urn:xmpp:jingle:apps:rtp:ssma:0");
    }
}
