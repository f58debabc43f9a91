package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' RTP description extension (obfuscated name ab): the <description> of a content. */
public class ab extends a {
    public ab() {
        super("description", "urn:xmpp:jingle:apps:rtp:1");
    }

    public void d(String media) {
        a("media", media);
    }

    public void e(String ssrc) {
        a("ssrc", ssrc);
    }
}
