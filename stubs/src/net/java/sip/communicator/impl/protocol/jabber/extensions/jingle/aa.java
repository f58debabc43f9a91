package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' RTCP mux extension (obfuscated name aa): the <rtcp-mux> element. */
public class aa extends a {
    public aa() {
        super("rtcp-mux", null);
    }
}
