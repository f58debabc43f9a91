package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' ssrc parameter container (obfuscated name ai): the <ssrc-params> element. */
public class ai extends a {
    public ai() {
        super("ssrc-params", "urn:xmpp:jingle:apps:rtp:ssma:0");
    }
}
