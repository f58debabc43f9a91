package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' RTCP feedback extension (obfuscated name z): the <rtcp-fb> element. */
public class z extends a {
    public z() {
        super("rtcp-fb", "urn:xmpp:jingle:apps:rtp:rtcp-fb:0");
    }
}
