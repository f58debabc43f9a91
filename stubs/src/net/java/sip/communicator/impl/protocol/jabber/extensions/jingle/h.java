package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' DTLS fingerprint extension (the fingerprint is the text, field c) (obfuscated name h): the <fingerprint> element. */
public class h extends a {
    public h() {
        super("fingerprint", "urn:xmpp:jingle:apps:dtls:0");
    }
}
