package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' RTP header extension (extmap) (obfuscated name t): the <rtp-hdrext> element. */
public class t extends a {
    public t() {
        super("rtp-hdrext", "urn:xmpp:jingle:apps:rtp:rtp-hdrext:0");
    }
}
