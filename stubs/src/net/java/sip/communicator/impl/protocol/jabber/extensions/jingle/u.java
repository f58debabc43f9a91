package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' raw UDP transport extension (obfuscated name u): the <transport> element. */
public class u extends a {
    public u() {
        super("transport", "urn:xmpp:jingle:transports:raw-udp:1");
    }
}
