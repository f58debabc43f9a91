package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' ssrc information extension (cname, msid... as attributes) (obfuscated name ah): the <ssrc-info> element. */
public class ah extends a {
    public ah() {
        super("ssrc-info", "urn:xmpp:jingle:apps:rtp:ssma:0");
    }
}
